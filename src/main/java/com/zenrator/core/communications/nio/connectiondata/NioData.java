/*
 * Base class for the per-connection data objects: each carries a non-null ConnectionsKey and a
 * priority fixed at construction, and a null key throws IllegalArgumentException.
 */
package com.zenrator.core.communications.nio.connectiondata;

public abstract class NioData
{
   private ConnectionsKey _key = null;
   private final int _priority;

   public NioData(ConnectionsKey key, int priority)
   {   
      
      if (key == null)
      {
         throw new IllegalArgumentException("Key of InputPending is null");
      }
      
      _key = key;
      _priority = priority;
   }
   
   public ConnectionsKey getKey()
   {
      return _key;
   }
   
   public int getPriority()
   {
      return _priority; 
   }

}
