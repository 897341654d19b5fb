/*
 * Maps the session settings to and from a Session element. Name, jar, package and the interactive
 * block flag travel as attributes, and the method parameters travel as Param children of a
 * MethodParams element. The Udl constructor reads whatever of these is present and adds each
 * parameter through addOnParam; toUdl writes them all back in the same layout.
 */
package com.zenrator.puma.tools.config.toolsettingconfig;

import com.zenrator.puma.tools.config.settingconfig.SettingSession;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.Iterator;

public class ToolSettingSession extends SettingSession {

    public ToolSettingSession() {
    }

    public ToolSettingSession(String name, String location, String sPackage) {
        super(name, location, sPackage);
    }

    public ToolSettingSession(Udl udl) {

        if (null != udl) {
            Udl attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_SESSION_NAME);
            if (null != attrib) {
                String sName = attrib.getDataAsString();
                setSessionName(sName);
            }
            attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_SESSION_JAR);
            if (null != attrib) {
                String sLocation = attrib.getDataAsString();
                setSessionJar(sLocation);
            }
            attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_PACKAGE_LOCATION);
            if (null != attrib) {
                String sPackage = attrib.getDataAsString();
                setSessionPackage(sPackage);
            }
            // A missing interblock attribute leaves the flag at the value the superclass's
            // no-argument constructor gives it.
            attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_INTERACTIVE_BLOCK);
            if (null != attrib) {
                boolean inBlock = attrib.getDataAsBoolean();
                setInteractBlock(inBlock);
            }
            Udl methodsUdl = udl
                    .getElementByName(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_SESSION_METHOD_PARAMS);
            if (null != methodsUdl) {
                Enumeration e = methodsUdl.getElements();
                // Every child of MethodParams is read as a ToolSettingParam, with no check of its
                // element name.
                while (e.hasMoreElements()) {
                    Udl paramUdl = (Udl) e.nextElement();
                    ToolSettingParam settingParam = new ToolSettingParam(paramUdl);
                    addOnParam(settingParam);
                }
            }
        }
    }

    public Udl toUdl() {
        Udl retval;
        retval = new Udl(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_SESSION);
        retval.addAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_SESSION_NAME, getSessionName());
        retval.addAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_SESSION_JAR, getSessionJar());
        retval.addAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_PACKAGE_LOCATION, getSessionPackage());
        retval.addAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_INTERACTIVE_BLOCK, getInteractBlock());

        // The MethodParams element is written even when there are no parameters; reading it back
        // then adds none.
        Udl methodsUdl = new Udl(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_SESSION_METHOD_PARAMS);
        retval.addElement(methodsUdl);

        Iterator itor = getOnParams().iterator();
        while (itor.hasNext()) {
            Object obj = itor.next();
            // Only ToolSettingParam entries are written; any other kind held by the superclass is
            // dropped from the output.
            if (obj instanceof ToolSettingParam) {
                ToolSettingParam settingParam = (ToolSettingParam) obj;
                methodsUdl.addElement(settingParam.toUdl());
            }
        }

        return retval;
    }

    public void addOnParam(String name, String value) {
        // A null name adds nothing, while a null value is passed on as is; for example,
        // addOnParam("timeout", null) stores a parameter with id timeout and a null value.
        if (null != name) {
            ToolSettingParam param = new ToolSettingParam(name, value);
            addOnParam(param);
        }
    }

    public void addOnParam(ToolSettingParam param) {
        super.addOnParam(param);
    }

}
