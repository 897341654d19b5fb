package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Application access alert with 21 fields and defaults for event slots 0 to 7.
 */
public class TimeAccess extends ApplicationAccess  {
	public static final String NAME="TimeAccess";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls; each instance gets its own copy through toArray.
	 */
	private static ArrayList initialData = new ArrayList(TimeAccess.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TimeAccess.NUMBER_OF_FIELDS; i++) {
			TimeAccess.initialData.add(null);
		}
	}

    public TimeAccess(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TimeAccess.initialData.toArray();

        // Load current detection machine information if possible
        setDetectionIP( detectingMachine );

        // Load current insertion machine information if possible
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // Without a ComNodeInfo instance the insertion IP stays null.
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
		// Slot 7 set to 7 sets this apart; slots 0 to 6 follow the access pattern.
		setEvent( 1, (byte) 1);
		setEvent( 2, (byte) 1);
		setEvent( 3, (byte) 2);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 1);
		setEvent( 6, (byte) 1);
		setEvent( 7, (byte) 7);
    }
    
    protected TimeAccess() {
    }
}
