package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
ObjectAudit alarm.

Contains the following fields:

<li>NUMBER_OF_FIELDS is a public static final int with value 28
<li>NAME is a public static final String containing "ObjectAudit"

<li>OperationType is a String constant, corresponds to the data item stored in this alarm at index 27.
<li>AccessProperties is a String constant, corresponds to the data item stored in this alarm at index 26.
<li>ServingProcess is a String constant, corresponds to the data item stored in this alarm at index 25.
<li>OperationID is a String constant, corresponds to the data item stored in this alarm at index 24.
<li>ObjectHandleID is a String constant, corresponds to the data item stored in this alarm at index 23.
<li>ObjectName is a String constant, corresponds to the data item stored in this alarm at index 22.
<li>ObjectType is a String constant, corresponds to the data item stored in this alarm at index 21.
<li>ObjectServer is a String constant, corresponds to the data item stored in this alarm at index 20.
<li>PrivilegesExercised is a String constant, corresponds to the data item stored in this alarm at index 19.
<li>AccessRequested is a String constant, corresponds to the data item stored in this alarm at index 18.
<li>DestinationLogonID is a String constant, corresponds to the data item stored in this alarm at index 17.
<li>DestinationDomain is a String constant, corresponds to the data item stored in this alarm at index 16.
<li>DestinationAccount is a String constant, corresponds to the data item stored in this alarm at index 15.
<li>SourceLogonID is a String constant, corresponds to the data item stored in this alarm at index 14.
<li>SourceDomain is a String constant, corresponds to the data item stored in this alarm at index 13.
<li>SourceAccount is a String constant, corresponds to the data item stored in this alarm at index 12.

<li>_getOperationType, as type String, return data item stored in this alarm.
<li>_getAccessProperties, as type String, return data item stored in this alarm.
<li>_getServingProcess, as type String, return data item stored in this alarm.
<li>_getOperationID, as type String, return data item stored in this alarm.
<li>_getObjectHandleID, as type String, return data item stored in this alarm.
<li>_getObjectName, as type String, return data item stored in this alarm.
<li>_getObjectType, as type String, return data item stored in this alarm.
<li>_getObjectServer, as type String, return data item stored in this alarm.
<li>_getPrivilegesExercised, as type String, return data item stored in this alarm.
<li>_getAccessRequested, as type String, return data item stored in this alarm.
<li>_getDestinationLogonID, as type String, return data item stored in this alarm.
<li>_getDestinationDomain, as type String, return data item stored in this alarm.
<li>_getDestinationAccount, as type String, return data item stored in this alarm.
<li>_getSourceLogonID, as type String, return data item stored in this alarm.
<li>_getSourceDomain, as type String, return data item stored in this alarm.
<li>_getSourceAccount, as type String, return data item stored in this alarm.

 */
public class ObjectAudit extends ResourceAudit {

 //////////////////////// Alarm Name ////////////////////////
 public static final String NAME="ObjectAudit";  

 //////////////// Number of Data Fields ////////////////
 public static final int NUMBER_OF_FIELDS=28;

 //////////////// Construct Initial Data Array List ////////////////
 private static ArrayList initialData;

 static {
	// Every slot starts as null. Each constructor copies this list with toArray, so each alarm
	// gets its own fresh Object[28] and setters never write into this shared list.
	initialData = new ArrayList( NUMBER_OF_FIELDS );
	// The bound must equal NUMBER_OF_FIELDS. The highest index used below is 27, so a smaller
	// count would leave setData(27, ...) without a slot.
	for ( int i = 0; i < NUMBER_OF_FIELDS; i++ )
	    initialData.add( null );
	}

 //////////////////////// Alias Constants ////////////////////////
 public static final String OperationType = "OperationType";
 public static final String AccessProperties = "AccessProperties";
 public static final String ServingProcess = "ServingProcess";
 public static final String OperationID = "OperationID";
 public static final String ObjectHandleID = "ObjectHandleID";
 public static final String ObjectName = "ObjectName";
 public static final String ObjectType = "ObjectType";
 public static final String ObjectServer = "ObjectServer";
 public static final String PrivilegesExercised = "PrivilegesExercised";
 public static final String AccessRequested = "AccessRequested";
 public static final String DestinationLogonID = "DestinationLogonID";
 public static final String DestinationDomain = "DestinationDomain";
 public static final String DestinationAccount = "DestinationAccount";
 public static final String SourceLogonID = "SourceLogonID";
 public static final String SourceDomain = "SourceDomain";
 public static final String SourceAccount = "SourceAccount";

