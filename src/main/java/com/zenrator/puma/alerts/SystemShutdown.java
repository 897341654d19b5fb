package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Adds a DumpFile field in the last slot on top of the inherited layout, giving 17 fields.
 */
public class SystemShutdown extends SystemReboot  {
	public static final String NAME="SystemShutdown";
	public static final int NUMBER_OF_FIELDS=17;
	
	/**
	 * Template of 17 nulls; the last index, 16, holds DumpFile.
	 */
	private static ArrayList initialData = new ArrayList(SystemShutdown.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < SystemShutdown.NUMBER_OF_FIELDS; i++) {
			SystemShutdown.initialData.add(null);
		}
	}

    public SystemShutdown(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = SystemShutdown.initialData.toArray();

        // Load current detection machine information if possible
        setDetectionIP( detectingMachine );

        // Load current insertion machine information if possible
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // Insertion IP stays null when there is no ComNodeInfo instance.
        if ( comNodeInfo != null )
            setInsertionIP( Integer.toString(comNodeInfo.getMyUniqueId()) );
		
        // Set insertion and detection times and the severity
        setInsertionTime( timestamp );
        setDetectionTime( timestamp );
        setSeverity( _severity );

		// Set the current application information
        setToolAlias( alias );
        
        // Computed after the other fields are set; a DumpFile set later is not part of it.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slot 3 set to 2, unlike the scan alerts' 3; slot 5 is filled here as well.
		setEvent( 1, (byte) 3);
		setEvent( 2, (byte) 4);
		setEvent( 3, (byte) 2);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 1);
    }
    
    protected SystemShutdown() {
    }
    
    /**
     * Field-name key for the dump file value held in slot 16.
     */
    public static final String DumpFile = "DumpFile";
    
    public final void setDumpFile(String DumpFile)
    {
      // A DataExceededException is logged and swallowed, so the caller is not told and the slot
      // keeps its old value.
      try {
		setData(SystemShutdown.NUMBER_OF_FIELDS - 1, DumpFile  );
      } catch( DataExceededException e ) {
		Log.exception("Alert", e );
      }
    }
    public final String _getDumpFile()
    {
    	// Index NUMBER_OF_FIELDS - 1, that is 16; returns null if the dump file was never set.
    	return (String) getData(SystemShutdown.NUMBER_OF_FIELDS - 1);
    }


}
