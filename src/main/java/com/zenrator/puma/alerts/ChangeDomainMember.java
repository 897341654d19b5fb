package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * ChangeDomainMember is an instantiable class representing ChangeDomainMember objects.  
 * These objects are used to report changes within a network environment.
 *
 */
public class ChangeDomainMember extends DomainAuthAudit {

	/** Name */
	public static final String NAME = "ChangeDomainMember";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS                    = 26;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// Twenty-six null slots; this class's own fields are at 23..25.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Field definitions -----------------------------------------------------

	/** ChangeType field name */
	public static final String ChangeType                       = "ChangeType";

	/** MemberID field name */
	public static final String MemberID                         = "MemberID";

	/** DomainMember field name */
	public static final String DomainMember                     = "DomainMember";

	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected ChangeDomainMember() { }

	/** Public constructor */
	public ChangeDomainMember(String alias) {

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
		setEvent( 4, (byte)3 ); 
	}

	//---------- Field setters ------------------------------------------

	public final void setChangeType( String ChangeType ) {
		// ChangeType takes slot 25 (26 - 1); write failures are only logged.
		try { setData( NUMBER_OF_FIELDS - 1, ChangeType ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setMemberID( String MemberID ) {
		try { setData( NUMBER_OF_FIELDS - 2, MemberID ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setDomainMember( String DomainMember ) {
		// DomainMember takes slot 23 (26 - 3), right above the inherited slots.
		try { setData( NUMBER_OF_FIELDS - 3, DomainMember ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	//---------- Field accessors --------------------------------------------------------------------

	public final String _getChangeType() {
		// Reads return null until the matching setter has stored a value.
		return (String)getData(NUMBER_OF_FIELDS - 1);
	}

	public final String _getMemberID() {
		return (String)getData(NUMBER_OF_FIELDS - 2);
	}

	public final String _getDomainMember() {
		return (String)getData(NUMBER_OF_FIELDS - 3);
	}

}
