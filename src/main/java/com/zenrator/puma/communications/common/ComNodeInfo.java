package com.zenrator.puma.communications.common;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

/**
 * This is the class that holds information regarding the parent, the child, and the current node. It is the preferred
 * form of the UDL.
 */
public class ComNodeInfo implements StorableUdl {

    /** The singleton instance for this class. */
    private transient static ComNodeInfo __instance = null;

    /** The name of the root element. */
    public static final String ROOT_ELEMENT_NAME = "ComNode";

    /** The legacy name of the root element. */
    public static final String LEGACY_ROOT_ELEMENT_NAME = "com.zenrator.puma.communications.common.ComNodeInfo";

    /** The IP of this group's parent */
    private String parentIP;

    /** The installation port of this group's parent */
    private int parentInstallPort;

    /** The secure port of this group's parent */
    private int parentSecurePort;

    /** The unique ID of this group */
    private int myUniqueId;

    /** The parent-assigned name of this group */
    private String myName;

    /**
     * The number of messages that can't be sent before this group simply starts dropping messages.
     */
    private short dropThreshold;

    /*
     * The current installation state of this machine, which can be either INSTALLED, MANUAL_INSTALL, or AUTO_INSTALL
     * with all three being defined by ComConstants
     */
    private short installState;

    /** The Java NIO secure port */
    private int nioParentSecurePort;

    /**
     * Returns the instance of this class.
     * 
     * @return the instance of this class.
     */
    public static ComNodeInfo getInstance() {
        // Returns null until setInstance has been called.
        return __instance;
    }

    /**
     * Stores the given instance in this class.
     * 
     * @param instance
     *            the instance to associate with this class.
     */
    public static void setInstance(ComNodeInfo instance) {
        // Replaces the shared instance for all callers; passing null clears it.
        __instance = instance;
    }

    /**
     * Constructor class of ComNodeInfo with default values.
     */
    public ComNodeInfo() {

        // Same defaults as the null branch of the Udl constructor. The NIO port starts at
        // NIO_SECURE_PORT rather than 0.
        this.parentIP = null;
        this.parentInstallPort = 0;
        this.parentSecurePort = 0;
        this.myUniqueId = 0;
        this.myName = null;
        this.dropThreshold = 0;
        this.installState = ComConstants.AUTO_INSTALL;
        this.nioParentSecurePort = ComConstants.NIO_SECURE_PORT;

    } // end ComNodeInfo()

    /**
     * Constructor class of ComNodeInfo
     * 
     * @param udl
     *            UDL class used for initialization of UDL attributes
     */
    public ComNodeInfo(Udl udl) {
        // Reads the attributes written by toUdl. A null udl gives the same state as the
        // no-argument constructor. Values are stored as read, without the clamping that the
        // setters apply.
        String data;
        Udl temp;

        if (udl != null) {

            // An empty string stands for null, matching toUdl, which writes "" for a null address.
            data = udl.getAttribute("parentIP").getDataAsString();
            if (data.equals("")) {
                this.parentIP = null;
            } else {
                this.parentIP = data;
            }

            // Parent installer port number
            this.parentInstallPort = udl.getAttribute("parentInstallPort").getDataAsInt();

            // Parent OpenSSL port number
            this.parentSecurePort = udl.getAttribute("parentSecurePort").getDataAsInt();

            // Parent NIO port number
            temp = udl.getAttribute("nioParentSecurePort");
            // Only this attribute is checked for absence, so data written without it falls back to
            // NIO_SECURE_PORT. Every other attribute is dereferenced directly and must be present.
            if (temp != null) {
                this.nioParentSecurePort = temp.getDataAsInt();
            } else {
                this.nioParentSecurePort = ComConstants.NIO_SECURE_PORT;
            }

            // Own Uid value
            this.myUniqueId = udl.getAttribute("myUniqueId").getDataAsInt();

            data = udl.getAttribute("myName").getDataAsString();

            // As with parentIP, an empty name is read back as null.
            if (data.equals("")) {
                myName = null;
            } else {
                this.myName = data;
            }

            // Drop threshold value below which new packets are dropped
            this.dropThreshold = (short) udl.getAttribute("dropThreshold").getDataAsInt();

            // Install state - INSTALLED, AUTO_INSTALL and MANUAL_INSTALL
            this.installState = (short) udl.getAttribute("installState").getDataAsInt();
        } else {
            this.parentIP = null;
            this.parentInstallPort = 0;
            this.parentSecurePort = 0;
            this.myUniqueId = 0;
            this.myName = null;
            this.dropThreshold = 0;
            this.installState = ComConstants.AUTO_INSTALL;
            this.nioParentSecurePort = ComConstants.NIO_SECURE_PORT;
        }
    } // end ComNodeInfo(Udl udl)

    /**
     * Constructor class used to create the node information from explicit values.
     * 
     * @param parentIPIn
     *            IP address of parent
     * @param parentInstallPortIn
     *            Parent's installation port
     * @param parentSecurePortIn
     *            Parent's secure port
     * @param myUniqueId
     *            Own Uid value
     * @param dropThresholdIn
     *            Drop threshold value below which new packets are dropped
     * @param installStateIn
     *            Install state - INSTALLED, AUTO_INSTALL and MANUAL_INSTALL
     * @param nioParentSecurePort
     *            Parent's NIO secure port
     */
    public ComNodeInfo(String parentIPIn, int parentInstallPortIn, int parentSecurePortIn, int myUniqueId,
          short dropThresholdIn, short installStateIn, int nioParentSecurePort) {

        // myName is not a parameter and stays null. None of these values are clamped.
        this.parentIP = parentIPIn;
        this.parentInstallPort = parentInstallPortIn;
        this.parentSecurePort = parentSecurePortIn;
        this.myUniqueId = myUniqueId;
        this.dropThreshold = dropThresholdIn;
        this.installState = installStateIn;
        this.nioParentSecurePort = nioParentSecurePort;

    } // end ComNodeInfo(String, int, int, int, short, short, int)

