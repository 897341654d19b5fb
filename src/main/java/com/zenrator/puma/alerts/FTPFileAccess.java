/*
 * Defines an alert type with 22 slots, one more than its sibling access alerts, so slot 21, the
 * last, can hold a file name read and written through setFileName and _getFileName. The
 * constructor fills the header fields and nine event bytes as FTPCommandAccess does, differing
 * only in the byte at index 8.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
	The alert class for - FTPFileAccess alert.
	*/
public class FTPFileAccess extends FileTransferAccess
{
	public static final String NAME = "FTPFileAccess";
	public static final int NUMBER_OF_FIELDS = 22;
	public static final String FileName = "FileName";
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
	
	public FTPFileAccess (String pumaToolAlias)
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
		setUniqueId(computeUniqueId());
		
		// now set the sub-class specific fields	
		
		setEvent(0,(byte)1);
		setEvent(1,(byte)1);
		setEvent(2,(byte)1);
		setEvent(3,(byte)2);
		setEvent(4,(byte)1);
		setEvent(5,(byte)1);
		setEvent(6,(byte)1);
		setEvent(7,(byte)2);
		setEvent(8,(byte)1);
					
	}

	protected FTPFileAccess () { super(); }

	/**
	 * Inside this method FileName is the parameter, which hides the static constant of the same
	 * name. A DataExceededException from setData is logged under the Alert tag and not rethrown,
	 * so the caller gets no sign of it.
	 */
	public final void setFileName(String FileName)
	{
		try {
			setData(21, FileName);
		} catch (DataExceededException ex) {
			Log.exception("Alert", ex);
		}
		
	}
	
	public final String _getFileName()
	{
		// The cast throws ClassCastException if slot 21 holds something other than a String.
		return (String)getData(21);
	}

}
