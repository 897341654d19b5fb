/*
 * Attaches a byte array to a connection key at a caller-chosen priority, storing and returning it
 * by reference.
 */
package com.zenrator.core.communications.nio.connectiondata;

public class ExitMessage extends NioData
{
   private byte[] _data = null;
    
   public ExitMessage(ConnectionsKey key, int priority)
   {
      super(key,priority);
   }
   
   public void setData(byte[] in)
   {
      _data = in;
   }
   
   public byte[] getData()
   {
      return _data;
   }
}