 //////////////////////// Constructors ////////////////////////

 public ObjectAudit ( String alias ) {

  // Allocate space to alarm data.

  data = initialData.toArray();

  // The header fields are filled before the event bytes and the unique id, each from values
  // inherited from the parent alert.
  setDetectionIP ( detectingMachine );

  // If no ComNodeInfo instance is available, the insertion IP is left unset rather than failing
  // construction.
  ComNodeInfo co = ComNodeInfo.getInstance();
  if ( co != null ) setInsertionIP ( Integer.toString(co.getMyUniqueId()) );

  // Insertion and detection time both take the same timestamp, so a new alarm starts with the two
  // equal.
  setInsertionTime ( timestamp );

  setDetectionTime ( timestamp );

  setSeverity ( _severity );

  setToolAlias ( alias );

  // The id is computed only after the header fields above have been assigned.
  setUniqueId ( computeUniqueId() );

  // Initialize event data to the proper types.

  setEvent(0,(byte)1);
  // Event bytes 0 to 3 repeat the levels set by the parent classes. Subclasses repeat them and
  // append one more byte at index 4.
  setEvent(1,(byte)3);
  setEvent(2,(byte)3);
  setEvent(3,(byte)7);

 }

 //  Called by subclasses to help perform inheritance.

 protected ObjectAudit () {

 }

 //////////////////////// Data Field Setter Methods ////////////////////////

