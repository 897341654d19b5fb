/*
 * Builds a 21-slot CoreTrafficAudit record, all slots null at first, stamped at construction with
 * the detecting machine, the node id, a timestamp, severity, alias, a unique id and a six-byte
 * event code.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ICMPTrafficAudit extends CoreTrafficAudit
{
   public static final String NAME = "ICMPTrafficAudit";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(ICMPTrafficAudit.NUMBER_OF_FIELDS);
   /**
    * Adds the 21 nulls that toArray copies for each new instance.
    */
   static
   {
      for (int i = 0; i < ICMPTrafficAudit.NUMBER_OF_FIELDS; i++)
      {
         ICMPTrafficAudit.initialData.add(null);
      }
   }

   public ICMPTrafficAudit(String alias)
   {
      data = ICMPTrafficAudit.initialData.toArray();
      setDetectionIP(ICMPTrafficAudit.detectingMachine);
      ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
      if (comNodeInfo != null)
      {
         setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
      }
      setInsertionTime(timestamp);

      setDetectionTime(timestamp);
      setSeverity(_severity);
      setToolAlias(alias);
      setUniqueId(computeUniqueId());
      // Code 1,3,3,1,1,4; IPSecTrafficAudit differs only at position 5, writing 5.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 3);
      setEvent(2, (byte) 3);
      setEvent(3, (byte) 1);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 4);
   }

   protected ICMPTrafficAudit()
   {

   }

}
