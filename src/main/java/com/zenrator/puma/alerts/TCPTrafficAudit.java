package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Traffic audit alert with 21 fields and defaults for event slots 0 to 5.
 */
public class TCPTrafficAudit extends CoreTrafficAudit  {
	public static final String NAME="TCPTrafficAudit";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls; every instance gets its own copy through toArray.
	 */
	private static ArrayList initialData = new ArrayList(TCPTrafficAudit.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TCPTrafficAudit.NUMBER_OF_FIELDS; i++) {
			TCPTrafficAudit.initialData.add(null);
		}
	}

    public TCPTrafficAudit(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TCPTrafficAudit.initialData.toArray();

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
        
        // Runs after the setters so the id is computed from the filled-in fields.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slots 1 and 2 are both 3 here, while TimeTrafficAudit uses 6 and 4 in slots 4 and 5.
		setEvent( 1, (byte) 3);
		setEvent( 2, (byte) 3);
		setEvent( 3, (byte) 1);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 1);
    }
    
    protected TCPTrafficAudit() {
    }
}
