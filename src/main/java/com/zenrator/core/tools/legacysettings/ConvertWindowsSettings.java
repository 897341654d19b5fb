/*
 * Builds a fixed tool profile for Windows machines and reads no input. convertWindows registers a
 * list of actions on a tool setting config, each naming an action, a command string and its
 * parameters. It then adds one session with two empty parameters, one tool, and an alias value
 * binding that holds the same two empty values, all under the fixed alias WindowsTools. Every call
 * creates new config, binding and profile objects.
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

public class ConvertWindowsSettings {

	private ConvertWindowsSettings() {
		// preventing instantiation
	}

	public static ToolProfileConfig convertWindows() {

		ToolProfileConfig retval = null;

		String aliasBindingName = "WindowsTool";
		String uISettings = "WindowsTool";
		String toolSettings = "WindowsTool";
		AliasValueBinding avb = new AliasValueBinding(aliasBindingName, uISettings, toolSettings);

		ToolSettingConfig tsc = new ToolSettingConfigImpl("WindowsTool");
		tsc.setStarted(true);

		// 1- create the ToolSettingActionConfig
		ToolSettingAction tsa = new ToolSettingAction("ShutdownMachine", "shutdown");
		tsa.addParam("ShutdownDelay", "delay");
		tsa.addParam("ShutdownMessage", "message");
		tsc.addActionConfig(tsa);

		tsa = new ToolSettingAction("RestartMachine", "reboot");
		tsa.addParam("ShutdownDelay", "delay");
		tsa.addParam("ShutdownMessage", "message");
		tsc.addActionConfig(tsa);

		// 2 - Create Account
		tsa = new ToolSettingAction("CreateAcct", "user_create");
		tsa.addParam("AccountName", "user");
		tsa.addParam("AccountPassword", "pass");
		tsc.addActionConfig(tsa);

		// 3 - Delete Windows Account
		tsa = new ToolSettingAction("DeleteAcct", "user_delete");
		tsa.addParam("AccountName", "user");
		tsc.addActionConfig(tsa);

		// 4 - Create Windows Group
		tsa = new ToolSettingAction("CreateAcctGroup", "group_create");
		tsa.addParam("GroupName", "group");
		tsc.addActionConfig(tsa);

		// 5 - Delete Windows Group
		tsa = new ToolSettingAction("DeleteAcctGroup", "group_delete");
		tsa.addParam("GroupName", "group");
		tsc.addActionConfig(tsa);

		// 6 - Create Windows Local Account Group
		tsa = new ToolSettingAction("CreateLocalAcctGroup", "group_create_local");
		tsa.addParam("GroupName", "group");
		tsc.addActionConfig(tsa);

		// 7 - Delete Windows Local Account Group
		tsa = new ToolSettingAction("DeleteLocalAcctGroup", "group_delete_local");
		tsa.addParam("GroupName", "group");
		tsc.addActionConfig(tsa);

		// 8 - Stop Windows Service
		tsa = new ToolSettingAction("StopWinService", "service_stop");
		tsa.addParam("ServiceName", "service");
		tsc.addActionConfig(tsa);

		// 9 - Start Windows Service
		tsa = new ToolSettingAction("StartWinService", "service_start");
		tsa.addParam("ServiceName", "service");
		tsc.addActionConfig(tsa);

		// 10 - Restart Windows Service
		tsa = new ToolSettingAction("RestartWinService", "service_restart");
		tsa.addParam("ServiceName", "service");
		tsc.addActionConfig(tsa);

		// 11 - Enable Windows Machine Account
		tsa = new ToolSettingAction("EnableWinMachineAcct", "machine_enable");
		tsa.addParam("TargetMachine", "machine");
		tsc.addActionConfig(tsa);

		// 12 - Disable Windows Machine Account
		tsa = new ToolSettingAction("DisableWinMachineAcct", "machine_disable");
		tsa.addParam("TargetMachine", "machine");
		tsc.addActionConfig(tsa);

		// . Enable Domain Account
		tsa = new ToolSettingAction("EnableDomainAcct", "user_enable");
		tsa.addParam("DestinationAccount", "user");
		tsc.addActionConfig(tsa);

		// . Enable Local Account
		tsa = new ToolSettingAction("EnableLocalAcct", "user_enable_local");
		tsa.addParam("DestinationAccount", "user");
		tsc.addActionConfig(tsa);

		// . Disable Domain User
		tsa = new ToolSettingAction("DisableDomainUser", "user_disable");
		tsa.addParam("DestinationAccount", "user");
		tsc.addActionConfig(tsa);

		// . Disable Local User
		tsa = new ToolSettingAction("DisableLocalUser", "user_disable_local");
		tsa.addParam("DestinationAccount", "user");
		tsc.addActionConfig(tsa);

		// . Reset Account Password
		tsa = new ToolSettingAction("ResetAcctPassword", "user_set_password");
		tsa.addParam("AccountName", "user");
		tsa.addParam("NewPassword", "pass");
		tsc.addActionConfig(tsa);

		// . Add account to group
		tsa = new ToolSettingAction("AddAcctToGroup", "group_member_add");
		tsa.addParam("UserName", "user");
		tsa.addParam("GroupName", "group");
		tsc.addActionConfig(tsa);

		// Remove Account From Group
		tsa = new ToolSettingAction("RemAcctFromGroup", "group_member_remove");
		tsa.addParam("UserName", "user");
		tsa.addParam("GroupName", "group");
		tsc.addActionConfig(tsa);

		// . Add account to local group
		tsa = new ToolSettingAction("AddAcctToLocalGroup", "group_member_local_add");
		tsa.addParam("UserName", "user");
		tsa.addParam("GroupName", "group");
		tsc.addActionConfig(tsa);

		// . Remove Account From Local Group
		tsa = new ToolSettingAction("RemAcctFromLocalGroup", "group_member_local_remove");
		tsa.addParam("UserName", "user");
		tsa.addParam("GroupName", "group");
		tsc.addActionConfig(tsa);

		// kill_pid
		tsa = new ToolSettingAction("KillProcID", "kill");
		tsa.addParam("ProcessID", "pid");
		tsc.addActionConfig(tsa);

		// kill_procImage
		tsa = new ToolSettingAction("KillProcName", "kill");
		tsa.addParam("ProcessName", "procname");
		tsa.addParam("AccountName", "user");
		tsc.addActionConfig(tsa);

		// kill_app
		tsa = new ToolSettingAction("KillApp", "kill");
		tsa.addParam("Force", "force");
		tsa.addParam("Tree", "tree");
		tsa.addParam("ApplicationName", "appname");
		tsa.addParam("AccountName", "user");
		tsc.addActionConfig(tsa);

		// disable_network
		tsa = new ToolSettingAction("DisableNetworkCard", "disable_network");
		tsc.addActionConfig(tsa);

		// user_logoff
		tsa = new ToolSettingAction("LogoffUser", "user_logoff");
		tsa.addParam("AccountName", "user");
		tsc.addActionConfig(tsa);

		// 13 - Send Popup; no delivery method parameter is passed
		tsa = new ToolSettingAction("SendPopup", "send_popup");
		tsa.addParam("Message", "message");
		tsa.addParam("AccountName", "user");
		tsc.addActionConfig(tsa);

		// detach_usb_device
		tsa = new ToolSettingAction("DetachUSBDevice", "detach_usb_device");
		tsa.addParam("Device", "device");
		tsc.addActionConfig(tsa);

		// 1-1 create the ToolSettingSessionConfig
		ToolSettingSession tss = new ToolSettingSession("WindowsCommandsSession", "windowscommandssession",
				"com.zenrator.puma.toolactions.session");

		// checksum_db and kill_method are given empty strings both as session params and as
		// binding values, so the session and the binding carry the same two keys. setSessionConfig
		// is passed the same session object after each pair is added.
		tss.addOnParam("checksum_db", "");
		BindingElement be = new ValueBinding("checksum_db", "checksum_db");
		be.setValue("");
		avb.addElement(be);
		tsc.setSessionConfig(tss);

		tss.addOnParam("kill_method", "");
		be = new ValueBinding("kill_method", "kill_method");
		be.setValue("");
		avb.addElement(be);
		tsc.setSessionConfig(tss);

		// 1-2 create the ToolSettingToolConfig
		ToolSettingTool tst = new ToolSettingTool("WinExecTool", "windowstool", "winexectool",
				"com.zenrator.puma.toolactions.tool");
		// The tool is added after the session, and the close timeout is set to 0 as in the other
		// converters.
		tsc.addToolConfig(tst);
		tsc.setCloseTimeout(0);

		avb.setRunning(true);

		// The alias is fixed rather than passed in. It is set on the binding, the config and the
		// profile alike.
		String alias = "WindowsTools";
		avb.setAlias(alias);
		tsc.setAlias(alias);

		retval = new ToolProfileConfigImpl(alias, tsc, avb);

		retval.setAlias(alias);
		return retval;

	}

}
