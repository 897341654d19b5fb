/*
 * Builds an authentication audit alert by adding 10 data slots to the audit alert's 12, giving
 * each instance a 22-slot array. The constructor fills in the detection and insertion IPs, the two
 * times, severity, tool alias and unique id, and sets three event positions. The name constants
 * label the ten extra slots. The paired setters and getters reach those slots by counting back
 * from the end, from PrivilegesExercised at index 21 down to SourceAccount at index 12. A
 * DataExceededException from setData is logged under the "Alert" tag and not rethrown.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * AuthAudit is an instantiable class representing AuthAudit objects.  These
 * objects are used to report audit data that represents authentication data
 * on a host.
 *
 */
public class AuthAudit extends AuditAlert {

	/** Name */
	public static final String NAME = "AuthAudit";

	/** Number of fields */
	public static final int NUMBER_OF_FIELDS = AuditAlert.NUMBER_OF_FIELDS + 10;

	/** Initial data array */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	static {
		// Filling the list with 22 nulls is what gives toArray its length; a capacity alone leaves
		// the list empty, and the constructor would then receive a zero-length array.
		for( int i = 0; i < NUMBER_OF_FIELDS; i++ ) {
			initialData.add( null );
		}
	}

	//---------- Field definitions -----------------------------------------------------

	/** PrivilegesExercised field name */
	public static final String PrivilegesExercised              = "PrivilegesExercised";

	/** DestinationMachine field name */
	public static final String DestinationMachine               = "DestinationMachine";

	/** SourceMachine field name */
	public static final String SourceMachine                    = "SourceMachine";

	/** DestinationAccountType field name */
	public static final String DestinationAccountType           = "DestinationAccountType";

	/** DestinationLogonID field name */
	public static final String DestinationLogonID               = "DestinationLogonID";

	/** DestinationDomain field name */
	public static final String DestinationDomain                = "DestinationDomain";

	/** DestinationAccount field name */
	public static final String DestinationAccount               = "DestinationAccount";

	/** SourceLogonID field name */
	public static final String SourceLogonID                    = "SourceLogonID";

	/** SourceDomain field name */
	public static final String SourceDomain                     = "SourceDomain";

	/** SourceAccount field name */
	public static final String SourceAccount                    = "SourceAccount";


	//---------- Constructors -----------------------------------------------------------

	/** Protected no-argument constructor */
	protected AuthAudit() { }

	/** Public constructor */
	public AuthAudit(String alias) {

	// Assign the data
		data = initialData.toArray();

		// This constructor begins with an implicit call to AuditAlert's empty no-argument
		// constructor, not AuditAlert(String). Every header value that the parent constructor
		// would set is therefore set again here.
		setDetectionIP( detectingMachine );


		// Set the Insertion IP
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		// Without a ComNodeInfo instance the insertion IP is skipped; with one, the node's integer
		// id is stored as decimal text.
		if( comNodeInfo != null ) {
			setInsertionIP( Integer.toString( comNodeInfo.getMyUniqueId() ) );
		}

		setInsertionTime( timestamp );
		setDetectionTime( timestamp );
		// _severity resolves to AuditAlert's instance field, which holds 3 because it was
		// initialized when the implicit parent constructor ran. A new AuthAudit therefore starts
		// with severity 3.
		setSeverity( _severity );
		setToolAlias( alias );
		setUniqueId(computeUniqueId());

		// Set the event information 
		setEvent( 0, (byte)1 ); 
		// Positions 0 and 1 repeat the values AuditAlert(String) uses. They must be set here
		// because that constructor is never called on this path.
		setEvent( 1, (byte)3 ); 
		// Position 2 is the one event position this class adds beyond those AuditAlert sets.
		setEvent( 2, (byte)2 ); 
	}

	//---------- Field setters ------------------------------------------

	public final void setPrivilegesExercised( String PrivilegesExercised ) {
		// Index 21 is the last slot of the 22-element array; each later setter steps one slot
		// toward the front.
		try { setData( NUMBER_OF_FIELDS - 1, PrivilegesExercised ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setDestinationMachine( String DestinationMachine ) {
		try { setData( NUMBER_OF_FIELDS - 2, DestinationMachine ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setSourceMachine( String SourceMachine ) {
		try { setData( NUMBER_OF_FIELDS - 3, SourceMachine ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setDestinationAccountType( String DestinationAccountType ) {
		try { setData( NUMBER_OF_FIELDS - 4, DestinationAccountType ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setDestinationLogonID( String DestinationLogonID ) {
		try { setData( NUMBER_OF_FIELDS - 5, DestinationLogonID ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setDestinationDomain( String DestinationDomain ) {
		try { setData( NUMBER_OF_FIELDS - 6, DestinationDomain ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setDestinationAccount( String DestinationAccount ) {
		try { setData( NUMBER_OF_FIELDS - 7, DestinationAccount ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setSourceLogonID( String SourceLogonID ) {
		try { setData( NUMBER_OF_FIELDS - 8, SourceLogonID ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setSourceDomain( String SourceDomain ) {
		try { setData( NUMBER_OF_FIELDS - 9, SourceDomain ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	public final void setSourceAccount( String SourceAccount ) {
		// SourceAccount lands at index 12 (22 - 10), the first slot past the 12 counted by
		// AuditAlert.NUMBER_OF_FIELDS, so the two ranges do not overlap. Because the count is
		// derived, adding fields to AuditAlert shifts these indices along with it.
		try { setData( NUMBER_OF_FIELDS - 10, SourceAccount ); } catch( DataExceededException e ) { Log.exception("Alert",e); }
	}

	//---------- Field accessors --------------------------------------------------------------------


	public final String _getPrivilegesExercised() {
		// Returns null until setPrivilegesExercised stores a value, since every slot starts out
		// null.
		return (String)getData(NUMBER_OF_FIELDS - 1);
	}

	public final String _getDestinationMachine() {
		return (String)getData(NUMBER_OF_FIELDS - 2);
	}

	public final String _getSourceMachine() {
		return (String)getData(NUMBER_OF_FIELDS - 3);
	}

	public final String _getDestinationAccountType() {
		return (String)getData(NUMBER_OF_FIELDS - 4);
	}

	public final String _getDestinationLogonID() {
		return (String)getData(NUMBER_OF_FIELDS - 5);
	}

	public final String _getDestinationDomain() {
		return (String)getData(NUMBER_OF_FIELDS - 6);
	}

	public final String _getDestinationAccount() {
		return (String)getData(NUMBER_OF_FIELDS - 7);
	}

	public final String _getSourceLogonID() {
		return (String)getData(NUMBER_OF_FIELDS - 8);
	}

	public final String _getSourceDomain() {
		return (String)getData(NUMBER_OF_FIELDS - 9);
	}

	public final String _getSourceAccount() {
		// Reads index 12, the same offset as setSourceAccount; changing one offset without the
		// other makes them address different slots.
		return (String)getData(NUMBER_OF_FIELDS - 10);
	}

}
