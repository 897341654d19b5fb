/*
 * Bounded queue of outgoing batches for one connection, where each entry is itself a queue of
 * buffers. A writer calls getData to peek at the next buffer and removeData once that buffer is
 * sent; addData blocks while the outer queue is at capacity. On a manager, crossing the threshold
 * starts a one-shot timer that cancels the connection's key if the same head buffer is still
 * unsent when the timer expires. connectionEnding empties the queue and stops the timer, and later
 * adds are dropped but report success.
 */
package com.zenrator.core.communications.nio.connectiondata;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.communications.nio.util.ReportInfo;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OutputPending  extends NioData implements CvsVersionInterface
{
   //Each entry is a Queue<ByteBuffer>
   private final LinkedBlockingQueue<Queue<ByteBuffer>> _dataSet;
   private final int _queueMaxSize;  
   private final int _queueThreshold;
   private final int _socketResponseTimeout;

   private ByteBuffer _stuckObject;
   
   private ScheduledExecutorService timeredExecutor = null;
   private SocketChannel _channel = null;
   final private ReportInfo _reportInfo;
   
   private volatile boolean _connectionEnding = false;

   /**
    * Agents get 10 batches and no timeout. Managers default to 10000 batches, a timer once 1000
    * batches are queued and a 60-second timeout; each value can be overridden by a property.
    */
   private static final int DEFAULT_QUEUE_SIZE_AGENT = 10;
   private static final int DEFAULT_QUEUE_SIZE_MANAGER = 10000;
   private static final int DEFAULT_QUEUE_THRESHOLD_MANAGER = 1000;
   private static final int DEFAULT_SOCEKT_RESPONSE_TIMOUT = 60;   
   private final boolean _isManager;

   public static final CvsInfo VERSION = new CvsInfo("$Id: OutputPending.java 23873 2011-03-14 18:40:48Z devuser $");
      
   public CvsInfo version()
   {
      return VERSION;
   }
   
    public String module()
   {
      return "OutputPending";
   }
    
   public OutputPending(ConnectionsKey key, ReportInfo reportInfo)
   {
         super(key, 2);
         _reportInfo = reportInfo;
         _isManager = ContegoCorePropertyMap.isManager();
         if( _isManager )
         {
            _queueMaxSize =  ContegoCorePropertyMap.getInstance().puma().getIntProperty("NIOOutputPendingQueueSize", DEFAULT_QUEUE_SIZE_MANAGER);
            _queueThreshold = ContegoCorePropertyMap.getInstance().puma().getIntProperty("NIOOutputPendingThresholdSize", DEFAULT_QUEUE_THRESHOLD_MANAGER);
            _socketResponseTimeout =  ContegoCorePropertyMap.getInstance().puma().getIntProperty("NIOSocketResponseTimeout", DEFAULT_SOCEKT_RESPONSE_TIMOUT);
         }
         else
         {
            _queueMaxSize =  ContegoCorePropertyMap.getInstance().puma().getIntProperty("NIOOutputPendingQueueSize", DEFAULT_QUEUE_SIZE_AGENT);
            _queueThreshold = 0;
            _socketResponseTimeout = 0;
         }
         
         // LinkedBlockingQueue rejects a capacity of zero or less with IllegalArgumentException.
         _dataSet = new LinkedBlockingQueue<Queue<ByteBuffer>>( _queueMaxSize );
   }
   
   public boolean addData(Queue<ByteBuffer> newInfo)
   {
      // After connectionEnding, batches are discarded and still reported as accepted.
      if( _connectionEnding )
      {
            return true;
         }
      
      try
      {
         if( isFull() && Log.test( this, 7 ) )
            Log.debug( this, "Queue reached max size for: " + this.getKey() );
         // The size is checked before put, so with the default threshold of 1000 the timer starts
         // when the 1001st batch is added.
         if( _isManager && isThreshold() )
         {
            startConnectionLostTimer();
         }
         
         sendVisibility();
         // Blocks while the queue holds _queueMaxSize batches, until removeData frees a slot or
         // the thread is interrupted.
         _dataSet.put(newInfo);
         return true;
      }
      catch (InterruptedException e)
      {
         // An interrupt during teardown still reports success; otherwise false means the batch was
         // not queued.
         if( _connectionEnding )
         {
            return true;
         }
         return false;
      }
   }
   
   public ByteBuffer getData()
   {
      if( isFull() && Log.test( this, 8 ) )
            Log.mode_debug( this, "Peeking at a max sized queue for: " + this.getKey() );
      // Only the head batch is examined and nothing is removed, so repeated calls return the same
      // buffer until removeData runs. An empty head batch yields null even though hasDataAvailable
      // is true.
      Queue<ByteBuffer> list = _dataSet.peek();
      if( list != null )
      {
         ByteBuffer buffer = list.peek();
         retrieveVisibility();
         if( buffer != null )
            {
                  return buffer;
            }
      }
      return null;
   }

   public void removeData()
   {
      Queue<ByteBuffer> list = _dataSet.peek();
      if( list != null )
      {
         ByteBuffer buffer = null;
         // Removes the buffer that getData returned, and drops the head batch once it is empty.
         // Example: a batch of two buffers takes two removeData calls, and the second also frees a
         // queue slot.
         if( list.size() > 0)
            buffer = list.poll();         
         if( list.size() == 0 )
         {
            if( isFull() && Log.test( this, 7 ) )
                  Log.debug( this, "Clearing data from a max sized queue for: " + this.getKey() );
            _dataSet.poll();
         }
      }
   }
   
   public boolean hasDataAvailable()
   {
      return !_dataSet.isEmpty();
   }
   
   public SocketChannel setSocketChannel(SocketChannel channel)
   {
      _channel = channel;
      return channel;
   }
   
   public SocketChannel getSocketChannel()
   {
      return _channel;
   }
   
   public boolean isFull()
   {
      return ( _dataSet.size() == _queueMaxSize );
   }
   
   private boolean isThreshold()
   {
      return ( _dataSet.size() >= _queueThreshold );
   }
   
   public int getQueueSize()
   {
      return _dataSet.size();    
   }
   
   private void startConnectionLostTimer()
   {
      // At most one timer runs; further threshold crossings are ignored until handleConnectionLost
      // or connectionEnding clears it.
      if(timeredExecutor == null)
      {
         Queue<ByteBuffer> list = _dataSet.peek();
         if( list != null )
         {
            // Remembers the head buffer so the timeout can tell whether the writer has made
            // progress.
            _stuckObject = list.peek();
            if( _stuckObject != null )
            {
               Log.warning( this, "Starting socket response timeout for " + this.getKey() );
               timeredExecutor = Executors.newSingleThreadScheduledExecutor();
               timeredExecutor.schedule(new Runnable()
                {
                    public void run()
                    {
                       handleConnectionLost();
                    }
                }, _socketResponseTimeout, TimeUnit.SECONDS);
            }
         }
      }
   }
   
   private void handleConnectionLost()
   {
      ByteBuffer buffer = null;
      Queue<ByteBuffer> list = _dataSet.peek();
      if( list != null )
      {
         buffer = list.peek();
      }
      // Compared by identity: if the head buffer is now a different object, or the queue is empty,
      // the key is not cancelled.
      if( buffer == _stuckObject )
      {
         String reason = "Socket response timeout failure, closing connection to " + this.getKey();
         Log.warning( this, reason);
         _reportInfo.reportCancelledKey( this.getKey(), reason );
      }
         // The executor is shut down and cleared in either case, so a later threshold crossing can
         // start a new timer.
         timeredExecutor.shutdown();
      timeredExecutor = null;
   }
   
   public void connectionEnding()
   {
      _connectionEnding = true;
      _dataSet.clear();
      if( timeredExecutor != null )
      {
         try
         {
            // shutdownNow also drops a timeout that has not yet run, so no cancellation report
            // follows; any exception it throws is ignored.
            timeredExecutor.shutdownNow();
         }
         catch( Exception e )
         {
            
         }
         timeredExecutor = null;
      }
   }
   
   private volatile int threadStateVariableVisibility;
   
   //Volatile write/read pair that publishes queue state between threads
   private void sendVisibility()
   {
      threadStateVariableVisibility = 1;
   }
   
   private void retrieveVisibility()
   {
      int x;
      x = threadStateVariableVisibility;
   }
}
