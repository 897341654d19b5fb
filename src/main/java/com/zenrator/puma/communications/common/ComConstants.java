package com.zenrator.puma.communications.common;

import com.zenrator.util.core.Unsecurable;

/**
 * This class holds the constants for the communications module.
 * 
 */
public class ComConstants implements Unsecurable {

    /* Constants for Module name */
    public static final String COMMUNICATIONS = "Communications";

    /* Constants for SSL protocol */
    public static final String SSLPROTOCOL = "TLS";

    /**
     * Provider name used with SSLPROTOCOL. It must name a JSSE provider that is installed in the
     * running JVM.
     */
    public static final String SSLPROVIDER = "SunJSSE";

    /*
     * SSL ciphersuite data type (Anonymous Diffie-Hellman key agreement with Triple DES CBC)
     */
    public static final String SSL_CIPHER_SUITE = "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA";

    // Constants for certificateutil class
    /*
     * Keystore type in which the certificates and keys are stored
     */
    public static final String KEYSTORETYPE = "jceks";

    public static final String PROVIDER_FREE = "BC";

    public static final String PROVIDER_IBM = "IBMJCE";

    public static final String PROVIDER_SUN = "SunJCE";

    /*
     * Provider name used by keystore class getInstance method(Sun Jce provider). If the OS is AIX, use the IBM JCE
     * provider.
     */
    public static String KEYSTOREPROVIDER = PROVIDER_SUN;

    /*
     * Algorithm name used by keymanagerfactory getInstance method(X509 Certificate format trust authority, used by
     * Sun).
     */
    public static final String KEYMANAGERALGORITHM = "SunX509";

    /* Algorithm used by KeygeneratorUtil class method(DSA public key). */
    public static final String KEYTYPE = "DSA";

    /*
     * Algorithm used by CertificateUtil and 'spoptest' subclass method [SHA1 with DSA digest algorithm (SPOP)]
     */
    public static final String KEYSIGNATURE = "SHA1withDSA";

    /* Integer for DSA Key length */
    public static final int KEYLENGTH = 1024;

    /* Algorithm used for signature signing */
    public static final String SIGN_ALGO = "SHAwithDSA";

    /* Secure NIO port */
    public static final int NIO_SECURE_PORT = 37892;

    /* Start offset time in milliseconds between client and server times. */
    public static final long STARTTIMEOFFSET = 86400000;

    /*
     * Constants to identify different types of packet received and to be sent
     */
    public static final int COMPACKETMIN = 0;

    /**
     * Each packet family owns a block of ids, and each MIN is one past the previous MAX: 0-99 com,
     * 100-199 tree, 200-299 rule, 300-399 DB, 400-499 GUI, 500-599 tool. Changing a MAX shifts
     * every later chained range.
     */
    public static final int COMPACKETMAX = 99;

    public static final int TREEPACKETMIN = COMPACKETMAX + 1;

    public static final int TREEPACKETMAX = 199;

    public static final int RULEPACKETMIN = TREEPACKETMAX + 1;

    public static final int RULEPACKETMAX = 299;

    public static final int DBPACKETMIN = RULEPACKETMAX + 1;

    public static final int DBPACKETMAX = 399;

    public static final int GUIPACKETMIN = DBPACKETMAX + 1;

    public static final int GUIPACKETMAX = 499;

    public static final int TOOLPACKETMIN = GUIPACKETMAX + 1;

    public static final int TOOLPACKETMAX = 599;

    /**
     * From here the blocks are narrower: FTP 600-619, legacy update 620-629, update 630-639. The
     * ids 640-699 fall in no range.
     */
    public static final int FTP_PACKETMIN = TOOLPACKETMAX + 1;

    public static final int FTP_PACKETMAX = 619;

    public static final int LEGACY_UPD_PACKETMIN = FTP_PACKETMAX + 1;

    public static final int LEGACY_UPD_PACKETMAX = 629;

    public static final int UPDATE_PACKETMIN = LEGACY_UPD_PACKETMAX + 1;

    public static final int UPDATE_PACKETMAX = 639;

    /**
     * The data center range starts at a fixed 700 rather than being chained from UPDATE_PACKETMAX.
     * The control range 800-899 is chained from it.
     */
    public static final int DATA_CENTER_PACKETMIN = 700;

    public static final int DATA_CENTER_PACKETMAX = 799;

    public static final int CONTROL_PACKET_MIN = DATA_CENTER_PACKETMAX + 1;

    public static final int CONTROL_PACKET_MAX = 899;

    /* Constants for connection status of ComLink class */
    public static final short AUTO_INSTALL = 0;

    public static final short MANUAL_INSTALL = 1;

    public static final short INSTALLED = 2;

    public static final boolean CLOSED = false;

    public static final boolean OPEN = true;

    /**
     * Reconnect delays are in milliseconds, from 30000 ms up to 480000 ms.
     */
    public static final int RECONNECT_MINIMUM = 30 * 1000; // 30 seconds

    public static final int RECONNECT_MAXIMUM = 480 * 1000; // 8 minutes

    /*
     * Constants to identify messages sent in passed from ConnectionManager to PConnectionManager
     */
    public static final int MSG_INSTALL_REQUEST = 0;

    public static final int MSG_INSTALL_REPLY = 1;

    public static final int MSG_MOVE_CHILD = 2;

    public static final int MSG_ADD_REQUEST = 3;

    public static final int MSG_ADD_REPLY = 4;

    public static final int MSG_DELETE_NODE = 5;

    public static final int MSG_CHANGE_CERTIFICATE = 6;

    public static final int MSG_SIGN_REQUEST = 7;

    public static final int MSG_SIGN_REPLY = 8;

    public static final int MSG_MAKE_CERTIFICATE_REQUEST = 9;

