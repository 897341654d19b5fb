/*
 * Holds one action parameter as a name and a paramId, read from and written to the attributes of a
 * Param element; the Udl constructor skips any absent attribute and leaves that field unset.
 */
package com.zenrator.puma.tools.config.toolsettingconfig;

import com.zenrator.puma.tools.config.settingconfig.SettingActionParam;
import com.zenrator.util.udl.Udl;

public class ToolSettingActionParam extends SettingActionParam {
	
	
	public ToolSettingActionParam () {
		
	}
	
	public ToolSettingActionParam (String name, String id) {
		super (name, id);
	}
	
	public ToolSettingActionParam (Udl udl) {
		if (null != udl) {
			Udl attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_PARAM_NAME_ATTRIB);
			if (null != attrib) {
				setName(attrib.getDataAsString());
			}
			attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_PARAM_ID_ATTRIB);
			if (null != attrib) {
				setParamId(attrib.getDataAsString());
			}
		}
	}
	
	public Udl toUdl () {
		Udl udl = new Udl (ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_PARAM);
		udl.addAttribute(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_PARAM_NAME_ATTRIB, getName());
		udl.addAttribute(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_PARAM_ID_ATTRIB, getParamId());
		return udl;
	}
	
	/**
	 * Copies by writing this parameter out with toUdl and reading it back, so the copy carries the
	 * name and paramId as that element holds them.
	 */
	public Object clone() {
		return new ToolSettingActionParam (toUdl());
	}
	

}
