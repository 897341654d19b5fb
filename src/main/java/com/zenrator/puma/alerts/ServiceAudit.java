/*
 * Builds a ServiceAudit alert with three extra string members at data indices 12, 13 and 14 of its
 * 15 slots. The constructor fills the header, severity 4 and four event marks. Each setter writes
 * one index through setData and logs rather than rethrows a DataExceededException, and each _get
 * accessor reads the same index back as a String. ServiceInfo, ServiceStart, ServiceStop and
 * ServiceWarning extend it and add slots from index 15.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ServiceAudit extends ResourceAudit{
 
	public final static String NAME = "ServiceAudit";
	/**
	 * 15 slots cover indices 0 to 14; the highest used here is SourceDomain at 14.
	 */
	public final static int NUMBER_OF_FIELDS = 15;

	/**
	 * ServiceAudit's constructor passes this 4 to setSeverity, and so do the four subclasses shown
	 * here, since none declares its own _severity.
	 */
	protected static Integer _severity = new Integer(4);
	
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);	
	static{
		for(int i = 0; i < NUMBER_OF_FIELDS; i++){
		    initialData.add(null);
		    								}	}
	
	
	protected ServiceAudit(){	}
	public ServiceAudit(String ToolAlias ){	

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
 
	}
	 /** Mutator for the member SourceDomain.*/
	public final void setSourceDomain(String in)
	{ 
		// A DataExceededException from setData is logged under the "Alert" tag and not rethrown,
		// so callers get no failure signal.
		try{
		setData(14, 
			in);
			} catch(com.zenrator.puma.alerts.support.DataExceededException daml_ee){
		 com.zenrator.util.Log.exception("Alert", daml_ee);}
		}

	 /** Mutator for the member SourceAccount.*/
	public final void setSourceAccount(String in)
	{ 
		try{
		setData(13, 
			in);
			} catch(com.zenrator.puma.alerts.support.DataExceededException daml_ee){
		 com.zenrator.util.Log.exception("Alert", daml_ee);}
		}

	 /** Mutator for the member ServiceName.*/
	public final void setServiceName(String in)
	{ 
		try{
		setData(12, 
			in);
			} catch(com.zenrator.puma.alerts.support.DataExceededException daml_ee){
		 com.zenrator.util.Log.exception("Alert", daml_ee);}
		}

	 /** Accessor for  SourceDomain.*/
	public final String _getSourceDomain()
	{ return (String) getData(14); }

	 /** Accessor for  SourceAccount.*/
	public final String _getSourceAccount()
	{ return (String) getData(13); }

	 /** Accessor for  ServiceName.*/
	public final String _getServiceName()
	{ return (String) getData(12); }
	 public final static String SourceDomain = "SourceDomain";
	 public final static String SourceAccount = "SourceAccount";
	 public final static String ServiceName = "ServiceName";
	}
