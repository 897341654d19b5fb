/*
 * Builds a tool profile for a firewall from a Udl attribute tree and an optional password map.
 * convertFirebox fills a tool setting config with two actions, one session and one tool, and fills
 * an alias value binding with matching address and password values. It then wraps both under the
 * given alias. The two private helpers each copy one named Udl attribute: the session helper skips
 * a missing attribute, while the binding helper still adds an element with no value.
 */
package com.zenrator.core.tools.legacysettings;

import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.binding.BindingElement;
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

public class ConvertWatchguardFireboxSettings {

	private ConvertWatchguardFireboxSettings() {
		// preventing instantiation
	}

	public static ToolProfileConfig convertFirebox(Udl fireboxUdl, Map passwords, String alias) {
		ToolProfileConfig retval = null;

		String aliasBindingName = "WatchGuardFireBoxTool";
		String uISettings = "WatchGuardFireBoxTool";
		String toolSettings = "WatchGuardFireBoxTool";
		AliasValueBinding avb = new AliasValueBinding(aliasBindingName, uISettings, toolSettings);
		ToolSettingConfig tsc = new ToolSettingConfigImpl("CiscoIOSTool");
		tsc.setStarted(true);

		// 1 - Create Block IP Action
		ToolSettingAction tsa = new ToolSettingAction("BlockIP", "BlockIP");
		tsa.addParam("StartAddress", "StartAddress");
		tsc.addActionConfig(tsa);

		// 2 - Create Un-Block IP Action
		tsa = new ToolSettingAction("unBlockIP", "unBlockIP");
		tsc.addActionConfig(tsa);

		// 3 - Create Tool Session for WatchGuard Firewall
		ToolSettingSession tss = new ToolSettingSession("WatchGuardFireBoxSession", "watchguardfireboxsession",
				"com.zenrator.puma.toolactions.session");
		tsc.setSessionConfig(tss);
		// The ipaddress attribute becomes the session param address, and only when the Udl has
		// that attribute.
		addSessionParam(fireboxUdl, "ipaddress", "address", tss);
		String loginPassword = null;
		// A null map leaves the password null, but passwd is still added below, so the session
		// always carries a passwd entry.
		if (null != passwords) {
			loginPassword = (String) passwords.get("password");
		}
		tss.addOnParam("passwd", loginPassword);

		// 4 - Create Tool for UnixExecTool
		ToolSettingTool tst = null;
		tst = new ToolSettingTool("UnixExecTool", "unixtool", "unixexectool", "com.zenrator.puma.toolactions.tool");
		tsc.addToolConfig(tst);

		// 5 - now we're back to the settings pane
		tsc.setCloseTimeout(0);
		tsc.setAlias(alias);

		// create bindings that relate to the aliases from import
		avb.setRunning(true);
		avb.setAlias(alias);
		// Unlike the session, the binding always gets an address element, with or without a value,
		// because addBindingElement adds it either way.
		addBindingElement(fireboxUdl, "ipaddress", "address", avb);

		loginPassword = null;
		if (null != passwords) {
			loginPassword = (String) passwords.get("password");
		}
		avb.addElement(new ValueBinding("passwd", "passwd", loginPassword));
		// The profile is built only after the config and binding are fully filled, and the same
		// alias is set on the config, the binding and the profile.
		retval = new ToolProfileConfigImpl(alias, tsc, avb);

		retval.setAlias(alias);
		return retval;

	}

	private static void addBindingElement(Udl oldSetting, String oldParam, String newToolParam, AliasValueBinding avb) {
		// The element is created before the attribute lookup and is never skipped. A missing
		// ipaddress yields an address binding whose value was never set.
		Udl attrib = oldSetting.getAttribute(oldParam);
		BindingElement be = new ValueBinding(newToolParam, newToolParam);
		if (null != attrib) {
			String value = attrib.getDataAsString();
			be.setValue(value);
		}
		// whether or not we were able to set a value, we'll still add this
		// element to the new config
		avb.addElement(be);
	}

	private static void addSessionParam(Udl oldSetting, String oldParam, String newSessionParam,
			ToolSettingSession tss) {
		Udl attrib = oldSetting.getAttribute(oldParam);
		if (null != attrib) {
			String oldParamValue = attrib.getDataAsString();
			tss.addOnParam(newSessionParam, oldParamValue);
		}
	}

}
