/*
 * Defines an authentication-failure alert with 21 slots whose constructor fills the common header
 * fields and five event bytes, then exposes six string fields kept in the top slots 15 through 20.
 * Each setter writes through setData and logs a DataExceededException instead of propagating it;
 * each getter casts its slot back to String. The public String constants hold the same text as
 * their names and list the fields in slot order from 20 down to 15.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
	The alert class for - FailedAuthentication alert.
	*/
public class FailedAuthentication extends AuthSuspicious
{
	public static final String NAME = "FailedAuthentication";
	public static final int NUMBER_OF_FIELDS = 21;
	public static final String LogonType = "LogonType";
	public static final String DestinationAccountType = "DestinationAccountType";
	public static final String DestinationDomain = "DestinationDomain";
	public static final String DestinationAccount = "DestinationAccount";
	public static final String AuthPackage = "AuthPackage";
	public static final String FailureReason = "FailureReason";
	//***************************************************************************

		private static ArrayList initialData = new ArrayList<Object>(NUMBER_OF_FIELDS);

		static
		{
			// One empty slot per field.
			for(int i = 0 ; i < NUMBER_OF_FIELDS; ++i) {
				initialData.add(null);
			}
		}

	//***************************************************************************
	
	public FailedAuthentication (String pumaToolAlias)
	{
		super();
		
		data = initialData.toArray();

		setDetectionIP(detectingMachine);

		// The node info may not be available yet.
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		if (comNodeInfo != null) {
		    setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
        }

		
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		setSeverity(_severity);
		
		// set the toolAlias.
		setToolAlias(pumaToolAlias);
		// The unique id is computed only after the alias, both times and the severity have been
		// set.
		setUniqueId(computeUniqueId());
		
		// now set the sub-class specific fields	
		
		setEvent(0,(byte)1);
		setEvent(1,(byte)1);
		setEvent(2,(byte)3);
		setEvent(3,(byte)3);
		setEvent(4,(byte)3);
					
	}

	protected FailedAuthentication () { super(); }

	/**
	 * Slot 20 is the last of the 21. Inside this method the parameter hides the LogonType
	 * constant, and a DataExceededException is logged, not thrown.
	 */
	public final void setLogonType(String LogonType)
	{
		try {
			setData(20, LogonType);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setDestinationAccountType(String DestinationAccountType)
	{
		try {
			setData(19, DestinationAccountType);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setDestinationDomain(String DestinationDomain)
	{
		try {
			setData(18, DestinationDomain);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setDestinationAccount(String DestinationAccount)
	{
		try {
			setData(17, DestinationAccount);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final void setAuthPackage(String AuthPackage)
	{
		try {
			setData(16, AuthPackage);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	/**
	 * Slot 15 is the lowest index any of this class's field setters writes.
	 */
	public final void setFailureReason(String FailureReason)
	{
		try {
			setData(15, FailureReason);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	/**
	 * Each getter reads the same slot its setter writes; the cast throws ClassCastException if a
	 * non-String was stored there.
	 */
	public final String _getLogonType()
	{
		return (String)getData(20);
	}

	public final String _getDestinationAccountType()
	{
		return (String)getData(19);
	}

	public final String _getDestinationDomain()
	{
		return (String)getData(18);
	}

	public final String _getDestinationAccount()
	{
		return (String)getData(17);
	}

	public final String _getAuthPackage()
	{
		return (String)getData(16);
	}

	public final String _getFailureReason()
	{
		return (String)getData(15);
	}

}
