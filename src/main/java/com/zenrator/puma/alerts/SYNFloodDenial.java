/*
 * Builds a SYNFloodDenial alert by copying a 21-null template into the inherited data array,
 * setting header fields from the inherited detectingMachine, timestamp and _severity plus the node
 * id, computing a unique id and writing eight event marks.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SYNFloodDenial extends CoreDenial{
 
	public final static String NAME = "SYNFloodDenial";
	public final static int NUMBER_OF_FIELDS = 21;

	
	/**
	 * Filled once by the static block below, this list is afterwards only read, through toArray in
	 * the constructor.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected SYNFloodDenial(){	}
	public SYNFloodDenial(String ToolAlias ){	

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
		setEvent(7, (byte)4);
 
	}

	}
