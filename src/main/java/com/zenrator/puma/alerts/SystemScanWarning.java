package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Scan alert for a warning; construction matches the other scan types except event slot 4.
 */
public class SystemScanWarning extends SystemScan  {
	public static final String NAME="SystemScanWarning";
	public static final int NUMBER_OF_FIELDS=16;
	
	/**
	 * Template of 16 nulls; each instance receives its own copy through toArray.
	 */
	private static ArrayList initialData = new ArrayList(SystemScanWarning.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < SystemScanWarning.NUMBER_OF_FIELDS; i++) {
			SystemScanWarning.initialData.add(null);
		}
	}

    public SystemScanWarning(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = SystemScanWarning.initialData.toArray();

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
        
        // Placed after the setters because the id is computed from the fields already filled.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slot 4 set to 4 marks a warning, as against start (1), stop (2) and info (3).
		setEvent( 1, (byte) 3);
		setEvent( 2, (byte) 4);
		setEvent( 3, (byte) 3);
		setEvent( 4, (byte) 4);
    }
    
    protected SystemScanWarning() {
    }
}
