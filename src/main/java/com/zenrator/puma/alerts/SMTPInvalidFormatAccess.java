/*
 * Builds an SMTPInvalidFormatAccess alert: its constructor copies a 21-null template, fills the
 * header fields and the unique id, then sets ten event marks, which SmailAccess repeats before
 * adding an eleventh.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SMTPInvalidFormatAccess extends MailTransferAccess{
 
	public final static String NAME = "SMTPInvalidFormatAccess";
	public final static int NUMBER_OF_FIELDS = 21;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	/**
	 * Does nothing, so a subclass constructor's implicit super() call, as in SmailAccess, leaves
	 * all setup to the subclass.
	 */
	protected SMTPInvalidFormatAccess(){	}
	public SMTPInvalidFormatAccess(String ToolAlias ){	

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
 
	}

	}
