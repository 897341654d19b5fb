/*
 * Lists the commands a transaction can carry. Each has a fixed integer code used when a
 * transaction is serialized and an optional guard name string. NOOP and CANCEL have no guard name.
 */
package com.zenrator.core.commands.common;

public enum Command
{
   NOOP     (0, null),
   WHOIS    (1, "com.zenrator.puma.gui.trace.whois.performwhois"),
   TRACERT  (2, "com.zenrator.puma.gui.trace.traceroute.performtraceroute"),
   NSLOOKUP (3, "com.zenrator.puma.gui.trace.nslookup.NSLookupInternalFrame.performnslookup"),
   CANCEL   (4, null);
   
   private final int value;
   private final String guardName;
   
   Command(int value, String guardName)
   {
      this.value = value;
      this.guardName = guardName;  
   }
   
   public int getValue()
   {
      return value;
   }
   
   public String getGuardName()
   {
      return guardName;
   }
   
   /**
    * Maps a wire code back to its constant, the inverse of getValue. Any code outside 0 to 4
    * returns null rather than throwing, so a deserialized transaction can hold a null command.
    */
   public static Command getEnumValue(int enumCommandInt)
   {
      switch (enumCommandInt)
      {
         case 0:
            return Command.NOOP;
         case 1:
            return Command.WHOIS;
         case 2:
            return Command.TRACERT;
         case 3:
            return Command.NSLOOKUP;
         case 4:
            return Command.CANCEL;
         default:
            return null;
      }
   }
}