 /**
	 Sets the String at index 27, the data field aliased to OperationType.
@param OperationType String
  */
 public final void setOperationType( String OperationType ) {

    // A DataExceededException is logged and swallowed, so callers get no signal that the value was
    // not stored.
    try {
	    setData( 27, OperationType );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 26, the data field aliased to AccessProperties.
@param AccessProperties String
  */
 public final void setAccessProperties( String AccessProperties ) {

    // Null passes through untouched and is stored as null. A 1500-character value is cut to
    // characters 0 to 1022, which is 1023 in all.
    try {
	    // Truncate to at most 1023 characters.

		String temp_data = AccessProperties;

	    // The check compares char units, so a surrogate pair can be split at the 1023 boundary.
	    if ((temp_data != null) && (AccessProperties.length() > 1023))
		    temp_data = AccessProperties.substring(0,1023);

	    setData( 26, temp_data );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 25, the data field aliased to ServingProcess.
@param ServingProcess String
  */
 public final void setServingProcess( String ServingProcess ) {

    try {
	    setData( 25, ServingProcess );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 24, the data field aliased to OperationID.
@param OperationID String
  */
 public final void setOperationID( String OperationID ) {

    try {
	    setData( 24, OperationID );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 23, the data field aliased to ObjectHandleID.
@param ObjectHandleID String
  */
 public final void setObjectHandleID( String ObjectHandleID ) {

    try {
	    setData( 23, ObjectHandleID );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 22, the data field aliased to ObjectName.
@param ObjectName String
  */
 public final void setObjectName( String ObjectName ) {

    try {
	    setData( 22, ObjectName );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 21, the data field aliased to ObjectType.
@param ObjectType String
  */
 public final void setObjectType( String ObjectType ) {

    try {
	    setData( 21, ObjectType );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 20, the data field aliased to ObjectServer.
@param ObjectServer String
  */
 public final void setObjectServer( String ObjectServer ) {

    try {
	    setData( 20, ObjectServer );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 19, the data field aliased to PrivilegesExercised.
@param PrivilegesExercised String
  */
 public final void setPrivilegesExercised( String PrivilegesExercised ) {

    try {
	    setData( 19, PrivilegesExercised );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 18, the data field aliased to AccessRequested.
@param AccessRequested String
  */
 public final void setAccessRequested( String AccessRequested ) {

    try {
	    // Truncate to at most 1023 characters.

		String temp_data = AccessRequested;

	    // This is the same 1023-character limit as AccessProperties. For example, a 2000-character
	    // value keeps its first 1023 characters, and null is stored as null.
	    if ((temp_data != null) && (AccessRequested.length() > 1023))
		    temp_data = AccessRequested.substring(0,1023);

	    setData( 18, temp_data );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 17, the data field aliased to DestinationLogonID.
@param DestinationLogonID String
  */
 public final void setDestinationLogonID( String DestinationLogonID ) {

    try {
	    setData( 17, DestinationLogonID );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 16, the data field aliased to DestinationDomain.
@param DestinationDomain String
  */
 public final void setDestinationDomain( String DestinationDomain ) {

    try {
	    setData( 16, DestinationDomain );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 15, the data field aliased to DestinationAccount.
@param DestinationAccount String
  */
 public final void setDestinationAccount( String DestinationAccount ) {

    try {
	    setData( 15, DestinationAccount );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 14, the data field aliased to SourceLogonID.
@param SourceLogonID String
  */
 public final void setSourceLogonID( String SourceLogonID ) {

    try {
	    setData( 14, SourceLogonID );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 13, the data field aliased to SourceDomain.
@param SourceDomain String
  */
 public final void setSourceDomain( String SourceDomain ) {

    try {
	    setData( 13, SourceDomain );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 /**
	 Sets the String at index 12, the data field aliased to SourceAccount.
@param SourceAccount String
  */
 public final void setSourceAccount( String SourceAccount ) {

    try {
	    setData( 12, SourceAccount );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 //////////////////////// Data Field Getter Methods ////////////////////////

 /**
	 Returns the data item, from this alarm at index 27, as a String.
	 
	 @return String.
	 */
 public final String _getOperationType() {

	 // This returns null until the setter has run. It throws ClassCastException if something other
	 // than a String was stored at index 27.
	 return ((String)getData( 27 ));

 }

 /**
	 Returns the data item, from this alarm at index 26, as a String.
	 
	 @return String.
	 */
 public final String _getAccessProperties() {

	 return ((String)getData( 26 ));

 }

 /**
	 Returns the data item, from this alarm at index 25, as a String.
	 
	 @return String.
	 */
 public final String _getServingProcess() {

	 return ((String)getData( 25 ));

 }

 /**
	 Returns the data item, from this alarm at index 24, as a String.
	 
	 @return String.
	 */
 public final String _getOperationID() {

	 return ((String)getData( 24 ));

 }

 /**
	 Returns the data item, from this alarm at index 23, as a String.
	 
	 @return String.
	 */
 public final String _getObjectHandleID() {

	 return ((String)getData( 23 ));

 }

 /**
	 Returns the data item, from this alarm at index 22, as a String.
	 
	 @return String.
	 */
 public final String _getObjectName() {

	 return ((String)getData( 22 ));

 }

 /**
	 Returns the data item, from this alarm at index 21, as a String.
	 
	 @return String.
	 */
 public final String _getObjectType() {

	 return ((String)getData( 21 ));

 }

 /**
	 Returns the data item, from this alarm at index 20, as a String.
	 
	 @return String.
	 */
 public final String _getObjectServer() {

	 return ((String)getData( 20 ));

 }

 /**
	 Returns the data item, from this alarm at index 19, as a String.
	 
	 @return String.
	 */
 public final String _getPrivilegesExercised() {

	 return ((String)getData( 19 ));

 }

 /**
	 Returns the data item, from this alarm at index 18, as a String.
	 
	 @return String.
	 */
 public final String _getAccessRequested() {

	 return ((String)getData( 18 ));

 }

 /**
	 Returns the data item, from this alarm at index 17, as a String.
	 
	 @return String.
	 */
 public final String _getDestinationLogonID() {

	 return ((String)getData( 17 ));

 }

 /**
	 Returns the data item, from this alarm at index 16, as a String.
	 
	 @return String.
	 */
 public final String _getDestinationDomain() {

	 return ((String)getData( 16 ));

 }

 /**
	 Returns the data item, from this alarm at index 15, as a String.
	 
	 @return String.
	 */
 public final String _getDestinationAccount() {

	 return ((String)getData( 15 ));

 }

 /**
	 Returns the data item, from this alarm at index 14, as a String.
	 
	 @return String.
	 */
 public final String _getSourceLogonID() {

	 return ((String)getData( 14 ));

 }

 /**
	 Returns the data item, from this alarm at index 13, as a String.
	 
	 @return String.
	 */
 public final String _getSourceDomain() {

	 return ((String)getData( 13 ));

 }

 /**
	 Returns the data item, from this alarm at index 12, as a String.
	 
	 @return String.
	 */
 public final String _getSourceAccount() {

	 // Indices 0 to 11 belong to the parent classes. This class uses only 12 to 27.
	 return ((String)getData( 12 ));

 }

}
