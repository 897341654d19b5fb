package com.zenrator.puma.tools.config.toolsettingtemplate;

import com.zenrator.puma.tools.config.ToolConfigurationType;

import java.util.List;

/**
 * These are the element and attribute names for the template UDL. Renaming one breaks reading of
 * existing UDL data, because the readers and writers share these constants.
 */
public interface ToolSettingTemplate extends ToolConfigurationType {

    // Name of this UDL File
    public final String UDL_CONFIG_NAME = "ToolSettingTemplate";

    /**
     * The same "name" key is used for the template, session, tool, action and action param.
     */
    public final String UDL_NAME_ATTRIB = "name";

    class TOOL_SETTING_SESSION {
        // Session
        //      element
        public static final String UDL_SESSION = "Session";

        // Session Name Parameter
        //      attribute
        public static final String UDL_SESSION_NAME = "name";

        // Session Jar File Parameter
        //      attribute
        public static final String UDL_SESSION_JAR = "jar";

        // Session Package Parameter
        //      attribute
        public static final String UDL_PACKAGE_LOCATION = "package";

        // Session Method Parameter
        //      element
        public static final String UDL_SESSION_METHOD_PARAMS = "MethodParams";

    }


    /**
     * The ToolList holds Tool elements, and each Tool holds a MethodParams element of Param
     * children.
     */
    class TOOL_SETTING_TOOLIST {

        // Tool List
        //      2nd
        public static final String UDL_TOOL_LIST = "ToolList";

        // Tool
        //      3rd
        public static final String UDL_TOOL = "Tool";

        // Tool Name Setting
        //      attribute
        public static final String UDL_TOOL_NAME = "name";

        // Tool Id
        //      attribute
        public static final String UDL_TOOL_TOOLID = "toolId";

        // Tool Jar
        //      attribute
        public static final String UDL_TOOL_JAR = "jar";


        // Tool Package
        //      attribute
        public static final String UDL_TOOL_PACKAGE = "package";

        // Tool Reference
        //      attribute
        public static final String UDL_TOOL_REF = "ref";

        // Tool Close Timeout
        //      attribute
        public static final String UDL_TOOL_CLOSE_TIMEOUT = "closeTimeout";


        // Method Parameters Id Parameter
        //      element
        public static final String UDL_TOOL_METHOD_PARAMS = "MethodParams";

        // Tool On Open Parameters
        //      element
        public static final String UDL_TOOL_ONOPEN = "open";

        // Tool  On Close Parameters
        //      element
        public static final String UDL_TOOL_ONCLOSE = "close";
    }

    /**
     * Param is shared by session and tool method params. Its attributes are paramId, value and
     * ref.
     */
    class TOOL_SETTING_COMMON_PARAM {

        // Parameter
        //      element
        public static final String UDL_PARAM = "Param";

        // Method Parameter Id Parameter
        //      Attribute
        public static final String UDL_SESSION_PARAM_NAME = "paramId";

        // Method Parameter Current Value Parameter
        //      Attribute
        public static final String UDL_SESSION_PARAM_VALUE = "value";

         // Method Parameter Reference Parameter
        //      Attribute
        public static final String UDL_SESSION_PARAM_REF = "ref";

    }

    /**
     * An ActionList holds Action elements, each with Param children. Here the action param uses
     * "name" where the common param uses "value".
     */
    class TOOL_SETTING_ACTION {
        
        // Action Reference
        //      Attribute
        public static final String UDL_ACTION_REF = "ref";
        
        // Action List
        //      element
        public static final String UDL_ACTION_LIST = "ActionList";

        // Action
        //      element
        public static final String UDL_ACTION = "Action";

        // Action Id Parameter
        //      attribute
        public static final String UDL_ACTION_ID_ATTRIB = "actionId";

        // Action Name Parameter
        //      attribute
        public static final String UDL_ACTION_NAME_ATTRIB = "name";

        // Param
        //      element
        public static final String UDL_ACTION_PARAM = "Param";

        // Param Name
        //      attribute
        public static final String UDL_ACTION_PARAM_NAME_ATTRIB = "name";

        
        // Method Parameter Parameter
        //      Attribute
        public static final String UDL_ACTION_PARAM_ID_ATTRIB = "paramId";
      

    }

  
    public List getActionList();
    public void addTemplateAction(SettingTemplateAction action);
    public SettingTemplateSession getTemplateSession();
    public void setTemplateSession(SettingTemplateSession session);
    public List getToolSettingTools();
    public String getName();
    public void addTemplateTool(SettingTemplateTool templateTool);


}
