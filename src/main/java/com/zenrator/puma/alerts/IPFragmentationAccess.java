/*
 * Builds a 21-slot CoreAccess record, all slots null at first, stamped at construction with the
 * detecting machine, the node id, one timestamp for insertion and detection, severity, alias, a
 * unique id and an eight-byte event code.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class IPFragmentationAccess extends CoreAccess
{
   public static final String NAME = "IPFragmentationAccess";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(IPFragmentationAccess.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < IPFragmentationAccess.NUMBER_OF_FIELDS; i++)
      {
         IPFragmentationAccess.initialData.add(null);
      }
   }

   public IPFragmentationAccess(String alias)
   {
      data = IPFragmentationAccess.initialData.toArray();
      setDetectionIP(IPFragmentationAccess.detectingMachine);
      ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
      if (comNodeInfo != null)
      {
         setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
      }
      setInsertionTime(timestamp);

      setDetectionTime(timestamp);
      setSeverity(_severity);
      setToolAlias(alias);
      // Runs after times, severity and alias are set, so any of them it reads are present.
      setUniqueId(computeUniqueId());
      // Same bytes as ICMPRedirectAccess except position 7, which holds 3 here and 6 there.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 1);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 1);
      setEvent(6, (byte) 2);
      setEvent(7, (byte) 3);
   }

   protected IPFragmentationAccess()
   {

   }

}
