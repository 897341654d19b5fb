/*
 * Defines a file-audit alert with 26 slots whose constructor fills the common header fields and
 * four event bytes at indices 0 to 3. Fourteen string fields occupy slots 12 through 25. Each has
 * a setter that goes through setData and logs a DataExceededException instead of throwing, and a
 * getter that casts the slot back to String. FileAuditFailure extends this class with the same
 * 26-slot size, so these accessors stay in range on its instances too.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
	The alert class for - FileAudit alert.
	*/
public class FileAudit extends ResourceAudit
{
	public static final String NAME = "FileAudit";
	public static final int NUMBER_OF_FIELDS = 26;
	/**
	 * Field-name constants, listed from slot 25 down to slot 12 in the same order as the setters
	 * below; each string equals its constant's name.
	 */
	public static final String OperationType = "OperationType";
	public static final String AccessProperties = "AccessProperties";
	public static final String ServingProcess = "ServingProcess";
	public static final String OperationID = "OperationID";
	public static final String FileHandleID = "FileHandleID";
	public static final String FileName = "FileName";
	public static final String PrivilegesExercised = "PrivilegesExercised";
	public static final String AccessRequested = "AccessRequested";
	public static final String DestinationLogonId = "DestinationLogonId";
	public static final String DestinationDomain = "DestinationDomain";
	public static final String DestinationAccount = "DestinationAccount";
	public static final String SourceLogonID = "SourceLogonID";
	public static final String SourceDomain = "SourceDomain";
	public static final String SourceAccount = "SourceAccount";
	//***************************************************************************

		private static ArrayList initialData = new ArrayList<Object>(NUMBER_OF_FIELDS);

		/**
		 * Fills the template with 26 nulls, so toArray gives an Object[26] and index 25, the one
		 * setOperationType writes, is the last valid slot.
		 */
		static
		{
			// One empty slot per field.
			for(int i = 0 ; i < NUMBER_OF_FIELDS; ++i) {
				initialData.add(null);
			}
		}

	//***************************************************************************
	
	public FileAudit (String pumaToolAlias)
	{
		super();
		
		// A new array per instance replaces whatever super() assigned, so the size is this class's
		// 26 whatever the superclass used.
		data = initialData.toArray();

		setDetectionIP(detectingMachine);

		// The node info may not be available yet.
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		// Without an instance the insertion IP is left unwritten; otherwise the node id is stored
		// as decimal text, so 7 becomes "7".
		if (comNodeInfo != null) {
		    setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
        }

		
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		setSeverity(_severity);
		
		// set the toolAlias.
		setToolAlias(pumaToolAlias);
		setUniqueId(computeUniqueId());
		
		// now set the sub-class specific fields	
		
		setEvent(0,(byte)1);
		setEvent(1,(byte)3);
		setEvent(2,(byte)3);
		// Only four event bytes are set here; FileAuditFailure sets the same first four and adds a
		// fifth at index 4.
		setEvent(3,(byte)2);
					
	}

	/**
	 * Leaves data as the superclass set it and writes no header or event fields.
	 */
	protected FileAudit () { super(); }

	/**
	 * Slot 25 is the highest index. As with every setter here, a DataExceededException is logged
	 * under the Alert tag and swallowed, so the caller gets no error.
	 */
	public final void setOperationType(String OperationType)
	{
		try {
			setData(25, OperationType);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setAccessProperties(String AccessProperties)
	{
		try {
			setData(24, AccessProperties);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setServingProcess(String ServingProcess)
	{
		try {
			setData(23, ServingProcess);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setOperationID(String OperationID)
	{
		try {
			setData(22, OperationID);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setFileHandleID(String FileHandleID)
	{
		try {
			setData(21, FileHandleID);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	/**
	 * FileName goes to slot 20 here, whereas FTPFileAccess uses slot 21, so the two classes' slot
	 * layouts differ.
	 */
	public final void setFileName(String FileName)
	{
		try {
			setData(20, FileName);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setPrivilegesExercised(String PrivilegesExercised)
	{
		try {
			setData(19, PrivilegesExercised);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setAccessRequested(String AccessRequested)
	{
		try {
			setData(18, AccessRequested);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setDestinationLogonId(String DestinationLogonId)
	{
		try {
			setData(17, DestinationLogonId);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setDestinationDomain(String DestinationDomain)
	{
		try {
			setData(16, DestinationDomain);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setDestinationAccount(String DestinationAccount)
	{
		try {
			setData(15, DestinationAccount);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setSourceLogonID(String SourceLogonID)
	{
		try {
			setData(14, SourceLogonID);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setSourceDomain(String SourceDomain)
	{
		try {
			setData(13, SourceDomain);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	/**
	 * Slot 12 is the lowest this class writes; the parameter name hides the SourceAccount constant
	 * inside the method.
	 */
	public final void setSourceAccount(String SourceAccount)
	{
		try {
			setData(12, SourceAccount);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	/**
	 * Getters mirror the setters' slots one for one; a non-String in a slot makes the cast throw
	 * ClassCastException.
	 */
	public final String _getOperationType()
	{
		return (String)getData(25);
	}

	public final String _getAccessProperties()
	{
		return (String)getData(24);
	}

	public final String _getServingProcess()
	{
		return (String)getData(23);
	}

	public final String _getOperationID()
	{
		return (String)getData(22);
	}

	public final String _getFileHandleID()
	{
		return (String)getData(21);
	}

	public final String _getFileName()
	{
		return (String)getData(20);
	}

	public final String _getPrivilegesExercised()
	{
		return (String)getData(19);
	}

	public final String _getAccessRequested()
	{
		return (String)getData(18);
	}

	public final String _getDestinationLogonId()
	{
		return (String)getData(17);
	}

	public final String _getDestinationDomain()
	{
		return (String)getData(16);
	}

	public final String _getDestinationAccount()
	{
		return (String)getData(15);
	}

	public final String _getSourceLogonID()
	{
		return (String)getData(14);
	}

	public final String _getSourceDomain()
	{
		return (String)getData(13);
	}

	public final String _getSourceAccount()
	{
		return (String)getData(12);
	}

}
