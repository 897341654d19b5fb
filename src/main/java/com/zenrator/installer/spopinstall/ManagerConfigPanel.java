package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Installer panel that collects the manager host name and communication ports.
 */
public class ManagerConfigPanel extends CustomCodePanel
{

    /**
     * the panel has been inititalized yet
     */
    private boolean inited;

    /**
     * name of the OS
     */
    private String osName;

    /**
     * the host name of the manager
     */
    private JTextField managerIpTF;

    /**
     * the install port of the manager
     */
    private JTextField managerInstallPortTF;

    /**
     * the legacy port of the manager
     */
    private JTextField managerSecurePortTF;

    /**
     * the NIO port of the manager
     */
    private JTextField managerNIOPortTF;

    /**
     * the temp test ip address of the manager
     */
    private String testManagerIp;

    /**
     * the description label
     */
    private JLabel panelDescription;

    /**
     * the manager name label
     */
    private JLabel managerIpLabel;

    /**
     * the install port label
     */
    private JLabel managerInstallPortLabel;

    /**
     * the legacy port label
     */
    private JLabel managerSecurePortLabel;

    /**
     * the NIO port label
     */
    private JLabel managerNIOPortLabel;

    /**
     * the local ip address
     */
    private InetAddress localInetAddress;

    /**
     * the local ip address string
     */
    private String localHostIP;

    /**
     * the local computer name
     */
    private String localHostName;

    /**
     * the main panel
     */
    private JPanel mPanel;

    /**
     * layout of this panel
     */
    private GridBagLayout mPanelGbl = new GridBagLayout();


    /**
     * Builds the panel and fills in the default values.
     *
     * @return true when the panel was set up
     */
    public boolean setupUI(CustomCodePanelProxy proxy)
    {
        System.out.println("___________________________________________________\n");
        System.out.println("Enter ManagerConfigPanel.setupUI\n");

        // mPanel and mPanelGbl are replaced on every call and removeAll() clears earlier children,
        // so running setupUI again rebuilds the panel rather than stacking a second copy. mPanel
        // is created again further down, so this first instance is never shown.
        mPanel = new JPanel(new GridBagLayout());
        mPanelGbl = new GridBagLayout();
        removeAll();
        inited = true;

        // testManagerIp is only assigned here; the name field below always starts with the prompt
        // text, not with this installer variable.
        testManagerIp = proxy.substitute("$MANAGER_IP$");

        // get the install dir variable
        String installDir = proxy.substitute("$USER_INSTALL_DIR$");
        System.out.println("Install Dir " + installDir);

        // get the OS name
        osName = System.getProperty("os.name");
        System.out.println("OS Name:" + osName);

        // determine and display the local ip address
        try
        {
            localInetAddress = InetAddress.getLocalHost();
            localHostIP = localInetAddress.getHostAddress();
            localHostName = localInetAddress.getHostName();
            System.out.println("Local Host Name: " + localHostName + '\n' + "Local Host IP: " + localHostIP);
        }
        catch (Exception ex)
        {
            System.out.println("Bad Local Host Name");
            // The error is logged and setup carries on, so the panel is still built and setupUI
            // still returns true.
            CustomError error = (CustomError) proxy.getService(CustomError.class);
            error.appendError("ManagerConfigPanel Class, Error: In method setupUI, Bad Local Host Name", 97);
            error.log();
        }

        // the main panel
        mPanel = new JPanel();
        // the description label
        panelDescription = new JLabel("Enter Manager Communication Settings");
        // the manager name label
        managerIpLabel = new JLabel("Manager Name:");
        // the install port label
        managerInstallPortLabel = new JLabel("Install Port:");
        // the legacy port label
        managerSecurePortLabel = new JLabel("Legacy Port:");
        // the NIO port label
        managerNIOPortLabel = new JLabel("Secure Port:");
        // the manager name field
        managerIpTF = new JTextField();
        // All four fields share the same focus handlers: the text is selected on focus gain and
        // the selection is cleared on focus loss, so typing replaces a default value.
        managerIpTF.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                textField_focusGained(e);
            }

