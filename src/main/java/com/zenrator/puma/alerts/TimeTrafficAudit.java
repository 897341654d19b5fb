package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Application traffic audit alert with 21 fields and defaults for event slots 0 to 5.
 */
public class TimeTrafficAudit extends ApplicationTrafficAudit  {
	public static final String NAME="TimeTrafficAudit";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls; toArray gives each instance a separate copy.
	 */
	private static ArrayList initialData = new ArrayList(TimeTrafficAudit.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TimeTrafficAudit.NUMBER_OF_FIELDS; i++) {
			TimeTrafficAudit.initialData.add(null);
		}
	}

    public TimeTrafficAudit(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TimeTrafficAudit.initialData.toArray();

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
        
        // Placed after the setters so the id is computed from the completed fields.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slots 4 and 5, set to 6 and 4, set this apart from TCPTrafficAudit, which uses 1 and 1.
		setEvent( 1, (byte) 3);
		setEvent( 2, (byte) 3);
		setEvent( 3, (byte) 1);
		setEvent( 4, (byte) 6);
		setEvent( 5, (byte) 4);
    }
    
    protected TimeTrafficAudit() {
    }
}
