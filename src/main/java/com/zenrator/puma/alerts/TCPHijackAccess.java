package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Access alert with 21 fields and defaults for event slots 0 to 7.
 */
public class TCPHijackAccess extends CoreAccess  {
	public static final String NAME="TCPHijackAccess";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls; toArray gives every instance its own copy.
	 */
	private static ArrayList initialData = new ArrayList(TCPHijackAccess.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TCPHijackAccess.NUMBER_OF_FIELDS; i++) {
			TCPHijackAccess.initialData.add(null);
		}
	}

    public TCPHijackAccess(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TCPHijackAccess.initialData.toArray();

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
        
        // Placed after the setters so the id is computed from the filled-in fields.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Shares slots 0 to 6 with TCPTunnelingAccess; slot 7 set to 1 tells hijack apart from
		// tunneling (2).
		setEvent( 1, (byte) 1);
		setEvent( 2, (byte) 1);
		setEvent( 3, (byte) 2);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 1);
		setEvent( 6, (byte) 2);
		setEvent( 7, (byte) 1);
    }
    
    protected TCPHijackAccess() {
    }
}
