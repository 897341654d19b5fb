package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
ObjectLink alarm.

Contains the following fields:

<li>NUMBER_OF_FIELDS is a public static final int with value 29
<li>NAME is a public static final String containing "ObjectLink"

<li>LinkName is a String constant, corresponds to the data item stored in this alarm at index 28.

<li>_getLinkName, as type String, return data item stored in this alarm.

 */
public class ObjectLink extends ObjectAudit {

 //////////////////////// Alarm Name ////////////////////////
 public static final String NAME="ObjectLink";  

 //////////////// Number of Data Fields ////////////////
 public static final int NUMBER_OF_FIELDS=29;

 //////////////// Construct Initial Data Array List ////////////////
 private static ArrayList initialData;

 static {
	// There are 29 slots, one more than ObjectAudit, so that index 28 exists for LinkName.
	initialData = new ArrayList( NUMBER_OF_FIELDS );
	// This bound must stay at 29 or more, or setLinkName would target a missing slot.
	for ( int i = 0; i < NUMBER_OF_FIELDS; i++ )
	    initialData.add( null );
	}

 //////////////////////// Alias Constants ////////////////////////
 public static final String LinkName = "LinkName";

 //////////////////////// Constructors ////////////////////////

 public ObjectLink ( String alias ) {

  // Allocate space to alarm data.

  data = initialData.toArray();

  setDetectionIP ( detectingMachine );

  ComNodeInfo co = ComNodeInfo.getInstance();
  if ( co != null ) setInsertionIP ( Integer.toString(co.getMyUniqueId()) );

  setInsertionTime ( timestamp );

  setDetectionTime ( timestamp );

  setSeverity ( _severity );

  setToolAlias ( alias );

  setUniqueId ( computeUniqueId() );

  // Initialize event data to the proper types.

  setEvent(0,(byte)1);
  setEvent(1,(byte)3);
  setEvent(2,(byte)3);
  setEvent(3,(byte)7);
  // Byte 4 = 2 is the only entry here that differs from ObjectAudit's bytes 0 to 3.
  setEvent(4,(byte)2);

 }

 //  Called by subclasses to help perform inheritance.

 protected ObjectLink () {

 }

 //////////////////////// Data Field Setter Methods ////////////////////////

 /**
	 Sets the String at index 28, the data field aliased to LinkName.
@param LinkName String
  */
 public final void setLinkName( String LinkName ) {

    // An oversized or rejected value is logged only, with no truncation applied here.
    try {
	    setData( 28, LinkName );
    }
    catch ( DataExceededException de ) {
      Log.exception( "Alert", de );
    }

 }

 //////////////////////// Data Field Getter Methods ////////////////////////

 /**
	 Returns the data item, from this alarm at index 28, as a String.
	 
	 @return String.
	 */
 public final String _getLinkName() {

	 // This returns null until setLinkName has run.
	 return ((String)getData( 28 ));

 }

}
