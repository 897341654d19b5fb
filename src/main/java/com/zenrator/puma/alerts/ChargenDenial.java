package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * ChargenDenial is an instantiable class representing ChargenDenial objects.  These
 * objects are used to report data that represents extended coverage for an
 * asset based on the output of a denial scan.
 *
 */
public class ChargenDenial extends CoreDenial {

	/** Name */
	public static final String NAME = "ChargenDenial";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS                    = 21;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// Twenty-one null slots; no own fields are added.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected ChargenDenial() { }

	/** Public constructor */
	public ChargenDenial(String alias) {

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
		setEvent( 1, (byte)1 ); 
		setEvent( 2, (byte)1 ); 
		setEvent( 3, (byte)2 ); 
		setEvent( 4, (byte)1 ); 
		setEvent( 5, (byte)3 ); 
		setEvent( 6, (byte)4 ); 
		setEvent( 7, (byte)2 ); 
	}  

}
