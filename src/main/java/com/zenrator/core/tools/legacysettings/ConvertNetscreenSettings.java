/*
 * Builds a ToolProfileConfig for a Netscreen device from a legacy Udl record, a password map and
 * an alias, with the same two-part shape as the Fortigate converter. One part is a
 * ToolSettingConfig with BlockIP/unBlockIP actions, a session and a mode-specific tool; the other
 * is an AliasValueBinding with UI values and two select lists. Here the session also carries
 * fromzone and tozone, passwords are added only when the map is non-null, and no policyid is set.
 * The private helpers skip attributes missing from the Udl.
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

public class ConvertNetscreenSettings {

    /**
     * The class has no instances; only the static conversion method is used.
     */
    private ConvertNetscreenSettings(){

    }

	/**
	 * Converts legacy Netscreen settings to a tool profile whose tool is marked as started
	 * 
	 * @return the converted ToolProfile config
	 */
    @SuppressWarnings("unchecked")
	public static ToolProfileConfig convertNetscreen(Udl netscreenUdl, Map passwords, String alias)
	{
		ToolProfileConfig retval = null;
		//Set up the aliased tool
		String aliasBindingName = "NetscreenTool";
		String uISettings = "NetscreenTool";
		String toolSettings = "NetscreenTool";
		// One name serves as the binding name, the UI settings and the tool settings, which ties
		// the binding to the ToolSettingConfig.
		AliasValueBinding avb = new AliasValueBinding(aliasBindingName,uISettings, toolSettings);
		ToolSettingConfig tsc = new ToolSettingConfigImpl(toolSettings);
		// The config is marked started here; the binding is set running later.
		tsc.setStarted(true);
		ToolSettingAction tsa = new ToolSettingAction("BlockIP", "BlockIP");
		tsa.addParam("StartAddress", "StartAddress");
		tsc.addActionConfig(tsa);
		tsa = new ToolSettingAction("unBlockIP", "unBlockIP");
		tsc.addActionConfig(tsa);
		
        // The session parameters are user from the Udl, passwd when the map is non-null, then
        // fromzone and tozone, each skipped when absent.
        ToolSettingSession tss = new ToolSettingSession("NetscreenSession", "netscreensession", "com.zenrator.puma.toolactions.session");
        tsc.setSessionConfig(tss);
        
        addSessionParam(netscreenUdl, "UserName", "user", tss);
		// A null map adds no passwd at all; a non-null map without LoginPassword adds passwd with
		// a null value.
		if ( null != passwords ) {
			String password = (String)passwords.get("LoginPassword");
			tss.addOnParam("passwd", password);
		}
		
        addSessionParam(netscreenUdl, "fromZone", "fromzone", tss);
        addSessionParam(netscreenUdl, "tozone", "tozone", tss);
        
		String configMode = null;
		String comPort = null;
		// Either attribute may be missing. A null configMode gives no tool, a port taken from
		// RemotePort, and all mode items selected.
		Udl attrib = netscreenUdl.getAttribute("ConfigurationMode");
		if ( null != attrib ) {
			configMode = attrib.getDataAsString();
		}
		attrib = netscreenUdl.getAttribute("PortIdentifier");
		if ( null != attrib ) {
			comPort = attrib.getDataAsString();
		}
		
		String toolJar = null;
		String toolName = null;
		String toolId = null;
		ToolSettingTool tst = null;
		// Only Telnet, SSH and Serial Port build a tool; any other mode, or null, leaves tst null,
		// and that null is still passed to addToolConfig.
		if ( null != configMode ) {
			if ( configMode.equals("Telnet") ) {
				toolJar = "telnettool";
				toolName = "TelnetTool";
				toolId = "TelnetTool";
				tst = new ToolSettingTool(toolName, toolId, toolJar, "com.zenrator.puma.toolactions.tool");
				addToolParam(netscreenUdl, "IpAddressOfNetscreen", "address", tst);
				addToolParam(netscreenUdl, "RemotePort", "port", tst);
			} else if ( configMode.equals("SSH") ) {
				toolJar = "sshtool";
				toolName = "SSHTool";
				toolId = "SSHTool";
				tst = new ToolSettingTool(toolName, toolId, toolJar, "com.zenrator.puma.toolactions.tool");
				addToolParam(netscreenUdl, "IpAddressOfNetscreen", "address", tst);
				addToolParam(netscreenUdl, "RemotePort", "port", tst);
				// In SSH mode the tool also gets user and, when the map is non-null, passwd.
				addToolParam(netscreenUdl, "UserName", "user", tst);
				if ( null != passwords ) {
					String password = (String)passwords.get("LoginPassword");
					tst.addParam("passwd", password);
				}
			} else if ( configMode.equals("Serial Port") ) {
				toolJar = "serialtool";
				toolName = "SerialTool";
				toolId = "SerialTool";
				tst = new ToolSettingTool(toolName, toolId, toolJar, "com.zenrator.puma.toolactions.tool");
				addToolParam(netscreenUdl, "PortIdentifier", "comport", tst);
				// The fixed serial parameters are 9600 baud, 8 data bits and 1 stop bit, plus
				// fixed parity, flowcontrol and delay values.
				tst.addParam("baudrate", "9600");
				tst.addParam("databits", "8");
				tst.addParam("parity", "0");
				tst.addParam("stopbits", "1");
				tst.addParam("flowcontrol", "0");
				tst.addParam("delay", "50");
			}
			
		}
		tsc.addToolConfig(tst);
		tsc.setCloseTimeout(0);
		tsc.setAlias(alias);
		avb.setRunning(true);
		avb.setAlias(alias);
		// The binding repeats user, address and both zones, each present only if the Udl has the
		// attribute.
		addBindingElement(netscreenUdl, "UserName", "user", avb);
		addBindingElement(netscreenUdl, "IpAddressOfNetscreen", "address", avb);
		addBindingElement(netscreenUdl, "fromZone", "fromzone", avb);
		addBindingElement(netscreenUdl, "tozone", "tozone", avb);
		if ( null != passwords ) {
			String password = (String)passwords.get("LoginPassword");
			avb.addElement(new ValueBinding("passwd", "passwd", password));
		}
		
		
		// PortIdentifier supplies the binding port in Serial Port mode; every other mode, null
		// included, uses RemotePort.
		if ( (null != configMode) && configMode.equals("Serial Port")) {
			addBindingElement(netscreenUdl, "PortIdentifier", "port", avb);
		} else {
			addBindingElement(netscreenUdl, "RemotePort", "port", avb);
		}
		
		// The serial defaults go into the binding in every mode, and no policyid element is added.
		avb.addElement(new ValueBinding("baudrate", "baudrate", "9600"));
		avb.addElement(new ValueBinding("databits", "databits", "8"));
		avb.addElement(new ValueBinding("parity", "parity", "0"));
		avb.addElement(new ValueBinding("stopbits", "stopbits", "1"));
		avb.addElement(new ValueBinding("flowcontrol", "flowcontrol", "0"));
		avb.addElement(new ValueBinding("delay", "delay", "50"));
		
		
		Select1Binding select1 = new Select1Binding("select1");
		avb.addElement(select1);
		SelectItemBinding sItem = new SelectItemBinding("SSHTool", true);
		sItem.setValue("SSH");
		// Items start selected and a known mode clears the others; for "SSH", TelnetTool and
		// SerialTool are cleared. The SerialTool item's value is "Serial", but it is matched
		// against "Serial Port".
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
		 // After both tests, any comPort except /dev/ttys1 leaves the first item selected and the
		 // second cleared. "/dev/ttys1" clears the first and keeps the second, and null keeps
		 // both.
		 if ( null != comPort && !comPort.equals("/dev/ttys1") ) {
        	sItem2.setSelected(false);
        	sItem.setSelected(true);
		}
		select1.addSelectItemBinding(sItem2);
		
		
		// The alias is passed to the constructor and also set explicitly.
		retval = new ToolProfileConfigImpl(alias, tsc, avb);
		retval.setAlias(alias);
		
		return retval;
	}
    
    private static void addBindingElement(Udl oldSetting, String oldParam, String newToolParam, AliasValueBinding avb)
    {
		// Copies one attribute into a ValueBinding whose two names are both newToolParam; an
		// absent attribute adds nothing.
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
		// Copies one attribute into the tool. tst must not be null, which holds because it is
		// called only inside a mode branch.
		Udl attrib = oldSetting.getAttribute(oldParam);
		if ( null != attrib ) {
			String oldParamValue = attrib.getDataAsString();
			tst.addParam(newToolParam, oldParamValue);
		}
    }
    
    private static void addSessionParam(Udl oldSetting, String oldParam, String newSessionParam, ToolSettingSession tss)
    {
		// Copies one attribute into the session's on-parameters and skips absent ones.
		Udl attrib = oldSetting.getAttribute(oldParam);
		if ( null != attrib ) {
			String oldParamValue = attrib.getDataAsString();
			tss.addOnParam(newSessionParam, oldParamValue);
		}
    }

}
