package com.zenrator.core.tools.toolcontroller;

import com.zenrator.core.tools.toolmanager.ToolManagerModule;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfig;
import com.zenrator.puma.tools.toolactionrequest.ActionRequest;

/**
 * The Interface for Tool Controller Module
 * The Tool Controller Module manages all resources within a session it
 * handles managing settings and session states for the tools and session
 * 
 */
public interface ToolControllerModule {

    /**
     * Sets the settings to be loaded, must be done before loadSettings.
     * loadSettings will load new settings into memory, the running session only
     * needs to be stop (if in a running state) and loadSettings called.
     * @param setting the setting
     */
    public void setSetting(ToolSettingConfig setting);

    /**
     * Loads the settings from the tool settings into a tool to be run in the session.
     * All tools and session parameters are setup at once.
     * @return true, if successful
     */
    public boolean loadSettings();

    /** Starts the session and connects to everything.
     * @return true, if successful
     */
    public boolean start();

    /** Stop the session and disconnects from all objects.
     * @return true, if successful
     */
    public boolean stop();

    /** unLoad and release tools and sessions.
     * @return true, if successful
     */
    public boolean unLoad();

    /** Checks if is running.
     * @return true, if is running
     */
    public boolean isRunning();

    /** Posts a ActionRequest into the action queue.
     * If the session is to run or it is currently running then this will be placed
     * in the queue. Otherwise the ActionRequest is rejected.
     * @param action - the action to be queued
     * @return true, if Action is queued
     */
    public boolean postAction(ActionRequest action);

    /** Sets the ToolManagerModule for this controller
     * The tool manage connects agent messages to the tools
     * @param managerModule the manager module
     */
    public void setToolManagerModule(ToolManagerModule managerModule);

    /** returns the tool configuration name
     * @return the String tool configuration name
     */
    public String getConfigName();

    /**
     * Returns all the tool names for the session.
     * @return all tool names
     */
    public String[] getToolNames();

    /**
     * Returns the alias name.
     * @return alias
     */
    public String getAlias();

    /** Returns the name of the session.
     * @return - name of the session
     */
    public String getSessionName();

}
