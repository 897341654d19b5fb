/*
 * Tracks the reading of one framed message from a connection. The state constants mark which step
 * a reader is in, the header, length and version buffers collect fixed-size fields, and getData
 * supplies a body buffer sized from setLength. bufferComplete moves each finished body buffer into
 * an array until the expected number of transmission buffers is reached, and removeAllData then
 * hands the array over. Body buffers come from the ByteBufferPool when one is set and from the
 * heap otherwise.
 */
package com.zenrator.core.communications.nio.connectiondata;

import com.zenrator.core.communications.nio.util.ByteBufferPool;

import java.nio.ByteBuffer;

public class InputPending extends NioData
{
   /**
    * The two negative values sit apart from READY (0) and the reading steps 1 to 7.
    */
   public static final int CANCELLED = -2;
   public static final int CONNECTION_ENDING = -1;
          
    public static final int READY              = 0;
   public static final int START_GETTING_HEADER  = 1;   
   public static final int GETTING_HEADER        = 2;   
   public static final int START_GETTING_LENGTH  = 3;   
   public static final int GETTING_LENGTH        = 4;
   public static final int READING               = 5;
   public static final int START_GETTING_VERSION = 6;   
   public static final int GETTING_VERSION       = 7;

   private ByteBuffer[] _allData = null;
   private ByteBuffer _data      = null;
   private ByteBuffer _lengthBB  = null;
   private ByteBuffer _headerBB  = null;
   //Holds the version value while input is pending
   private ByteBuffer _versionBB = null;
   private ByteBufferPool _bbPool  = null;
   
   private int        _allDataLocation         = -1;
   private int        _length                = -1;
   private int        _transmissionBuffers        = -1;
   private int        _messageBuffers            = -1;
   private int        _state                  = READY;
   
   //Tag to remember the message version
   private int        _version             = 0;
   
   public InputPending(ConnectionsKey key)
   {
         super(key,2);
   }
    
   public void setLength(int length)
   {
      _length = length;
   }
   
   public int getLength()
   {
      return _length;
   }
   
   public void setVersion(int version)
   {
      _version = version;
   }
   
   public int getVersion()
   {
      return _version;
   }
   
   
   public void setTransmissionBuffers(int transmissionBuffers)
   {
      _transmissionBuffers = transmissionBuffers;
   }
   
   public void setMessageBuffers(int messageBuffers)
   {
      _messageBuffers = messageBuffers;
   }
   
   public int getMessageBuffers()
   {
      return _messageBuffers;
   }
   
   public void setByteBufferPool(ByteBufferPool bbPool)
   {
      _bbPool = bbPool;
   }
   
   public ByteBuffer getData()
   {
      // Allocated lazily from the current _length, so setLength must be called first; on the heap
      // path a negative length makes ByteBuffer.allocate throw IllegalArgumentException. Later
      // calls return the same buffer until bufferComplete takes it.
      if (_data==null)
      {
         if(_bbPool == null)
            _data = ByteBuffer.allocate(_length);
         else
            _data = _bbPool.getByteBuffer(_length);
      }
      
      return _data;
   }
   
   private ByteBuffer removeData()
   {
      ByteBuffer retVal = null;
      
      // If nothing was read for this slot, a zero-length buffer is stored instead, so no slot in
      // the array is null.
      if (_data==null)
      {
         if(_bbPool == null)
            _data = ByteBuffer.allocate(0);
         else
            _data = _bbPool.getByteBuffer(0);
      }
      
      retVal = _data;
      
      _data = null;
      
      return retVal;
   }
   
   //Returns the version buffer, cleared on request
   public ByteBuffer getVersionBuffer(boolean cleared)
   {
      // The first call allocates a new buffer, which starts cleared. Later calls keep its position
      // unless cleared is true, so a partial read can resume where it stopped. The length and
      // header buffers follow the same rule.
      if (_versionBB==null)
      {
         //Versions are ints
         _versionBB = ByteBuffer.allocate(4);
      }
      else if (cleared==true)
      {
         _versionBB.clear();
      }
      return _versionBB;
   }
   
   public ByteBuffer getLengthBuffer(boolean cleared)
   {
      if (_lengthBB==null)
      {
         //Lengths are ints.
         _lengthBB = ByteBuffer.allocate(4);
      }
      else if (cleared==true)
      {
         _lengthBB.clear();
      }      
      return _lengthBB;
   }
   
   public ByteBuffer getHeaderBuffer(boolean cleared)
   {
      if (_headerBB==null)
      {
         // The header takes 8 bytes, twice the size of the length and version fields.
         _headerBB = ByteBuffer.allocate(8);
      }
      else if (cleared==true)
      {
         _headerBB.clear();
      }      
      return _headerBB;
   }
   
   
   public int getState()
   {
      return _state;
   }
   
   public void setState(int state)
   {
      _state = state;
   }
   
   public boolean isReadComplete()
   {
      boolean retVal = false;
      
      // Example: with 3 transmission buffers this becomes true after the third bufferComplete,
      // when the location reaches 3. Both fields start at -1, so set the count before relying on
      // this result.
      if (_allDataLocation == _transmissionBuffers)
      {
         retVal = true;
      }
      
      return retVal;
   }
   
   public void bufferComplete()
   {
      // A new array is started, and the location reset to 0, whenever removeAllData has taken the
      // previous array.
      if (_allData==null)
      {
         _allData = new ByteBuffer[_transmissionBuffers];
         _allDataLocation = 0;
      }
      
      _allData[_allDataLocation] = removeData();
      _allDataLocation++;
   }
   
   public ByteBuffer[] removeAllData()
   {
      // Clearing the reference makes the next bufferComplete start a new array; until then the
      // location keeps its old value.
      ByteBuffer[] retVal = _allData;

      _allData = null;
     
      return retVal;
   }
   
}
