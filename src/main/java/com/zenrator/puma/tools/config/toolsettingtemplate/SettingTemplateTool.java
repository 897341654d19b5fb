package com.zenrator.puma.tools.config.toolsettingtemplate;

import com.zenrator.puma.tools.config.settingconfig.SettingTool;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.List;

/**
* The SettingTemplateTool class describes a single tool used during the session.
*/
public class SettingTemplateTool extends SettingTool {
   
    // Reference Id
    //       attribute
    private String _refId = null;

    /*---- INITIALIZE SECTION - Constructors and Initialization Methods ---*/
    

    // TOOL CONSTRUCTION
    /**
    * Constructor 
    * @param tName The name of tool's instance.
    * @param tId The identification of tool's instance.
    * @param tJar The jar of the tool
    * @param tPackage The name of the package for the tool.
    */
    public SettingTemplateTool(String tName, String tId, String tJar, String tPackage) {

        super(tName, tId, tJar, tPackage);
       
    }

    // TOOL CONSTRUCTION
    /**
    * Constructor 
    * @param udl UDL that defines the settings for a specific tool.
    */
    public SettingTemplateTool(Udl udl) {
        // A null UDL leaves the superclass defaults. Each missing attribute leaves its field
        // unchanged.
        if (null != udl) {

            // Build ToolName
            //       attribute
            Udl attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_NAME);
            if (null != attrib) {
                String name = attrib.getDataAsString();
                setName(name);
            }

            // Build Jar Location
            //       attribute
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_JAR);
            if (null != attrib) {
                String jar = attrib.getDataAsString();
                setJar(jar);
            }

            // Build the tool id
            //       attribute
             attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_TOOLID);
            if (null != attrib) {
                String tool = attrib.getDataAsString();
                setToolId(tool);
            }

            // Build the tool reference
            //       attribute
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_REF);
            if (null != attrib) {
                String ref = attrib.getDataAsString();
                setRef(ref);
            }

            // Build Package Name
            //       attribute
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_PACKAGE);
            if (null != attrib) {
                String tPackage = attrib.getDataAsString();
                setToolPackage(tPackage);
            }

            // Build Tool Method Parameters
            //       elements
            Udl methodsUdl = udl.getElementByName(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_METHOD_PARAMS);
             // A tool element without a MethodParams child adds no params.
             addParam(methodsUdl, getParams());
             
           
        } // null != udl
    }

    /**
     * Params are appended directly to the list returned by getParams(). This relies on that list
     * being the live backing list and not a copy.
     */
    private void addParam(Udl elementUdl, List target) {
        if (null == elementUdl) {
            return;
        }
        Enumeration paramEnum = (elementUdl.getElements());

        while (paramEnum.hasMoreElements()) {

             // Every child element becomes a SettingTemplateParam, whatever its tag.
             SettingTemplateParam param = new SettingTemplateParam((Udl)paramEnum.nextElement());
            target.add(param);
        }
    }

    /**
    * Generates UDL data based on initialized values
    * @return Udl
    */

    public Udl toUdl() {
        Udl retval = new Udl(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL);

        // Add Tool Name
        //      attribute
        retval.addAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_NAME, getName());

        // Add Jar
        //      attribute
        retval.addAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_JAR, getJar());

        // Add Tool Id
        //  attribute
        retval.addAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_TOOLID, getToolId());

        // Add Tool Reference
        //  attribute
        retval.addAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_REF, getRef());

        // Add Package
        //      attribute
        retval.addAttribute(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_PACKAGE, getToolPackage());

       

        //Add the method's parameters to the Template
        Udl methodsUdl = getUdl(ToolSettingTemplate.TOOL_SETTING_TOOLIST.UDL_TOOL_METHOD_PARAMS, getParams());
        // MethodParams is always written, even when empty.
        retval.addElement(methodsUdl);



        return retval;
    }

    private Udl getUdl(String udlName, List src) {
        Udl udl = new Udl(udlName);

        // Only SettingTemplateParam entries are written. Others in the list are skipped.
        for (int i = 0; i < src.size(); i++) {

            Object obj = src.get(i);

            if (obj instanceof SettingTemplateParam) {
                SettingTemplateParam param = (SettingTemplateParam)obj;
                udl.addElement(param.toUdl());

            }
        }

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


    /*---- MODIFIER SECTION - methods which modify attributes ---*/


    /**
    * Add a tool Parameter with values from arguments
    * @param sName The name of the param
    * @param sValue The value of the param
    */
    @Override
    public void addParam(String sName, String sValue) {
        // A null name is ignored.
        if (null != sName) {
            SettingTemplateParam param = new SettingTemplateParam(sName, sValue);
            addParam(param);
        }
    }


    /**
    * Add a parameter to the tool's parameter list
    * @param param The SettingTemplateParam instance to add
    */
    public void addParam(SettingTemplateParam param) {
        super.addParam(param);
    }


    
   
   

}
