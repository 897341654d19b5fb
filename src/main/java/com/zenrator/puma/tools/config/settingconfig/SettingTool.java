package com.zenrator.puma.tools.config.settingconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a collection of properties about a SettingTool
 * that use the SettingConfig. This includes the 
 * name, id, jar and package of the tool and its parameters.
 *
 */
public class SettingTool
{
    /*
     * The List of all Parameter objects included in the SettingTool Setting
     */
    private List _params = null;
    
    /*
     * The id of this SettingTool Setting
     */
    private String _toolId = null;
    
    /*
     * The Jar file this SettingTool Setting interfaces with
     */
    private String _jar = null;
    
    /*
     * The name of this SettingTool Setting
     */
    private String _name = null;
    
    /*
     * The package this SettingTool Setting interfaces with
     */
    private String _package = null;
    
    /**
     * Constructor
     */
    public SettingTool()
    {
        // The list is created up front so that getParams() never returns null.
        _params = new ArrayList();
    }
    
    /**
     * Constructor
     */
    public SettingTool(String tName, String tId, String tJar, String tPackage)
    {
        _params = new ArrayList();
        setName(tName);
        setToolId(tId);
        setJar(tJar);
        setToolPackage(tPackage);
    }
    
    /**
     * This method is used to set the name for the SettingTool Setting.
     *
     * @param String name
     */
    public void setName(String name)
    {
        _name = name;
    }
    
    /**
     * This method is used to set the id for the SettingTool Setting.
     *
     * @param String id
     */
    public void setToolId(String id)
    {
        _toolId = id;
    }
    
    /**
     * This method returns the name for this SettingTool Setting.
     *
     * @return String name
     */
    public String getName()
    {
        return _name;
    }
    
    /**
     * This method returns the id for this SettingTool Setting.
     *
     * @return String id
     */
    public String getToolId()
    {
        return _toolId;
    }
    
    /**
     * This method sets the jar used by this SettingTool Setting.
     *
     * @param String jar
     */
    public void setJar(String jar)
    {
        _jar = jar;
    }
    
    /**
     * This method returns the Jar file used by this SettingTool Setting
     *
     * @return String jar
     */
    public String getJar()
    {
        return _jar;
    }
    
    /**
     * This method sets the package that this SettingTool Setting interfaces with.
     *
     * @param String package
     */
    public void setToolPackage(String tPackage)
    {
        _package = tPackage;
    }
    
    /**
     * This method returns the package used by this SettingTool Setting
     *
     * @return String package
     */
    public String getToolPackage()
    {
        return _package;
    }
    
    /**
     * This method is used to add a Parameter to the parameter list for
     * a SettingTool.
     *
     * @param String name  The name of the parameter object
     * @param String value The value of the parameter object
     * 
     * @return void
     */
    public void addParam(String name, String value)
    {
        if( null != name)
        {
            SettingParam param = new SettingParam(name,value);
            // This delegates so the null-id rule is enforced in one place.
            addParam(param);
        }
    }
    
    /**
     * This method is used to add a Parameter to the parameter list for
     * a SettingTool.
     *
     * @param SettingParam param
     *
     * @returns void
     */
    public void addParam(SettingParam param)
    {
        if( null != param && null != param.getParamId())
        {
            _params = add(param, _params);
        }
    }
    
    /**
     * This method is used to store a list of Parameters to the parameter list for
     * a SettingTool using the internal add() method to complete the work.
     * 
     * @param Collection - The list of Parameter objects that may have been constructed outside
     * of this object. This simply enables logic external to this object to construct a list of 
     * parameter objects and then set them from the external code.
     * 
     * @return void
     */
    public void addParams(Collection params)
    {
        if( null != params)
        {
            _params = add(params, _params);
        }  
    }
    
    /**
     * This method retrieves the list of Parameter objects set on the SettingTool
     * 
     * @return List The List of Parameter objects set.
     */ 
    public List getParams()
    {
        return _params;
    }
    
    /**
     * This private method is used to add a parameter to the internal list.
     * 
     * @return List A list object with the elements added/appended to
     */
    private List add(Object element, List target)
    {
        //check the targets
        if( null == target)
        {
            target = new ArrayList();
        }
        
        if(null!=element && element instanceof Collection)
        {
            Iterator itor = ((Collection)element).iterator();
            while(itor.hasNext())
            {
                Object obj = itor.next();
                // instanceof is false for null, so null members are skipped without an explicit
                // check. Params with a null id are also skipped.
                if( obj instanceof SettingParam)
                {
                    SettingParam param = (SettingParam)obj;
                    if ( null != param.getParamId())
                    {
                        target.add(obj);
                    }
                }
            }
        }
        else if(element instanceof SettingParam)
        {
            // A single param is appended without re-checking its id. Only addParam(SettingParam)
            // checks the id first, so that is the guarded path.
            target.add(element);
        }
        
        return target;
    }
}
