/*
 * Creates an alert with 21 null data slots, then the alias constructor records detecting machine,
 * node id, timestamp, severity and alias, computes a unique id, and sets event codes at indexes 0
 * through 7.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class RemoteConsoleAccess extends ApplicationAccess {
   
   /**
    * Name of this class
    */
   public static final String NAME = "RemoteConsoleAccess";
   
   /**
    * number of data fields in this class.
    */
   public static final int NUMBER_OF_FIELDS = 21;

   private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

   static {
      // The loop fills the list to size 21; a bare capacity of 21 would leave toArray with zero
      // slots.
      for (int i=0; i < NUMBER_OF_FIELDS; i++)
         initialData.add(null);
   }


   /**
    * Do not use this constructor!
    */
   protected RemoteConsoleAccess() {
   }


   public RemoteConsoleAccess(String alias) {
      data = initialData.toArray();
      setDetectionIP(detectingMachine);
      ComNodeInfo myInfo = ComNodeInfo.getInstance();
      if (myInfo != null)
         setInsertionIP(Integer.toString(myInfo.getMyUniqueId()));
      setInsertionTime(timestamp);
      setDetectionTime(timestamp);
      setSeverity(_severity);
      setToolAlias(alias);
      // The id is computed after the header setters and before any event code is set.
      setUniqueId(computeUniqueId());
      setEvent(0, (byte)1);
      setEvent(1, (byte)1);
      setEvent(2, (byte)1);
      setEvent(3, (byte)2);
      setEvent(4, (byte)1);
      setEvent(5, (byte)1);
      setEvent(6, (byte)1);
      setEvent(7, (byte)9);
   }
}
