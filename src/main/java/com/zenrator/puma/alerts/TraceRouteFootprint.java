package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Footprint alert with 21 fields and defaults for event slots 0 to 7.
 */
public class TraceRouteFootprint extends Footprint  {
	public static final String NAME="TraceRouteFootprint";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls; toArray gives each instance its own array.
	 */
	private static ArrayList initialData = new ArrayList(TraceRouteFootprint.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TraceRouteFootprint.NUMBER_OF_FIELDS; i++) {
			TraceRouteFootprint.initialData.add(null);
		}
	}

    public TraceRouteFootprint(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TraceRouteFootprint.initialData.toArray();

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
        
        // Follows the setters so the id reflects the filled-in fields.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slots 0 to 5 match the scan-style alerts; slots 6 and 7 are both set to 1 here.
		setEvent( 1, (byte) 1);
		setEvent( 2, (byte) 3);
		setEvent( 3, (byte) 2);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 2);
		setEvent( 6, (byte) 1);
		setEvent( 7, (byte) 1);
    }
    
    protected TraceRouteFootprint() {
    }
}
