/*
 * Builds a 21-slot CoreScan record, all slots null at first, stamped at construction with the
 * detecting machine, the node id, a timestamp, severity, alias, a unique id and a nine-byte event
 * code; the no-argument constructor stamps nothing.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ICMPQuery extends CoreScan
{
   public static final String NAME = "ICMPQuery";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(ICMPQuery.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < ICMPQuery.NUMBER_OF_FIELDS; i++)
      {
         ICMPQuery.initialData.add(null);
      }
   }

   public ICMPQuery(String alias)
   {
      data = ICMPQuery.initialData.toArray();
      setDetectionIP(ICMPQuery.detectingMachine);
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
      // The first eight bytes match ICMPPingSweep; this code ends after position 8 with a 3.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 3);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 2);
      setEvent(6, (byte) 3);
      setEvent(7, (byte) 2);
      setEvent(8, (byte) 3);
   }

   protected ICMPQuery()
   {

   }

}
