package com.zenrator.puma.tools.config.toolsettingtemplate;

import com.zenrator.puma.tools.config.settingconfig.SettingActionParam;
import com.zenrator.util.udl.Udl;

/**
* The SettingTemplateActionParam class describes a parameter of the action and corresponding
* to a tool's input parameter
*/
public class SettingTemplateActionParam extends SettingActionParam {



    /*---- INITIALIZE SECTION - Constructors and Initialization Methods ---*/

    public SettingTemplateActionParam() {
        super();
    }


    /**
    * Constructor - Sets the parameter Field value.
    * @param sName name of a parameter
    * @param sId id of a parameter
    */
    public SettingTemplateActionParam(String sName, String sId) {
        super(sName, sId);
    }


    /**
    * Constuctor - Builds class from a UDL that talks about it.  After all is said and done, the
    * values that were described inside the UDL should now be present in the class's member
    * variables.
    */
    public SettingTemplateActionParam(Udl udl) {
        // A null UDL gives a parameter with only the defaults from the superclass constructor.
        if (null != udl) {
            // Get the name of the parameter 
            Udl attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_PARAM_NAME_ATTRIB);
            if (null != attrib) {
                setName(attrib.getDataAsString());
            }

            // Get the id of the parameter
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_PARAM_ID_ATTRIB);
            if (null != attrib) {
                setParamId(attrib.getDataAsString());
            }
        }
    } // end - SettingTemplateActionParam(Udl)


    /*---- Access Methods ---*/


    /**
    * Generates UDL data based on initialized values
    * @return Udl
    */
    public Udl toUdl() {

        // This writes the same two attributes the UDL constructor reads, in the name and paramId
        // form.
        Udl udl = new Udl(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_PARAM);

        // Set the Name
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_PARAM_NAME_ATTRIB, getName());


        // Set the Param Id
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_PARAM_ID_ATTRIB, getParamId());


        return udl;

    } // end - toUdl()

    /**
    * Clone - Override Method
    * @return SettingTemplateActionParam
    */
    @Override
    public Object clone() {
        // The copy is made by a round trip through UDL. It therefore carries only the name and
        // paramId, and shares no state with the source.
        Udl attrib = this.toUdl();
        return new SettingTemplateActionParam(attrib);
    }


}
