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
 * Static conversion helper for e-mail notification settings.
 */
public class ConvertEmailSettings {

	private ConvertEmailSettings() {
		// preventing instantiation
	}

	/**
	 * Converts legacy e-mail notification settings to a tool profile whose tool is marked as
	 * started: an Email action (to, cc, subject, body) sent through the mail server of the legacy
	 * settings.
	 *
	 * @return the converted ToolProfile config
	 */
	public static ToolProfileConfig convertEmail(Udl emailUdl, Map passwords, String alias)
	{
		//Set up the aliased tool
		String toolSettings = "EmailTool";
		AliasValueBinding avb = new AliasValueBinding(toolSettings, toolSettings, toolSettings);
		ToolSettingConfig tsc = new ToolSettingConfigImpl(toolSettings);
		tsc.setStarted(true);
		ToolSettingAction tsa = new ToolSettingAction("Email", "Email");
		// Each action param maps the legacy field name to the short name the tool uses, e.g.
		// ToAddress to "to".
		tsa.addParam("ToAddress", "to");
		tsa.addParam("CcAddress", "cc");
		tsa.addParam("Subject", "subject");
		tsa.addParam("Body", "body");
		tsc.addActionConfig(tsa);

		ToolSettingSession tss = new ToolSettingSession("EmailSession", "emailsession", "com.zenrator.puma.toolactions.session");
		tsc.setSessionConfig(tss);
		// The SMTP tool is always added. Unlike the Cisco conversion, it does not depend on a
		// legacy mode.
		ToolSettingTool tst = new ToolSettingTool("SMTPTool", "SMTPTool", "smtptool", "com.zenrator.puma.toolactions.tool");
		tsc.addToolConfig(tst);

		// Each present attribute is written twice, once as a param and once as a binding under the
		// same name.
		Udl attrib = emailUdl.getAttribute("serverAddress");
		if ( null != attrib ) {
			// Server address and port go on the tool. The from address, user and password go on
			// the session.
			tst.addParam("address", attrib.getDataAsString());
			addBinding(avb, "address", attrib.getDataAsString());
		}
		attrib = emailUdl.getAttribute("serverPort");
		if ( null != attrib ) {
			tst.addParam("port", attrib.getDataAsString());
			addBinding(avb, "port", attrib.getDataAsString());
		}
		attrib = emailUdl.getAttribute("fromAddress");
		if ( null != attrib ) {
			tss.addOnParam("from", attrib.getDataAsString());
			addBinding(avb, "from", attrib.getDataAsString());
		}
		attrib = emailUdl.getAttribute("userName");
		if ( null != attrib ) {
			tss.addOnParam("user", attrib.getDataAsString());
			addBinding(avb, "user", attrib.getDataAsString());
		}
		if ( null != passwords ) {
			// The password key here is "password", not "LoginPassword" as in the Cisco conversion.
			// It is read only when a password map is given.
			String password = (String) passwords.get("password");
			tss.addOnParam("passwd", password);
			addBinding(avb, "passwd", password);
		}

		// The profile, the tool setting and the binding all carry the same alias.
		tsc.setCloseTimeout(0);
		avb.setRunning(true);
		avb.setAlias(alias);
		tsc.setAlias(alias);

		ToolProfileConfig retval = new ToolProfileConfigImpl(alias, tsc, avb);
		retval.setAlias(alias);

		return retval;
	}

	/**
	 * Adds a binding named name holding value. Unlike the Cisco helper, the element is added even
	 * when value is null.
	 */
	private static void addBinding(AliasValueBinding avb, String name, String value)
	{
		BindingElement be = new ValueBinding(name, name);
		be.setValue(value);
		avb.addElement(be);
	}
}
