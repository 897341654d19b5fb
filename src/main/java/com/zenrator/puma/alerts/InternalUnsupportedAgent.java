/*
 * Builds an internal information alert carrying three extra values: an agent version String in
 * slot 12, a manager version String in slot 13 and an agent uid Integer in slot 14. The public
 * constructor allocates 15 slots so that index 14 is the last, fills the shared header values and
 * writes four event entries ending in 18. Each setter writes its own slot, so they may be called
 * in any order.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class InternalUnsupportedAgent extends InternalInfo {
	
	public InternalUnsupportedAgent(String toolAlias) {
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
	    setEvent(3, (byte) 18);
	
	}
	protected InternalUnsupportedAgent() {
	    super();
	}
	
	public final void setAgentUid(Integer AgentUid) {
	    try {
	        // Each setter here logs a DataExceededException instead of passing it on, so a failed
	        // write is silent to the caller.
	        setData(14, AgentUid);            
	    } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
	        Log.exception("Alert", e);
	    }
	}
	
	public final void setManagerVersion(String ManagerVersion) {
	    try {
	        setData(13, ManagerVersion);            
	    } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
	        Log.exception("Alert", e);
	    }
	}
	
	public final void setAgentVersion(String AgentVersion) {
	    try {
	        setData(12, AgentVersion);            
	    } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
	        Log.exception("Alert", e);
	    }
	}
	

	
	public final Integer _getAgentUid() {
	    // The cast throws ClassCastException if slot 14 holds a non-Integer; setAgentUid is this
	    // class's only writer of that slot.
	    return (Integer) getData(14);
	}
	
	public final String _getManagerVersion() {
	    return (String) getData(13);
	}
	
	public final String _getAgentVersion() {
	    return (String) getData(12);
	}
	
 
	public final static int NUMBER_OF_FIELDS = 15;
	
	public static final String NAME = "InternalUnsupportedAgent";
	public static final String AgentUid = "AgentUid";
	public static final String ManagerVersion = "ManagerVersion";
	public static final String AgentVersion = "AgentVersion";
	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

	static {
	    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
	        initialData.add(null); 
	    }
	}
}
