/*
 * Bundles the per-connection state that the NIO layer passes around: the socket channel, its
 * selection key and SSL engine, and one InputPending, EncryptionPending and OutputPending, all
 * tagged with the same ConnectionsKey. The constructor rejects a null key, selection key, engine
 * or channel and builds the three pending objects itself, so their getters never return null. It
 * also owns the lock that crypto work on this connection shares, a replaceable CryptoDestroyTask,
 * and volatile fields for the connection-ended object and the write flag.
 */
package com.zenrator.core.communications.nio.connectiondata;

import com.zenrator.core.communications.nio.ConnectionEndedObject;
import com.zenrator.core.communications.nio.util.ByteBufferPool;
import com.zenrator.core.communications.nio.util.ReportInfo;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLEngine;

public class ConnectionsData 
{
   private SelectionKey _selectionKey        = null;
   private SSLEngine    _sslEngine           = null;
   private ConnectionsKey _key               = null;
   private InputPending  _inputPending       = null;
   private EncryptionPending _encryptionPending = null;
   private OutputPending _oututPending         = null;
   private SocketChannel _channel            = null;
   private boolean      _handshakeStatus     = false;
   protected ByteBufferPool _bbPool             = null;
      
   private Lock _cryptoLock                  = null;   
   private CryptoDestroyTask _cryptoDestroyTask = null;
   /**
    * Volatile, so a value set on one thread is seen by a reader on another without holding the
    * crypto lock.
    */
   private volatile ConnectionEndedObject _connectionsEndedObject = null;
   private volatile boolean _writeFlag = false;
  
   public ConnectionsData(ConnectionsKey key, SelectionKey selectionKey, SSLEngine sslEngine, SocketChannel channel, ReportInfo reportInfo)
   {
      // Each argument is required; a null one throws IllegalArgumentException naming which one was
      // missing.
      if (key==null)         throw new IllegalArgumentException("ConnectionsData Key is null");
      if (selectionKey==null) throw new IllegalArgumentException("ConnectionsData SelectionKey is null");
      if (sslEngine==null)    throw new IllegalArgumentException("ConnectionsData SSLEngine is null");
      if (channel==null)      throw new IllegalArgumentException("ConnectionsData SocketChannel is null");
      
      _key = key;
      _selectionKey = selectionKey;
      _sslEngine = sslEngine;
      _channel = channel;
      _inputPending = new InputPending(_key);

      _inputPending.setByteBufferPool(_bbPool);       
             
      // One lock per connection; getCryptoLock returns this same instance every time, so every
      // caller that takes it contends on the same lock.
      _cryptoLock = new ReentrantLock();
      // Priority 2 is the same fixed value that InputPending and OutputPending pass to NioData.
      _encryptionPending = new EncryptionPending(_key, 2);
      // OutputPending reads its queue size, threshold and timeout from the property map here, when
      // the connection data is built.
      _oututPending = new OutputPending(_key,reportInfo);
   }

   public void setByteBufferPool(ByteBufferPool bbPool)
   {
      _bbPool=bbPool;
   }
   
   public SelectionKey getSelectionKey()   
   {
      return _selectionKey;
   }
   
   public SSLEngine getSSLEngine()
   {     
      return _sslEngine;
   }
   
   public ConnectionsKey getKey()
   {
      return _key;     
   }
   
   public SocketChannel getSocketChannel()
   {
      return _channel;
   }
   
   public InputPending getInputPending()
   {
      return _inputPending;
   }
   
   public EncryptionPending getEncryptionPending()
   {
      return _encryptionPending;
   }
   
   public OutputPending getOutputPending()
   {
      return _oututPending;
   }
   
   public boolean getHandshakeStatus()
   {
      return _handshakeStatus;
   }
   
   public void setHandshakeStatus(boolean handshakeStatus)
   {
      _handshakeStatus = handshakeStatus;  
   }
   
   public Lock getCryptoLock()
   {
      return _cryptoLock;
   }
   
   public CryptoDestroyTask getTask()
   {
      return _cryptoDestroyTask;
   }
   
   public void setTask(CryptoDestroyTask cryptoDestroyTask)
   {
       // Passing null cancels the current task through its cancelled flag before the reference is
       // dropped; passing a new task only replaces the reference.
       if (cryptoDestroyTask==null && _cryptoDestroyTask!=null)
       {
           _cryptoDestroyTask.cancelTask();
       }
       
       _cryptoDestroyTask = cryptoDestroyTask;
   }
   
   public void setConnectionsEndedObject(ConnectionEndedObject connectionEndedObject)
   {
       _connectionsEndedObject = connectionEndedObject;
   }
   
   public ConnectionEndedObject getConnectionsEndedObject()
   {
       return _connectionsEndedObject;
   }
   
   public void setWriteFlag(boolean flag) 
   {
       _writeFlag = flag;
   }
   
   public boolean getWriteFlag()
   {
       return _writeFlag;
   }
}
