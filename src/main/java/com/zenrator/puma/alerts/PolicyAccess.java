package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
PolicyAccess alarm.

Contains the following fields:

<li>NUMBER_OF_FIELDS is a public static final int with value 18
<li>NAME is a public static final String containing "PolicyAccess"

<li>SourceMachine is a String constant, corresponds to the data item stored in this alarm at index 17.
<li>DestinationDomainID is a String constant, corresponds to the data item stored in this alarm at index 16.
<li>SourceLogonID is a String constant, corresponds to the data item stored in this alarm at index 15.
<li>SourceDomain is a String constant, corresponds to the data item stored in this alarm at index 14.
<li>SourceAccount is a String constant, corresponds to the data item stored in this alarm at index 13.

<li>_getSourceMachine, as type String, return data item stored in this alarm.
<li>_getDestinationDomainID, as type String, return data item stored in this alarm.
<li>_getSourceLogonID, as type String, return data item stored in this alarm.
<li>_getSourceDomain, as type String, return data item stored in this alarm.
<li>_getSourceAccount, as type String, return data item stored in this alarm.

 */
public class PolicyAccess extends PolicyAudit {

 //////////////////////// Alarm Name ////////////////////////
 public static final String NAME="PolicyAccess";  

 //////////////// Number of Data Fields ////////////////
 public static final int NUMBER_OF_FIELDS=18;

 //////////////// Construct Initial Data Array List ////////////////
 private static ArrayList initialData;

 //////////////////////// Severity ////////////////////////
 protected static Integer _severity = new Integer(4);

 static {
	// There are 18 slots, for indices 0 to 17. Index 12 stays PolicyAudit's DestinationDomain.
	initialData = new ArrayList( NUMBER_OF_FIELDS );
	for ( int i = 0; i < NUMBER_OF_FIELDS; i++ )
	    initialData.add( null );
	}

 //////////////////////// Alias Constants ////////////////////////
 public static final String SourceMachine = "SourceMachine";
 /**
  * Alias names match ObjectAudit's, but the indices differ. For example, SourceLogonID is at 15
  * here and at 14 in ObjectAudit, so indices must not be copied across classes.
  */
 public static final String DestinationDomainID = "DestinationDomainID";
 public static final String SourceLogonID = "SourceLogonID";
 public static final String SourceDomain = "SourceDomain";
 public static final String SourceAccount = "SourceAccount";

 //////////////////////// Constructors ////////////////////////

 public PolicyAccess ( String alias ) {

  // Allocate space to alarm data.

  data = initialData.toArray();

  // Construction repeats the parent's steps. The severity passed below is this class's own
  // _severity field, which hides the parent's.
  setDetectionIP ( detectingMachine );

  ComNodeInfo co = ComNodeInfo.getInstance();
  if ( co != null ) setInsertionIP ( Integer.toString(co.getMyUniqueId()) );

  setInsertionTime ( timestamp );

  setDetectionTime ( timestamp );

  // This is the hiding _severity declared in this class, holding 4.
  setSeverity ( _severity );

  setToolAlias ( alias );

  setUniqueId ( computeUniqueId() );

  // Initialize event data to the proper types.

  setEvent(0,(byte)1);
  setEvent(1,(byte)3);
  setEvent(2,(byte)5);
  // Byte 3 = 1 is appended after PolicyAudit's bytes 0 to 2, which are repeated unchanged.
  setEvent(3,(byte)1);

 }

 //  Called by subclasses to help perform inheritance.

 protected PolicyAccess () {

 }

 //////////////////////// Data Field Setter Methods ////////////////////////

 /**
	 Sets the String at index 17, the data field aliased to SourceMachine.
@param SourceMachine String
  */
 public final void setSourceMachine( String SourceMachine ) {

    // Unlike the ObjectAudit text fields, nothing here is truncated. Failures are logged and
    // swallowed.
    try {
	    setData( 17, SourceMachine );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 16, the data field aliased to DestinationDomainID.
@param DestinationDomainID String
  */
 public final void setDestinationDomainID( String DestinationDomainID ) {

    try {
	    setData( 16, DestinationDomainID );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 15, the data field aliased to SourceLogonID.
@param SourceLogonID String
  */
 public final void setSourceLogonID( String SourceLogonID ) {

    try {
	    setData( 15, SourceLogonID );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 14, the data field aliased to SourceDomain.
@param SourceDomain String
  */
 public final void setSourceDomain( String SourceDomain ) {

    try {
	    setData( 14, SourceDomain );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 13, the data field aliased to SourceAccount.
@param SourceAccount String
  */
 public final void setSourceAccount( String SourceAccount ) {

    try {
	    setData( 13, SourceAccount );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 //////////////////////// Data Field Getter Methods ////////////////////////

 /**
	 Returns the data item, from this alarm at index 17, as a String.
	 
	 @return String.
	 */
 public final String _getSourceMachine() {

	 // This returns null until setSourceMachine has run. It throws ClassCastException if a
	 // non-String was stored.
	 return ((String)getData( 17 ));

 }

 /**
	 Returns the data item, from this alarm at index 16, as a String.
	 
	 @return String.
	 */
 public final String _getDestinationDomainID() {

	 return ((String)getData( 16 ));

 }

 /**
	 Returns the data item, from this alarm at index 15, as a String.
	 
	 @return String.
	 */
 public final String _getSourceLogonID() {

	 return ((String)getData( 15 ));

 }

 /**
	 Returns the data item, from this alarm at index 14, as a String.
	 
	 @return String.
	 */
 public final String _getSourceDomain() {

	 return ((String)getData( 14 ));

 }

 /**
	 Returns the data item, from this alarm at index 13, as a String.
	 
	 @return String.
	 */
 public final String _getSourceAccount() {

	 return ((String)getData( 13 ));

 }

}
