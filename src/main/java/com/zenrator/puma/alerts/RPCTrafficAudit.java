/*
 * Creates an alert over a fresh 21-slot data array; the alias constructor sets detection and
 * insertion details, severity, alias and unique id, then event codes at indexes 0 through 5.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class RPCTrafficAudit extends RemoteProcedureTrafficAudit {
   
   /**
    * Name of this class
    */
   public static final String NAME = "RPCTrafficAudit";
   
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
   protected RPCTrafficAudit() {
   }


   /**
    * Because super() reaches only the parent's empty constructor, codes 0-4 here copy the parent's
    * 1, 3, 3, 1, 9, and index 5 adds 1.
    */
   public RPCTrafficAudit(String alias) {
      data = initialData.toArray();
      setDetectionIP(detectingMachine);
      ComNodeInfo myInfo = ComNodeInfo.getInstance();
      // The insertion IP is set only when node info exists; a unique id of 42 becomes "42".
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
      setEvent(4, (byte)9);
      setEvent(5, (byte)1);
   }


}
