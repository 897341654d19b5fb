package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
PPTPSpoof alarm.

Contains the following fields:

<li>NUMBER_OF_FIELDS is a public static final int with value 21
<li>NAME is a public static final String containing "PPTPSpoof"

 */
public class PPTPSpoof extends PointToPointAccess {

 //////////////////////// Alarm Name ////////////////////////
 public static final String NAME="PPTPSpoof";  

 //////////////// Number of Data Fields ////////////////
 public static final int NUMBER_OF_FIELDS=21;

 //////////////// Construct Initial Data Array List ////////////////
 private static ArrayList initialData;

 static {
	// This has the same 21 slots as PointToPointAccess. No new data fields are added.
	initialData = new ArrayList( NUMBER_OF_FIELDS );
	for ( int i = 0; i < NUMBER_OF_FIELDS; i++ )
	    initialData.add( null );
	}

 //////////////////////// Constructors ////////////////////////

 public PPTPSpoof ( String alias ) {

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
  setEvent(1,(byte)1);
  setEvent(2,(byte)1);
  setEvent(3,(byte)2);
  setEvent(4,(byte)1);
  setEvent(5,(byte)1);
  setEvent(6,(byte)10);
  // Byte 7 = 1 is appended after PointToPointAccess's bytes 0 to 6, which are repeated unchanged.
  setEvent(7,(byte)1);

 }

 //  Called by subclasses to help perform inheritance.

 protected PPTPSpoof () {

 }

}
