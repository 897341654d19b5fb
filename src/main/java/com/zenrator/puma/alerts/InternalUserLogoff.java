/*
 * Builds an internal information alert carrying two Strings: a source machine in data slot 12 and
 * an internal user name in slot 13. The public constructor allocates 14 slots so that index 13 is
 * the last, fills the shared header values and writes four event entries ending in 15. The two
 * setters write separate slots and may be called in either order.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class InternalUserLogoff extends InternalInfo {
	
	public InternalUserLogoff(String toolAlias) {
	    super();

	    data = initialData.toArray();
		
		setDetectionIP(detectingMachine);

		ComNodeInfo node = ComNodeInfo.getInstance();

		if (node != null) {
			setInsertionIP(Integer.toString(node.getMyUniqueId()));
		}
		
	    setInsertionTime(timestamp);
	    setDetectionTime(timestamp);
	    setSeverity(_severity);
	    setToolAlias(toolAlias);
	    setUniqueId(computeUniqueId());

		// EventsList
	    setEvent(0, (byte) 1);
	    setEvent(1, (byte) 2);
	    setEvent(2, (byte) 2);
	    setEvent(3, (byte) 15);
	
	}
	protected InternalUserLogoff() {
	    super();
	}
	
	public final void setInternalUserName(String InternalUserName) {
	    try {
	        // The parameter shadows the static constant InternalUserName, so the argument is
	        // stored; a DataExceededException is only logged.
	        setData(13, InternalUserName);            
	    } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
	        Log.exception("Alert", e);
	    }
	}
	
	public final void setSourceMachine(String SourceMachine) {
	    try {
	        setData(12, SourceMachine);            
	    } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
	        Log.exception("Alert", e);
	    }
	}
	

	
	public final String _getInternalUserName() {
	    // Returns slot 13, the user name, not slot 12.
	    return (String) getData(13);
	}
	
	public final String _getSourceMachine() {
	    return (String) getData(12);
	}
	
 
	public final static int NUMBER_OF_FIELDS = 14;
	
	public static final String NAME = "InternalUserLogoff";
	public static final String InternalUserName = "InternalUserName";
	public static final String SourceMachine = "SourceMachine";
	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

	static {
	    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
	        initialData.add(null); 
	    }
	}
}
