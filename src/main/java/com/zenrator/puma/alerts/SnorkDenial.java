/*
 * Builds a SnorkDenial alert: the constructor copies a 21-null template into data, sets the
 * detection and insertion IPs, times, severity, tool alias and unique id, then writes eight event
 * marks.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SnorkDenial extends CoreDenial{
 
	public final static String NAME = "SnorkDenial";
	public final static int NUMBER_OF_FIELDS = 21;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected SnorkDenial(){	}
	public SnorkDenial(String ToolAlias ){	

		data = initialData.toArray(); 	
		setDetectionIP( detectingMachine);

		// getInstance may give null, and the check guards only the insertion IP line; both
		// timestamps and the later setters run either way.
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
		setEvent(7, (byte)6);
 
	}

	}
