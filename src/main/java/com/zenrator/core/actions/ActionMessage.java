/*
 * Mutable action message holding a name, operation, rule name, unique IDs, an ordered parameter
 * list and a map of extra attributes, all null until set or first added to. The parameter and
 * attribute containers are created only on the first non-null add, so their getters can return
 * null. toUdl serialises the whole message into one Udl element, with each parameter's own Udl
 * form nested as a child.
 */
package com.zenrator.core.actions;

import com.zenrator.util.udl.Udl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ActionMessage implements ActionMessageInterface {

    private List _params = null;
    private Map _exAttribs = null;
    private String _actionName = null;
    private String _operation = null;
    private String _ruleName = null;
    private Vector<String> _uniqueIDs = null;

    public String getActionName() {
        return _actionName;
    }

    public String getOperation() {
        return _operation;
    }

    public String getRuleName() {
        return _ruleName;
    }

    public void setActionName(String name) {
        _actionName = name;
    }

    public void setOperation( String operation) {
        _operation = operation;
    }

    public void setRuleName(String ruleName) {
        _ruleName = ruleName;
    }
    
    public Vector<String> getUniqueIDs() {
        return _uniqueIDs;
    }

    public void setUniqueIDs(Vector<String> uniqueIDs) {
        _uniqueIDs = uniqueIDs;
    }

    public Object getExtendedAttribute(String name) {
        Object returnvalue = null;

        if (_exAttribs != null) {
            returnvalue = _exAttribs.get(name);
        }

        return returnvalue;
    }

    public List getParameters() {
        return _params;
    }

    /**
     * Returns a read-only view of the live attribute map, or null if no attributes were ever
     * added; later adds show through the view.
     */
    public Map getExtendedAttributes() {
        Map retval = null;

        if ( null != _exAttribs ) {
            retval = Collections.unmodifiableMap( _exAttribs );
        }

        return retval;
    }

    /**
     * Appends every element of params in order. A null list is ignored and leaves _params null if
     * it was, while an empty list still creates the empty Vector.
     */
    public void addParameters(List params) {
        if (_params == null && null != params) {
            _params = new Vector();
        }

        if (null != params) {
            _params.addAll(params);
        }
    }

    public void addParameter(ActionMessageParamInterface param) {
        if (_params == null && null != param) {
            _params = new Vector();
        }

        if (null != param) {
            _params.add(param);
        }
    }

    /**
     * Merges attribs into the existing map; keys already present are overwritten by the new
     * values.
     */
    public void addExtendedAttributes(Map attribs) {
        if (_exAttribs == null && null != attribs) {
            _exAttribs = new HashMap();
        }

        if (null != attribs) {
            _exAttribs.putAll(attribs);
        }
    }

    /**
     * Writes the fixed fields first. Then it writes one string attribute for each extended
     * attribute with a non-null value, in HashMap iteration order. Finally it nests each
     * parameter's Udl as a child element, skipping parameters whose toUdl returns null.
     */
    public Udl toUdl() {
        Udl returnvalue = new Udl("ActionMessage");
        returnvalue.addAttribute("name", _actionName);
        returnvalue.addAttribute("operation", _operation);
        returnvalue.addAttribute("ruleName", _ruleName);
        returnvalue.addAttribute("uniqueIDs", _uniqueIDs);
        if (_exAttribs != null) {
            Iterator it = _exAttribs.keySet().iterator();

            while (it != null && it.hasNext()) {
                String name = (String) it.next();
                Object val = _exAttribs.get(name);

                if (null != val) {
                    returnvalue.addAttribute(name, val.toString()); 
                }
            }
        }

        if (null != _params) {
            Iterator it = _params.iterator();

            while (it.hasNext()) {
                ActionMessageParamInterface api = (ActionMessageParamInterface) it.next();
                Udl udl = api.toUdl();
                if (udl != null) {
                    returnvalue.addElement(udl);
                }
            }
        }

        return returnvalue;
    }

}
