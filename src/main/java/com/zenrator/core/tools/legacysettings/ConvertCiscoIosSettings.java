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
 * Utility methods to convert Cisco IOS firewall settings from the legacy store; the Cisco PIX
 * conversion uses the same form.
 */
public class ConvertCiscoIosSettings {

    private ConvertCiscoIosSettings(){

    }

    /**
     * Converts legacy Cisco IOS settings to a tool profile whose tool is marked as started
     *
     * @return the converted ToolProfile config
     */
    public static ToolProfileConfig convertCiscoIos(Udl ciscoUdl, Map passwords, String alias)
    {
        // The IOS names come out as CiscoIOSTool and CiscoIOSSession.
        return convertCisco(ciscoUdl, passwords, alias, "CiscoIOS", "IpAddressOfCiscoIos");
    }

    /**
     * Builds the profile of a Cisco device: BlockIP and unBlockIP actions, the device session with
     * the login, and a Telnet, SSH or serial tool chosen by the legacy ConfigurationMode.
     *
     * @param device the device part of the names, e.g. "CiscoIOS" gives CiscoIOSTool and CiscoIOSSession
     * @param addressAttrib the legacy attribute holding the device address
     */
    static ToolProfileConfig convertCisco(Udl ciscoUdl, Map passwords, String alias, String device, String addressAttrib)
    {
        //Set up the aliased tool
        String toolSettings = device + "Tool";
        AliasValueBinding avb = new AliasValueBinding(toolSettings, toolSettings, toolSettings);
        ToolSettingConfig tsc = new ToolSettingConfigImpl(toolSettings);
        tsc.setStarted(true);
        ToolSettingAction tsa = new ToolSettingAction("BlockIP", "BlockIP");
        tsa.addParam("StartAddress", "StartAddress");
        tsc.addActionConfig(tsa);
        tsa = new ToolSettingAction("unBlockIP", "unBlockIP");
        tsc.addActionConfig(tsa);

        // The session's second name is the lowercased device, e.g. "ciscoiossession" for
        // "CiscoIOS".
        ToolSettingSession tss = new ToolSettingSession(device + "Session", device.toLowerCase() + "session", "com.zenrator.puma.toolactions.session");
        tsc.setSessionConfig(tss);
        addSessionParam(ciscoUdl, "UserName", "user", tss);
        String password = null;
        // The login password is read only when a password map is given. The session, the SSH tool
        // and the binding all get the same value.
        if ( null != passwords ) {
            password = (String)passwords.get("LoginPassword");
            tss.addOnParam("passwd", password);
        }

        String configMode = null;
        // With no ConfigurationMode attribute, configMode stays null. No tool is built, and every
        // select item below is selected.
        Udl attrib = ciscoUdl.getAttribute("ConfigurationMode");
        if ( null != attrib ) {
            configMode = attrib.getDataAsString();
        }

        // Telnet, SSH and Serial Port each build a tool; any other mode leaves the tool list empty.
        ToolSettingTool tst = null;
        if ( "Telnet".equals(configMode) || "SSH".equals(configMode) ) {
            // The lowercased name, "sshtool" or "telnettool", is the tool's third name.
            String toolName = configMode.equals("SSH") ? "SSHTool" : "TelnetTool";
            tst = new ToolSettingTool(toolName, toolName, toolName.toLowerCase(), "com.zenrator.puma.toolactions.tool");
            addToolParam(ciscoUdl, addressAttrib, "address", tst);
            addToolParam(ciscoUdl, "RemotePort", "port", tst);
            // Only SSH carries the user and password on the tool. Telnet has only address and
            // port.
            if ( configMode.equals("SSH") ) {
                addToolParam(ciscoUdl, "UserName", "user", tst);
                if ( null != passwords ) {
                    tst.addParam("passwd", password);
                }
            }
        } else if ( "Serial Port".equals(configMode) ) {
            tst = new ToolSettingTool("SerialTool", "SerialTool", "serialtool", "com.zenrator.puma.toolactions.tool");
            addToolParam(ciscoUdl, "PortIdentifier", "comport", tst);
            // The serial line settings are fixed here and are not read from the legacy settings.
            tst.addParam("baudrate", "9600");
            tst.addParam("databits", "8");
            tst.addParam("parity", "0");
            tst.addParam("stopbits", "1");
            tst.addParam("flowcontrol", "0");
            tst.addParam("delay", "50");
        }
        if ( null != tst ) {
            tsc.addToolConfig(tst);
        }
        tsc.setCloseTimeout(0);
        tsc.setAlias(alias);
        avb.setRunning(true);
        avb.setAlias(alias);
        addBindingElement(ciscoUdl, "UserName", "user", avb);
        addBindingElement(ciscoUdl, addressAttrib, "address", avb);
        if ( null != passwords ) {
            avb.addElement(new ValueBinding("passwd", "passwd", password));
        }
        // The "port" binding holds the serial port identifier in Serial Port mode and the remote
        // port in every other mode.
        addBindingElement(ciscoUdl, "Serial Port".equals(configMode) ? "PortIdentifier" : "RemotePort", "port", avb);

        // The item of the legacy mode is selected; with no mode all stay selected.
        Select1Binding select1 = new Select1Binding("select1");
        avb.addElement(select1);
        // Each row is {tool name, item value, legacy ConfigurationMode}. A mode that matches no
        // row leaves every item unselected.
        String[][] items = { {"SSHTool", "SSH", "SSH"}, {"TelnetTool", "Telnet", "Telnet"}, {"SerialTool", "Serial", "Serial Port"} };
        for ( int i = 0; i < items.length; i++ ) {
            SelectItemBinding sItem = new SelectItemBinding(items[i][0], null == configMode || configMode.equals(items[i][2]));
            sItem.setValue(items[i][1]);
            select1.addSelectItemBinding(sItem);
        }

        ToolProfileConfig retval = new ToolProfileConfigImpl(alias, tsc, avb);
        retval.setAlias(alias);

        return retval;
    }

    /**
     * A missing legacy attribute adds no element, rather than an element with an empty value.
     */
    private static void addBindingElement(Udl oldSetting, String oldParam, String newToolParam, AliasValueBinding avb)
    {
        Udl attrib = oldSetting.getAttribute(oldParam);
        if ( null != attrib ) {
            BindingElement be = new ValueBinding(newToolParam, newToolParam);
            be.setValue(attrib.getDataAsString());
            avb.addElement(be);
        }
    }

    private static void addToolParam(Udl oldSetting, String oldParam, String newToolParam, ToolSettingTool tst)
    {
        Udl attrib = oldSetting.getAttribute(oldParam);
        if ( null != attrib ) {
            tst.addParam(newToolParam, attrib.getDataAsString());
        }
    }

    private static void addSessionParam(Udl oldSetting, String oldParam, String newSessionParam, ToolSettingSession tss)
    {
        Udl attrib = oldSetting.getAttribute(oldParam);
        if ( null != attrib ) {
            tss.addOnParam(newSessionParam, attrib.getDataAsString());
        }
    }
}
