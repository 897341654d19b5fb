/*
 * Builds a 21-slot CoreDenial record that starts all null and is stamped at construction with the
 * detecting machine, the node id, a timestamp, severity, alias, a unique id and an eight-byte
 * event code. The no-argument constructor skips the stamping.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ICMPFragmentationDenial extends CoreDenial
{
   public static final String NAME = "ICMPFragmentationDenial";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(ICMPFragmentationDenial.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < ICMPFragmentationDenial.NUMBER_OF_FIELDS; i++)
      {
         ICMPFragmentationDenial.initialData.add(null);
      }
   }

   public ICMPFragmentationDenial(String alias)
   {
      data = ICMPFragmentationDenial.initialData.toArray();
      setDetectionIP(ICMPFragmentationDenial.detectingMachine);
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
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 1);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 3);
      setEvent(6, (byte) 4);
      // Position 7 holds 7 here, against 1, 3, 9 and 8 in the other four CoreDenial classes; the
      // first seven bytes match theirs.
      setEvent(7, (byte) 7);
   }

   protected ICMPFragmentationDenial()
   {

   }

}
