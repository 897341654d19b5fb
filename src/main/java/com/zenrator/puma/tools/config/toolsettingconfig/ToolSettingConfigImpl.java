/*
 * Builds a tool setting configuration from a UDL tree and writes it back as one. The Udl
 * constructor reads the root attributes, then hands the ActionList, Session and ToolList children
 * to helpers, each of which skips a missing element. toUdl writes the same attributes and children
 * in that order. Most accessors only narrow the superclass's storage to the tool setting types,
 * and the started flag is the one piece of state kept here.
 */
package com.zenrator.puma.tools.config.toolsettingconfig;

import com.zenrator.puma.tools.config.ToolConfigurationType;
import com.zenrator.puma.tools.config.settingconfig.SettingConfigImpl;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.List;

/**
 * Implements the ToolConfigurationType.
 */
public class ToolSettingConfigImpl extends SettingConfigImpl implements ToolSettingConfig, ToolConfigurationType {
	
	/**
	 * Written as the running attribute and restored from it by the Udl constructor.
	 */
	private boolean _started = false;

	public ToolSettingConfigImpl () {
		setToolSettingToolList (new ToolSettingToolList());
		setSessionConfig (new ToolSettingSession ());
	}

	public ToolSettingConfigImpl (String name) {
		setToolSettingToolList (new ToolSettingToolList());
		setSessionConfig (new ToolSettingSession ());
		setName(name);
	}

	/**
	 * Unlike the other two constructors, this one installs a session and tool list only when the
	 * matching element is present, so a tree without them leaves those values as the superclass's
	 * no-argument constructor set them.
	 */
	public ToolSettingConfigImpl (Udl udl) {
		if (null != udl) {
			Udl attrib = udl.getAttribute(ToolSettingConfig.UDL_ALIAS);
			if (null != attrib) {
				String alias = attrib.getDataAsString();
				setAlias(alias);
			}
			attrib = udl.getAttribute(ToolSettingConfig.UDL_NAME_ATTRIB);
			if (null != attrib) {
				setName(attrib.getDataAsString());
			}
			// A missing running attribute leaves the flag false.
			attrib = udl.getAttribute(UDL_STARTED);
			if (null != attrib) {
				boolean running = attrib.getDataAsBoolean();
				setStarted(running);
			}
			Udl udlActionList = udl.getElementByName(ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_LIST);
			addActionListFromUdl (udlActionList);
			Udl udlSession = udl.getElementByName(ToolSettingConfig.TOOL_SETTING_SESSION.UDL_SESSION);
			addSessionFromUdl (udlSession);
			Udl udlToolList = udl.getElementByName(ToolSettingConfig.TOOL_SETTING_TOOLIST.UDL_TOOL_LIST);
			addToolListFromUdl (udlToolList);
		}
	}
	
	private void addActionListFromUdl (Udl udl) {
		if (null != udl) {
			Enumeration actionsEnum = udl.getElements();
			while (actionsEnum.hasMoreElements()) {
				// Every child of ActionList is read as an action, whatever its element name.
				ToolSettingAction action = new ToolSettingAction((Udl)actionsEnum.nextElement());
				addActionConfig(action);
			}
		}
	}


	private void addSessionFromUdl (Udl udl) {
		if (null != udl) {
			ToolSettingSession session = new ToolSettingSession (udl);
			setSessionConfig (session);
		}
	}
	
	private void addToolListFromUdl (Udl udl) {
		if (null != udl) {
			ToolSettingToolList toolList = new ToolSettingToolList (udl);
			setToolSettingToolList (toolList);
		}
	}
		
	/**
	 * Example: a config with no actions, a session and a tool list yields a ToolSettingConfig
	 * element with alias, name and running attributes and two children, Session then ToolList,
	 * since addActionsUdl writes nothing for an empty list.
	 */
	public Udl toUdl () {
		Udl retval;
		retval = new Udl (ToolSettingConfig.UDL_CONFIG_NAME);
		retval.addAttribute(ToolSettingConfig.UDL_ALIAS, getAlias());
		retval.addAttribute(ToolSettingConfig.UDL_NAME_ATTRIB, getName());
		retval.addAttribute(UDL_STARTED, isStarted());
		addActionsUdl (retval);
		// The cast requires the stored session to be a ToolSettingSession.
		ToolSettingSession session = (ToolSettingSession)getSessionConfig();
		if (null != session) {
			Udl udlSession = session.toUdl();
			retval.addElement(udlSession);
		}
		ToolSettingToolList toolList = getToolSettingToolList ();
		if (null != toolList) {
			Udl udlToolList = toolList.toUdl();
			retval.addElement(udlToolList);
		}
		return retval;
	}
	
	
	public void addToolConfig(ToolSettingTool toolConfig) {
		super.addToolConfig(toolConfig);
	}
	public void addActionConfig(ToolSettingAction actionConfig) {
		super.addActionConfig(actionConfig);
	}
	
    public void removeActionConfig(String actionConfig) {
        super.removeActionConfig(actionConfig);
    }
	
	public void setSessionConfig(ToolSettingSession sessionConfig) {
		super.setSessionConfig(sessionConfig);
	}
	
	public void setToolSettingToolList(ToolSettingToolList toolList) {
		super.setSettingToolList (toolList);
	}
	
	public ToolSettingSession getToolSettingSession() {
		return (ToolSettingSession) super.getSessionConfig();
	}
	
	public ToolSettingToolList getToolSettingToolList() {
		return (ToolSettingToolList)super.getSettingToolList ();
	}
	
	public String [] getToolNames () {
		return super.getToolNames();
	}
	
	public int getCloseTimeout() {
		return super.getCloseTimeout();
	}
	
	public void	setCloseTimeout (int timeout) {
		super.setCloseTimeout(timeout);
	}
	
	public ToolSettingTool getToolSettingTool (String toolname) {
		return (ToolSettingTool)super.getToolConfig(toolname);
	}
	
	public List getActionSettings () {
		return super.getSettingActions();
	}
	
	/**
	 * Each stored action must be a ToolSettingAction or the cast throws; names come out in list
	 * order, and an empty list gives an empty array.
	 */
	public String [] getActionNames () {
		String [] retval = new String[getSettingActions().size()];
		for (int i = 0; i < getSettingActions().size(); i++) {
			ToolSettingAction action = (ToolSettingAction)getSettingActions().get(i);
			retval[i] = action.getName();
		}
		return retval;
	}
	
	private void addActionsUdl (Udl result) {
		Udl udlActionList = new Udl (ToolSettingConfig.TOOL_SETTING_ACTION.UDL_ACTION_LIST);
		List actions = getSettingActions();
		// The ActionList element is left out when there are no actions; the Udl constructor then
		// finds no ActionList and adds none, so the round trip still holds.
		if (actions.size() > 0) {
			for (int i = 0; i < actions.size(); i++) {
				ToolSettingAction action = (ToolSettingAction)actions.get(i);
				udlActionList.addElement (action.toUdl());
			}
			result.addElement(udlActionList);
		}
	}
	
	public void setStarted (boolean value) {
		_started = value;
	}
	
	public boolean isStarted () {
		return _started;
	}
	
	
	
	

}
