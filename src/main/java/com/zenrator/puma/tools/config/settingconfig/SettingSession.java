package com.zenrator.puma.tools.config.settingconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a collection of properties about the tracking session
 * that use the SettingConfig. This includes the 
 * name, jar and package of the tracking session and its on parameters.
 *
 */
public class SettingSession
{
    /*
     *  The name of this setting configuration
     */
    private String _name = null;
    
    /*
     *  The name of the jar that the setting configuration is expecting
     */
    private String _jar = null;
        
      /*
     *  The name of the package that the setting configuration is expecting
     */
    private String _package = null;
    
    /*
     * This flag determines whether or not a session will block on
     * establishing a session with an onlocker.
     */
    private boolean _interactBlock = false;
    
    /*
     * The List of on parameters for this session.
     */
    private List _onParams = null;
    
    
    /**
     * Constructor
     */
    public SettingSession()
    {
        // The list is created up front so that getOnParams() returns an empty list, not null,
        // before any add.
        _onParams = new ArrayList();
    }
    
    /**
     * Constructor
     */
    public SettingSession(String sName, String sJar, String sPackage)
    {
        _onParams = new ArrayList();
        setSessionName(sName);
        setSessionJar(sJar);
        setSessionPackage(sPackage);
    }
    
    /**
     * This method is used to set the name for the tracking session.
     *
     * @param String name
     */
    public void setSessionName(String name)
    {
        _name = name;
    }
    
     /**
     * This method returns the name for this tracking session.
     *
     * @return String name
     */
    public String getSessionName()
    {
        return _name;
    }
    
    /**
     * This method sets the jar file for the tracking session.
     *
     * @param String jar
     */
    public void setSessionJar(String jar)
    {
        _jar = jar;
    }
    
     /**
     * This method returns the jar file for this tracking session
     *
     * @return String jar
     */
    public String getSessionJar()
    {
        return _jar;
    }
    
    /**
     * This method sets the package for the tracking session.
     *
     * @param String sPackage
     */
    public void setSessionPackage(String sPackage)
    {
        _package = sPackage;
    }
    
     /**
     * This method returns the package for this tracking session
     *
     * @return String package
     */
    public String getSessionPackage()
    {
        return _package;
    }
    
    /**
     * This method is used to add onparams for the setting session.
     *
     * @param String name
     * @param String value
     */
    public void addOnParam(String name, String value)
    {
        // The name becomes the param id, so a null name is refused. This matches the id check in
        // add().
        if( null != name)
        {
            SettingParam param = new SettingParam(name,value);
            // add() may return a new list, so its result is reassigned.
            _onParams = add(param, _onParams);
        }
    }
    
    /**
     * This method is used to add onparams for the setting session.
     *
     * @param SettingParam param
     */
    public void addOnParam(SettingParam param)
    {
        if( null != param && null != param.getParamId())
        {
            _onParams = add(param, _onParams);
        }
    }
    
    /**
     * This method is used to add onparams for the setting session.
     *
     * @param List params
     */
    public void addOnParams(List params)
    {
        if( null != params)
        {
            _onParams = add(params, _onParams);
        }
    }
    
    /**
     * This method is used to retrieve onparams for the setting session.
     *
     * @return List The on parameters
     */
    public List getOnParams()
    {
        return _onParams;
    }
    
    /**
     * This method is used to set or turn on the mandatory on locker contact
     * option.
     *
     * @param boolean block
     */
    public void setInteractBlock(boolean block)
    {
        _interactBlock = block;
    }
    
    /**
     * This method is used to get the state of the mandatory on locker contact
     * option.
     *
     */
    public boolean getInteractBlock()
    {
        return _interactBlock;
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
        
        // Only the SettingParam members with a non-null id are taken from a collection. Nulls,
        // other types and id-less params are dropped without error.
        if(null!=element && element instanceof Collection)
        {
            Iterator itor = ((Collection)element).iterator();
            while(itor.hasNext())
            {
                Object obj = itor.next();
                if( null != obj && obj instanceof SettingParam)
                {
                    SettingParam param = (SettingParam)obj;
                    if ( null != param && null != param.getParamId())
                    {
                        target.add(param);
                    }
                }
            }
        }
        else if(null!=element && element instanceof SettingParam)
        {
            SettingParam param = (SettingParam)element;
            // A single param gets the same id check, so every entry in _onParams has a non-null
            // id.
            if ( null != param && null != param.getParamId())
            {
                target.add(param);
            }
        }
        
        return target;
    }
}
