package com.zenrator.puma.tools.config.settingconfig;

/**
 * This class represents an action parameter. This includes the name of a tool action
 * parameter and the id of the parameter.
 *
 */
public class SettingActionParam
{
    /*
     *  The name of the action parameter
     */
    private String _name = null;
    
    /*
     *  The id of the action parameter used for lookup
     */
    private String _paramId = null;
    
   
    /**
     * Constructor
     */
    public SettingActionParam()
    {
        
    }

    /**
     * Constructor
     *
     * @param String name The name of the action parameter object
     * @param String id   The id of the parameter
     */   
    public SettingActionParam(String name, String id)
    {
        // Both values are stored as given. Null is allowed here, and the lookups in SettingAction
        // simply never match a null id or name.
        _name = name;
        _paramId = id;
    }
    
    /**
     * This method sets the name of the action parameter.
     *
     * @param String name   The name of the action parameter object
     */   
    public void setName(String name)
    {
        _name = name;
    }
    
    /**
     * This method sets the id of the action parameter.
     *
     * @param String id The id of the parameter
     */   
    public void setParamId(String id)
    {
        _paramId = id;
    }
    
    /**
     * This method gets the id of the action parameter.
     *
     * @return String The id of the parameter
     */   
    public String getParamId()
    {
        return _paramId;
    }
    
    /**
     * This method gets the name of the action parameter
     *
     * @return String The name of the parameter
     */   
    public String getName()
    {
        return _name;
    }
}
