package com.zenrator.puma.tools.config.settingconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a list of SettingTool Objects and the timeout
 * used to close the consumer.
 *
 */
public class SettingToolList
{
    /*
     * The timeout to close the consumer with.
     */
    private int _closeTimeout = 0;
    
    /*
     * The list of SettingTool objects
     */
    private List _tools = null;
    
    
    /**
     * Constructor
     */
    public SettingToolList()
    {
        // A new list starts with no tools and a close timeout of 0.
        _tools = new ArrayList();
    }
    
     /**
     * This method retrieves the consumer close timeout.
     *
     * @returns int The close timeout.
     */
    public int getCloseTimeout()
    {
        return _closeTimeout;
    }
    
    /**
     * This method returns the internal list of SettingTool objects
     *
     * @return List A list of all the SettingTools set.
     */
    public List getSettingTools()
    {
        return _tools;
    }
    
     /**
     * This method sets the consumer close timeout.
     *
     * @param int The close timeout.
     */
    public void setCloseTimeout(int timeout)
    {
        _closeTimeout = timeout;
    }
    
    /**
     * This method adds a Tool Object to the tool list.
     *
     * @param SettingTool tool The ToolObject to add
     *
     * @returns void
     */
    public void addToolConfig(SettingTool tool)
    {
        if( null != tool)
        {
            _tools = add(tool, _tools);
        }
    }
    
    /**
     * This method will take in a String that represents the name of a Tool Object, and
     * search the tool list for a match.
     *
     * @param String toolname The name of the Tool Object to obtain.
     *
     * @returns SettingTool toolconfig
     */
    public SettingTool getToolConfig(String toolname)
    {
        SettingTool retVal = null;
        
        if( null != toolname)
        {
            // Returns the first tool whose name matches, or null. Tools that share a name past the
            // first cannot be reached by name.
            for( int i=0; i<_tools.size(); i++)
            {
                SettingTool tool = (SettingTool)_tools.get(i);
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
     * This method returns an array of all the tool names configured.
     * 
     * @return String[] The String array of all the tool names
     */
    public String[] getToolNames()
    {
        String[] retVal = new String[_tools.size()];
        
        for( int i=0; i<_tools.size(); i++)
        {
            SettingTool tool = (SettingTool)_tools.get(i);
            // No null check is needed here because addToolConfig never stores null, so every entry
            // is a SettingTool. A tool with a null name yields a null slot.
            retVal[i] = tool.getName();
        }
        
        return retVal;
    } 
    
    /**
     * This private method is used to add a tool to the internal list.
     * 
     * @return List A list object with the elements added/appended to
     */
    private List add(Object element, List target)
    {
        //check the targets
        if( null != element && null != target)
        {
            // Unlike the other add helpers, this one does not create a list when the target is
            // null. The element is simply not stored.
            target.add(element);
        }
        
        return target;
    }
}
