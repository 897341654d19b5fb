package com.zenrator.puma.tools.config.settingconfig;

/**
 * This class represents a parameter within a tool. This includes the 
 * id of a tool parameter and the corresponding value.
 *
 */
public class SettingParam
{
    /*
     *  The id of the parameter
     */
    private String _id = null;
    
    /*
     *  The value of the parameter in String format. 
     */
    private String _value = null;
    
    /**
     * Constructor
     */
    public SettingParam()
    {
        
    }
    
    /**
     * Constructor
     */
    public SettingParam(String id, String value)
    {
        // The id and value are stored unchecked. The SettingSession and SettingTool add methods
        // reject a param whose id is null, but they accept a null value.
        _id = id;
        _value = value;
    }
    
     /**
     * This method is used to return the setting param value.
     *
     * @return String value
     */
    public String getValue()
    {
        return _value;
    }
    
     /**
     * This method is used to return the setting param id.
     *
     * @return String id
     */
    public String getParamId()
    {
        return _id;
    }
    
    /**
     * This method is used to set the param value.
     *
     * @param String value
     */
    public void setValue(String value)
    {
        _value = value;
    }
    
    /**
     * This method is used to set the param id.
     *
     * @param String id
     */
    public void setParamId(String id)
    {
        _id = id;
    }
}
