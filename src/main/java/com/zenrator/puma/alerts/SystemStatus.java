/*
 * Builds a status alert: it fills a 16-slot data array with nulls, then stamps the detection and
 * insertion source, times, severity, tool alias and a computed id, and presets four event bytes.
 * Four string fields live in the top slots, 12 to 15, and are written by setters that log instead
 * of throwing, then read back by casting the slot.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class SystemStatus extends MachineAudit  {
	public static final String NAME="SystemStatus";
	public static final int NUMBER_OF_FIELDS=16;
	
	/**
	 * Shared template of NUMBER_OF_FIELDS nulls; each constructor calls toArray, which returns a
	 * fresh array, so instances never share slots.
	 */
	private static ArrayList initialData = new ArrayList(SystemStatus.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < SystemStatus.NUMBER_OF_FIELDS; i++) {
			SystemStatus.initialData.add(null);
		}
	}

    public SystemStatus(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = SystemStatus.initialData.toArray();

        // Load current detection machine information if possible
        setDetectionIP( detectingMachine );

        // Load current insertion machine information if possible
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // Without a node info instance the insertion IP is left unset.
        if ( comNodeInfo != null )
            setInsertionIP( Integer.toString(comNodeInfo.getMyUniqueId()) );
		
        // Set insertion and detection times and the severity
        setInsertionTime( timestamp );
        setDetectionTime( timestamp );
        setSeverity( _severity );

		// Set the current application information
        setToolAlias( alias );
        
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		setEvent( 1, (byte) 3);
		setEvent( 2, (byte) 4);
		setEvent( 3, (byte) 2);
    }
    
    protected SystemStatus() {
    }
    
    public static final String StatusMessage = "StatusMessage";
    public static final String StatusLevel = "StatusLevel";
    public static final String SourceDomain = "SourceDomain";
    public static final String SourceAccount = "SourceAccount";
    
    public final void setStatusMessage(String StatusMessage)
    {
      try {
		// Slot 15 is the last index of the 16-slot array; a DataExceededException is only logged,
		// so the caller gets no error.
		setData( 15, StatusMessage  );
      } catch( DataExceededException e ) {
		Log.exception("Alert", e );
      }
    }
    public final void setStatusLevel(String StatusLevel)
    {
      try {
		setData( 14, StatusLevel  );
      } catch( DataExceededException e ) {
		Log.exception("Alert", e );
      }
    }
    public final void setSourceDomain(String SourceDomain)
    {
      try {
		setData( 13, SourceDomain  );
      } catch( DataExceededException e ) {
		Log.exception("Alert", e );
      }
    }
    public final void setSourceAccount(String SourceAccount)
    {
      try {
		setData( 12, SourceAccount  );
      } catch( DataExceededException e ) {
		Log.exception("Alert", e );
      }
    }
    /**
     * Getters cast the raw slot, so they return null until the matching setter has stored a value.
     */
    public final String _getStatusMessage()
    {
    	return (String) getData(15);
    }
    public final String _getStatusLevel()
    {
    	return (String) getData(14);
    }
    public final String _getSourceDomain()
    {
    	return (String) getData(13);
    }
    public final String _getSourceAccount()
    {
    	return (String) getData(12);
    }


}
