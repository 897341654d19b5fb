package com.zenrator.puma.tools.config.toolsettingtemplate;

import com.zenrator.puma.tools.config.settingconfig.SettingParam;
import com.zenrator.util.udl.Udl;

/**
* The SettingTemplateParam class describes a parameter with an id, a value
* and a reference.
*/
public class SettingTemplateParam extends SettingParam {

    // Reference Id
    //       attribute
    private String _refId = null;

/*---- INITIALIZE SECTION - Constructors and Initialization Methods ---*/


    /**
    * Constructor
    * @param sId The identification of the property.
    * @param sValue The value of the property.
    */
    public SettingTemplateParam(String sId, String sValue) {
        super(sId, sValue);
    }

    /**
    * Constructor
    * @param udl UDL that defines properties settings
    */
    public SettingTemplateParam(Udl udl) {
        // The element name is not checked. Any UDL with paramId, value or ref attributes is
        // accepted, and a missing attribute leaves its field unchanged.
        if (null != udl) {

            // Build the ID
            //       attribute
            Udl attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_NAME);
            if (null != attrib) {
                setParamId(attrib.getDataAsString());
            }

            // Build the current value
            //       attribute
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_VALUE);
            if (null != attrib) {
                setValue(attrib.getDataAsString());
            }


            // Build the reference
            //       attribute
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_REF);
            if (null != attrib) {
                setRef (attrib.getDataAsString());
            }

        }
    }

     /**
    * Generates UDL data based on initialized values
    * @return Udl
    */
    public Udl toUdl() {
        // The attribute keys match the constructor, so a param written here reads back with the
        // same id, value and reference.
        Udl udl = new Udl(ToolSettingTemplate.TOOL_SETTING_COMMON_PARAM.UDL_PARAM);

        // Add the parameter ID
        //       attribute
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_NAME, getParamId());

        // Add the current value
        //       attribute
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_VALUE, getValue());

        // Add the reference
        //       attribute
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_REF, getRef());
        return udl;
    }


   /*---- ACCESS SECTION - setters and getters ---*/



    /**
    * Set the reference id for task
    * @param sRef The reference (parent) id.
    */
    public void setRef(String sRef) {
        _refId = sRef;
    }


    /**
    * Get the reference id for task
    * @return The reference id.
    */
    public String getRef() {
        return _refId;
    }


 }
