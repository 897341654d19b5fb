/*
 * Builds a 21-slot PingSweep record, all slots null at first, and stamps it at construction with
 * the detecting machine, the node id, a timestamp, severity, alias, a unique id and a ten-byte
 * event code. The protected constructor leaves all of that unset.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ICMPPingSweep extends PingSweep
{
   public static final String NAME = "ICMPPingSweep";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(ICMPPingSweep.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < ICMPPingSweep.NUMBER_OF_FIELDS; i++)
      {
         ICMPPingSweep.initialData.add(null);
      }
   }

   public ICMPPingSweep(String alias)
   {
      data = ICMPPingSweep.initialData.toArray();
      setDetectionIP(ICMPPingSweep.detectingMachine);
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
      // Code 1,1,3,2,1,2,3,2,1,2; ICMPStackFingerprint differs only at position 8 (5 instead of
      // 1).
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 3);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 2);
      setEvent(6, (byte) 3);
      setEvent(7, (byte) 2);
      setEvent(8, (byte) 1);
      setEvent(9, (byte) 2);
   }

   protected ICMPPingSweep()
   {

   }

}
