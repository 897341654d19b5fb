/*
 * Builds a 21-slot StackFingerprint record that starts all null and is stamped at construction
 * with the detecting machine, the node id, a timestamp, severity, alias, a unique id and a
 * ten-byte event code. The protected constructor skips all of that.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ICMPStackFingerprint extends StackFingerprint
{
   public static final String NAME = "ICMPStackFingerprint";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(ICMPStackFingerprint.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < ICMPStackFingerprint.NUMBER_OF_FIELDS; i++)
      {
         ICMPStackFingerprint.initialData.add(null);
      }
   }

   public ICMPStackFingerprint(String alias)
   {
      data = ICMPStackFingerprint.initialData.toArray();
      setDetectionIP(ICMPStackFingerprint.detectingMachine);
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
      // Code 1,1,3,2,1,2,3,2,5,2; it matches ICMPPingSweep except position 8, where this class
      // writes 5 and the sweep writes 1.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 3);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 2);
      setEvent(6, (byte) 3);
      setEvent(7, (byte) 2);
      setEvent(8, (byte) 5);
      setEvent(9, (byte) 2);
   }

   protected ICMPStackFingerprint()
   {

   }

}
