/*
 * Builds a ServiceStart alert, extending ServiceAudit with a start message at index 15 of 16
 * slots. Its constructor does the full header setup, takes severity 4 from ServiceAudit, and
 * writes ServiceAudit's four event marks plus a fifth of 1.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ServiceStart extends ServiceAudit{
 
	public final static String NAME = "ServiceStart";
	public final static int NUMBER_OF_FIELDS = 16;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected ServiceStart(){	}
	public ServiceStart(String ToolAlias ){	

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
		setEvent(1, (byte)3);
		setEvent(2, (byte)3);
		setEvent(3, (byte)6);
		setEvent(4, (byte)1);
 
	}
	 /** Mutator for the member StartMessage.*/
	public final void setStartMessage(String in)
	{ 
		// Index 15 is the first past ServiceAudit's 0 to 14 range; ServiceInfo and ServiceWarning
		// use the same index for their own messages.
		try{
		setData(15, 
			in);
			} catch(com.zenrator.puma.alerts.support.DataExceededException daml_ee){
		 com.zenrator.util.Log.exception("Alert", daml_ee);}
		}

	 /** Accessor for  StartMessage.*/
	public final String _getStartMessage()
	{ return (String) getData(15); }
	 public final static String StartMessage = "StartMessage";
	}
