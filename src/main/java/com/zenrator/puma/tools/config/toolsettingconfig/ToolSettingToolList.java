/*
 * Maps the tool list to and from a ToolList element that holds the close timeout as an attribute
 * and one Tool child per tool; the Udl constructor reads every child as a ToolSettingTool.
 */
package com.zenrator.puma.tools.config.toolsettingconfig;

import com.zenrator.puma.tools.config.settingconfig.SettingToolList;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;

public class ToolSettingToolList extends SettingToolList {


	public ToolSettingToolList () {
		
	}
	public ToolSettingToolList (Udl udl) {
		if (null != udl) {
			Udl attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_CLOSE_TIMEOUT);
			if (null != attrib) {
				int closeTimout = attrib.getDataAsInt();
				setCloseTimeout (closeTimout);
			}
			Enumeration toolsEnum = udl.getElements();
			while (toolsEnum.hasMoreElements()) {
				ToolSettingTool tool = new ToolSettingTool((Udl)toolsEnum.nextElement());
				addToolConfig(tool);
			}
			
		}
	}
	
	public Udl toUdl () {
		Udl udl = new Udl (ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_LIST);
		udl.addAttribute (ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_CLOSE_TIMEOUT, getCloseTimeout());
		for (int i = 0; i < getSettingTools().size(); i++) {
			// The cast requires every stored tool to be a ToolSettingTool; any other kind throws
			// ClassCastException here.
			ToolSettingTool tool = (ToolSettingTool)getSettingTools().get(i);
			udl.addElement(tool.toUdl());
		}
		
		return udl;
	}
	

}
