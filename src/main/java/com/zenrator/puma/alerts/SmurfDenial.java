/*
 * Builds a SmurfDenial alert: a 21-slot data array copied from a static null template gets header
 * fields, the node id and a computed unique id, then eight event marks.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SmurfDenial extends CoreDenial{
 
	public final static String NAME = "SmurfDenial";
	public final static int NUMBER_OF_FIELDS = 21;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected SmurfDenial(){	}
	public SmurfDenial(String ToolAlias ){	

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
		setEvent(2, (byte)1);
		setEvent(3, (byte)2);
		setEvent(4, (byte)1);
		setEvent(5, (byte)3);
		setEvent(6, (byte)4);
		// Marks 0 to 6 match SYNFloodDenial and SnorkDenial; among the three, only this index 7
		// value, 11, differs.
		setEvent(7, (byte)11);
 
	}

	}
