package com.zenrator.puma.tools.config.settingconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a selection within a Tool Setting. This includes the 
 * name of a tool action and the parameters to run the selection against.
 *
 */
public class SettingAction
{
    /*
     *  The id of the action used for lookup
     */
    private String _actionId = null;
    
    /*
     *  The name of the action
     */
    private String _name = null;
    
    /*
     *  The list of parameters to run the action against.
     */
    private List _params = null;
    
    /**
     * Constructor
     */
    public SettingAction()
    {
        // The list is created up front so that the lookup loops below can call size() without a
        // null check.
        _params = new ArrayList();
    }

    /**
     * Constructor
     *
     * @param String name The name of the action object
     * @param String id   The actionId of the action
     */   
    public SettingAction(String name, String id)
    {
        _params = new ArrayList();
        _actionId = id;
        _name = name;
    }
    
    /**
     * This method adds an Parameter object to the list of action parameters. This 
     * uses the add() method to do the work.
     *
     * @param String name    The name of the action parameter
     * @param String paramId The id of the action parameter
     */ 
    public void addParam(String name, String paramId)
    {
        SettingActionParam param = new SettingActionParam(name, paramId);
        // add() may return a new list when _params is null, so its result must be reassigned.
        _params = add(param, _params);
    }
    
    /**
     * This method adds an actionParameter object to the list of action parameters. This 
     * uses the add() method to do the work.
     *
     * @param SettingActionParam param The object to add
     */ 
    public void addParam(SettingActionParam param)
    {
        _params = add(param, _params);
    }
    
    /**
     * This method adds a list of Parameter objects to the list of action parameters. This 
     * uses the add() method to do the work.
     *
     * @param List param A List of SettingActionParams
     */
    public void addParams(List params)
    {
        // Only the SettingActionParam elements of the list are added. Nulls and other types are
        // dropped. A null list adds nothing.
        _params = add(params, _params);
    }
    
    /**
     * This method returns the entire list of action parameters.
     * 
     * @return List - A list of the action parameters.
     */ 
    public List getParams()
    {
        return _params;
    }
    
    /**
     * This method returns the actionId of the action.
     * 
     * @return String - The action Id
     */ 
    public String getActionId()
    {
        return _actionId;
    }
    
    /**
     * This method sets the actionId of the action to be used for look up.
     * 
     * @param String id The id of the action
     */ 
    public void setActionId(String id)
    {
        _actionId = id;
    }
    
    /**
     * This method returns the name of the action.
     * 
     * @return String - The name of the action
     */ 
    public String getName()
    {
        return _name;
    }
    
    /**
     * This method sets the name of the action.
     * 
     * @param String name The name of the action
     */ 
    public void setName(String name)
    {
        _name = name;
    }
    
    /**
     * This method will find the name of the action parameter matching a specified id.
     * 
     * @param String id the id of the parameter we want the name of
     * 
     * @return String The name of the action parameter or null
     */ 
    public String getActionParameterName(String id)
    {
        // Returns the name of the first parameter whose id matches, or null for a null id or no
        // match. Null entries are skipped.
        String retval = null;
        if( null != id)
        {
            for(int i=0; i<_params.size(); i++)
            {
                SettingActionParam param = (SettingActionParam)_params.get(i);
                if( param != null)
                {
                    //check for match
                    if( id.equals(param.getParamId()))
                    {
                        retval = param.getName();
                        break;
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * This method will find the id of the action parameter matching a specified name.
     * 
     * @param String name the name of the parameter we want the id for
     * 
     * @return String The id of the action parameter or null
     */ 
    public String getActionParameterId(String name)
    {
        // Returns the id of the first parameter whose name matches. Duplicates past the first are
        // never reached.
        String retval = null;
        if( null != name)
        {
            for(int i=0; i<_params.size(); i++)
            {
                SettingActionParam param = (SettingActionParam)_params.get(i);
                if( null != param)
                {
                    //check for match
                    if( name.equals(param.getName()))
                    {
                        retval = param.getParamId();
                        break;
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * This method does the work of adding SettingActionParams to an internal list.
     * 
     * @return List - A list of the action parameters configured.
     */ 
    private List add(Object element, List target)
    {
        //check the targets
        if(null == target)
        {
            target = new ArrayList();
        }
        
        // A Collection is flattened one level. Its SettingActionParam members are appended in
        // iteration order. Any other element type is silently ignored. Duplicates are kept.
        if(null!=element && element instanceof Collection)
        {
            Iterator itor = ((Collection)element).iterator();
            while(itor.hasNext())
            {
                Object obj = itor.next();
                if(null!=obj && obj instanceof SettingActionParam)
                {
                    target.add(obj);
                }
            }
        }
        else if(null!=element && element instanceof SettingActionParam)
        {
            target.add(element);
        }
        
        return target;
    }
}
