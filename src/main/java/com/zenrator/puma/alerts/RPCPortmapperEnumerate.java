/*
 * Builds an alert whose data starts as a fresh array of 21 null slots; the alias constructor fills
 * the shared header fields, then sets event codes at indexes 0 through 8.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class RPCPortmapperEnumerate extends RemoteProcedureEnumerate {
   
   /**
    * Name of this class
    */
   public static final String NAME = "RPCPortmapperEnumerate";
   
   /**
    * number of data fields in this class.
    */
   public static final int NUMBER_OF_FIELDS = 21;

   private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

   static {
      // Adding nulls makes the list's size 21, not just its capacity, so toArray yields 21 slots.
      for (int i=0; i < NUMBER_OF_FIELDS; i++)
         initialData.add(null);
   }


   /**
    * Do not use this constructor!
    */
   protected RPCPortmapperEnumerate() {
   }


   /**
    * The implicit super() reaches only the parent's empty protected constructor, so codes 0-7 are
    * repeated here, equal to the parent's, with index 8 added as 2.
    */
   public RPCPortmapperEnumerate(String alias) {
      data = initialData.toArray();
      setDetectionIP(detectingMachine);
      ComNodeInfo myInfo = ComNodeInfo.getInstance();
      if (myInfo != null)
         setInsertionIP(Integer.toString(myInfo.getMyUniqueId()));
      setInsertionTime(timestamp);
      setDetectionTime(timestamp);
      setSeverity(_severity);
      setToolAlias(alias);
      setUniqueId(computeUniqueId());
      setEvent(0, (byte)1);
      setEvent(1, (byte)1);
      setEvent(2, (byte)3);
      setEvent(3, (byte)2);
      setEvent(4, (byte)1);
      setEvent(5, (byte)2);
      setEvent(6, (byte)2);
      setEvent(7, (byte)3);
      setEvent(8, (byte)2);
   }

}
