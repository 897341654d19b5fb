/*
 * Builds an internal information alert carrying one Integer in data slot 12. The public
 * constructor gives the instance a 13-slot array, fills the shared header values and writes four
 * event entries. After that, setLicenseMaximum and _getLicenseMaximum write and read slot 12.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class InternalLicenseMaximum extends InternalInfo {
	
	public InternalLicenseMaximum(String toolAlias) {
	    super();

	    // toArray returns a new array on each call, so instances never share slots; this one holds
	    // 13 nulls.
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
	    setEvent(3, (byte) 5);
	
	}
	protected InternalLicenseMaximum() {
	    super();
	}
	
	public final void setLicenseMaximum(Integer LicenseMaximum) {
	    try {
	        // A DataExceededException is only logged, so the caller is never told the write
	        // failed.
	        setData(12, LicenseMaximum);            
	    } catch (com.zenrator.puma.alerts.support.DataExceededException e) {
	        Log.exception("Alert", e);
	    }
	}
	

	
	public final Integer _getLicenseMaximum() {
	    return (Integer) getData(12);
	}
	
 
	public final static int NUMBER_OF_FIELDS = 13;
	
	public static final String NAME = "InternalLicenseMaximum";
	public static final String LicenseMaximum = "LicenseMaximum";
	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

	static {
	    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
	        initialData.add(null); 
	    }
	}
}
