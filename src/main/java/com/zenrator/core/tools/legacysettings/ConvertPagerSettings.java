/*
 * Builds a new-style profile config for a pager tool from its legacy Udl. The result pairs a tool
 * setting config (one Pager action, a session and a tool entry) with an alias binding whose value
 * elements mirror the tool's params. Only the serial port is read from the legacy Udl; the other
 * serial line settings are fixed values.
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

/**
 * 
 * ConvertPagerSettings Helper class to convert a pager tool's legacy settings to the new
 *         Puma Settings.
 * 
 */
public class ConvertPagerSettings {

	/**
	 * Constructor.
	 *
	 */
	private ConvertPagerSettings() {
		// do nothing
	}

	/**
	 * Converts a Udl parameter that contains the legacy settings for a pager tool.
	 * 
	 * @param pagerUdl
	 *            The settings prior to the puma refactor.
	 * @param alias
	 *            string alias of the tool.
	 * @return The ToolProfileConfig containing the pager tool settings.
	 */
	public static ToolProfileConfig convertPager(Udl pagerUdl, String alias) {
		ToolProfileConfig retval = null;

		// Create the new values required.
		String aliasBindingName = "PagerTool";
		// The same name is used for the binding's two settings names and for the setting config
		// built below, so all three refer to the same tool settings.
		String uiSettings = "PagerTool";
		String toolSettings = "PagerTool";
		AliasValueBinding avb = new AliasValueBinding(aliasBindingName, uiSettings, toolSettings);

		ToolSettingConfig tsc = new ToolSettingConfigImpl(toolSettings);
		tsc.setStarted(true);

		ToolSettingAction tsa = new ToolSettingAction("Pager", "Pager");
		tsa.addParam("dialCode", "dialCode");
		tsa.addParam("userName", "userName");
		tsc.addActionConfig(tsa);

		ToolSettingSession tss = new ToolSettingSession("PagerSession", "pagersession",
				"com.zenrator.puma.toolactions.session");
		tsc.setSessionConfig(tss);

		ToolSettingTool tst = new ToolSettingTool("PagerTool", "PagerTool", "pagertool",
				"com.zenrator.puma.toolactions.tool");
		tsc.addToolConfig(tst);

		tsc.setCloseTimeout(0);

		avb.setRunning(true);

		// If the legacy Udl lacks ModemSerialPort, host stays null: the comport param is still
		// added with a null value, and the binding element is added without calling setValue.
		Udl attrib = pagerUdl.getAttribute("ModemSerialPort");
		BindingElement be = new ValueBinding("comport", "comport");
		String host = null;
		if (null != attrib) {
			host = attrib.getDataAsString();
			be.setValue(host);
		}
		tst.addParam("comport", host);
		avb.addElement(be);

		// These fixed defaults (9600, 8, 0, 1, 0, 0) are repeated in the ValueBindings below;
		// changing a value in one place only makes the tool params and the binding disagree.
		tst.addParam("baudrate", "9600");
		tst.addParam("databits", "8");
		tst.addParam("parity", "0");
		tst.addParam("stopbits", "1");
		tst.addParam("flowcontrol", "0");
		tst.addParam("delay", "0");
		avb.addElement(new ValueBinding("baudrate", "baudrate", "9600"));
		avb.addElement(new ValueBinding("databits", "databits", "8"));
		avb.addElement(new ValueBinding("parity", "parity", "0"));
		avb.addElement(new ValueBinding("stopbits", "stopbits", "1"));
		avb.addElement(new ValueBinding("flowcontrol", "flowcontrol", "0"));
		avb.addElement(new ValueBinding("delay", "delay", "0"));

		// The caller's alias goes on the binding, the setting config and the profile, so the parts
		// of the result carry the same alias.
		avb.setAlias(alias);
		tsc.setAlias(alias);

		retval = new ToolProfileConfigImpl(alias, tsc, avb);
		retval.setAlias(alias);
		return retval;
	}
}
