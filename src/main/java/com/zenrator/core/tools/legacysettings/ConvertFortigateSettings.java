/*
 * Builds a ToolProfileConfig for a Fortigate device from a legacy Udl record, a password map and
 * an alias. Two structures are filled from the same attributes. A ToolSettingConfig holds the
 * BlockIP/unBlockIP actions, a login session and one connection tool chosen by ConfigurationMode.
 * An AliasValueBinding holds the UI-facing values and two single-select lists. The private helpers
 * each copy one attribute and skip any the Udl lacks, and both structures are complete before
 * ToolProfileConfigImpl receives them together.
 */
package com.zenrator.core.tools.legacysettings;

import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.BindingElement;
import com.zenrator.puma.tools.config.binding.Select1Binding;
import com.zenrator.puma.tools.config.binding.SelectItemBinding;
import com.zenrator.puma.tools.config.binding.ValueBinding;
import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfig;
import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfigImpl;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingAction;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfigImpl;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingSession;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingTool;
import com.zenrator.util.udl.Udl;

import java.util.Map;

/**
 * Utility methods to convert Fortigate settings from the store
 */
public class ConvertFortigateSettings {

    /**
     * The class has no instances; only the static conversion method is used.
     */
    private ConvertFortigateSettings(){

    }

    /**
     * Converts a fortigate setting from the legacy settings store to the new settings store.
     *
     * @param fortigateUdl An old Fortigate settings.
     * @param passwords a map of passwords for this technology, read under the key "LoginPassword".
     * @return new settings for this device.
     */
    @SuppressWarnings("unchecked")
    public static ToolProfileConfig convertFortigate(Udl fortigateUdl, Map passwords, String alias)
    {
        ToolProfileConfig retval = null;
        //Set up the aliased tool
        String aliasBindingName = "FortigateTool";
        String uISettings = "FortigateTool";
        String toolSettings = "FortigateTool";
        // The binding name, UI settings name and tool settings name are the same string, so the
        // binding and the ToolSettingConfig below name one tool.
        AliasValueBinding avb = new AliasValueBinding(aliasBindingName,uISettings, toolSettings);
        ToolSettingConfig tsc = new ToolSettingConfigImpl(toolSettings);
        // The config is marked started here; the binding is marked running later, at
        // avb.setRunning(true).
        tsc.setStarted(true);
        // BlockIP takes one parameter, StartAddress, mapped to the same name; unBlockIP is
        // registered with no parameters.
        ToolSettingAction tsa = new ToolSettingAction("BlockIP", "BlockIP");
        tsa.addParam("StartAddress", "StartAddress");
        tsc.addActionConfig(tsa);
        tsa = new ToolSettingAction("unBlockIP", "unBlockIP");
        tsc.addActionConfig(tsa);

        // The session receives the login values: user from the Udl, passwd from the map, and a
        // fixed policyid of "100".
        ToolSettingSession tss = new ToolSettingSession("FortigateSession", "fortigatesession", "com.zenrator.puma.toolactions.session");
        tsc.setSessionConfig(tss);

        addSessionParam(fortigateUdl, "UserName", "user", tss);
        // With a null map, or a map without LoginPassword, loginPassword stays null and is still
        // added as passwd on the session and, for SSH, on the tool.
        String loginPassword = null;
        if ( null != passwords ) {
            loginPassword = (String)passwords.get("LoginPassword");
        }
        tss.addOnParam("passwd", loginPassword);
        tss.addOnParam("policyid", "100");

        String configMode = null;
        String comPort = null;
        // Both attributes are optional. A missing one leaves its local null, which later selects
        // the default paths: no tool, RemotePort as the binding port, and every select item left
        // selected.
        Udl attrib = fortigateUdl.getAttribute("ConfigurationMode");
        if ( null != attrib ) {
            configMode = attrib.getDataAsString();
        }
        attrib = fortigateUdl.getAttribute("PortIdentifier");
        if ( null != attrib ) {
            comPort = attrib.getDataAsString();
        }

        String toolJar = null;
        String toolName = null;
        String toolId = null;
        ToolSettingTool tst = null;
        // "Telnet", "SSH" and "Serial Port" each build a tool here. Any other mode, or null,
        // leaves tst null, and that null is still passed to addToolConfig.
        if ( null != configMode ) {
            if ( configMode.equals("Telnet") ) {
                toolJar = "telnettool";
                toolName = "TelnetTool";
                toolId = "TelnetTool";
                tst = new ToolSettingTool(toolName, toolId, toolJar, "com.zenrator.puma.toolactions.tool");
                addToolParam(fortigateUdl, "IpAddressOfFortinet", "address", tst);
                addToolParam(fortigateUdl, "RemotePort", "port", tst);
            } else if ( configMode.equals("SSH") ) {
                toolJar = "sshtool";
                toolName = "SSHTool";
                toolId = "SSHTool";
                tst = new ToolSettingTool(toolName, toolId, toolJar, "com.zenrator.puma.toolactions.tool");
                addToolParam(fortigateUdl, "IpAddressOfFortinet", "address", tst);
                addToolParam(fortigateUdl, "RemotePort", "port", tst);
                // The SSH tool carries its own credentials, the same as the session's.
                addToolParam(fortigateUdl, "UserName", "user", tst);
                tst.addParam("passwd", loginPassword);
            } else if ( configMode.equals("Serial Port") ) {
                toolJar = "serialtool";
                toolName = "SerialTool";
                toolId = "SerialTool";
                tst = new ToolSettingTool(toolName, toolId, toolJar, "com.zenrator.puma.toolactions.tool");
                addToolParam(fortigateUdl, "PortIdentifier", "comport", tst);
                // The serial tool gets fixed line settings of 9600 baud, 8 data bits and 1 stop
                // bit, plus fixed parity, flowcontrol and delay values; only comport comes from
                // the Udl.
                tst.addParam("baudrate", "9600");
                tst.addParam("databits", "8");
                tst.addParam("parity", "0");
                tst.addParam("stopbits", "1");
                tst.addParam("flowcontrol", "0");
                tst.addParam("delay", "50");
            }

        }
        // tst may be null here when the mode is none of Telnet, SSH and Serial Port.
        tsc.addToolConfig(tst);
        // A close timeout of 0 and the alias go on the tool config; the same alias is also set on
        // the binding and on the profile.
        tsc.setCloseTimeout(0);
        tsc.setAlias(alias);
        avb.setRunning(true);
        avb.setAlias(alias);
        // Each call adds a ValueBinding only when the Udl has that attribute, so the binding can
        // lack user, address or zone entries.
        addBindingElement(fortigateUdl, "UserName", "user", avb);
        addBindingElement(fortigateUdl, "IpAddressOfFortinet", "address", avb);
        addBindingElement(fortigateUdl, "fromZone", "fromzone", avb);
        addBindingElement(fortigateUdl, "tozone", "tozone", avb);
        // Unlike the session, the binding gets a passwd element only when the map is non-null; a
        // map without the key still yields a passwd element with a null value.
        if ( null != passwords ) {
            String password = (String)passwords.get("LoginPassword");
            avb.addElement(new ValueBinding("passwd", "passwd", password));
        }

        // The binding's port comes from PortIdentifier in Serial Port mode and from RemotePort in
        // every other mode, including a null mode.
        if ( (null != configMode) && configMode.equals("Serial Port")) {
            addBindingElement(fortigateUdl, "PortIdentifier", "port", avb);
        } else {
            addBindingElement(fortigateUdl, "RemotePort", "port", avb);
        }

        // These fixed values are added in every mode, so Telnet and SSH profiles also carry the
        // serial defaults and the policyid in their binding.
        avb.addElement(new ValueBinding("policyid", "policyid", "100"));
        avb.addElement(new ValueBinding("baudrate", "baudrate", "9600"));
        avb.addElement(new ValueBinding("databits", "databits", "8"));
        avb.addElement(new ValueBinding("parity", "parity", "0"));
        avb.addElement(new ValueBinding("stopbits", "stopbits", "1"));
        avb.addElement(new ValueBinding("flowcontrol", "flowcontrol", "0"));
        avb.addElement(new ValueBinding("delay", "delay", "50"));


        // Every item is created selected, and only a known, non-matching mode clears it. With a
        // null configMode all three items stay selected.
        Select1Binding select1 = new Select1Binding("select1");
        avb.addElement(select1);
        // The item values are "SSH", "Telnet" and "Serial", while the tests compare against "SSH",
        // "Telnet" and "Serial Port". For configMode "Telnet", the SSH and Serial items are
        // cleared and only TelnetTool stays selected.
        SelectItemBinding sItem = new SelectItemBinding("SSHTool", true);
        sItem.setValue("SSH");
        if ( null != configMode && !configMode.equals("SSH") ) {
            sItem.setSelected(false);
        }
        select1.addSelectItemBinding(sItem);
        sItem = new SelectItemBinding("TelnetTool", true);
        sItem.setValue("Telnet");
        if ( null != configMode && !configMode.equals("Telnet") ) {
            sItem.setSelected(false);
        }
        select1.addSelectItemBinding(sItem);
        sItem = new SelectItemBinding("SerialTool", true);
        sItem.setValue("Serial");
        if ( null != configMode && !configMode.equals("Serial Port") ) {
            sItem.setSelected(false);
        }
        select1.addSelectItemBinding(sItem);

        // The second select list holds two comport items, /dev/ttys0 and /dev/ttys1, both created
        // selected.
        select1 = new Select1Binding("comport");
        avb.addElement(select1);
        sItem = new SelectItemBinding("comport", true);
        sItem.setValue("/dev/ttys0");
        if ( null != comPort && !comPort.equals("/dev/ttys0") ) {
            sItem.setSelected(false);
        }
        select1.addSelectItemBinding(sItem);
        SelectItemBinding sItem2 = new SelectItemBinding("comport", true);
        sItem2.setValue("/dev/ttys1");
         // After both tests, any comPort other than /dev/ttys1 leaves the first item selected and
         // the second cleared. For example, "/dev/ttys0" keeps sItem and clears sItem2, while
         // "/dev/ttys1" clears sItem and keeps sItem2. A null comPort leaves both selected.
         if ( null != comPort && !comPort.equals("/dev/ttys1") ) {
            sItem2.setSelected(false);
            sItem.setSelected(true);
        }
        select1.addSelectItemBinding(sItem2);

        // The alias is passed to the constructor and then set again through setAlias.
        retval = new ToolProfileConfigImpl(alias, tsc, avb);
        retval.setAlias(alias);

        return retval;
    }

