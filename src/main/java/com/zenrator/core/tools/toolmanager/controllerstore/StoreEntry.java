package com.zenrator.core.tools.toolmanager.controllerstore;

import com.zenrator.core.tools.toolcontroller.ToolControllerModule;

/**
 * Class that stores a tool controller item, and the name under which the tool controller was stored.
 */
public class StoreEntry 
{
    private ToolControllerModule _toolController = null;
    private String _alias = null;
    private String[] _actions = null;
    
    /**
     * The actions array is kept as given, and removal later walks it to find the action lists that
     * hold this entry.
     */
    public StoreEntry(String alias, String[] actions, ToolControllerModule toolController)
    {
        _alias = alias;
        _actions = actions;
        _toolController = toolController;
    }

    public String[] getActions()
    {
        return _actions;
    }

    public String getAlias()
    {
        return _alias;
    }

    public ToolControllerModule getToolController()
    {
        return _toolController;
    }
}
