package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Access alert with 21 fields and defaults for event slots 0 to 7.
 */
public class TCPTunnelingAccess extends CoreAccess  {
	public static final String NAME="TCPTunnelingAccess";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls, copied per instance by toArray.
	 */
	private static ArrayList initialData = new ArrayList(TCPTunnelingAccess.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TCPTunnelingAccess.NUMBER_OF_FIELDS; i++) {
			TCPTunnelingAccess.initialData.add(null);
		}
	}

    public TCPTunnelingAccess(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TCPTunnelingAccess.initialData.toArray();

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
        
        // Placed after the setters so the id reflects the completed fields.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Same as TCPHijackAccess except slot 7, set to 2 here against 1 there.
		setEvent( 1, (byte) 1);
		setEvent( 2, (byte) 1);
		setEvent( 3, (byte) 2);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 1);
		setEvent( 6, (byte) 2);
		setEvent( 7, (byte) 2);
    }
    
    protected TCPTunnelingAccess() {
    }
}
