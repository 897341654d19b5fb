/*
 * Builds a SecurityAlert with a 12-slot data array, header fields, a severity of 5 from its own
 * static field, and two event marks at indices 0 and 1.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SecurityAlert extends GenericAlert {
 
	public final static String NAME = "SecurityAlert";
	public final static int NUMBER_OF_FIELDS = 12;

	/**
	 * setSeverity in the constructor reads this 5, and any subclass with no _severity of its own,
	 * and none in between, resolves the name to this field.
	 */
	protected static Integer _severity = new Integer(5);
	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected SecurityAlert(){	}
	public SecurityAlert(String ToolAlias ){	

		data = initialData.toArray(); 	
		setDetectionIP( detectingMachine);

		ComNodeInfo info = ComNodeInfo.getInstance();
		if(info != null)
		setInsertionIP(Integer.toString(info.getMyUniqueId()));
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		setSeverity(_severity);
		setToolAlias(ToolAlias);
		setUniqueId(computeUniqueId());
		// event marks for this alert type
		setEvent(0, (byte)1);
		setEvent(1, (byte)1);
 
	}

	}
