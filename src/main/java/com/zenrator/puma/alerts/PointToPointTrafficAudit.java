package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
PointToPointTrafficAudit alarm.

Contains the following fields:

<li>NUMBER_OF_FIELDS is a public static final int with value 21
<li>NAME is a public static final String containing "PointToPointTrafficAudit"

 */
public class PointToPointTrafficAudit extends NetworkAudit {

 //////////////////////// Alarm Name ////////////////////////
 public static final String NAME="PointToPointTrafficAudit";  

 //////////////// Number of Data Fields ////////////////
 public static final int NUMBER_OF_FIELDS=21;

 //////////////// Construct Initial Data Array List ////////////////
 private static ArrayList initialData;

 static {
	// There are 21 slots and no new data fields.
	initialData = new ArrayList( NUMBER_OF_FIELDS );
	for ( int i = 0; i < NUMBER_OF_FIELDS; i++ )
	    initialData.add( null );
	}

 //////////////////////// Constructors ////////////////////////

 public PointToPointTrafficAudit ( String alias ) {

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
  setEvent(3,(byte)1);
  // Bytes 0 to 4 are set here. PPTPTrafficAudit repeats these bytes and appends byte 5.
  setEvent(4,(byte)8);

 }

 //  Called by subclasses to help perform inheritance.

 protected PointToPointTrafficAudit () {

 }

}
