/*
 * Builds a ToolProfileConfig for an OPSEC tool from a legacy Udl. It maps server address, port,
 * server and client DNs, block timeout and certificate path onto both a session and an
 * AliasValueBinding. Each present attribute goes into both structures under the same new name, and
 * a fixed UnixExecTool is always added as the tool. The alias is applied to the binding, the tool
 * config and the profile.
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

public class ConvertOpsecSettings {

	/**
	 * Converts legacy OPSEC settings to a tool profile whose tool is marked as started
	 * 
	 * @return the converted ToolProfile config
	 */
	public static ToolProfileConfig convertOpsec(Udl emailUdl, Map passwords, String alias)
	{
		ToolProfileConfig retval = null;
		//Set up the aliased tool
		String aliasBindingName = "OpsecTool";
		String uISettings = "OpsecTool";
		String toolSettings = "OpsecTool";
		// The binding, UI settings and tool settings share one name.
		AliasValueBinding avb = new AliasValueBinding(aliasBindingName,uISettings, toolSettings);
		ToolSettingConfig tsc = new ToolSettingConfigImpl(toolSettings);
		tsc.setStarted(true);
		ToolSettingAction tsa = new ToolSettingAction("BlockIP", "BlockIP");
		tsa.addParam("StartAddress", "StartAddress");
		tsc.addActionConfig(tsa);
		tsa = new ToolSettingAction("unBlockIP", "unBlockIP");
		tsc.addActionConfig(tsa);
		
        // The session is attached to the config only inside the attribute branches, so when the
        // Udl has none of the six attributes, setSessionConfig is never called.
        ToolSettingSession tss = new ToolSettingSession("OpsecSession", "opsecsession", "com.zenrator.puma.toolactions.session");
        Udl attrib = null;
        attrib = emailUdl.getAttribute("serverAddress");
        if ( null != attrib ) {
        	String serverAddr = attrib.getDataAsString();
	        tss.addOnParam("server_address", serverAddr);
	        BindingElement be = new ValueBinding("server_address", "server_address");
	        be.setValue(serverAddr);
	        avb.addElement(be);
	        tsc.setSessionConfig(tss);
        }
        attrib = emailUdl.getAttribute("serverPort");
        if ( null != attrib ) {
        	String serverPort = attrib.getDataAsString();
	        tss.addOnParam("server_port", serverPort);
	        BindingElement be = new ValueBinding("server_port", "server_port");
	        be.setValue(serverPort);
	        avb.addElement(be);
	        tsc.setSessionConfig(tss);
        }
        attrib = emailUdl.getAttribute("serverDN");
        if ( null != attrib ) {
        	String serverDN = attrib.getDataAsString();
	        tss.addOnParam("serverDN", serverDN);
	        BindingElement be = new ValueBinding("serverDN", "serverDN");
	        be.setValue(serverDN);
	        avb.addElement(be);
	        tsc.setSessionConfig(tss);
        }
        
        attrib = emailUdl.getAttribute("clientDN");
        if ( null != attrib ) {
        	String clientDN = attrib.getDataAsString();
	        tss.addOnParam("clientDN", clientDN);
	        BindingElement be = new ValueBinding("clientDN", "clientDN");
	        be.setValue(clientDN);
	        avb.addElement(be);
	        tsc.setSessionConfig(tss);
        }
        // The legacy blockTimeout attribute is stored as blockDuration in both the session and the
        // binding.
        attrib = emailUdl.getAttribute("blockTimeout");
        if ( null != attrib ) {
        	String blockDur = attrib.getDataAsString();
	        tss.addOnParam("blockDuration", blockDur);
	        BindingElement be = new ValueBinding("blockDuration", "blockDuration");
	        be.setValue(attrib.getDataAsString());
	        avb.addElement(be);
	        tsc.setSessionConfig(tss);
        }
        
        attrib = emailUdl.getAttribute("certificate");
        if ( null != attrib ) {
	        String path = attrib.getDataAsString();
	        // A path starting with "Uploaded " keeps only the text after that prefix, so "Uploaded
	        // fw.p12" becomes "fw.p12". Any other path becomes the empty string, and a null path
	        // stays null.
	        if ( null != path ) {
		        if ( path.startsWith("Uploaded ") ) {
		        	path = path.substring("Uploaded ".length());
		        } else {
		        	path = "";
		        }
	        }
	        tss.addOnParam("path", path);
	        BindingElement be = new ValueBinding("path", "path");
	        be.setValue(path);
	        avb.addElement(be);
	        tsc.setSessionConfig(tss);
        }
		
		
		// The tool is fixed and is added whatever the Udl holds; no parameters are set on it here.
		ToolSettingTool tst = new ToolSettingTool("UnixExecTool", "unixtool", "unixexectool", "com.zenrator.puma.toolactions.tool");
		tsc.addToolConfig(tst);
		// The config gets a close timeout of 0 and the binding is set running; the same alias then
		// goes on the binding, the config and the profile.
		tsc.setCloseTimeout(0);
		avb.setRunning(true);
		avb.setAlias(alias);
		tsc.setAlias(alias);
		
		retval = new ToolProfileConfigImpl(alias, tsc, avb);
		retval.setAlias(alias);
		
		return retval;
	}

}
