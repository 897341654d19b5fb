/*
 * Builds an internal information alert carrying one String in data slot 12, the last of the 13
 * slots the public constructor allocates. The constructor fills the shared header values and
 * writes four event entries ending in 11. setToolID and _getToolID then write and read slot 12.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class InternalToolOffline extends InternalInfo {
	
	public InternalToolOffline(String toolAlias) {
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
	    setEvent(3, (byte) 11);
	
	}
	protected InternalToolOffline() {
	    super();
	}
	
	public final void setToolID(String ToolID) {
	    try {
	        // The parameter ToolID shadows the static constant, so the argument is stored; a
	        // DataExceededException is only logged and the caller is not told.
	        setData(12, ToolID);            
	    } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
	        Log.exception("Alert", e);
	    }
	}
	

	
	public final String _getToolID() {
	    return (String) getData(12);
	}
	
 
	public final static int NUMBER_OF_FIELDS = 13;
	
	public static final String NAME = "InternalToolOffline";
	public static final String ToolID = "ToolID";
	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

	static {
	    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
	        initialData.add(null); 
	    }
	}
}
