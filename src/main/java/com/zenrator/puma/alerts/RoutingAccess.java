/*
 * Makes a 21-field alert whose data array starts all null; the alias constructor records header
 * fields, computes a unique id and sets event codes at indexes 0 through 6.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class RoutingAccess extends Access {
   
   /**
    * Name of this class
    */
   public static final String NAME = "RoutingAccess";
   
   /**
    * number of data fields in this class.
    */
   public static final int NUMBER_OF_FIELDS = 21;

   private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

   static {
      for (int i=0; i < NUMBER_OF_FIELDS; i++)
         initialData.add(null);
   }


   /**
    * Do not use this constructor!
	*/
   protected RoutingAccess() {
   }


   public RoutingAccess(String alias) {
      // toArray gives a new array per alert, sized 21 by the null-filling loop.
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
      setEvent(2, (byte)1);
      setEvent(3, (byte)2);
      setEvent(4, (byte)1);
      setEvent(5, (byte)1);
      // Codes 0-5 equal those in RemoteProcedureAccess, its sibling under Access; index 6 is 4
      // here and 3 there.
      setEvent(6, (byte)4);
   }


}
