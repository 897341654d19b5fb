/*
 * Maps one configured action to and from a UDL element. The Udl constructor reads the action id
 * and name attributes and turns each child element into a ToolSettingActionParam. toUdl writes an
 * Action element with the same attribute names and one child per parameter, so a written action
 * can be read back.
 */
package com.zenrator.puma.tools.config.toolsettingconfig;

import com.zenrator.puma.tools.config.settingconfig.SettingAction;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.Iterator;

public class ToolSettingAction extends SettingAction {

	
	public ToolSettingAction(String name, String id) {
		super(name, id);
	}

	public ToolSettingAction (Udl udl) {
		if (null != udl) {
			Udl attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_ID_ATTRIB);
			if (null != attrib) {
				String actionId = attrib.getDataAsString();
				setActionId(actionId);
			}
			attrib = udl.getAttribute(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_NAME_ATTRIB);
			if (null != attrib) {
				String name = attrib.getDataAsString();
				setName (name);
			}
			// Every child is treated as a parameter, with no check of its element name.
			Enumeration e = udl.getElements();
			while (e.hasMoreElements()) {
				Udl elem = (Udl)e.nextElement();
				ToolSettingActionParam param = new ToolSettingActionParam (elem);
				addParam(param);
			}
		}
	}
	
	public void addParam (String name, String id) {
		ToolSettingActionParam param = new ToolSettingActionParam (name, id);
		addParam (param);
	}
	
	public void addParam (ToolSettingActionParam param) {
		super.addParam (param);
	}
	
	public Udl toUdl () {
		Udl udl = new Udl (ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION);
		udl.addAttribute(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_ID_ATTRIB, getActionId());
		udl.addAttribute(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_NAME_ATTRIB, getName());
		Iterator itor = getParams().iterator();
		
		while (itor.hasNext()) {
			Object obj = itor.next();
			// Parameters of any other type are left out of the output, so they are lost when the
			// element is read back.
			if (obj instanceof ToolSettingActionParam) {
				ToolSettingActionParam param = (ToolSettingActionParam)obj;
				udl.addElement(param.toUdl());
			}
			
		}
		return udl;
	}

	
}
