package com.zenrator.puma.tools.config.toolsettingtemplate;

import com.zenrator.puma.tools.config.settingconfig.SettingAction;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.Iterator;

/**
* The SettingTemplateAction class describes a action of the setting configuration.
*/
public class SettingTemplateAction extends SettingAction {

    // Reference Id
    //       attribute
    private String _refId = null;

/*---- INITIALIZE SECTION - Constructors and Initialization Methods ---*/


    /**
    * Constructor 
    * @param sName The name of the action.
    * @param sId The identification of the action.
    */
    public SettingTemplateAction(String sName, String sId) {
        super(sName, sId);
    }

    /**
    * Constructor 
    * @param udl UDL that defines the settings for the actions.
    */
    public SettingTemplateAction(Udl udl) {
        // A null UDL leaves only the defaults from the superclass constructor. Each attribute that
        // is missing keeps its current value, so a partial UDL still gives a usable action.
        if (null != udl) {

            // Build Action ID
            //       attribute
            Udl attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_ID_ATTRIB);
            if (null != attrib) {
                String actionId = attrib.getDataAsString();
                setActionId(actionId);
            }

            // Build Name
            //       attribute
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_NAME_ATTRIB);
            if (null != attrib) {
                String name = attrib.getDataAsString();
                setName(name);
            }

            // Build Reference
            //       attribute
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_REF);
            if (null != attrib) {
                setRef(attrib.getDataAsString());
            }

            // Check for Param(s)
            //       elements
            Enumeration e = udl.getElements();

            // Every child element is read as a parameter, whatever its element name. Child order
            // becomes parameter order.
            while (e.hasMoreElements()) {
                Udl elemUdl = (Udl)e.nextElement();
                SettingTemplateActionParam param = new SettingTemplateActionParam(elemUdl);
                addParam(param);
            }
        } // null != udl
    }


   /**
    * Generates UDL data based on initialized values
    * @return Udl
    */
   public Udl toUdl() {
        // The output mirrors what the UDL constructor reads, so toUdl() followed by that
        // constructor rebuilds the id, name, reference and parameters.
        Udl udl = new Udl(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION);

        // Add Action Id
        //       attribute
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_ID_ATTRIB, getActionId());

        // Add Action Name
        //       attribute
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_NAME_ATTRIB, getName());
        
        // Add Action reference
        //       attribute 
        udl.addAttribute(ToolSettingTemplate.TOOL_SETTING_ACTION.UDL_ACTION_REF, getRef());

        // Add Action Params
        //       elements
        Iterator itor = getParams().iterator();

        while (itor.hasNext()) {
            Object obj = itor.next();

            // Only SettingTemplateActionParam entries are written. Parameters of other types in
            // the inherited list are silently dropped from the output.
            if (obj instanceof SettingTemplateActionParam) {
                SettingTemplateActionParam param = (SettingTemplateActionParam)obj;
                udl.addElement(param.toUdl());

            }
        }

        return udl;
    }
   /*---- ACCESS SECTION - setters and getters ---*/

   
    /**
    * Add a Action Param with values from arguments
    * @param sName The name of the param
    * @param sId The id of the param
    */
    @Override
    public void addParam(String sName, String sId) {
        // This builds the template subtype, so the parameter survives toUdl(), which skips other
        // types.
        SettingTemplateActionParam param = new SettingTemplateActionParam(sName, sId);
        addParam(param);
    }


    /*---- MODIFIER SECTION - methods which modify attributes ---*/

    /**
    * Adds an instance of a SettingTemplateActionParam
    * @param param The SettingTemplateActionParam instance to add
    */
    public void addParam(SettingTemplateActionParam param) {
        super.addParam(param);
    }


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
