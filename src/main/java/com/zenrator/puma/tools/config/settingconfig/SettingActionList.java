package com.zenrator.puma.tools.config.settingconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a list of SettingActions.
 *
 */
public class SettingActionList
{    
    /*
     *  The list of SettingActions in the container
     */
    private List _actions = null;
    
    /**
     * Constructor
     */
    public SettingActionList()
    {
        _actions = new ArrayList();
    }
    
    /**
     * This method retrieves the whole list of SettingActions.
     *
     * @return List A List of the SettingActions
     */
    public List getSettingActions()
    {
        return _actions;
    }
    
    /**
     * This method adds a SettingAction to the internal action list.
     * Duplicating SettingActions is allowed by the action list.
     */
    public void addActionConfig(SettingAction action)
    {
        // Null actions are ignored. The same action or the same name may be added more than once.
        if( null != action)
        {
            _actions.add(action);
        }
    }
    
    /**
     * This method removes the first SettingAction with the given name from the
     * internal action list.
     * 
     * @param String remove_action The name of the action to remove.
     * 
     * @returns void
     */
    public void removeActionConfig(String remove_action)
    {
        
        if( null != remove_action)
        {
            boolean remove = false;
            String[] retVal = new String[_actions.size()];
            
            int temp_index = 0;
            // Only the first action with a matching name is removed. Later duplicates stay, and a
            // call with no match changes nothing.
            for( int i=0; i<_actions.size(); i++)
            {
                SettingAction action = (SettingAction)_actions.get(i);
                if( null != action)
                {
                    //check for the match
                    if( remove_action.equals(action.getName()))
                    {
                        //flag for removal
                        temp_index = i;
                        remove = true;
                        break;
                    }
                }
            }
            if( remove)
            {
                // The index overload of remove is used, so the int removes by position.
                _actions.remove(temp_index);
            }
        }   
    }
    
    /**
     * This method will take in a String that represents the name of a SettingAction, 
     * and search the action list for a match.
     *
     * @param String toolname The name of the SettingAction to return.
     *
     * @returns SettingAction The matching SettingAction or null.
     */
    public SettingAction getActionConfig(String toolname)
    {
        SettingAction retVal = null;
        
        if( null != toolname)
        {
            // Returns the first action with this exact name, or null for a null name or no match.
            for( int i=0; i<_actions.size(); i++)
            {
                SettingAction tool = (SettingAction)_actions.get(i);
                if( null != tool)
                {
                    if( toolname.equals(tool.getName()))
                    {
                        retVal = tool;
                        break;
                    }
                }
            }
        }
        
        return retVal;
    } 
    
    /**
     * This method returns an array of all the action names configured.
     * 
     * @return String[] The String array of all the action names
     */
    public String[] getActionNames()
    {
        // The array length equals the list size. A null entry in the list leaves null at the same
        // index, so positions line up with getSettingActions().
        String[] retVal = new String[_actions.size()];
        
        for( int i=0; i<_actions.size(); i++)
        {
            SettingAction action = (SettingAction)_actions.get(i);
            if( null != action)
            {
                retVal[i] = action.getName();
            }
        }
        
        return retVal;
    } 
}
