package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
PolicyAudit alarm.

Contains the following fields:

<li>NUMBER_OF_FIELDS is a public static final int with value 13
<li>NAME is a public static final String containing "PolicyAudit"

<li>DestinationDomain is a String constant, corresponds to the data item stored in this alarm at index 12.

<li>_getDestinationDomain, as type String, return data item stored in this alarm.

 */
public class PolicyAudit extends AuditAlert {

 //////////////////////// Alarm Name ////////////////////////
 public static final String NAME="PolicyAudit";  

 //////////////// Number of Data Fields ////////////////
 public static final int NUMBER_OF_FIELDS=13;

 //////////////// Construct Initial Data Array List ////////////////
 private static ArrayList initialData;

 static {
 	
	// There are 13 slots. Indices 0 to 11 come from the parent classes and 12 holds
	// DestinationDomain.
	initialData = new ArrayList( NUMBER_OF_FIELDS );
	// This bound must cover index 12, and subclasses that add fields declare larger arrays of
	// their own.
	for ( int i = 0; i < NUMBER_OF_FIELDS; i++ )
	    initialData.add( null );
	}

 //////////////////////// Alias Constants ////////////////////////
 public static final String DestinationDomain = "DestinationDomain";

 //////////////////////// Constructors ////////////////////////

 public PolicyAudit ( String alias ) {

  // Allocate space to alarm data.

  data = initialData.toArray();

  // Construction repeats the parent's steps rather than delegating to a parent constructor.
  setDetectionIP ( detectingMachine );

  ComNodeInfo co = ComNodeInfo.getInstance();
  // The insertion IP stays unset when no ComNodeInfo instance exists.
  if ( co != null ) setInsertionIP ( Integer.toString(co.getMyUniqueId()) );

  setInsertionTime ( timestamp );

  setDetectionTime ( timestamp );

  setSeverity ( _severity );

  setToolAlias ( alias );

  setUniqueId ( computeUniqueId() );

  // Initialize event data to the proper types.

  setEvent(0,(byte)1);
  setEvent(1,(byte)3);
  // Bytes 0 to 2 are set here. PolicyAccess repeats these bytes and appends byte 3.
  setEvent(2,(byte)5);

 }

 //  Called by subclasses to help perform inheritance.

 protected PolicyAudit () {

 }

 //////////////////////// Data Field Setter Methods ////////////////////////

 /**
	 Sets the String at index 12, the data field aliased to DestinationDomain.
@param DestinationDomain String
  */
 public final void setDestinationDomain( String DestinationDomain ) {

    // A DataExceededException is logged and not rethrown.
    try {
	    setData( 12, DestinationDomain );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 //////////////////////// Data Field Getter Methods ////////////////////////

 /**
	 Returns the data item, from this alarm at index 12, as a String.
	 
	 @return String.
	 */
 public final String _getDestinationDomain() {

	 // This returns null until setDestinationDomain has run.
	 return ((String)getData( 12 ));

 }

}
