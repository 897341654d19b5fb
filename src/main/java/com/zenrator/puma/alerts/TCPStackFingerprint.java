package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Fingerprint alert with 21 fields and defaults for event slots 0 to 9.
 */
public class TCPStackFingerprint extends StackFingerprint  {
	public static final String NAME="TCPStackFingerprint";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls; toArray gives each instance its own array.
	 */
	private static ArrayList initialData = new ArrayList(TCPStackFingerprint.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TCPStackFingerprint.NUMBER_OF_FIELDS; i++) {
			TCPStackFingerprint.initialData.add(null);
		}
	}

    public TCPStackFingerprint(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TCPStackFingerprint.initialData.toArray();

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
        
        // Computed last among the identity fields, after all the setters have run.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slots 0 to 7 are shared with the sweep and port scan alerts; slot 8 set to 5 marks the
		// fingerprint.
		setEvent( 1, (byte) 1);
		setEvent( 2, (byte) 3);
		setEvent( 3, (byte) 2);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 2);
		setEvent( 6, (byte) 3);
		setEvent( 7, (byte) 2);
		setEvent( 8, (byte) 5);
		setEvent( 9, (byte) 1);
    }
    
    protected TCPStackFingerprint() {
    }
}
