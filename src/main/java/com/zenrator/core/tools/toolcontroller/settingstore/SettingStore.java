/*
 * Reads tool, session and action settings out of the single ToolSettingConfig passed to
 * setSettings. Every getter dereferences that config, so setSettings must run first or the getters
 * throw NullPointerException. Conversions between tool or action names and ids scan the config's
 * tool-name array or action list from the start and return the first match, or null. The parameter
 * getters turn a session or tool parameter list into parallel collections of ids and values, both
 * in list order.
 */
package com.zenrator.core.tools.toolcontroller.settingstore;

import com.zenrator.puma.tools.config.settingconfig.SettingParam;
import com.zenrator.puma.tools.config.settingconfig.SettingSession;
import com.zenrator.puma.tools.config.settingconfig.SettingTool;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingAction;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingSession;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SettingStore
{
	// configuration object of the setting
	private ToolSettingConfig     _settingConfig = null;
	
	/** Creates a new instance of SettingStore
	 */
	public SettingStore()
	{
	}
	
	// set the configuration object containing the tool setting configuration
	public void setSettings(ToolSettingConfig settings)
	{
		_settingConfig = settings;
	}
	
	// get the alias name of the ToolSettingConfig
	public String getToolAlias()
	{
		return _settingConfig.getAlias();
	}

	// get the name of the tool session
	public String getSessionName()
	{
		ToolSettingSession   session = _settingConfig.getToolSettingSession();

		return session.getSessionName();
	}
   
	// get the package name of the session
	public String getSessionPackage()
	{
		ToolSettingSession   session = _settingConfig.getToolSettingSession();

		return session.getSessionPackage();
	}

	// get the package name of the tool
	public String getToolPackage(String toolName)
	{
		// The tool is looked up by the same name keys that the config's getToolNames returns.
		SettingTool   toolConfig = _settingConfig.getToolSettingTool(toolName);

		return toolConfig.getToolPackage();
	}

	public boolean getInteractiveBlock()
	{
		ToolSettingSession   session = _settingConfig.getToolSettingSession();

		return session.getInteractBlock();
	}
   
	public String getSessionJar()
	{
		ToolSettingSession   session = _settingConfig.getToolSettingSession();
		
		return session.getSessionJar();
	}
   
	/**
	 * Ids come out in action-list order, so index i here matches index i of getActionNames() while
	 * the list is unchanged.
	 */
	public String[] getActionIds()
	{
        List list = _settingConfig.getActionSettings();
		String[]  retval = new String[list.size()];

		for(int i=0; i<list.size(); i++)
		{
			ToolSettingAction action = (ToolSettingAction)list.get(i);
			retval[i] = action.getActionId();
		}
		return retval;
	}
	
	/**
	 * Walks the config's tool-name keys in order, so retval[i] belongs to the same tool as
	 * getToolNames()[i] and getToolList()[i].
	 */
	public String[] getToolIds()
	{
		String[]      tools   = _settingConfig.getToolNames();
        String[]      retval  = new String[tools.length];
		ToolSettingTool   tConfig = null;
		
		for(int i=0; i<tools.length; i++)
		{
			tConfig  = _settingConfig.getToolSettingTool(tools[i]);
			retval[i] = tConfig.getToolId();
		}
		
		return retval;
	}

	/**
	 * Maps a tool id back to its tool name; id must be non-null, and the result is null when no
	 * tool carries that id.
	 */
	public String getToolName(String id)
	{
		String[]      tools = _settingConfig.getToolNames();
		String        retval = null;
		ToolSettingTool   tConfig = null;
		
		// Because the loop runs until retval is set, a match whose name is null does not stop it,
		// and a later tool with the same id can still supply a name.
		for(int i=0; i < tools.length && retval == null; i++)
		{
			tConfig = _settingConfig.getToolSettingTool(tools[i]);
			if (id.equals(tConfig.getToolId()) )
				retval = tConfig.getName();
		}
		   
		return retval;   
	}

	/**
	 * Returns each tool config's getName() rather than the lookup key; getToolList returns the
	 * keys themselves.
	 */
	public String[] getToolNames()
	{
		String[]      tools   = _settingConfig.getToolNames();
		String[]      retval  = new String[tools.length];
		ToolSettingTool   tConfig = null;
		
		for(int i=0; i<tools.length; i++)
		{
			tConfig   = _settingConfig.getToolSettingTool(tools[i]);
			retval[i] = tConfig.getName();
		}
		return retval;
	}
	
	public String[] getActionNames()
	{
		List    list   = _settingConfig.getActionSettings();
		String[]        retval = new String[list.size()];
		ToolSettingAction    action = null;
		
		for(int i=0; i<list.size(); i++)
		{
			action = (ToolSettingAction)list.get(i);
			retval[i] = action.getName();
		}
		return retval;
	}
	
	/**
	 * Returns the id of the first action whose name equals actionName, which must be non-null;
	 * null if none matches.
	 */
	public String getActionId(String actionName)
	{
		List   list = _settingConfig.getActionSettings();
		String       retval = null;
		ToolSettingAction   action = null;
		
		for(int i=0; i<list.size(); i++)
		{
			action = (ToolSettingAction)list.get(i);
			if (actionName.equals(action.getName()) )
			{
				retval = action.getActionId();
				// Stops at the first matching name even if that action's id is null.
				break;
			}            
		}

		return retval;
	}

	/**
	 * Reverse of getToolName: name must be non-null, and a matching tool with a null id lets the
	 * scan go on.
	 */
	public String getToolId(String name)
	{
		String[]      tools   = _settingConfig.getToolNames();
		String        retval  = null;
		ToolSettingTool   tConfig = null;
		
		for(int i=0; i<tools.length && retval == null; i++)
		{
			tConfig = _settingConfig.getToolSettingTool(tools[i]);
			if (name.equals(tConfig.getName()) )
				retval = tConfig.getToolId();
		}
		   
		return retval;   
	}
	
	/**
	 * Asks each action in turn to resolve the parameter name; if actions A and B both know it, A's
	 * id wins because the loop ends once retval is non-null.
	 */
	public String getActionParamId(String name)
	{
		List   list = _settingConfig.getActionSettings();
		String       retval = null;
		ToolSettingAction   action = null;
		
		for(int i=0; i<list.size() && null == retval; i++)
		{
			action = (ToolSettingAction)list.get(i);

			retval = action.getActionParameterId(name);
		}
		   
		return retval;   
	}
	
	// Get the tool list
	public String[] getToolList()
	{
		return _settingConfig.getToolNames();
	}
	
	// Get the timeout for closing the tool
	public int getCloseTimeout()
	{
		return _settingConfig.getCloseTimeout();
	}
	
	// Get the jar file name from the tool specified by the argument
	public String getToolJar(String toolname)
	{
		SettingTool    toolConfig = _settingConfig.getToolSettingTool(toolname);

		return toolConfig.getJar();
	}

	/**
	 * Collects getParamId() from each SettingParam in list order, so it lines up index for index
	 * with getParameterValues on the same list.
	 */
	private Collection getParameterNames(List list)
	{
		// a null list yields an empty collection
		int size = null != list ? list.size() : 0;
		List retVal = new ArrayList(size);

		for (int i = 0; i < size; i++)
		{
			SettingParam param = (SettingParam) list.get(i);
			retVal.add(param.getParamId());
		}

		return retVal;
	}
	
	private String[] getStringArray(Collection c)
	{
		int size = null != c ? c.size() : 0;
		String[] retval = new String[size];

		Iterator it = c.iterator();
		int index = 0;
		while (it.hasNext())
			retval[index++] = (String) it.next();

		return retval;
	}

	/**
	 * Same walk as getParameterNames but taking getValue(), so the two collections pair up by
	 * position.
	 */
	private Collection getParameterValues(List list)
	{
		// a null list yields an empty collection
		int size = null != list ? list.size() : 0;
		List retVal = new ArrayList(size);

		for (int i = 0; i < size; i++)
		{
			SettingParam param = (SettingParam) list.get(i);
			retVal.add(param.getValue());
		}

		return retVal;
	}

	// get a string list of onParameter names
	public Collection getSessionOnParamNames()
	{
		SettingSession session = _settingConfig.getToolSettingSession();
		List list = session.getOnParams();

		return getParameterNames(list);
	}

	// get a string list of the values of the onParameters
	public Collection getSessionOnParamValues()
	{
		SettingSession session = _settingConfig.getToolSettingSession();
		List list = session.getOnParams();

		return getParameterValues(list);
	}

	// get a string list of tool parameter names
	public Collection getToolParamNames(String toolId)
	{
		// The id is first turned into a tool name through getToolName, because the config keys
		// tools by name.
		String toolname = getToolName(toolId);
		SettingTool toolConfig = _settingConfig.getToolSettingTool(toolname);
		
		List list = toolConfig.getParams();

		return getParameterNames(list);
	}

	/**
	 * Values come out in the same order as getToolParamNames(toolId), so the two can be zipped.
	 */
	public Collection getToolParamValues(String toolId)
	{
		String toolname = getToolName(toolId);
		SettingTool toolConfig = _settingConfig.getToolSettingTool(toolname);
		
		List list = toolConfig.getParams();
		
		return getParameterValues(list);
	}
} // SettingStore
