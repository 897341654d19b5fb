package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Denial alert with 21 fields and defaults for event slots 0 to 7.
 */
public class TeardropDenial extends CoreDenial  {
	public static final String NAME="TeardropDenial";
	public static final int NUMBER_OF_FIELDS=21;
	
	/**
	 * Template of 21 nulls; toArray gives each instance a separate copy.
	 */
	private static ArrayList initialData = new ArrayList(TeardropDenial.NUMBER_OF_FIELDS);
	
	static {
		for (int i = 0; i < TeardropDenial.NUMBER_OF_FIELDS; i++) {
			TeardropDenial.initialData.add(null);
		}
	}

    public TeardropDenial(String alias)
    {
        // Call the default parent constructor
        super();
         
		// Put the data in the fixed fields 
        data = TeardropDenial.initialData.toArray();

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
        
        // Follows the setters so the id is computed from the filled-in fields.
        setUniqueId( computeUniqueId() );
        
        // Set the default value for some alert fields
		setEvent( 0, (byte) 1);
		// Slots 5 to 7 set to 3, 4 and 12 set this alert apart from the other core alerts.
		setEvent( 1, (byte) 1);
		setEvent( 2, (byte) 1);
		setEvent( 3, (byte) 2);
		setEvent( 4, (byte) 1);
		setEvent( 5, (byte) 3);
		setEvent( 6, (byte) 4);
		setEvent( 7, (byte) 12);
    }
    
    protected TeardropDenial() {
    }
}
