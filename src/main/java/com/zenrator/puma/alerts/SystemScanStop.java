package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Scan alert for a stop; same construction as the other scan types, differing in event slot 4.
 */
public class SystemScanStop extends SystemScan  {
	public static final String NAME="SystemScanStop";
	public static final int NUMBER_OF_FIELDS=16;
	
	/**
	 * Per-class template of 16 nulls; toArray gives each instance a separate copy.
	 */
	private static ArrayList initialData = new ArrayList(SystemScanStop.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < SystemScanStop.NUMBER_OF_FIELDS; i++) {
			SystemScanStop.initialData.add(null);
		}
	}

    public SystemScanStop(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = SystemScanStop.initialData.toArray();

        // Load current detection machine information if possible
        setDetectionIP( detectingMachine );

        // Load current insertion machine information if possible
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // A missing ComNodeInfo leaves the insertion IP null rather than aborting construction.
        if ( comNodeInfo != null )
            setInsertionIP( Integer.toString(comNodeInfo.getMyUniqueId()) );
		
        // Set insertion and detection times and the severity
        setInsertionTime( timestamp );
        setDetectionTime( timestamp );
        setSeverity( _severity );

		// Set the current application information
        setToolAlias( alias );
        
        // Must follow the field setters so the id is computed from the final values.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slot 4 set to 2 marks a stop, as against start (1), info (3) and warning (4).
		setEvent( 1, (byte) 3);
		setEvent( 2, (byte) 4);
		setEvent( 3, (byte) 3);
		setEvent( 4, (byte) 2);
    }
    
    protected SystemScanStop() {
    }
}
