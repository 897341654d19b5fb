/*
 * Builds a SmailAccess alert, a subclass of SMTPInvalidFormatAccess with the same 21 slots. Its
 * constructor redoes the whole header setup, since the implicit super() reaches the parent's empty
 * protected constructor, then writes the parent's ten event marks plus an eleventh of 1 at index
 * 10.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SmailAccess extends SMTPInvalidFormatAccess{
 
	public final static String NAME = "SmailAccess";
	public final static int NUMBER_OF_FIELDS = 21;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected SmailAccess(){	}
	public SmailAccess(String ToolAlias ){	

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
		setEvent(5, (byte)1);
		setEvent(6, (byte)1);
		setEvent(7, (byte)3);
		setEvent(8, (byte)1);
		setEvent(9, (byte)1);
		// Index 10 is the only mark that SMTPInvalidFormatAccess does not write.
		setEvent(10, (byte)1);
 
	}

	}
