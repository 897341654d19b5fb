package com.zenrator.puma.tools.config.toolsettingtemplate;

import com.zenrator.puma.tools.config.settingconfig.SettingSession;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.Iterator;

/**
* The SettingTemplateSession class defines all data required to build a portal session.
*/
public class SettingTemplateSession extends SettingSession {

/*---- INITIALIZE SECTION - Constructors and Initialization Methods ---*/

    /**
    * Default Constructor - Initializes member variables
    */
    public SettingTemplateSession() {
        super();
    }


    /**
    * Constructor - Sets member variables
    * @param sName The session name
    * @param sJar The session jar file
    * @param sPackage The package of the session
    */
    public SettingTemplateSession(String sName, String sJar, String sPackage) {
        super(sName, sJar, sPackage);
    }


    /**
    * Constructor
    * @param udl UDL that defines the session.
    */
    public SettingTemplateSession(Udl udl) {

       
        // Attributes are read one at a time. A missing one leaves the field at the value set by
        // the default superclass constructor.
        if (null != udl) {
            // Build the Session Name
            Udl attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_SESSION_NAME);

            if (null != attrib) {
                String sName = attrib.getDataAsString();
                setSessionName(sName);
            }
            // Build the Session Jar File
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_SESSION_JAR);

            if (null != attrib) {
                String sLocation = attrib.getDataAsString();
                setSessionJar(sLocation);
            }

            // Get the session package
            attrib = udl.getAttribute(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_PACKAGE_LOCATION);

            if (null != attrib) {
                String sPackage = attrib.getDataAsString();
                setSessionPackage(sPackage);
            }

            // Build the Session Parameters
            Udl methodsUdl = udl.getElementByName(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_SESSION_METHOD_PARAMS);

            // Without a MethodParams child there are no on-params. Each child of MethodParams is
            // read as a param, regardless of its tag.
            if (null != methodsUdl) {
                Enumeration e = methodsUdl.getElements();

                while (e.hasMoreElements()) {
                    Udl paramUdl = (Udl)e.nextElement();
                    SettingTemplateParam settingParam = new SettingTemplateParam(paramUdl);
                    addOnParam(settingParam);

                }
            }

        } // null != udl

    }


 /**
    * Generates UDL data based on initialized values
    * @return Udl
    */
    public Udl toUdl() {

        Udl retval = new Udl(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_SESSION);

        // Add the name to the UDL
        //  attribute
        retval.addAttribute(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_SESSION_NAME, getSessionName());

        // Add the jar to the UDL
        //  attribute
        retval.addAttribute(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_SESSION_JAR, getSessionJar());

        // Add the package to the UDL
        //  attribute
        retval.addAttribute(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_PACKAGE_LOCATION, getSessionPackage());

        //Add the method's parameters to the Template
        Udl methodsUdl = new Udl(ToolSettingTemplate.TOOL_SETTING_SESSION.UDL_SESSION_METHOD_PARAMS);

        // Only SettingTemplateParam entries are serialized. Other on-param types are dropped.
        Iterator itor = getOnParams().iterator();

        while (itor.hasNext()) {

            Object obj = itor.next();

            if (obj instanceof SettingTemplateParam) {
                SettingTemplateParam settingParam = (SettingTemplateParam)obj;

                methodsUdl.addElement(settingParam.toUdl());
            }

        }

        // The MethodParams element is always added, even when it is empty. Readers therefore
        // always find it.
        retval.addElement(methodsUdl);

        return retval;

    }
   


  /*---- ACCESS SECTION - setters and getters ---*/


    /**
    * Add a new on parameter for the session
    * @param sName The name of a parameter
    * @param sValue The value of a parameter
    */
    @Override
    public void addOnParam(String sName, String sValue) {
        // A null name is ignored and nothing is added.
        if (null != sName) {
            SettingTemplateParam param = new SettingTemplateParam (sName, sValue);
            addOnParam(param);
        }
    }

 /*---- MODIFIER SECTION - methods which modify attributes ---*/

    /**
    * Adds an instance of a SettingTemplateParam
    * @param param The SettingTemplateParam instance to add
    */
    public void addOnParam(SettingTemplateParam param) {
        super.addOnParam(param);
    }
  


}
