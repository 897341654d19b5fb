package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * AuthSuspicious is an instantiable class representing AuthSuspicious objects.  These
 * objects are used to report behavior that is not expected on a host
 * either in terms of ports, protocols, services, or network behavior of
 * the host.
 *
 */
public class AuthSuspicious extends SuspiciousBehavior {

	/** Name */
	public static final String NAME = "AuthSuspicious";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS                    = 15;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// Fifteen null slots; this class's own fields occupy the top three (12..14).
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Field definitions -----------------------------------------------------

	/** DestinationMachine field name */
	public static final String DestinationMachine               = "DestinationMachine";

	/** SourceMachine field name */
	public static final String SourceMachine                    = "SourceMachine";

	/** SourceAccount field name */
	public static final String SourceAccount                    = "SourceAccount";



	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected AuthSuspicious() { }

	/** Public constructor */
	public AuthSuspicious(String alias) {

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
		setEvent( 3, (byte)3 ); 
	}

	//---------- Field setters ------------------------------------------
	public final void setDestinationMachine( String DestinationMachine ) {
		// DestinationMachine takes slot 14 (15 - 1); write failures are logged and dropped.
		try { setData( NUMBER_OF_FIELDS - 1, DestinationMachine ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setSourceMachine(		String SourceMachine ) {
		try { setData( NUMBER_OF_FIELDS - 2, SourceMachine ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setSourceAccount(	String SourceAccount ) {
		// SourceAccount takes slot 12 (15 - 3).
		try { setData( NUMBER_OF_FIELDS - 3, SourceAccount ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	//---------- Field accessors --------------------------------------------------------------------

	public final String _getDestinationMachine() {
		// Reads use the same end-relative slot as the setter, so they return null until it is set.
		return (String)getData(NUMBER_OF_FIELDS - 1);
	}

	public final String _getSourceMachine() {
		return (String)getData(NUMBER_OF_FIELDS - 2);
	}

	public final String _getSourceAccount() {
		return (String)getData(NUMBER_OF_FIELDS - 3);
	}

}
