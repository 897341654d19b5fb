package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * BannerGrabbingEnumerate is an instantiable class representing BannerGrabbingEnumerate objects.  These
 * objects are used to report the data collected by attempting to access the
 * services being offered by an asset.
 *
 */
public class BannerGrabbingEnumerate extends Enumerate {

	/** Name */
	public static final String NAME = "BannerGrabbingEnumerate";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS                    = 21;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// Twenty-one null slots; this class adds no fields of its own, only a larger array.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected BannerGrabbingEnumerate() { }

	/** Public constructor */
	public BannerGrabbingEnumerate(String alias) {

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
		setEvent( 2, (byte)3 ); 
		setEvent( 3, (byte)2 ); 
		setEvent( 4, (byte)1 ); 
		setEvent( 5, (byte)2 ); 
		setEvent( 6, (byte)2 ); 
		setEvent( 7, (byte)1 ); 
	}  

}
