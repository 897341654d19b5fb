/*
 * Names the UDL elements and attributes of a tool setting configuration and declares the
 * operations on it. The root element carries the alias, name and running attributes, and its
 * children are an ActionList, a Session and a ToolList. Each of these is grouped with its own
 * names in a nested class. The implementing class reads and writes a whole tree through these
 * constants, so changing a value changes the stored format and stops trees written earlier from
 * being read back.
 */
package com.zenrator.puma.tools.config.toolsettingconfig;

import com.zenrator.util.udl.Udl;

import java.util.List;

public interface ToolSettingConfig {
	static public final String UDL_CONFIG_NAME = "ToolSettingConfig";
	static public final String UDL_ALIAS = "alias";
	static public final String UDL_NAME_ATTRIB = "name";
	/**
	 * Attribute that stores the started flag behind isStarted and setStarted.
	 */
	static public final String UDL_STARTED = "running";
	
	class TOOL_SETTING_TOOLIST {
		static public final String UDL_TOOL_LIST = "ToolList";
		static public final String UDL_TOOL = "Tool";
		static public final String UDL_TOOL_NAME = "name";
		static public final String UDL_TOOL_JAR = "jar";
		static public final String UDL_TOOL_TOOLID = "toolId";
		/**
		 * TOOL_SETTING_SESSION.UDL_PACKAGE_LOCATION holds the same string, and ToolSettingTool
		 * reads this attribute through that constant, so the two values must stay equal.
		 */
		static public final String UDL_TOOL_PACKAGE = "package";
		static public final String UDL_TOOL_CLOSE_TIMEOUT = "closeTimeout";
		static public final String UDL_TOOL_METHOD_PARAMS = "MethodParams";
		
	}
	
	class TOOL_SETTING_SESSION {
		static public final String UDL_SESSION = "Session";
		static public final String UDL_SESSION_NAME = "name";
		static public final String UDL_SESSION_JAR = "jar";
		static public final String UDL_PACKAGE_LOCATION = "package";
		static public final String UDL_INTERACTIVE_BLOCK = "interblock";
		static public final String UDL_SESSION_METHOD_PARAMS = "MethodParams";
	}

	class TOOL_SETTING_COMMON_PARAM {
		static public final String UDL_PARAM = "Param";
		/**
		 * Used for both session and tool method parameters; the action parameter's id attribute
		 * shares this value.
		 */
		static public final String UDL_SESSION_PARAM_NAME = "paramId";
		static public final String UDL_SESSION_PARAM_VALUE = "value";
	}
	
	class TOOL_SETTING_ACTION {
		static public final String UDL_ACTION_LIST = "ActionList";
		static public final String UDL_ACTION = "Action";
		static public final String UDL_ACTION_ID_ATTRIB = "actionId";
		static public final String UDL_ACTION_NAME_ATTRIB = "name";
		static public final String UDL_ACTION_PARAM = "Param";
		static public final String UDL_ACTION_PARAM_NAME_ATTRIB = "name";
		static public final String UDL_ACTION_PARAM_ID_ATTRIB = "paramId";
	}
	
	public boolean isStarted ();
	public void setStarted (boolean value);
	public void addToolConfig (ToolSettingTool toolConfig);
	public void addActionConfig (ToolSettingAction actionConfig);
    public void removeActionConfig (String actionConfig);
	public void setSessionConfig (ToolSettingSession sessionConfig);
	public Udl toUdl ();
	public void setAlias (String alias);
	public String getAlias ();
	public String getName ();
	public String [] getActionNames ();
	public ToolSettingSession getToolSettingSession ();
	public String [] getToolNames ();
	public int getCloseTimeout ();
	public void setCloseTimeout (int timeout);
	public ToolSettingTool getToolSettingTool (String toolName);
	public List getActionSettings ();
}
