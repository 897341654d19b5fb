package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Port scan alert with 21 fields and defaults for event slots 0 to 9.
 */
public class TCPPortScan extends PortScan  {
	public static final String NAME="TCPPortScan";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls, copied per instance by toArray.
	 */
	private static ArrayList initialData = new ArrayList(TCPPortScan.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TCPPortScan.NUMBER_OF_FIELDS; i++) {
			TCPPortScan.initialData.add(null);
		}
	}

    public TCPPortScan(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TCPPortScan.initialData.toArray();

        // Load current detection machine information if possible
        setDetectionIP( detectingMachine );

        // Load current insertion machine information if possible
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // A missing ComNodeInfo leaves the insertion IP null.
        if ( comNodeInfo != null )
            setInsertionIP( Integer.toString(comNodeInfo.getMyUniqueId()) );
		
        // Set insertion and detection times and the severity
        setInsertionTime( timestamp );
        setDetectionTime( timestamp );
        setSeverity( _severity );

		// Set the current application information
        setToolAlias( alias );
        
        // Runs after the setters so the id reflects the filled-in fields.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slots 0 to 7 are shared with the sweep and fingerprint alerts; slot 8 set to 4 marks the
		// port scan.
		setEvent( 1, (byte) 1);
		setEvent( 2, (byte) 3);
		setEvent( 3, (byte) 2);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 2);
		setEvent( 6, (byte) 3);
		setEvent( 7, (byte) 2);
		setEvent( 8, (byte) 4);
		setEvent( 9, (byte) 1);
    }
    
    protected TCPPortScan() {
    }
}
