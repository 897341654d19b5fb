package com.zenrator.core.communications.common.query;

import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Correlates outgoing requests with their responses by the request id carried in the message size
 * field; responses are queued by postMessage and consumed one per scheduled run.
 */
public class DataResponseHandler implements
    MessageListener, Runnable, CvsVersionInterface
{
   /**
    * CVS tools info 
    */
   public static final CvsInfo VERSION =
         new CvsInfo("$Id: DataResponseHandler.java 23908 2011-03-18 00:02:34Z rtriebwasser $");
   
   /**
    * {@inheritDoc}
    */
   @Override
   public CvsInfo version()
   {
      return VERSION;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public String module()
   {
      return null;
   }   
   
   private final ConcurrentMap<Integer, DataRequestTransaction<?, ?>> _requests =
      new ConcurrentHashMap<Integer, DataRequestTransaction<?, ?>>();
   
   private final ConcurrentMap<DataRequestType<?, ?>, List<DataResponseListener<?, ?>>> _listeners =
      new ConcurrentHashMap<DataRequestType<?, ?>, List<DataResponseListener<?, ?>>>();
   
   private final MessageRouter _com;
   
   private final AtomicInteger _ids;
   
   private final BlockingQueue<Message> _q;
   
   /**
    * Construct new ResponseHandler.
    *
    * @param communications Interface to message communications layer (never null)
    */
   public DataResponseHandler(final MessageRouter communications)
   {
      _com = communications;
      _ids = new AtomicInteger(0);
      _q = new LinkedBlockingQueue<Message>();
   }
   
   public ScheduledFuture<?> start(final ScheduledExecutorService exec)
   {
      // Runs after a 100000 ns initial delay, then again 1 ns after each run finishes; each run
      // blocks on the queue, so at most one response is handled per run.
      return exec.scheduleWithFixedDelay(this, 100000L, 1L, TimeUnit.NANOSECONDS);
   }
   
   
   /**
    * Register listeners for a particular type of response to a request.
    * Currently does nothing.
    *
    * @param type Type of request
    * @param listeners Listeners to register
    */   
   public <ARGS, RESULT> void addListener(
      final DataRequestType<?, ?> type, final DataResponseListener<?, ?> ... listeners)
   {
      
   }              
   
   
   /**
    * Submit a request to send to a client.  Currently not implemented.
    *
    * @param type Type of request to submit (never null)
    * @param timeOut Maximum number of units to time to wait for response (nonegative)
    * @param timeUnit The unit of timeOut (never null)
    * @param args Array of request arguments (length equal to type.getNumOfArguments)
    *
    * @return Always null
    *
    * @throws IllegalArgumentException Never thrown currently
    */
   public <ARGS, RESULT> Future<RESULT> submitRequest(
         final String clientId, final DataRequestType<ARGS, RESULT> type,
         final int timeOut, final TimeUnit timeUnit, final ARGS ... args)
   throws IllegalArgumentException
   {
      return null;
   }
   
   /**
    * Get completion service for submitting requests to get notified when completed.
    * Currently not implemented.
    *
    * @return Always null
    */
   @SuppressWarnings("unchecked")
   public <ARGS, RESULT> CompletionService<RESULT> getCompletionService(
         final DataRequestType<ARGS, RESULT> requestType)
   {
      return null;
   }
   
   public void sendRequest( final Message m, final DataRequestTransaction<?, ?> req )
   throws IllegalArgumentException
   {
      // Retries until an id is claimed that no pending request holds, so a wrapped counter cannot
      // overwrite a transaction still waiting for its reply.
      DataRequestTransaction<?, ?> oldreq = null;
      do
      {
         m.size = _ids.incrementAndGet();
         oldreq = _requests.putIfAbsent( m.size, req );
      }
      while ( oldreq != null );
      
      // The request is registered before routing, so an unknown destination leaves its entry in
      // the map after the exception is thrown.
      final MessageListener ml = _com.getMessageRouteTarget( m.destination );
      
      if ( ml == null )
      {
         throw new IllegalArgumentException( "Message destination " + m.destination + " is unavailable.");
      }
      
      ml.postMessage( m );
      
      // restart ids once the counter has wrapped around
      if ( m.size < 0 )
      {
         // After incrementAndGet passes Integer.MAX_VALUE the id turns negative; this message
         // keeps its negative id, and the next request starts again at 1.
         _ids.set( 0 );
      }
   }
   
   public void recieveResponse( final Message m )
   {
      // Removing the entry makes each id complete once; a duplicate or unknown response finds
      // nothing and is dropped silently.
      final DataRequestTransaction<?, ?> req = _requests.remove( m.size );
      
      if ( req != null )
      {
         req.recieveResponse( m.data );
      }
   }
   
   @Override
   public void postMessage(final Message msg)
   {
      // The queue is unbounded, so offer only fails if capacity is exhausted; the id logged is the
      // response id held in size.
      if ( false == _q.offer( msg ) )
      {
         Log.err( this, "Discarded message, id: ", msg.size );
      }
   }
   
   @Override
   public void run()
   {
      try
      {
         // Blocks the scheduler thread until a message arrives; an interrupt ends this run only
         // and the next scheduled run waits again.
         recieveResponse( _q.take() );
      }
      catch ( final InterruptedException ie )
      {
         Log._3_err( this, "DataResponseHandler task ERROR " + ie );
      }
   }
}