    private static void addBindingElement(Udl oldSetting, String oldParam, String newToolParam, AliasValueBinding avb)
    {
        // A missing attribute adds nothing; a present one becomes a ValueBinding whose two names
        // are both newToolParam.
        Udl attrib = oldSetting.getAttribute(oldParam);
        if ( null != attrib ) {
            String value = attrib.getDataAsString();
                BindingElement be = null;
                be = new ValueBinding(newToolParam, newToolParam);
                be.setValue(value);
                avb.addElement(be);
        }
    }

    private static void addToolParam(Udl oldSetting, String oldParam, String newToolParam, ToolSettingTool tst)
    {
        // Copies one attribute into the tool's parameters and skips it if missing. tst must be
        // non-null, which holds because it is called only inside a mode branch.
        Udl attrib = oldSetting.getAttribute(oldParam);
        if ( null != attrib ) {
            String oldParamValue = attrib.getDataAsString();
            tst.addParam(newToolParam, oldParamValue);
        }
    }

    private static void addSessionParam(Udl oldSetting, String oldParam, String newSessionParam, ToolSettingSession tss)
    {
        // Copies one attribute into the session's on-parameters and skips it if missing.
        Udl attrib = oldSetting.getAttribute(oldParam);
        if ( null != attrib ) {
            String oldParamValue = attrib.getDataAsString();
            tss.addOnParam(newSessionParam, oldParamValue);
        }
    }
}
