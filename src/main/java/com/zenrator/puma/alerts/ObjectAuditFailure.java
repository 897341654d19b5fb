package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
ObjectAuditFailure alarm.

Contains the following fields:

<li>NUMBER_OF_FIELDS is a public static final int with value 28
<li>NAME is a public static final String containing "ObjectAuditFailure"

 */
public class ObjectAuditFailure extends ObjectAudit {

 //////////////////////// Alarm Name ////////////////////////
 public static final String NAME="ObjectAuditFailure";  

 //////////////// Number of Data Fields ////////////////
 public static final int NUMBER_OF_FIELDS=28;

 //////////////// Construct Initial Data Array List ////////////////
 private static ArrayList initialData;

 static {
	// The size matches ObjectAudit's 28, so this subclass adds data fields only through its event
	// bytes.
	initialData = new ArrayList( NUMBER_OF_FIELDS );
	for ( int i = 0; i < NUMBER_OF_FIELDS; i++ )
	    initialData.add( null );
	}

 //////////////////////// Constructors ////////////////////////

 public ObjectAuditFailure ( String alias ) {

  // Allocate space to alarm data.

  data = initialData.toArray();

  // Construction repeats the parent's steps instead of calling the public parent constructor,
  // which the implicit super() call does not reach.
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
  // Byte 4 = 3 is the only entry here that differs from ObjectAudit's bytes 0 to 3.
  setEvent(4,(byte)3);

 }

 //  Called by subclasses to help perform inheritance.

 protected ObjectAuditFailure () {

 }

}
