/*
 * Builds a Scan alert: the constructor turns a static 21-null template into a new data array, sets
 * the header fields and unique id, and writes seven event marks at indices 0 to 6.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class Scan extends Recon{
 
	public final static String NAME = "Scan";
	public final static int NUMBER_OF_FIELDS = 21;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected Scan(){	}
	/**
	 * ToolAlias is passed straight to setToolAlias, after the severity is set and before the
	 * unique id is computed.
	 */
	public Scan(String ToolAlias ){	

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
		setEvent(2, (byte)3);
		setEvent(3, (byte)2);
		setEvent(4, (byte)1);
		setEvent(5, (byte)2);
		setEvent(6, (byte)3);
 
	}

	}
