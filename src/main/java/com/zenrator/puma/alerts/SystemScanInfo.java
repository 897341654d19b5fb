package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert type whose constructor fills a fixed-size field array and then stamps detection,
 * insertion, time, severity, tool and event defaults.
 */
public class SystemScanInfo extends SystemScan  {
	public static final String NAME="SystemScanInfo";
	public static final int NUMBER_OF_FIELDS=16;
	
	/**
	 * Shared template of 16 nulls; each instance gets its own array through toArray, so instances
	 * never share slots.
	 */
	private static ArrayList initialData = new ArrayList(SystemScanInfo.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < SystemScanInfo.NUMBER_OF_FIELDS; i++) {
			SystemScanInfo.initialData.add(null);
		}
	}

    public SystemScanInfo(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = SystemScanInfo.initialData.toArray();

        // Load current detection machine information if possible
        setDetectionIP( detectingMachine );

        // Load current insertion machine information if possible
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // With no ComNodeInfo instance the insertion IP slot stays null instead of failing.
        if ( comNodeInfo != null )
            setInsertionIP( Integer.toString(comNodeInfo.getMyUniqueId()) );
		
        // Set insertion and detection times and the severity
        setInsertionTime( timestamp );
        setDetectionTime( timestamp );
        setSeverity( _severity );

		// Set the current application information
        setToolAlias( alias );
        
        // Runs after the other fields are set, so the id is computed from the filled-in values.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Event slots 0 to 3 match the other scan alerts; slot 4 set to 3 marks this as the info
		// variant.
		setEvent( 1, (byte) 3);
		setEvent( 2, (byte) 4);
		setEvent( 3, (byte) 3);
		setEvent( 4, (byte) 3);
    }
    
    protected SystemScanInfo() {
    }
}
