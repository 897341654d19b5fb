package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * AttackBehavior is an instantiable class representing AttackBehavior objects.  These
 * objects are used to report behavior that is representative of an attack
 * on an asset.
 *
 */
public class AttackBehavior extends SecurityAlert {

	/** Name */
	public static final String NAME = "AttackBehavior";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS = 12;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// All twelve slots start null; each instance gets its own copy through toArray.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	// Severity default, if one is not explicitly set
	protected static Integer _severity = new Integer( 6 );

	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected AttackBehavior() { }

	/** Public constructor */
	public AttackBehavior(String alias) {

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
		// _severity here is static, so every AttackBehavior defaults to 6 unless set later.
		setSeverity( _severity );
		setToolAlias( alias );
		setUniqueId(computeUniqueId());

		// Set the event information 
		setEvent( 0, (byte)1 ); 
		setEvent( 1, (byte)1 ); 
		setEvent( 2, (byte)1 ); 
	}

}
