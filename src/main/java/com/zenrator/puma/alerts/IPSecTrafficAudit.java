/*
 * Builds a 21-slot CoreTrafficAudit record, all slots null at first, and stamps it at construction
 * with the detecting machine, the node id, a shared timestamp, severity, alias, a unique id and a
 * six-byte event code.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class IPSecTrafficAudit extends CoreTrafficAudit
{
   public static final String NAME = "IPSecTrafficAudit";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(IPSecTrafficAudit.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < IPSecTrafficAudit.NUMBER_OF_FIELDS; i++)
      {
         IPSecTrafficAudit.initialData.add(null);
      }
   }

   public IPSecTrafficAudit(String alias)
   {
      // Each instance gets its own 21-null array copied from the shared template.
      data = IPSecTrafficAudit.initialData.toArray();
      setDetectionIP(IPSecTrafficAudit.detectingMachine);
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
      // Code 1,3,3,1,1,5; ICMPTrafficAudit differs only at position 5, writing 4.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 3);
      setEvent(2, (byte) 3);
      setEvent(3, (byte) 1);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 5);
   }

   protected IPSecTrafficAudit()
   {

   }

}
