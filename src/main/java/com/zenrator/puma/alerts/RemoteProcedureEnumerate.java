/*
 * Builds a 21-field alert from a fresh null-filled array; the alias constructor fills header
 * fields, computes a unique id and sets event codes at indexes 0 through 7.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class RemoteProcedureEnumerate extends Enumerate {
   
   /**
    * Name of this class
    */
   public static final String NAME = "RemoteProcedureEnumerate";
   
   /**
    * number of data fields in this class.
    */
   public static final int NUMBER_OF_FIELDS = 21;

   private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

   static {
      // Filling with nulls sets the list's size to 21, so toArray returns 21 slots.
      for (int i=0; i < NUMBER_OF_FIELDS; i++)
         initialData.add(null);
   }

   
   /**
    * Do not use this constructor!
	*/
   protected RemoteProcedureEnumerate() {
   }


   /**
    * RPCPortmapperEnumerate extends this class but its constructor implicitly calls the empty
    * protected one, not this, so it repeats codes 0-7 itself; change both together.
    */
   public RemoteProcedureEnumerate(String alias) {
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
   }

}
