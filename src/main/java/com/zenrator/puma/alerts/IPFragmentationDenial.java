/*
 * Builds a 21-slot CoreDenial record that starts all null and is stamped at construction with the
 * detecting machine, the node id, a timestamp, severity, alias, a unique id and an eight-byte
 * event code. The protected constructor stamps nothing.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class IPFragmentationDenial extends CoreDenial
{
   public static final String NAME = "IPFragmentationDenial";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(IPFragmentationDenial.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < IPFragmentationDenial.NUMBER_OF_FIELDS; i++)
      {
         IPFragmentationDenial.initialData.add(null);
      }
   }

   public IPFragmentationDenial(String alias)
   {
      data = IPFragmentationDenial.initialData.toArray();
      setDetectionIP(IPFragmentationDenial.detectingMachine);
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
      // Code 1,1,1,2,1,3,4,8; only position 7 separates it from the other denial classes, which
      // use 1, 7, 3 and 9.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 1);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 3);
      setEvent(6, (byte) 4);
      setEvent(7, (byte) 8);
   }

   protected IPFragmentationDenial()
   {

   }

}
