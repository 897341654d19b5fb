package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * ChangeDomainAttribute is an instantiable class representing ChangeDomainAttribute objects.  These objects
 * are used to report changes within a network environment.
 *
 */
public class ChangeDomainAttribute extends DomainAuthAudit {

	/** Name */
	public static final String NAME = "ChangeDomainAttribute";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS                    = 23;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// Twenty-three null slots; this class declares no own fields.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected ChangeDomainAttribute() { }

	/** Public constructor */
	public ChangeDomainAttribute(String alias) {

		// Assign the data
		data = initialData.toArray();

		setDetectionIP( detectingMachine );

		// Set the Insertion IP
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		if( comNodeInfo != null ) {
			setInsertionIP( Integer.toString( comNodeInfo.getMyUniqueId() ) );
		}

		setInsertionTime( timestamp );
		setDetectionTime( timestamp );
		setSeverity( _severity );
		setToolAlias( alias );
		setUniqueId(computeUniqueId());

		// Set the event information 
		setEvent( 0, (byte)1 ); 
		setEvent( 1, (byte)3 ); 
		setEvent( 2, (byte)2 ); 
		setEvent( 3, (byte)2 ); 
		setEvent( 4, (byte)5 ); 
	}

}
