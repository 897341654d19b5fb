/*
 * Builds a 21-slot CoreDenial record that starts all null and gets the detecting machine, the node
 * id, a shared timestamp, severity, alias, a unique id and an eight-byte event code at
 * construction; the no-argument constructor sets none of them.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class IPFloodDenial extends CoreDenial
{
   public static final String NAME = "IPFloodDenial";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(IPFloodDenial.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < IPFloodDenial.NUMBER_OF_FIELDS; i++)
      {
         IPFloodDenial.initialData.add(null);
      }
   }

   public IPFloodDenial(String alias)
   {
      data = IPFloodDenial.initialData.toArray();
      setDetectionIP(IPFloodDenial.detectingMachine);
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
      // The first seven bytes are common to all the denial classes; position 7 holds 9 here.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 1);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 3);
      setEvent(6, (byte) 4);
      setEvent(7, (byte) 9);
   }

   protected IPFloodDenial()
   {

   }

}
