package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
PingSweep alarm.

Contains the following fields:

<li>NUMBER_OF_FIELDS is a public static final int with value 21
<li>NAME is a public static final String containing "PingSweep"

 */
public class PingSweep extends CoreScan {

 //////////////////////// Alarm Name ////////////////////////
 public static final String NAME="PingSweep";  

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

 public PingSweep ( String alias ) {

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
  setEvent(2,(byte)3);
  setEvent(3,(byte)2);
  setEvent(4,(byte)1);
  setEvent(5,(byte)2);
  setEvent(6,(byte)3);
  setEvent(7,(byte)2);
  // Bytes 0 to 8 are all set here, making a nine-level event path.
  setEvent(8,(byte)1);

 }

 //  Called by subclasses to help perform inheritance.

 protected PingSweep () {

 }

}
