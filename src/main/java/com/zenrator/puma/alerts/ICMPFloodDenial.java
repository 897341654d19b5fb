/*
 * Builds a 21-slot CoreDenial record whose slots all start null, stamped at construction with the
 * detecting machine, the local node id, one shared timestamp, severity, alias, a unique id and an
 * eight-byte event code. The protected no-argument constructor does none of this.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ICMPFloodDenial extends CoreDenial
{
   public static final String NAME = "ICMPFloodDenial";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(ICMPFloodDenial.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < ICMPFloodDenial.NUMBER_OF_FIELDS; i++)
      {
         ICMPFloodDenial.initialData.add(null);
      }
   }

   public ICMPFloodDenial(String alias)
   {
      data = ICMPFloodDenial.initialData.toArray();
      setDetectionIP(ICMPFloodDenial.detectingMachine);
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
      // Code 1,1,1,2,1,3,4,1: every CoreDenial class here shares the first seven bytes and differs
      // only at position 7.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 1);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 3);
      setEvent(6, (byte) 4);
      setEvent(7, (byte) 1);
   }

   protected ICMPFloodDenial()
   {

   }

}
