package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * AuditAlert is an instantiable class representing Audit objects.  These
 * objects are used to report audit data that represents generic
 * information on a host or event.
 *
 */
public class AuditAlert extends GenericAlert {

	/** Name */
	public static final String NAME = "AuditAlert";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS                    = 12;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// All twelve slots start null, and instances copy the list.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected AuditAlert() { }

	/** Public constructor */
	public AuditAlert(String alias) {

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
		// The instance field _severity below is initialized before this constructor body runs, so
		// the default of 3 is in place here.
		setSeverity( _severity );
		setToolAlias( alias );
		setUniqueId(computeUniqueId());

		// Set the event information 
		setEvent( 0, (byte)1 ); 
		// AuditAlert sets only two event bytes, 1 and 3; subclasses extend this prefix.
		setEvent( 1, (byte)3 ); 
	}

	// Severity default, if one is not explicitly set
	protected Integer _severity = new Integer( 3 );

}
