package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * ChangeGroupAttribute is an instantiable class representing ChangeGroupAttribute objects.  
 * These objects are used to report changes within a network environment.
 *
 */
public class ChangeGroupAttribute extends GroupAudit {

	/** Name */
	public static final String NAME = "ChangeGroupAttribute";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS                    = 25;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// Twenty-five null slots; ChangeDetails is the only own field and sits at the top.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Field definitions -----------------------------------------------------

	/** ChangeDetails field name */
	public static final String ChangeDetails                    = "ChangeDetails";

	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected ChangeGroupAttribute() { }

	/** Public constructor */
	public ChangeGroupAttribute(String alias) {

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
		setEvent( 3, (byte)3 ); 
		setEvent( 4, (byte)5 ); 
	}

	//---------- Field setters ------------------------------------------

	public final void setChangeDetails( String ChangeDetails ) {
		// ChangeDetails takes slot 24 (25 - 1); a DataExceededException is logged and the value
		// dropped.
		try { setData( NUMBER_OF_FIELDS - 1, ChangeDetails ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	//---------- Field accessors --------------------------------------------------------------------

	public final String _getChangeDetails() {
		// Returns null until setChangeDetails has stored a value.
		return (String)getData(NUMBER_OF_FIELDS - 1);
	}

}
