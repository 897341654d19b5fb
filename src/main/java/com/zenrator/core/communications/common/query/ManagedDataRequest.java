package com.zenrator.core.communications.common.query;

import com.zenrator.puma.communications.common.Message;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of DataRequsetTransaction which is managed by DataRequestManager.
 * 
 * @see DataRequestManager
 * 
 * 
 */
public class ManagedDataRequest<ARGS, RESULT> extends DataRequestTransaction<ARGS, RESULT>
{
   private final String _clientId;
   
   private final DataRequestManager _reqMgr;
   
   private final long _timeOutMs;
   
   /**
    * Construct new transaction which will send its request to the indicated client and permit the
    * manager to respond to the response.
    * 
    * @param clientId Client to send request to (null ok)
    * @param reqMgr Dispatcher of this request (never null)
    * @param request Request for objet (never null)
    * @param timeOut Time interval to requet (negative means infinite)
    * @param timeUnit unit of time to request
    * @param send True to request on construction
    * 
    * @throws NullPointerException If manager or request is null
    */
   public ManagedDataRequest(final String clientId, final DataRequestManager reqMgr,
         final DataRequest<ARGS, RESULT> request, final int timeOut,
         final TimeUnit timeUnit, final boolean send)
   throws NullPointerException, IllegalArgumentException
   {
      super(request);
      
      if (reqMgr == null)
      {
         throw new NullPointerException("ManagedDataRequest requires DataReqestManager");
      }
      
      _clientId = clientId;
      
      _reqMgr = reqMgr;
      
      // A zero, negative or unitless timeout becomes -1, meaning no limit; for example 5 SECONDS
      // gives 5000.
      _timeOutMs = (timeOut > 0 && timeUnit != null) ? timeUnit.toMillis(timeOut) : -1;
      
      if (send)
      {
         // The request is sent inside the constructor, so subclass fields are not yet set when it
         // goes out.
         sendRequest(true);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   protected void sendMessage(final Message m)
   throws IllegalArgumentException
   {
      // Registers this transaction under a fresh request id and routes the message; an unroutable
      // client raises IllegalArgumentException.
      _reqMgr.getResponseHandler().sendRequest(m, this);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   protected String getMessageSource()
   {
      return _reqMgr.getCom().getNewMessageSource();
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   protected String getMessageDestination()
   {
      return _clientId;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   protected long getTimeout()
   {
      return _timeOutMs;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   protected RESULT handleResponse(final byte[] data)
   throws Exception, IOException
   {
      // The listener is looked up before parsing so it can also be told about parse failures.
      final DataResponseListener<ARGS, RESULT> rl = _request.getResponseListener(getMessageDestination());
      
      try
      {
         final RESULT dataOut = _request.parseResponseValue(data);
         
         _reqMgr.handleResponse(_request.getType(), rl, getMessageDestination(), dataOut,
               _request.getRequestArguments());
         
         return dataOut;
      }
      catch (final Exception e)
      {
         _reqMgr.handleException(rl, getMessageDestination(), e, _request.getRequestArguments());
         // Listeners are notified of the failure, and the exception still goes to the caller.
         throw e;
      }
   }
}
