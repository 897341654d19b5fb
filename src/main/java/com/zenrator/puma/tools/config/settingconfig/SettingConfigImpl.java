package com.zenrator.puma.tools.config.settingconfig;

import java.util.List;

/**
 * This implementation is used to represent all of the information needed to create a
 * tracking session and to run a collection of tools during that tracking session.
 *
 */
public class SettingConfigImpl implements SettingConfig
{
    /*
     *  The name of this session configuration
     */
    private String _name = "";
    
    /*
     *  The unique name of this configuration
     */
    private String _alias = null;
    
    /* 
     * The session configuration for this tracking session
     */
    private SettingSession _sessionConfig = null;
    
    /*
     * The List of tools to add to this configuration.
     */
    private SettingToolList _toolList = null;
    
    /*
     * The List of actions to add to this configuration.
     */
    private SettingActionList _actionList = null;
    
    /**
     * Constructor
     */
    public SettingConfigImpl()
    {
        // All three parts are created up front, and the setters ignore null, so the getters never
        // return null.
        _sessionConfig = new SettingSession();
        _toolList = new SettingToolList();
        _actionList = new SettingActionList();
    }
    
    /**
     * This method will return the internal list of SettingTool objects
     *
     * @return List A list of all the SettingTools set.
     */
    public List getSettingTools()
    {
        // This returns the live internal list. Changes to it alter this config.
        return _toolList.getSettingTools();
    }
    
    /**
     * This method will return the internal list of SettingAction objects
     * 
     * @return List A list of all the SettingActions set.
     */
    public List getSettingActions()
    {
        return _actionList.getSettingActions();
    }
    
    /**
     * This method sets the alias that goes with this tracking session config
     *
     */
    public void setAlias(String alias)
    {
        _alias = alias;
    }
    
    /**
     * This method returns the alias that goes with this tracking session config
     *
     */
    public String getAlias()
    {
        return _alias;
    }
    
    /**
     * This method returns the name of the SettingConfig object 
     */
    public String getName()
    {
        return _name;
    }
    
    /**
     * This method sets the name of the SettingConfig object 
     */
    public void setName(String name)
    {
        _name = name;
    }
    
    /**
     * This method sets the list of actions for a Setting Config
     * 
     * param SettingActionList The ActionList configuration object
     * 
     */ 
     public void setSettingActionList(SettingActionList actionList)
     {
         // A null argument keeps the current list instead of clearing it. The same rule holds for
         // the other setters below.
         if( null != actionList)
         {
             _actionList = actionList;
         }
     }
    
    /**
     * This method sets the SettingSession 
     */
    public void setSessionConfig(SettingSession sessionConfig)
    {
        if( null != sessionConfig)
        {
            _sessionConfig = sessionConfig;
        }
    }
    
    /**
     * This method set the list of tools for the SettingConfig object 
     */
    public void setSettingToolList(SettingToolList toolList)
    {
        if( null != toolList)
        {
            _toolList = toolList;
        }
    }
    
    /**
     * This method gets the SettingSession 
     */
    public SettingSession getSessionConfig()
    {
        return _sessionConfig;
    }
    
    /**
     * This method retrieves the SettingToolList.
     *
     * @return SettingToolList the list of SettingTool objects
     */
    public SettingToolList getSettingToolList()
    {
        return _toolList;
    }

    /**
     * This method adds a Tool Object to the list.
     *
     * @param toolconfig SettingTool object
     *
     * @returns void
     */
    public void addToolConfig(SettingTool tool)
    {
        // Null tools are dropped here, and SettingToolList drops them again.
        if( null != tool)
        {
            _toolList.addToolConfig(tool);
        }
    }
    
    /**
     * This method adds a tool action to the list.
     * 
     * @param action SettingAction Object representing an action
     * 
     * @retVal void
     */ 
    public void addActionConfig(SettingAction action)
    {
        if( null != action)
        {
           _actionList.addActionConfig(action);
        }   
    }  
    
    /**
     * This method removes a SettingAction from the internal action list.
     * 
     * @param String action The name of the action to remove.
     * 
     * @returns void
     */
    public void removeActionConfig(String action)
    {
        if( null != action)
        {
           _actionList.removeActionConfig(action);
        }
    }
    
   /**
     * This method returns the Tool Object with the given name.
     *
     * @param String toolname The name of the Tool Object to obtain.
     *
     * @return SettingTool toolconfig
     */
    public SettingTool getToolConfig(String toolname)
    {
        return _toolList.getToolConfig(toolname);
    }

    /**
     * This method returns a listing of the tool names stored in the
     * tool list.
     *
     * @return String[] A String array containing the tool names
     */
    public String[] getToolNames()
    {
        return _toolList.getToolNames();
    }
    
    /**
     * This method retrieves the timeout value for closing the
     * consumer identified in this setting configuration.
     * 
     * @return int The consumer close timeout.
     */
    public int getCloseTimeout()
    {
        // The timeout is stored on the tool list. Replacing the list through setSettingToolList
        // therefore replaces the timeout too.
        return _toolList.getCloseTimeout();
    }
    
    /**
     * This method sets the timeout value for closing the
     * consumer identified in this setting configuration.
     * 
     * @param int The consumer close timeout.
     */
    public void setCloseTimeout(int timeout)
    {
        // Any int is accepted. There is no range check on the value.
        _toolList.setCloseTimeout(timeout);
    }
}
