/*
 * Parameter of an action message: a target name paired with an arbitrary value, convertible to a
 * Udl element whose tag is whatever getModule returns.
 */
package com.zenrator.core.actions;

import com.zenrator.util.udl.Udl;

import java.util.Vector;

public class ActionMessageParam implements ActionMessageParamInterface {
	private Object _value = null;       // usually a String, Integer, Long or Vector
	private String _target = null;

	public ActionMessageParam(String target, Object value) {
		_target = target;
		_value = value;
	}

	public String getModule() {
		return "ActionMessageParam";
	}

	public void setValue(Object value) {
		_value = value;
	}

	public String getTarget() {
		return _target;
	}

	public Object getValue() {
		return _value;
	}

    /**
     * Null becomes the text null, and String, Integer and Long values are stored as such. A Vector
     * becomes vector: plus its toString, so [a, b] gives vector:[a, b], and any other type becomes
     * unknownDataValue. The target attribute is added after value.
     */
    public Udl toUdl() {
        Udl retVal = new Udl(getModule());
		if( _value == null ) {
        	retVal.addAttribute("value","null");
        } else if ( _value instanceof String ) {
            retVal.addAttribute("value",(String)_value);
        } else if ( _value instanceof Integer ) {
            retVal.addAttribute("value",((Integer)_value).intValue());
        } else if ( _value instanceof Long ) {
            retVal.addAttribute("value",((Long)_value).longValue());
        } else if ( _value instanceof Vector ) {
		  	retVal.addAttribute("value","vector:" + ((Vector)_value).toString());
        } else {
            retVal.addAttribute("value","unknownDataValue");
        }

	    	retVal.addAttribute("target",_target);

    	return retVal;
    }

	public String toString() {
		return getModule() + ":value=\'" + String.valueOf(_value) + "\'";
	}
}