    /**
     * This method converts the class contents into a UDL structure.
     * 
     * @return root element of UDL
     */
    public Udl toUdl() {

        /* Create a new Udl for the ComNodeInfo attributes. */
        Udl root = new Udl(ROOT_ELEMENT_NAME);

        // Parent IP address for node polling
        root.addAttribute("parentIP", (parentIP == null ? "" : parentIP));

        // Parent installer port for node polling
        root.addAttribute("parentInstallPort", parentInstallPort);

        // Parent OpenSSL port for node polling
        root.addAttribute("parentSecurePort", parentSecurePort);

        // Parent NIO port for node polling
        root.addAttribute("nioParentSecurePort", nioParentSecurePort);

        // Own Uid value
        root.addAttribute("myUniqueId", myUniqueId);

        // Node name as displayed on GUI
        root.addAttribute("myName", (myName == null ? "" : myName));

        // Drop threshold value below which new packets are dropped
        root.addAttribute("dropThreshold", dropThreshold);

        // Install state - INSTALLED, AUTO_INSTALL and MANUAL_INSTALL
        root.addAttribute("installState", installState);

        // Null strings were written as "", so reading this back through the Udl constructor
        // restores null.
        return root;

    } // end toUdl()

    /**
     * Gets the parent's IP.
     * 
     * @return The parent's IP address
     */
    public String getParentIP() {
        return parentIP;
    }

    /**
     * Gets the parent install port.
     * 
     * @return The parent's install port
     */
    public int getParentInstallPort() {
        return parentInstallPort;
    }

    /**
     * Gets the parent's secure port.
     * 
     * @return The parent's secure port
     */
    public int getParentSecurePort() {
        return parentSecurePort;
    }

    /**
     * Gets the parent's NIO secure port.
     * 
     * @return the parent's NIO secure port
     */
    public int getNioParentSecurePort() {
        return nioParentSecurePort;
    }

    /**
     * Gets the drop threshold
     * 
     * @return The drop threshold
     */
    public short getDropThreshold() {
        return dropThreshold;
    }

    /**
     * Gets the install state
     * 
     * @return The current install state
     */
    public short getInstallState() {
        return installState;
    }

    /**
     * Gets the unique ID (UID) for this machine
     * 
     * @return This machine's UID
     */
    public int getMyUniqueId() {
        return myUniqueId;
    }

    /**
     * Gets the name of this node.
     * 
     * @return the name of this node.
     */
    public String getMyName() {
        return myName;
    }

    /**
     * Sets the parent's IP address to the specified value
     * 
     * @param parentIp
     *            The parent's IP address
     */
    public void setParentIP(String parentIp) {
        // Any string, including null, is stored; toUdl writes null as "".
        this.parentIP = parentIp;
    }

    /**
     * Sets the parent's install port. Ensures that it's not negative. If it is, it writes 0.
     * 
     * @param parentInstallPort
     *            The parent's install port
     */
    public void setParentInstallPort(int parentInstallPort) {
        // Negative ports become 0. There is no upper limit, so 70000 is kept.
        if (parentInstallPort >= 0) {
            this.parentInstallPort = parentInstallPort;
        } else {
            this.parentInstallPort = 0;
        }
    }

    /**
     * Sets the parent's OpenSSL port. Ensures that it's not negative. If it is, it writes 0.
     * 
     * @param parentSecurePort
     *            The parent's OpenSSL port
     */
    public void setParentSecurePort(int parentSecurePort) {
        // Same clamping as the install port: negative becomes 0, with no upper limit.
        if (parentSecurePort >= 0) {
            this.parentSecurePort = parentSecurePort;
        } else {
            this.parentSecurePort = 0;
        }
    }

    /**
     * Sets the parent's NIO secure port.
     * 
     * @param nioParentSecurePort
     *            the parent's NIO secure port
     */
    public void setNioParentSecurePort(int nioParentSecurePort) {
        // Unlike the other port setters, a negative value falls back to NIO_SECURE_PORT instead of
        // 0.
        if (nioParentSecurePort >= 0) {
            this.nioParentSecurePort = nioParentSecurePort;
        } else {
            this.nioParentSecurePort = ComConstants.NIO_SECURE_PORT;
        }
    }

    /**
     * Sets the drop threshold. Ensures that it's not negative. If it is, it writes 0.
     * 
     * @param dropThreshold
     *            The drop threshold
     */
    public void setDropThreshold(short dropThreshold) {
        // Negative thresholds become 0.
        if (dropThreshold >= 0) {
            this.dropThreshold = dropThreshold;
        } else {
            this.dropThreshold = 0;
        }
    }

    /**
     * Sets the install state
     * 
     * @param installState
     *            The current install state of this machine
     */
    public void setInstallState(short installState) {
        // Any value is accepted; it is not checked against INSTALLED, MANUAL_INSTALL or
        // AUTO_INSTALL.
        this.installState = installState;
    }

    /**
     * Sets the machine's UID
     * 
     * @param myUniqueId
     *            This machine's UID
     */
    public void setMyUniqueId(int myUniqueId) {
        this.myUniqueId = myUniqueId;
    }

    /**
     * Sets this machine's name.
     * 
     * @param myName
     *            the name of the machine to use.
     */
    public void setMyName(String myName) {
        // Null is allowed and is written by toUdl as "".
        this.myName = myName;
    }
} // end ComNodeInfo class