    public static final int MSG_PEER_ADD_CHILD = 10;

    public static final int MSG_PEER_REMOVE_CHILD = 11;

    public static final int MSG_PEER_CHANGE_CERTIFICATE = 12;

    public static final int MSG_PEER_DELETE_GROUP = 13;

    public static final int MSG_PEERGROUP_CONFIG = 14;

    public static final int MSG_PEER_UPDATE = 15;

    public static final int MSG_NULL = 16;

    public static final int MSG_CHANGE_MANAGER_HOSTNAME = 17;

    public static final int MSG_NIO_UDL_AUTHENTICATION = 18;

    public static final int MSG_PING_REQUEST = 19;

    public static final int MSG_PING_REPLY = 20;

    public static final int MSG_AGENT_HEARTBEAT = 21;

    public static final int MSG_CLOSE_COMMAND_CHANNEL = 22;

    public static final int MSG_INSTALL_REQUEST_WITH_IP = 23;

    /**
     * These use 800 and 801, the first ids of the control packet range, while the other MSG_
     * values run from 0 to 23.
     */
    public static final int MSG_NIO_INTERNAL_CONNECTION_CLOSING = 800;

    public static final int MSG_NIO_INTERNAL_CONNECTION_OPENING = 801;

    /* Constants for message priorities */
    public static final short MSG_PRIORITY_LOW = 1;

    /**
     * Priorities run from 1 for low to 10 for high, with 5 in between.
     */
    public static final short MSG_PRIORITY_MEDIUM = 5;

    public static final short MSG_PRIORITY_HIGH = 10;

    /* Sleep interval used by ComServer as well as by ComNodeUser */
    public static final int SLEEP_INTERVAL = 1000;

    public static final int SLEEP_10_SEC_INTERVAL = 10000;

    public static final int SLEEP_60_SEC_INTERVAL = 60000;

    /* Timeout for I\O operation on sockets by the server in milliseconds */
    public static final int COM_SERVER_TIMEOUT = 1000;

    /**
     * Property name for the manager node.
     */
    public static String COM_MANAGER = "manager";

    /**
     * Property name for the SPOP node.
     */
    public static String COM_SPOP = "spop";

    /* Database connection name */
    public static final String COM_DB = "communications";

    /* Hierarchy tree table name */
    public static final String COM_HIERARCHYTREE = "hierarchyTree";

    /* Constants for the ComNodeConnection status */
    public static final short COM_CONNECTION_CLOSED = 0;

    public static final short COM_CONNECTION_OPEN = 1;

    public static final short COM_CONNECTION_RUNNING = 2;

    /* Constants for the ComManager factories name */
    public static final short TRUSTED_FACTORY = 0;

    public static final short PEER_FACTORY = 1;

    /* Constants for the PStateEntity ID source */
    public static final String COM_SOURCE_PARENT = "parent";

    public static final String COM_SOURCE_CHILD = "child";

    /*
     * Number of days a certificate is valid.
     */
    public static final int VALID_CERTIFICATE_DAYS = 365 * 5;

    public static final boolean UNSECURE = false;

    public static final boolean SECURE = true;

    /* Constants representing the state of the connection */

    public static final String UNINSTALLED_ENTITY = "Waiting to install...";

    public static final String INSTALLED_ENTITY = "Unnamed entity";

    /***
     * Object map field names, used when processing an authentication reply - These names MUST correspond to the
     * database column names.
     */
    public static final String AUTH_VERSION = "version";

    public static final String AUTH_OS = "os";

    public static final String NAME = "name";

    public static final String IP = "ip";

    public static final String USB_SERVICE = "usb_service";

    public static final String INSTALLED_DATE_TIME = "installed_dt";

    public static final String CONNECTION_ACTIVITY_DATE_TIME = "conn_activity_dt";

    /**
     * Equals DATA_CENTER_PACKETMIN, the first id of the data center range.
     */
    public static final int ALERT_ASSOCIATION = 700;

    /**
     * 201 to 203 fall in the rule packet range 200-299.
     */
    public static final int MULTI_ALERT_PACKET = 203;

    /**
     * 523 and 524 fall in the tool packet range 500-599.
     */
    public static final int TOOL_CONFIG_MSG_TRANSACTION = 523;

    public static final int COMMAND_MSG_TRANSACTION = 524;

    /**
     * 300 and 301 are the first ids of the DB packet range.
     */
    public static final int SECRET_CENTER_KEY_MESSAGE_ID = 300;

    public static final int SECRET_CENTER_REQUEST_MESSAGE_ID = 301;

    public static final int ALERT_DIST_MSG_CONFIG = 201;

    public static final int ALERT_DIST_MSG_CONTROL_ALERT = 202;

    /**
     * Equals UPDATE_PACKETMIN. The legacy update ids below, 620 to 624, sit at the start of the
     * legacy range.
     */
    public static final int UPDATES_MSG_TRANSACTION = 630;

    public static final int LEGACY_UPDATE_CHECK_UPDATE = 620;

    public static final int LEGACY_UPDATE_CLEANUP = 621;

    public static final int LEGACY_UPDATE_FORCE_INSTALL = 622;

    public static final int LEGACY_UPDATE_INFO_REQUEST = 623;

    public static final int LEGACY_UPDATE_INFO_RESPONSE = 624;

    static {
        // On AIX the IBM JCE provider is used for the keystore
        if (System.getProperty("os.name").equals("AIX")) {
            // KEYSTOREPROVIDER is left non-final so this block can replace it. The comparison is
            // exact and case-sensitive, so only an os.name of exactly "AIX" switches to
            // PROVIDER_IBM.
            KEYSTOREPROVIDER = PROVIDER_IBM;
        }
    }
} // End of class
