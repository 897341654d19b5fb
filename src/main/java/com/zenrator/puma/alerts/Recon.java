/*
 * Makes a 21-field alert whose data array starts as all nulls; the alias constructor stamps one
 * timestamp as both insertion and detection time, then sets event codes at indexes 0 through 5.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class Recon extends NetworkSuspicious {
   
   /**
    * Name of this class
    */
   public static final String NAME = "Recon";
   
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
   protected Recon() {
   }


   public Recon(String alias) {
      // toArray returns a new array on each call, so setters on this alert never reach the static
      // template or other alerts.
      data = initialData.toArray();
      setDetectionIP(detectingMachine);
      ComNodeInfo myInfo = ComNodeInfo.getInstance();
      if (myInfo != null)
         setInsertionIP(Integer.toString(myInfo.getMyUniqueId()));
      // Both times come from the same inherited timestamp, so they start equal.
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
   }

}
