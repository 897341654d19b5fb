/*
 * Builds a ServiceStop alert, adding two string members to ServiceAudit's layout, StopCondition at
 * index 15 and StopMessage at index 16, within 17 slots. The constructor repeats the full header
 * setup with severity 4 and writes ServiceAudit's four event marks plus a fifth of 2.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ServiceStop extends ServiceAudit{
 
	public final static String NAME = "ServiceStop";
	/**
	 * 17 slots are needed because StopMessage at index 16 is the highest index written.
	 */
	public final static int NUMBER_OF_FIELDS = 17;

	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected ServiceStop(){	}
	public ServiceStop(String ToolAlias ){	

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
		setEvent(4, (byte)2);
 
	}
	 /** Mutator for the member StopMessage.*/
	public final void setStopMessage(String in)
	{ 
		// As with the other setters, a DataExceededException is logged and dropped, so the caller
		// is not told the write failed.
		try{
		setData(16, 
			in);
			} catch(com.zenrator.puma.alerts.support.DataExceededException daml_ee){
		 com.zenrator.util.Log.exception("Alert", daml_ee);}
		}

	 /** Mutator for the member StopCondition.*/
	public final void setStopCondition(String in)
	{ 
		try{
		setData(15, 
			in);
			} catch(com.zenrator.puma.alerts.support.DataExceededException daml_ee){
		 com.zenrator.util.Log.exception("Alert", daml_ee);}
		}

	 /** Accessor for  StopMessage.*/
	public final String _getStopMessage()
	{ return (String) getData(16); }

	 /** Accessor for  StopCondition.*/
	public final String _getStopCondition()
	{ return (String) getData(15); }
	 public final static String StopMessage = "StopMessage";
	 public final static String StopCondition = "StopCondition";
	}
