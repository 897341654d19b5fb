/*
 * Builds an SMTPCommandAccess alert: a static template of 21 nulls, copied for each instance,
 * receives the shared header fields, an insertion IP taken from the local node's unique id, and
 * ten event marks at indices 0 to 9.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SMTPCommandAccess extends MailTransferAccess{
 
	public final static String NAME = "SMTPCommandAccess";
	public final static int NUMBER_OF_FIELDS = 21;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected SMTPCommandAccess(){	}
	public SMTPCommandAccess(String ToolAlias ){	

		data = initialData.toArray(); 	
		setDetectionIP( detectingMachine);

		ComNodeInfo info = ComNodeInfo.getInstance();
		// When a node instance exists, its integer id is stored as decimal text, so id 7 becomes
		// "7"; otherwise this constructor leaves the insertion IP unset.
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
		setEvent(9, (byte)2);
 
	}

	}
