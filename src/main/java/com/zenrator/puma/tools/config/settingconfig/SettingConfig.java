package com.zenrator.puma.tools.config.settingconfig;

/**
 * This interface represents all of the information needed to create a
 * tracking session and to run a collection of tools during that tracking session.
 *
 */
public interface SettingConfig
{
    /**
     * This method is used to set an alias for a SettingConfig.
     *
     * @param String alias
     */
    public void setAlias(String alias);
    
    /**
     * This method returns the alias that has been set to a SettingConfig.
     *
     * @return String alias
     */
    public String getAlias();    
  
    /**
     * This method allows the setting of a SettingSession object.
     *
     * @param SettingSession sessionConfig
     */
    public void setSessionConfig(SettingSession sessionConfig);
  
    /**
     * This method is used to set the tool list object.
     * 
     * @param SettingToolList The List of tools to add to this configuration.
     * 
     * @return void 
     */
    public void setSettingToolList(SettingToolList toolList);
    
    /**
     * This method is used to set the action list object.
     * 
     * @param SettingActionList The List of actions to add to this configuration.
     * 
     * @return void 
     */
    public void setSettingActionList(SettingActionList actionList);
  
    /**
     * This method retrieves the SettingSession object.
     *
     * @returns SettingSession sessionConfig
     */
    public SettingSession getSessionConfig();
    
     /**
     * This method retrieves the SettingToolList object.
     * 
     * @return SettingToolList The tool list object
     */
    public SettingToolList getSettingToolList();

    /**
     * This method returns the Tool Object with the given name.
     *
     * @param String toolname The name of the Tool Object to obtain.
     *
     * @return SettingTool toolconfig
     */
    public SettingTool getToolConfig(String toolname);

    /**
     * This method adds a tool object to the tool list.
     * 
     * @param SettingTool toolconfig ToolObject to set on the ToolSetting config
     * 
     * @return void
     */
    public void addToolConfig(SettingTool toolconfig);
   
    /**
     * This method retrieves a listing of the names for the tools in the 
     * tool list.
     * 
     * @return String[] string array of the names of the tools
     */
    public String[] getToolNames();
    
    /**
     * This method retrieves the timeout value for closing the
     * consumer identified in this setting configuration.
     * 
     * @return int The consumer close timeout.
     */
    public int getCloseTimeout();
    
    /**
     * This method sets the timeout value used in closing the
     * consumer identified in this setting configuration.
     * 
     * @param int The consumer close timeout.
     */
    public void setCloseTimeout(int timeout);
}
