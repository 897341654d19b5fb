/*
 * Holds one method parameter as an id and a value, stored in the paramId and value attributes of a
 * Param element; sessions and tools both keep their method parameters in this form.
 */
package com.zenrator.puma.tools.config.toolsettingconfig;

import com.zenrator.puma.tools.config.settingconfig.SettingParam;
import com.zenrator.util.udl.Udl;

public class ToolSettingParam extends SettingParam {



	public ToolSettingParam (String id, String value) {
		super (id, value);
	}

	/**
	 * An absent attribute leaves the matching field unset instead of failing.
	 */
	public ToolSettingParam (Udl udl) {
		if (null != udl) {
			Udl attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_NAME);
			if (null != attrib) {
				String name = attrib.getDataAsString();
				setParamId(name);
			}
			attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_VALUE);
			if (null != attrib) {
				String value = attrib.getDataAsString();
				setValue(value);
			}

		}
	}


	public Udl toUdl() {
		Udl udl = new Udl(ToolSettingConfig.TOOL_SETTING_COMMON_PARAM.UDL_PARAM);
		udl.addAttribute(ToolSettingConfig.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_NAME, getParamId());
		udl.addAttribute(ToolSettingConfig.TOOL_SETTING_COMMON_PARAM.UDL_SESSION_PARAM_VALUE, getValue());
		return udl;
	}

}
