/*
 * Builds a ServiceProcessAttack alert: a 12-slot copy of a static null template receives the
 * detection and insertion details, severity, tool alias and computed unique id, followed by five
 * event marks.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ServiceProcessAttack extends ResourceAttack{
 
	public final static String NAME = "ServiceProcessAttack";
	public final static int NUMBER_OF_FIELDS = 12;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected ServiceProcessAttack(){	}
	public ServiceProcessAttack(String ToolAlias ){	

		// A new array for each alert, so writing into one instance's data leaves the shared
		// template list unchanged.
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
		setEvent(4, (byte)2);
 
	}

	}
