package com.zenrator.core.communications.nio.connectiondata;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Identifies a single connection. Each key created takes the next
 * value of a shared counter, which distinguishes one ConnectionsKey
 * from another.
 */
public class ConnectionsKey 
{
   private static AtomicLong val = new AtomicLong(0);
   /**
    * Values start at 1 because the shared counter starts at 0 and is incremented before use.
    */
   private final long myVal = val.incrementAndGet();

   @Override
   public String toString()
   {
      return "ConnectionsKey:"+myVal;
   }
}
