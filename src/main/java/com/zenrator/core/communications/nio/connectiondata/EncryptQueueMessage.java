/*
 * Holds a single buffer for a connection at a priority chosen by the caller.
 */
package com.zenrator.core.communications.nio.connectiondata;

import java.nio.ByteBuffer;

public class EncryptQueueMessage extends NioData
{
   private ByteBuffer _data = null;
    
   public EncryptQueueMessage(ConnectionsKey key, int priority)
   {
      super(key,priority);
   }
   
   public void setData(ByteBuffer in)
   {
      _data = in;
   }
   
   /**
    * Hands the buffer over once: the field is cleared, so a second call returns null until setData
    * runs again.
    */
   public ByteBuffer removeData()
   {
      ByteBuffer retVal = _data;
      _data = null;
      return retVal;
   }
}
