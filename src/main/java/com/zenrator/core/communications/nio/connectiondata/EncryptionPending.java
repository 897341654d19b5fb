/*
 * First-in, first-out list of buffers waiting for encryption on one connection: addData appends,
 * getData removes from the front, and hasDataAvailable reports whether any remain.
 */
package com.zenrator.core.communications.nio.connectiondata;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class EncryptionPending extends NioData
{   
   private LinkedList _dataSet = null;
      
   
   public EncryptionPending(ConnectionsKey key, int priority)
   {
      super(key, priority);
      _dataSet = new LinkedList();  
   }
   
   public boolean addData(ByteBuffer newInfo)
   {
      boolean retVal = false;

      // The constructor creates the list, so this check passes and addData returns true.
      if (_dataSet!=null)
      {
         _dataSet.add(newInfo);
         retVal = true;
      }
      
      return retVal;
   }
   
   public ByteBuffer getData()
   {
      ByteBuffer retVal = null;
   
      if ((_dataSet != null) && _dataSet.size() > 0)
      {
         // Returns null when the list is empty; a null added through addData comes back the same
         // way, so callers cannot tell the two apart.
         retVal = (ByteBuffer)_dataSet.removeFirst();
      }
      
      return retVal;
   }
   
   public boolean hasDataAvailable()
   {
      boolean retVal = false;
      
      if ((_dataSet != null) && _dataSet.size() > 0)
      {
         retVal = true;
      }
      
      return retVal;
   }
}
