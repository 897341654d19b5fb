/*
 * Builds a 21-slot CoreAccess record that starts all null and gets the detecting machine, the node
 * id, a shared timestamp, severity, alias, a unique id and an eight-byte event code at
 * construction. The protected constructor does no stamping.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ICMPRedirectAccess extends CoreAccess
{
   public static final String NAME = "ICMPRedirectAccess";
   public static final int NUMBER_OF_FIELDS = 21;
   private static ArrayList initialData = new ArrayList(ICMPRedirectAccess.NUMBER_OF_FIELDS);
   static
   {
      for (int i = 0; i < ICMPRedirectAccess.NUMBER_OF_FIELDS; i++)
      {
         ICMPRedirectAccess.initialData.add(null);
      }
   }

   public ICMPRedirectAccess(String alias)
   {
      data = ICMPRedirectAccess.initialData.toArray();
      setDetectionIP(ICMPRedirectAccess.detectingMachine);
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
      // Code 1,1,1,2,1,1,2,6; IPFragmentationAccess uses the same bytes except 3 at position 7.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 1);
      setEvent(2, (byte) 1);
      setEvent(3, (byte) 2);
      setEvent(4, (byte) 1);
      setEvent(5, (byte) 1);
      setEvent(6, (byte) 2);
      setEvent(7, (byte) 6);
   }

   protected ICMPRedirectAccess()
   {

   }

}
