package com.zenrator.core.tools.toolmanager.controllerstore;

import com.zenrator.core.tools.toolcontroller.InteractiveTool;
import com.zenrator.core.tools.toolcontroller.ToolControllerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that stores tool controllers and action mappings.
 */
public class ToolControllerStore 
{
    /**
     * Maps each action name to a List of StoreEntry objects, in the order they were added; an
     * action with no entries left is taken out of the map.
     */
    private Map _actionMap = null;
    /**
     * Maps each alias to its single StoreEntry; adding the same alias again replaces the earlier
     * entry here.
     */
    private Map _toolAliasMap = null;

    
    /**
     * Constructor for ToolControllerStore class.
     */
    public ToolControllerStore()
    {
        _actionMap = new HashMap();
        _toolAliasMap = new HashMap();
    }

    public Set getAliases()
    {
        return _toolAliasMap.keySet();
    }
    
    public ToolControllerModule getToolController(String toolAlias)
    {
        StoreEntry entry = (StoreEntry)_toolAliasMap.get(toolAlias);
        return null != entry? entry.getToolController() : null;
    }
    
    public InteractiveTool getInteractiveTool(String toolAlias)
    {
        InteractiveTool retval = null;
        StoreEntry entry = (StoreEntry)_toolAliasMap.get(toolAlias);

        if(null != entry)
        {
            ToolControllerModule tcm = entry.getToolController();
            // A null controller fails instanceof, so only a non-null controller that reports
            // itself interactive is returned.
            if(tcm instanceof InteractiveTool)
            {
                retval = (InteractiveTool)tcm;
                if(retval == null || !retval.isInteractive())
                {
                    retval = null;
                }
            }
        }

        return retval;
    }
    
    
    /**
     * Matches against each controller's own tool names and returns the alias the controller
     * reports, not the map key; a null name gives an empty list.
     */
    public Collection<String> getAliasByToolName(String toolName)
    {
        Collection<String> retval = new ArrayList<String>();
        if(null != toolName)
        {
            Iterator itor = _toolAliasMap.values().iterator();
            while(itor.hasNext())
            {
                // A stored null controller would throw here, since the loop calls it without a
                // null check.
                ToolControllerModule tcm = ((StoreEntry)itor.next()).getToolController();
                String[] toolNames = tcm.getToolNames();
                for(int i = 0; null != toolNames && i < toolNames.length; i++)
                {
                    if(toolName.equals(toolNames[i]))
                    {
                        retval.add(tcm.getAlias());
                        break;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Returns every alias whose controller reports an equal session name; a null session name
     * gives an empty list.
     */
    public Collection<String> getAliasBySessionName(String sessionName)
    {
        Collection<String> retval = new ArrayList<String>();
        if(null != sessionName)
        {
            Iterator itor = _toolAliasMap.values().iterator();
            while(itor.hasNext())
            {
                ToolControllerModule tcm = ((StoreEntry)itor.next()).getToolController();
                if(sessionName.equals(tcm.getSessionName()))
                {
                    retval.add(tcm.getAlias());
                }
            }
        }
        return retval;
    }   

    /**
     * Gets the tool controllers associated with a specified action.
     * @param action The action that is requested.
     * @return An array of tool controllers which can service this action.
     */
    public ToolControllerModule[] getToolControllers(String action)
    {
        List l = (List)_actionMap.get(action);
        int size = (null != l) ? l.size() : 0;
        ToolControllerModule[] retVal = new ToolControllerModule[size];

        for(int i = 0; i < size; i++)
        {
            StoreEntry entry = (StoreEntry)l.get(i);

            retVal[i] = entry.getToolController();
        }
        
        return retVal;
    }

    /**
     * Adds a tool controller to the known actions it can perform.
     * @param toolAlias The alias used to store the tool controller.
     * @param actions The actions the tool can perform.
     * @param toolController The tool controller that was added.
     */
    public void addToolController(String toolAlias, String[] actions, ToolControllerModule toolController)
    {
        StoreEntry entry = new StoreEntry(toolAlias, actions, toolController);

        // Re-adding an alias first clears the earlier entry from the alias map and action lists.
        removeToolController(toolAlias);
        _toolAliasMap.put(toolAlias, entry);
        
        // A null actions array stores the controller by alias only, and it then serves no action.
        if(null != actions)
        {
            for(int i = 0; i < actions.length; i++)
            {
                List l = (List)_actionMap.get(actions[i]);
            
                if(null == l)
                {
                    l = new ArrayList();
                    _actionMap.put(actions[i], l);
                }
                // Duplicate action names in one array add the same entry to that list more than
                // once.
                l.add(entry);
            }
        }
    }

    /**
     * Removes a tool controller by its alias.
     * This function removes all references to the tool controller in the action map and
     * the tool controller alias map.
     * @param toolAlias The tool controller to ditch.
     * @return ToolControllerModule if the tool controller was found and removed, <code>null</code> otherwise.
     */
    public ToolControllerModule removeToolController(String toolAlias)
    {
        ToolControllerModule retVal = null;
        StoreEntry entry = (StoreEntry)_toolAliasMap.remove(toolAlias);

        if(null != entry)
        {
            retVal = entry.getToolController();
            String[] actions = entry.getActions();
            
            // Only the first entry with a matching alias is taken from each action list, one entry
            // per listed action.
            for(int i = 0; null != actions && i < actions.length; i++)
            {
                // The list is expected to exist for every action recorded in the entry; if it is
                // missing, this lookup gives null and the size call throws.
                List l = (List)_actionMap.get(actions[i]);

                for(int j = 0; j < l.size(); j++)
                {
                    entry = (StoreEntry)l.get(j);
                
                    if(toolAlias.equals(entry.getAlias()))
                    {
                        l.remove(j);
                        break;
                    }
                }
                
                // Empty lists are dropped so that handleAction reports false once no controller
                // serves the action.
                if(l.size() == 0)
                {
                    _actionMap.remove(actions[i]);
                }
            }
        }
        
        return retVal;
    }
    
    public boolean hasAlias(String alias)
    {
        return _toolAliasMap.containsKey(alias);
    }
    
    /**
     * False when the alias is unknown or its controller is null.
     */
    public boolean isStarted(String alias)
    {
        boolean retval = false;
        StoreEntry entry = (StoreEntry)_toolAliasMap.get(alias);
        if(null != entry)
        {
            ToolControllerModule tcm = entry.getToolController();
            if(null != tcm)
            {
                retval = tcm.isRunning();
            }
        }
        
        return retval;
    }
    
    /**
     * Returns a boolean value to indicate whether this store has tool controllers
     * to handle a particular action. 
     * @param action The action.
     * @return boolean Returns <code>true</code> if the action is known to the store, <code>false</code> otherwise.
     */
    public boolean handleAction(String action)
    {
        return _actionMap.containsKey(action);
    }
}
