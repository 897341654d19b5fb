/*
 * Wraps an integer console identifier, built from an int or parsed from a string. Equality and
 * hashing use that integer alone.
 */
package com.zenrator.core.newpolicy.core;

import com.zenrator.util.Log;

import java.util.ResourceBundle;

public class ConsoleID {

    

    private static final String BAD_INPUT = "bad-console-id";
    private static final String MODULE = "PolicyComponent:ConsoleID";
	private int 		_consoleID;
	
	private ResourceBundle		_logMessages 		= ResourceBundle.getBundle(PolicyConstants.LOG_MESSAGE_RESOURCE_BUNDLE);

	public ConsoleID( int consoleID ) {
		_consoleID = consoleID;
	}

	/**
	 * An unparsable string is logged with the bad-console-id text followed by the raw input, and
	 * the id stays at -1. All such IDs are therefore equal to one another and to new
	 * ConsoleID(-1).
	 */
	public ConsoleID( String consoleID ) {
		int index = -1;
		try {
			index = Integer.parseInt(consoleID);
		} catch (NumberFormatException e) {
            Log.error("PolicyComponent:ConsoleID", _logMessages.getString(BAD_INPUT) + consoleID);
			Log.exception(MODULE, e);
        }
		_consoleID = index;
	}

	public boolean equals( Object obj) {
		boolean returnvalue = false;
		if(obj instanceof ConsoleID){
			ConsoleID tmp = (ConsoleID)obj;
			if(this._consoleID == tmp._consoleID){
				returnvalue = true;
			}	
		}
		return returnvalue;
	}


	public int hashCode() {
		return _consoleID;
	}

}
