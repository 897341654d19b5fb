/*
 * Builds an SMBAccess alert: the constructor fills a fresh 21-slot data array with header values,
 * the node id and a computed unique id, then writes eight event marks.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SMBAccess extends FileSystemAccess{
 
	public final static String NAME = "SMBAccess";
	public final static int NUMBER_OF_FIELDS = 21;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected SMBAccess(){	}
	public SMBAccess(String ToolAlias ){	

		// toArray gives each alert its own 21-element array of nulls, so instances never share one
		// array.
		data = initialData.toArray(); 	
		setDetectionIP( detectingMachine);

		ComNodeInfo info = ComNodeInfo.getInstance();
		// The if has no braces, so only the insertion IP depends on a node instance being
		// available.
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
		setEvent(6, (byte)8);
		setEvent(7, (byte)2);
 
	}

	}
