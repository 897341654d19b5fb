/*
 * Builds an alert with 12 data slots, fewer than the 21 used by most classes alongside it; the
 * alias constructor fills header fields, computes a unique id and sets event codes 0 through 3.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ResourceAttack extends AttackBehavior {
   
   /**
    * Name of this class
    */
   public static final String NAME = "ResourceAttack";
   
   /**
    * number of data fields in this class.
    */
   public static final int NUMBER_OF_FIELDS = 12;

   private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

   static {
      // Nulls give the list a size of 12, so each toArray copy has 12 slots.
      for (int i=0; i < NUMBER_OF_FIELDS; i++)
         initialData.add(null);
   }


   /**
    * Do not use this constructor!
    */
   protected ResourceAttack() {
   }


   public ResourceAttack(String alias) {
      data = initialData.toArray();
      setDetectionIP(detectingMachine);
      ComNodeInfo myInfo = ComNodeInfo.getInstance();
      // Without node info the insertion IP stays unset here.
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
   }

}
