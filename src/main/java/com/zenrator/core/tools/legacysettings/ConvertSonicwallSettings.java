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

/**
 * 
 * ConvertSonicWallSettings Helper class to convert a sonicwall tool's legacy settings to the new
 *         Puma Settings.
 * 
 */
public class ConvertSonicwallSettings {

	/**
	 * default constructor.
	 * 
	 */
	private ConvertSonicwallSettings() {
		// do nothing
	}

	/**
	 * Convert sonicwall legacy settings to new puma style settings.
	 * 
	 * @param sonicUdl
	 *            The legacy settings Udl.
	 * @param passwords
	 *            A map containing the user password for the tool.
	 * @param alias
	 *            The alias for the tool.
	 * @return The ToolProfileConfig containing the sonicwall tool settings.
	 */
	public static ToolProfileConfig convertSonicwall(Udl sonicUdl, Map passwords, String alias) {
		ToolProfileConfig retval = null;
		// create the new items required.
		String aliasBindingName = "SonicWallTool";
		String uISettings = "SonicWallTool";
		String toolSettings = "SonicWallTool";

		AliasValueBinding avb = new AliasValueBinding(aliasBindingName, uISettings, toolSettings);
		ToolSettingConfig tsc = new ToolSettingConfigImpl("SonicWallTool");
		tsc.setStarted(true);

		ToolSettingAction tsa = new ToolSettingAction("BlockIP", "BlockIP");
		tsa.addParam("StartAddress", "StartAddress");
		tsc.addActionConfig(tsa);

		ToolSettingSession tss = new ToolSettingSession("SonicWallSession", "sonicwallsession",
				"com.zenrator.puma.toolactions.session");
		// The session config is attached only when a userName attribute exists. Without one, the
		// password handling below still adds a passwd param to tss, but that session never reaches
		// tsc.
		Udl attrib = sonicUdl.getAttribute("userName");
		if (null != attrib) {
			String user = attrib.getDataAsString();
			tss.addOnParam("user", user);
			BindingElement be = new ValueBinding("user", "user");
			be.setValue(user);
			avb.addElement(be);
			tsc.setSessionConfig(tss);
		}

		// The sonicwall profile uses the generic HtmlTool tool, with the legacy baseURL passed in
		// as its baseUrl param.
		ToolSettingTool tst = new ToolSettingTool("HtmlTool", "HtmlTool", "htmltool",
				"com.zenrator.puma.toolactions.tool");
		tsc.addToolConfig(tst);

		tsc.setCloseTimeout(0);

		avb.setRunning(true);

		// handle the base url.
		attrib = sonicUdl.getAttribute("baseURL");
		// A missing baseURL leaves the tool without a baseUrl param and adds no binding element
		// for it.
		if (null != attrib) {
			String baseURL = attrib.getDataAsString();
			tst.addParam("baseUrl", baseURL);
			BindingElement be = new ValueBinding("baseUrl", "baseUrl");
			be.setValue(baseURL);
			avb.addElement(be);
		}

		avb.setAlias(alias);
		tsc.setAlias(alias);

		// handle the password.
		if (null != passwords) {
			// A null passwords map skips this block. A map without a "password" key still adds a
			// passwd param and a binding element whose value is null.
			String password = (String) passwords.get("password");
			tss.addOnParam("passwd", password);
			BindingElement be = new ValueBinding("passwd", "passwd");
			be.setValue(password);
			avb.addElement(be);
		}
		retval = new ToolProfileConfigImpl(alias, tsc, avb);
		retval.setAlias(alias);

		return retval;
	}

}
