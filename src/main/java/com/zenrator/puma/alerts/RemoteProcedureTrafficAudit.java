/*
 * Makes a 21-slot alert whose alias constructor fills header fields, stamps one timestamp as both
 * insertion and detection time, computes a unique id, then sets event codes 0 through 4.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class RemoteProcedureTrafficAudit extends NetworkAudit {
   
   /**
    * Name of this class
    */
   public static final String NAME = "RemoteProcedureTrafficAudit";
   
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
   protected RemoteProcedureTrafficAudit() {
   }


   /**
    * RPCTrafficAudit reaches only the empty protected constructor, so it repeats these five codes
    * itself; edit both together.
    */
   public RemoteProcedureTrafficAudit(String alias) {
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
      setEvent(1, (byte)3);
      setEvent(2, (byte)3);
      setEvent(3, (byte)1);
      // Shares codes 0-3 with RoutingTrafficAudit; index 4 is 9 here and 3 there.
      setEvent(4, (byte)9);
   }


}
