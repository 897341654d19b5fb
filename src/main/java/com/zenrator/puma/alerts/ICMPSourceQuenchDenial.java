/*
 * Builds a 21-slot CoreDenial record, all slots null at first, stamped at construction with the
 * detecting machine, the node id, one timestamp for insertion and detection, severity, alias, a
 * unique id and an eight-byte event code.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ICMPSourceQuenchDenial extends CoreDenial
{
   public static final String NAME = "ICMPSourceQuenchDenial";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(ICMPSourceQuenchDenial.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < ICMPSourceQuenchDenial.NUMBER_OF_FIELDS; i++)
      {
         ICMPSourceQuenchDenial.initialData.add(null);
      }
   }

   public ICMPSourceQuenchDenial(String alias)
   {
      data = ICMPSourceQuenchDenial.initialData.toArray();
      setDetectionIP(ICMPSourceQuenchDenial.detectingMachine);
      ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
      // Insertion IP stays unset when no ComNodeInfo instance is available.
      if (comNodeInfo != null)
      {
         setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
      }
      setInsertionTime(timestamp);

      setDetectionTime(timestamp);
      setSeverity(_severity);
      setToolAlias(alias);
      setUniqueId(computeUniqueId());
      // Shares 1,1,1,2,1,3,4 with the other denial classes; position 7 holds 3 here.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 1);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 3);
      setEvent(6, (byte) 4);
      setEvent(7, (byte) 3);
   }

   protected ICMPSourceQuenchDenial()
   {

   }

}
