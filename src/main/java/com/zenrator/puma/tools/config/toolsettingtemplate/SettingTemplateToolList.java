package com.zenrator.puma.tools.config.toolsettingtemplate;

import com.zenrator.puma.tools.config.settingconfig.SettingToolList;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;

/**
* The SettingTemplateToolList class defines list of all tools needed by the session.
*/

public class SettingTemplateToolList extends SettingToolList {

    /**
    * Default Constructor - Initializes member variables
    */
    public SettingTemplateToolList() {
        super();

    }


    /**
    * Constructor - Sets the member variables from UDL info.
    * @param udl UDL that defines the tool list.
    */
    public SettingTemplateToolList(Udl udl) {

         if (null != udl) {

            // Build Close Timeout Element
            //       attribute
            Udl attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_CLOSE_TIMEOUT);

             // getDataAsInt() parses the attribute. How it handles a non-numeric value depends on
             // Udl.
             if (null != attrib) {
                 int closeTimout = attrib.getDataAsInt();
                 setCloseTimeout(closeTimout);
             }
             Enumeration toolsEnum = udl.getElements();

             // Every child element is read as a tool. For example, a ToolList with two Tool
             // children adds two SettingTemplateTool entries.
             while (toolsEnum.hasMoreElements()) {
                 SettingTemplateTool tool = new SettingTemplateTool((Udl)toolsEnum.nextElement());
                 this.addToolConfig(tool);
            }
        } // null != udl
    }


  
    /**
    * Generates UDL data based on initialized values
    * @return Udl
    */
    public Udl toUdl() {

        Udl udl = new Udl(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_LIST);

        // Add Close Time out
        //       attribute
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_CLOSE_TIMEOUT, getCloseTimeout());

        for (int i = 0; i < getSettingTools().size(); i++) {
            // The cast fails with ClassCastException if any tool in the list is not a
            // SettingTemplateTool.
            SettingTemplateTool tool = (SettingTemplateTool)getSettingTools().get(i);
            udl.addElement(tool.toUdl());
        }
    
        return udl;
    }
}
