/*
 * Holds received buffers and their message-buffer count for a connection at a priority chosen by
 * the caller rather than fixed; the count reads -1 until it is set.
 */
package com.zenrator.core.communications.nio.connectiondata;

import java.nio.ByteBuffer;

public class DecryptQueueMessage extends NioData
{
   private ByteBuffer[] _data = null;
   private int          _numBuffers = -1;

   public DecryptQueueMessage(ConnectionsKey key, int priority)
   {
      super(key,priority);
   }
   
   public void setData(ByteBuffer[] in)
   {
      _data = in;
   }
   
   public ByteBuffer[] getData()
   {
      return _data;
   }
   
   public void setNumMessageBuffers(int numBuffers)
   {
      _numBuffers = numBuffers;
   }
   
   public int getNumMessageBuffers()
   {
      return _numBuffers;
   }
}
