/*
 * Carries one decryption job for a connection: the received buffers, the count of message buffers,
 * and the SSL engine, selector and crypto lock used to process them. Priority is fixed at 2, and
 * every field starts null except the count.
 */
package com.zenrator.core.communications.nio.connectiondata;

import com.zenrator.core.communications.nio.NioSelector;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;

import javax.net.ssl.SSLEngine;

public class DecryptMessage extends NioData
{
   private ByteBuffer[] _data = null;
   private SSLEngine    _sslEngine = null;
   /**
    * Stays -1 until setNumMessageBuffers is called, so -1 means no count was supplied.
    */
   private int          _numBuffers = -1;
   private Lock         _cryptoMutex = null;
   private NioSelector  _nioSelector = null;

   public DecryptMessage(ConnectionsKey key)
   {
      super(key, 2);
   }
   
   public void setData(ByteBuffer[] in)
   {
      _data = in;
   }
   
   public ByteBuffer[] getData()
   {
      return _data;
   }
   
   public void setSSLEngine(SSLEngine sslEngine)
   {
      _sslEngine = sslEngine;   
   }
   
   public SSLEngine getSSLEngine()
   {
      return _sslEngine;      
   }
   
   public void setNumMessageBuffers(int numBuffers)
   {
      _numBuffers = numBuffers;
   }
   
   public int getNumMessageBuffers()
   {
      return _numBuffers;
   }
   
   public void setNioSelector(NioSelector nioSelector)
   {
      _nioSelector = nioSelector;   
   }
   
   public NioSelector getNioSelector()
   {
      return _nioSelector;      
   }
   
   public void setCryptoLock(Lock cryptoMutex)
   {
      _cryptoMutex = cryptoMutex;   
   }
   
   public Lock getCryptoLock()
   {
      return _cryptoMutex;      
   }

}
