/*
 * Describes one configured action by destination, action and display name, plus a list of
 * ActionParamSetting entries built from the child elements of its Udl node. Callers use that list
 * to ask which fields are flagged for reporting and what display name a field has. Lookups match
 * on parameter name with String.equals, so they are case-sensitive.
 */
package com.zenrator.core.actions.actionmodule.actionsettings;

import com.zenrator.util.udl.Udl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This class holds the details (action, destination, parameters) for a particular action.
 */
public class ActionSetting
{
    private static final String UDL_NAME = "ActionSetting";
    private static final String UDL_DEST_ATTRIB = "destination";
    private static final String UDL_ACTION_ATTRIB = "action";
    private static final String UDL_NAME_ATTRIB = "displayname";
    private String _dest = null;
    private String _action = null;
    private String _name = null;
    /**
     * Raw list that holds only ActionParamSetting objects. Both constructors create it and nothing
     * reassigns it, so it is never null and the lookup loops need no null check.
     */
    private List _actionParams = null;

    public ActionSetting()
    {
        _actionParams = new ArrayList();
    }

    /**
     * A null udl yields an empty setting. Every child element is read as a parameter, whatever its
     * node name.
     */
    public ActionSetting(final Udl udl)
    {
        _actionParams = new ArrayList();
        if(null != udl)
        {
            Udl attrib = udl.getAttribute(UDL_DEST_ATTRIB);
            if(null != attrib)
            {
                setDestination(attrib.getDataAsString());
            }

            attrib = udl.getAttribute(UDL_ACTION_ATTRIB);
            if(null != attrib)
            {
                setAction(attrib.getDataAsString());
            }

            attrib = udl.getAttribute(UDL_NAME_ATTRIB);
            if(null != attrib)
            {
                setName(attrib.getDataAsString());
            }

            for(Enumeration e = udl.getElements(); e.hasMoreElements();)
            {
                final Udl elemUdl = (Udl)e.nextElement();
                _actionParams.add(new ActionParamSetting(elemUdl));
            }
        }
    }

    /**
     * Returns the names of flagged parameters in list order, as a new list on each call that is
     * empty when none are flagged. A flagged parameter without a name adds a null entry.
     */
    public List getReportFields()
    {
        final List retval = new ArrayList();

        for(int i = 0; i < _actionParams.size(); i++)
        {
            final ActionParamSetting elem = (ActionParamSetting)_actionParams.get(i);
            if(elem.isReportParam())
            {
                retval.add(elem.getName());
            }
        }
        return retval;
    }

    /**
     * A name match that is not flagged leaves retval false, so the search goes on, and the loop
     * ends once retval turns true. Example: entries (a,false) then (a,true) give false, then true,
     * and the method returns true. A null field never matches.
     */
    public boolean isTestField(final String field)
    {
        boolean retval = false;
        // Iterate through the action params and find the one indicated by field
        for(int i = 0; false == retval && i < _actionParams.size(); i++)
        {
            final ActionParamSetting elem = (ActionParamSetting)_actionParams.get(i);
            final String s1 = elem.getName();
            if((null != s1) && (s1.equals(field)))
            {
                retval = elem.isReportParam();
            }
        }
        return retval;
    }

    /**
     * Unlike isTestField, this breaks at the first name match, so duplicate names resolve to the
     * earliest entry. It returns null when nothing matches or when the match has no display name.
     */
    public String getParamDispName(final String field)
    {
        String retval = null;
        // Iterate through the action params and find the one indicated by field
        // Return the displayname for the field
        for(int i = 0; i < _actionParams.size(); i++)
        {
            final ActionParamSetting elem = (ActionParamSetting)_actionParams.get(i);
            final String s1 = elem.getName();
            if((null != s1) && (s1.equals(field)))
            {
                retval = elem.getDispName();
                break;
            }
        }
        return retval;
    }

    public void setDestination(final String dest)
    {
        _dest = dest;
    }

    public String getDestination()
    {
        return _dest;
    }

    public void setAction(final String action)
    {
        _action = action;
    }

    public String getAction()
    {
        return _action;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(final String name)
    {
        _name = name;
    }

    /**
     * The node carries these three attributes only, so reading it back through the Udl constructor
     * gives an empty parameter list.
     */
    public Udl toUdl()
    {
        Udl udl = new Udl(UDL_NAME);
        udl.addAttribute(UDL_DEST_ATTRIB, getDestination());
        udl.addAttribute(UDL_ACTION_ATTRIB, getAction());
        udl.addAttribute(UDL_NAME_ATTRIB, getName());
        return udl;
    }
}
