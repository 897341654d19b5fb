/*
 * Builds a tool profile for another firewall from a Udl and an optional password map, choosing the
 * connection tool from the ConfigurationMode attribute. convertWatchguardVClass fills a session
 * with user, password, interface and admin-control values and adds a Telnet or serial tool. It
 * then fills an alias value binding with copied attributes, fixed serial-line values and three
 * single-choice selections, whose selected items follow the ConfigurationMode, PortIdentifier and
 * takeAdminControl attributes. The three helpers each copy one attribute into the binding, the
 * tool or the session, and do nothing when the attribute is absent.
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

public class ConvertWatchguardVClass {

	private ConvertWatchguardVClass() {
		// preventing instantiation
	}

	public static ToolProfileConfig convertWatchguardVClass(Udl watchgVClassUdl, Map passwords, String alias) {
		ToolProfileConfig retval = null;

		String aliasBindingName = "WatchGuardVClassTool";
		String uISettings = "WatchGuardVClassTool";
		String toolSettings = "WatchGuardVClassTool";
		AliasValueBinding avb = new AliasValueBinding(aliasBindingName, uISettings, toolSettings);
		ToolSettingConfig tsc = new ToolSettingConfigImpl(toolSettings);
		tsc.setStarted(true);

		// 1 - Create Block IP Action
		ToolSettingAction tsa = new ToolSettingAction("BlockIP", "BlockIP");
		tsa.addParam("StartAddress", "StartAddress");
		tsc.addActionConfig(tsa);

		// 2 - Create Un-Block IP Action
		tsa = new ToolSettingAction("unBlockIP", "unBlockIP");
		tsc.addActionConfig(tsa);

		// 3 - Create Tool Session for WatchGuardVClass Firewall
		ToolSettingSession tss = new ToolSettingSession("WatchGuardVClassSession", "watchguardvclasssession",
				"com.zenrator.puma.toolactions.session");
		tsc.setSessionConfig(tss);
		// UserName is stored under the session key user, and only when present.
		addSessionParam(watchgVClassUdl, "UserName", "user", tss);

		String password = null;
		// Pick up the password if available
		if (null != passwords) {
			// on legacy system - Login is the "User name" so it is getting put
			// in
			// session as user and login password is part of the tool params.
			password = (String) passwords.get("LoginPassword");
		}
		// passwd is added even when the map is null or lacks LoginPassword, with a null value.
		tss.addOnParam("passwd", password);

		addSessionParam(watchgVClassUdl, "incomingInterface", "interface_used", tss);
		addSessionParam(watchgVClassUdl, "takeAdminControl", "take_admin_control", tss);

		// 4 - Create Tool for the configured connection mode
		String configMode = null;
		String comPort = null;
		String takeAdminControl = null;
		// These three attributes are read once here and reused both to pick the tool and, further
		// down, to set the selection bindings.
		Udl attrib = watchgVClassUdl.getAttribute("ConfigurationMode");
		if (null != attrib) {
			configMode = attrib.getDataAsString();
		}
		attrib = watchgVClassUdl.getAttribute("PortIdentifier");
		if (null != attrib) {
			comPort = attrib.getDataAsString();
		}
		attrib = watchgVClassUdl.getAttribute("takeAdminControl");
		if (null != attrib) {
			takeAdminControl = attrib.getDataAsString();
		}

		String toolJar = null;
		String toolName = null;
		String toolId = null;
		ToolSettingTool tst = null;
		// Only the exact, case-sensitive strings "Telnet" and "Serial Port" create a tool.
		if (null != configMode) {
			if (configMode.equals("Telnet")) {
				toolJar = "telnettool";
				toolName = "TelnetTool";
				toolId = "TelnetTool";
				tst = new ToolSettingTool(toolName, toolId, toolJar, "com.zenrator.puma.toolactions.tool");
				addToolParam(watchgVClassUdl, "IpAddressOfWatchGuardVClass", "address", tst);
				// RemotePort becomes the Telnet tool param port. With no RemotePort attribute, the
				// tool has no port param at all.
				addToolParam(watchgVClassUdl, "RemotePort", "port", tst);
			} else if (configMode.equals("Serial Port")) {
				toolJar = "serialtool";
				toolName = "SerialTool";
				toolId = "SerialTool";
				tst = new ToolSettingTool(toolName, toolId, toolJar, "com.zenrator.puma.toolactions.tool");
				// if it's not a telnet tool, then the comport is the address
				addToolParam(watchgVClassUdl, "PortIdentifier", "comport", tst);
				// These serial-line values are fixed constants and are not read from the Udl.
				tst.addParam("baudrate", "9600");
				tst.addParam("databits", "8");
				tst.addParam("parity", "0");
				tst.addParam("stopbits", "1");
				tst.addParam("flowcontrol", "0");
				tst.addParam("delay", "50");
			}
		}
		tsc.addToolConfig(tst);

		// 5 - now we're back to the settings pane for this setting
		tsc.setCloseTimeout(0);
		tsc.setAlias(alias);

		// create bindings that relate to the aliases from import
		avb.setRunning(true);
		avb.setAlias(alias);

		// elements are only added when the old setting has the attribute
		addBindingElement(watchgVClassUdl, "incomingInterface", "interface_used", avb);
		addBindingElement(watchgVClassUdl, "takeAdminControl", "take_admin_control", avb);
		addBindingElement(watchgVClassUdl, "UserName", "user", avb);
		addBindingElement(watchgVClassUdl, "IpAddressOfWatchGuardVClass", "address", avb);
		addBindingElement(watchgVClassUdl, "fromZone", "fromzone", avb);
		addBindingElement(watchgVClassUdl, "tozone", "tozone", avb);
		password = null;
		if (null != passwords) {
			password = (String) passwords.get("LoginPassword");
		}

		avb.addElement(new ValueBinding("passwd", "passwd", password));

		// Serial Port mode binds PortIdentifier under the name port. Every other mode, including a
		// missing ConfigurationMode, binds RemotePort there instead.
		if (null != configMode && configMode.equals("Serial Port")) {
			addBindingElement(watchgVClassUdl, "PortIdentifier", "port", avb);
		} else {
			addBindingElement(watchgVClassUdl, "RemotePort", "port", avb);
		}

		// these are all bogus but match the names of what's in the live one.
		avb.addElement(new ValueBinding("baudrate", "baudrate", "9600"));
		avb.addElement(new ValueBinding("databits", "databits", "8"));
		avb.addElement(new ValueBinding("parity", "parity", "0"));
		avb.addElement(new ValueBinding("stopbits", "stopbits", "1"));
		avb.addElement(new ValueBinding("flowcontrol", "flowcontrol", "0"));
		avb.addElement(new ValueBinding("delay", "delay", "50"));

		// configMode selection
		Select1Binding select1 = new Select1Binding("select1");
		avb.addElement(select1);
		SelectItemBinding sItem;
		sItem = new SelectItemBinding("SSHTool", true);
		sItem.setValue("SSH");
		if (null != configMode && !configMode.equals("SSH")) {
			sItem.setSelected(false);
		}
		select1.addSelectItemBinding(sItem);
		sItem = new SelectItemBinding("TelnetTool", true);
		sItem.setValue("Telnet");
		if (null != configMode && !configMode.equals("Telnet")) {
			sItem.setSelected(false);
		}
		select1.addSelectItemBinding(sItem);
		sItem = new SelectItemBinding("SerialTool", true);
		sItem.setValue("Serial");
		// The serial item's value is "Serial", but it is kept set only when the mode string is
		// "Serial Port".
		if (null != configMode && !configMode.equals("Serial Port")) {
			sItem.setSelected(false);
		}
		select1.addSelectItemBinding(sItem);

		// comport selection
		select1 = new Select1Binding("comport");
		avb.addElement(select1);
		sItem = new SelectItemBinding("comport", true);
		sItem.setValue("/dev/ttys0");
		if (null != comPort && !comPort.equals("/dev/ttys0")) {
			sItem.setSelected(false);
		}
		select1.addSelectItemBinding(sItem);
		SelectItemBinding sItem2 = new SelectItemBinding("comport", true);
		sItem2.setValue("/dev/ttys1");
		if (null != comPort && !comPort.equals("/dev/ttys1")) {
			sItem2.setSelected(false);
			sItem.setSelected(true);
		}
		select1.addSelectItemBinding(sItem2);

		// take admin control selection
		select1 = new Select1Binding("take_admin_control");
		avb.addElement(select1);
		sItem = new SelectItemBinding("take_admin_control", true);
		sItem.setValue("True");
		// The attribute is matched against lowercase "true" and "false", while the item values are
		// "True" and "False". "true" keeps only True set, a value such as "yes" clears both, and
		// null leaves both set.
		if (null != takeAdminControl && !takeAdminControl.equals("true")) {
			sItem.setSelected(false);
		}
		select1.addSelectItemBinding(sItem);
		sItem = new SelectItemBinding("take_admin_control", true);
		sItem.setValue("False");
		if (null != takeAdminControl && !takeAdminControl.equals("false")) {
			sItem.setSelected(false);
		}
		select1.addSelectItemBinding(sItem);

		// The config and binding are handed to the profile only after every element has been
		// added.
		retval = new ToolProfileConfigImpl(alias, tsc, avb);

		retval.setAlias(alias);
		return retval;

	}

	private static void addBindingElement(Udl oldSetting, String oldParam, String newToolParam, AliasValueBinding avb) {
		// Nothing is added when the attribute is missing, so the binding's element count depends
		// on which attributes the Udl holds.
		Udl attrib = oldSetting.getAttribute(oldParam);
		if (null != attrib) {
			String value = attrib.getDataAsString();
			BindingElement be = new ValueBinding(newToolParam, newToolParam);
			be.setValue(value);
			avb.addElement(be);
		}
	}

	/**
	 * Adds param to tool
	 */
	private static void addToolParam(Udl oldSetting, String oldParam, String newToolParam, ToolSettingTool tst) {
		// An absent attribute adds no param, so the tool's param list can be shorter than the
		// calls made on it.
		Udl attrib = oldSetting.getAttribute(oldParam);
		if (null != attrib) {
			String oldParamValue = attrib.getDataAsString();
			tst.addParam(newToolParam, oldParamValue);
		}
	}

	private static void addSessionParam(Udl oldSetting, String oldParam, String newSessionParam,
			ToolSettingSession tss) {
		// Same skip-if-absent rule as the other helpers. For example, a missing takeAdminControl
		// means the session has no take_admin_control entry.
		Udl attrib = oldSetting.getAttribute(oldParam);
		if (null != attrib) {
			String oldParamValue = attrib.getDataAsString();
			tss.addOnParam(newSessionParam, oldParamValue);
		}
	}

}
