/*
 * Builds an SMTPCommandEnumerate alert by copying a 21-slot null template into data, setting
 * detection and insertion details, severity, tool alias and unique id, then stamping ten event
 * marks.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SMTPCommandEnumerate extends MailEnumerate{
 
	public final static String NAME = "SMTPCommandEnumerate";
	public final static int NUMBER_OF_FIELDS = 21;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected SMTPCommandEnumerate(){	}
	public SMTPCommandEnumerate(String ToolAlias ){	

		data = initialData.toArray(); 	
		setDetectionIP( detectingMachine);

		ComNodeInfo info = ComNodeInfo.getInstance();
		if(info != null)
		setInsertionIP(Integer.toString(info.getMyUniqueId()));
		// Insertion and detection time both take the same inherited timestamp value.
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		setSeverity(_severity);
		setToolAlias(ToolAlias);
		// computeUniqueId is called only after the IP, time, severity and alias setters have run.
		setUniqueId(computeUniqueId());
		// event marks for this alert type
		setEvent(0, (byte)1);
		setEvent(1, (byte)1);
		setEvent(2, (byte)3);
		setEvent(3, (byte)2);
		setEvent(4, (byte)1);
		setEvent(5, (byte)2);
		setEvent(6, (byte)2);
		setEvent(7, (byte)2);
		setEvent(8, (byte)1);
		setEvent(9, (byte)1);
 
	}

	}
