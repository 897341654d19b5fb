/*
 * Maps one tool entry to and from a Tool element, with name, jar, toolId and package as attributes
 * and the method parameters as Param children of a MethodParams element. The Udl constructor fills
 * the fields from whichever attributes exist and reads the parameters through the private addParam
 * helper. toUdl writes the same layout, building the MethodParams element with getUdl.
 */
package com.zenrator.puma.tools.config.toolsettingconfig;

import com.zenrator.puma.tools.config.settingconfig.SettingTool;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.List;

public class ToolSettingTool extends SettingTool {

    public ToolSettingTool(String name, String toolId, String location, String tPackage) {
        super(name, toolId, location, tPackage);
    }

    public ToolSettingTool(Udl udl) {
        if (null != udl) {
            Udl attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_NAME);
            if (null != attrib) {
                String name = attrib.getDataAsString();
                setName(name);
            }
            attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_JAR);
            if (null != attrib) {
                String location = attrib.getDataAsString();
                setJar(location);
            }
            attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_TOOLID);
            if (null != attrib) {
                String toolId = attrib.getDataAsString();
                setToolId(toolId);
            }

            // The package attribute is looked up through the session constant, which holds the
            // same string that toUdl writes through UDL_TOOL_PACKAGE.
            attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_PACKAGE_LOCATION);
            if (null != attrib) {
                String tPackage = attrib.getDataAsString();
                setToolPackage(tPackage);
            }
            Udl methodsUdl = udl.getElementByName(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_METHOD_PARAMS);
            // Parameters are appended straight to the list that getParams returns, not through the
            // public addParam.
            addParam(methodsUdl, getParams());

        }
    }

    /**
     * Each child element becomes a ToolSettingParam regardless of its element name.
     */
    private void addParam(Udl elementUdl, List target) {
        // a tool entry may come without a method params element
        if (null == elementUdl) {
            return;
        }
        Enumeration paramEnum = elementUdl.getElements();
        while (paramEnum.hasMoreElements()) {
            ToolSettingParam param = new ToolSettingParam((Udl) paramEnum.nextElement());
            target.add(param);
        }
    }

    public Udl toUdl() {
        Udl retval;
        retval = new Udl(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL);
        retval.addAttribute(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_NAME, getName());
        retval.addAttribute(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_JAR, getJar());
        retval.addAttribute(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_TOOLID, getToolId());
        retval.addAttribute(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_PACKAGE, getToolPackage());

        // The MethodParams child is written even with no parameters; reading an empty one back
        // adds no parameters.
        Udl methodsUdl = getUdl(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_METHOD_PARAMS, getParams());
        retval.addElement(methodsUdl);
        return retval;
    }

    /**
     * Builds an element named udlName with one child per ToolSettingParam in src, in list order;
     * entries of other types are skipped, so they are lost when the element is read back.
     */
    private Udl getUdl(String udlName, List src) {
        Udl udl = new Udl(udlName);
        for (int i = 0; i < src.size(); i++) {
            Object obj = src.get(i);
            if (obj instanceof ToolSettingParam) {
                ToolSettingParam param = (ToolSettingParam) obj;
                udl.addElement(param.toUdl());
            }
        }
        return udl;
    }

    public void addParam(String name, String value) {
        // A null name adds nothing; the value may be null.
        if (null != name) {
            ToolSettingParam param = new ToolSettingParam(name, value);
            addParam(param);
        }
    }

    public void addParam(ToolSettingParam param) {
        super.addParam(param);
    }

}