            public void focusLost(FocusEvent e)
            {
                textField_focusLost(e);
            }
        });

        // the install port field
        managerInstallPortTF = new JTextField();
        managerInstallPortTF.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                textField_focusGained(e);
            }

            public void focusLost(FocusEvent e)
            {
                textField_focusLost(e);
            }
        });

        // the legacy port field
        managerSecurePortTF = new JTextField();
        managerSecurePortTF.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                textField_focusGained(e);
            }

            public void focusLost(FocusEvent e)
            {
                textField_focusLost(e);
            }
        });

        // the NIO port field
        managerNIOPortTF = new JTextField();
        managerNIOPortTF.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                textField_focusGained(e);
            }

            public void focusLost(FocusEvent e)
            {
                textField_focusLost(e);
            }
        });

        // The text is fixed, so the empty branch below never runs. The prompt text stays in the
        // field unless the user replaces it, and okToContinue then tries to resolve it as a host
        // name.
        String managerIpStr = "Enter Manager's Name";

        System.out.println("Manager IP: " + managerIpStr);
        // set the default values for the manager ip text field
        if (!(managerIpStr.equals("")))
            managerIpTF.setText(managerIpStr);
        else
            managerIpTF.setText("Enter Manager's Name");


        // An empty installer variable falls back to a hard-coded default. Each default lies inside
        // the 2048 to 65535 range that checkPort accepts.
        String managerInstallPortStr = proxy.substitute("$MANAGER_INSTALL_PORT$");

        System.out.println("Manager Install Port: " + managerInstallPortStr);
        // set the default values for the install port text field
        if (!(managerInstallPortStr.equals("")))
            managerInstallPortTF.setText(managerInstallPortStr);
        else
            managerInstallPortTF.setText("37890");


        String managerSecurePortStr = proxy.substitute("$MANAGER_SECURE_PORT$");

        System.out.println("Manager Legacy Port: " + managerSecurePortStr);
        // set the default values for the legacy port text field
        if (!(managerSecurePortStr.equals("")))
            managerSecurePortTF.setText(managerSecurePortStr);
        else
            managerSecurePortTF.setText("37891");


        String managerNIOPortStr = proxy.substitute("$MANAGER_NIO_PORT$");

        System.out.println("Manager NIO Port: " + managerNIOPortStr);
        // set the default values for the NIO port text field
        if (!(managerNIOPortStr.equals("")))
            managerNIOPortTF.setText(managerNIOPortStr);
        else
            managerNIOPortTF.setText("37892");


        // Rows 1 and 2 are left empty, so the manager name starts at row 3 under the description.
        // GridBagLayout drops empty rows, so this gap adds no space.
        GridBagLayout gblManagerConfig = new GridBagLayout();
        Insets gblInsets = new Insets(3, // top
                3, // left
                3, // bottom
                3); // right
        mPanel.setBackground(Color.white);
        mPanel.setLayout(gblManagerConfig);

        mPanel.add(panelDescription, new GridBagConstraints(0, // column
                0, // row
                3, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(3, 3, 3, 3), // use our insets
                0, // pad x
                0)); // pad y


        // place the manager name text field and label in the main panel
        mPanel.add(managerIpLabel, new GridBagConstraints(0, // column
                3, // row
                1, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                gblInsets, // use our insets
                0, // pad x
                0)); // pad y

        // The name field spans two columns, while each port field spans one, so the name field is
        // the widest.
        mPanel.add(managerIpTF, new GridBagConstraints(1, // column
                3, // row
                2, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                gblInsets, // use our insets
                0, // pad x
                0)); // pad y


        // place the install port text field and label in the main panel
        mPanel.add(managerInstallPortLabel, new GridBagConstraints(0, // column
                4, // row
                1, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                gblInsets, // use our insets
                0, // pad x
                0)); // pad y

        mPanel.add(managerInstallPortTF, new GridBagConstraints(1, // column
                4, // row
                1, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                gblInsets, // use our insets
                0, // pad x
                0)); // pad y


        // place the legacy port text field and label in the main panel
        mPanel.add(managerSecurePortLabel, new GridBagConstraints(0, // column
                5, // row
                1, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                gblInsets, // use our insets
                0, // pad x
                0)); // pad y

        mPanel.add(managerSecurePortTF, new GridBagConstraints(1, // column
                5, // row
                1, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                gblInsets, // use our insets
                0, // pad x
                0)); // pad y


        // place the NIO port text field and label in the main panel
        mPanel.add(managerNIOPortLabel, new GridBagConstraints(0, // column
                6, // row
                1, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                gblInsets, // use our insets
                0, // pad x
                0)); // pad y

        mPanel.add(managerNIOPortTF, new GridBagConstraints(1, // column
                6, // row
                1, // width
                1, // height
                0.0, // weight x
                0.0, // weight y
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                gblInsets, // use our insets
                0, // pad x
                0)); // pad y


        // place the main panel in this panel
        setLayout(mPanelGbl);
        // Only the outer panel gets weight 1.0 and fill BOTH, so it fills the installer area while
        // the inner rows keep their natural size.
        add(mPanel, new GridBagConstraints(0, // column
                0, // row
                1, // width
                1, // height
                1.0, // weight x
                1.0, // weight y
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), // use our insets
                0, // pad x
                0)); // pad y


        // return when we are done
        System.out.println("Exit ManagerConfigPanel.setupUI Normal\n");
        System.out.println("___________________________________________________\n");

        return true;
    }


    /**
     * Validates the entered values and stores them in the installer variables.
     *
     * @return true if all values are valid
     */
    public boolean okToContinue()
    {
        System.out.println("___________________________________________________\n");
        System.out.println("Enter ManagerConfigPanel.okToContinue\n");

        // read in the value of the manager name text field
        String strManagerIPTmp = managerIpTF.getText();
        System.out.println("Manager IP: " + strManagerIPTmp);

        // read in the value of the install text field
        String strManagerInstallTmp = managerInstallPortTF.getText();
        System.out.println("Install Port: " + strManagerInstallTmp);

        // read in the value of the legacy text field
        String strManagerSecureTmp = managerSecurePortTF.getText();
        System.out.println("Legacy Port: " + strManagerSecureTmp);

        // read in the value of the NIO text field
        String strManagerNIOTmp = managerNIOPortTF.getText();
        System.out.println("NIO Port: " + strManagerNIOTmp);

        // The checks run in order and stop at the first failure. Nothing is written to installer
        // variables until every value passes, so a rejected page leaves the earlier values in
        // place.
        if (!checkManagerName(strManagerIPTmp))
        {
            System.out.println("Please enter a manager Name");
            JOptionPane.showMessageDialog(this, "Please Enter a valid Manager Host Name.", "Invalid Manager Host Name", JOptionPane.ERROR_MESSAGE);
            invalidate();
            return false;
        }

        // make sure it is a valid port
        if (!checkPort(strManagerInstallTmp))
        {
            System.out.println("Invalid Install Port");
            JOptionPane.showMessageDialog(this,
                    "Please Enter a valid Install Port for manager communication." +
                    "Valid Range: 2048 to 65535",
                    "Invalid Install Port",
                    JOptionPane.ERROR_MESSAGE);
            invalidate();
            return false;
        }

        // make sure it is a valid port
        if (!checkPort(strManagerSecureTmp))
        {
            System.out.println("Invalid Secure Port");
            // The legacy and NIO port checks show the same dialog text and title as each other, so
            // the message alone does not tell the user which field failed.
            JOptionPane.showMessageDialog(this,
                    "Please Enter a valid Secure Port for manager communication." +
                    "Valid Range: 2048 to 65535",
                    "Invalid Install Port",
                    JOptionPane.ERROR_MESSAGE);
            invalidate();
            return false;
        }

        // make sure it is a valid port
        if (!checkPort(strManagerNIOTmp))
        {
            System.out.println("Invalid Secure Port");
            JOptionPane.showMessageDialog(this,
                    "Please Enter a valid Secure Port for manager communication." +
                    "Valid Range: 2048 to 65535",
                    "Invalid Install Port",
                    JOptionPane.ERROR_MESSAGE);
            invalidate();
            return false;
        }


        // set the values for the various fields
        customCodePanelProxy.setVariable("$MANAGER_IP$", strManagerIPTmp);
        customCodePanelProxy.setVariable("$MANAGER_INSTALL_PORT$", strManagerInstallTmp);
        customCodePanelProxy.setVariable("$MANAGER_SECURE_PORT$", strManagerSecureTmp);
        customCodePanelProxy.setVariable("$MANAGER_NIO_PORT$", strManagerNIOTmp);

        // This relies on setupUI having resolved the local host. If that failed, localHostIP is
        // null and $SPOP_IP$ is not set.
        if (localHostIP != null)
        {
            customCodePanelProxy.setVariable("$SPOP_IP$", localHostIP.toString());
        }
        customCodePanelProxy.setVariable("$PLATFORM$", osName);
        System.out.println(customCodePanelProxy.substitute("$PLATFORM$"));

        // return true when we are done
        System.out.println("Exit ManagerConfigPanel.okToContinue\n");
        System.out.println("___________________________________________________\n");
        return true;
    }


    /**
     * Gets the Title attribute of the ManagerConfigPanel object
     *
     * @return The Title value
     */
    public String getTitle()
    {
        return "Manager Communication Settings";
    }


    /**
     * set the value to be highlighted when gaining focus
     */
    void textField_focusGained(FocusEvent e)
    {
        ((JTextField) (e.getComponent())).selectAll();
    }


    /**
     * clear the selection when losing focus
     */
    void textField_focusLost(FocusEvent e)
    {
        ((JTextField) (e.getComponent())).select(0, 0);
    }


    /**
     * Checks that the manager name resolves and is not 0.0.0.0.
     *
     * @param manName the manager host name
     * @return true if the name is usable
     */
    private boolean checkManagerName(String manName)
    {
        boolean temp = true;
        InetAddress inetManager = null;
        try
        {
            InetAddress address = inetManager;
            // A null or empty name resolves to the loopback address and passes the check. An
            // unknown name sets the result to false and logs error code 97.
            inetManager = InetAddress.getByName(manName);
            System.out.println("Manager: " + manName + ' ' + inetManager.getHostAddress());
        }
        catch (java.net.UnknownHostException ex)
        {
            System.out.println("Unknown Host: " + ex);
            temp = false;
            CustomError error = (CustomError) customCodePanelProxy.getService(CustomError.class);
            error.appendError("[ManagerConfigPanel] Unable to lookup managers ip address from " + manName, 97);
            error.log();
        }

        if (manName.compareTo("0.0.0.0") == 0)
            temp = false;

        return temp;
    }


    /**
     * Accepts only decimal integers from 2048 to 65535 inclusive; "2047" fails and "65535" passes.
     * Values that are empty, non-numeric, or larger than an int all fail. Leading or trailing
     * spaces make parseInt throw, so " 3000" is rejected.
     */
    private boolean checkPort(String portNum)
    {
        boolean temp = true;

        if (portNum.equals(""))
            temp = false;
        else
        {
            try
            {
                int port = Integer.parseInt(portNum);
                if (port < 2048)
                    temp = false;
                else if (port > 65535)
                    temp = false;
            }
            catch (NumberFormatException nfe)
            {
                temp = false;
            }
        }
        return temp;
    }

}
