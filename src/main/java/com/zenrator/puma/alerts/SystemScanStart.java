package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Scan alert built the same way as the other scan types, differing only in its event defaults.
 */
public class SystemScanStart extends SystemScan  {
	public static final String NAME="SystemScanStart";
	public static final int NUMBER_OF_FIELDS=16;
	
	/**
	 * Template of 16 nulls copied per instance by toArray, so setting one alert leaves the others
	 * unchanged.
	 */
	private static ArrayList initialData = new ArrayList(SystemScanStart.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < SystemScanStart.NUMBER_OF_FIELDS; i++) {
			SystemScanStart.initialData.add(null);
		}
	}

    public SystemScanStart(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = SystemScanStart.initialData.toArray();

        // Load current detection machine information if possible
        setDetectionIP( detectingMachine );

        // Load current insertion machine information if possible
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // Insertion IP is left null when no ComNodeInfo instance is available.
        if ( comNodeInfo != null )
            setInsertionIP( Integer.toString(comNodeInfo.getMyUniqueId()) );
		
        // Set insertion and detection times and the severity
        setInsertionTime( timestamp );
        setDetectionTime( timestamp );
        setSeverity( _severity );

		// Set the current application information
        setToolAlias( alias );
        
        // Computed only after the other fields, so the id reflects the filled-in alert.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slot 4 set to 1 tells this start alert apart from info (3), stop (2) and warning (4).
		setEvent( 1, (byte) 3);
		setEvent( 2, (byte) 4);
		setEvent( 3, (byte) 3);
		setEvent( 4, (byte) 1);
    }
    
    protected SystemScanStart() {
    }
}
