/*
 * DataResponseManager answers incoming data requests. registerRequestType records each request
 * type by its request message type and subscribes this object to that message type on the
 * registrar. postMessage finds the type and its query handler, then hands the work to the
 * executor, which parses the request bytes, asks the handler for a result, encodes it and sends it
 * back to the requester. The request id travels in the message size field and is echoed in the
 * reply. sendMessage reuses the same encoding path with id -1.
 */
package com.zenrator.core.communications.common.query;

import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.io.MoreBytesRequiredException;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class provides mechanism for registering request handlers which respond to data requests.
 *
 *
 */
public class DataResponseManager implements MessageListener, CvsVersionInterface
{
   /**
    * CVS tools info
    */
   public static final CvsInfo VERSION =
         new CvsInfo("$Id: DataResponseManager.java 23908 2011-03-18 00:02:34Z rtriebwasser $");
   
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
   
   /**
    * Used both to subscribe for request messages and to send responses and obtain a message source
    * for each reply.
    */
   private final MessageRegistrar _com;
   
   /**
    * Handler work runs here, so postMessage returns without waiting for parsing, the query or
    * encoding.
    */
   private final ExecutorService _responseExec;
   
   /**
    * Keyed by request message type. Written by registerRequestType and read by postMessage to
    * route each incoming message.
    */
   private final Map<Integer, DataRequestType<?, ?>> _types;
   
   private final Map<DataRequestType<?, ?>, DataQueryHandler<?, ?>> _listeners;
   
   /**
    * Construct handler which registers with indicated facility and responds to requests.
    * 
    * @param registrar MessageRegistrar which will receive requests and send responses (not null)
    * @param responseExec Executor which should handle responses (null OK)
    */
   public DataResponseManager(final MessageRegistrar registrar,
         ExecutorService responseExec)
   {
      _com = registrar;
      // With no executor given, a single-thread scheduled pool is created using a thread factory
      // named for this class.
      if (responseExec == null)
      {
         responseExec = Executors.newScheduledThreadPool(1, ThreadCenter.getInstance().getThreadFactory(
               "DataResponseManager"));
      }
      _responseExec = responseExec;
      _types = new ConcurrentHashMap<Integer, DataRequestType<?, ?>>();
      _listeners = new ConcurrentHashMap<DataRequestType<?, ?>, DataQueryHandler<?, ?>>();
   }

   /**
    * Send data to the indicated target as an unsolicited response (response id -1).
    * 
    */
   public <ARGUMENT, RESULT> void sendMessage(final String target, final DataRequestType<ARGUMENT, RESULT> requestType,
         final RESULT result) throws IOException, Exception
   {
      // -1 fills the id slot, so the reply matches no pending request id on the receiving side.
      sendResponseMessage(target, -1, requestType, result);
   }
   
   /**
    * Register a listener directly with a Data Query Handler (not yet implemented)
    * @param resp queryHandler to be registered
    * @param requestType query type
    */
   public void registerDataQueryHandler(final DataQueryHandler<?, ?> resp,
                                           final DataRequestType<?, ?> requestType)
   {
   }
   
   /**
    * Register a data request type with this handler.  This add communications listening for relevant
    * request messages.
    * 
    * @param req Request to follow (never null)
    * 
    * @throws IllegalArgumentException If request already registered by another.
    */
   public void registerRequestType(final DataRequestType<?, ?> req)
   throws IllegalArgumentException
   {
      final Integer reqType = req.getRequestMessageType();
      
      // Registering the same object again only logs and returns. A different object with the same
      // message type throws.
      if (_types.containsKey(reqType))
      {
         if (_types.get(reqType) != req)
         {
            throw new IllegalArgumentException("Request type " + reqType + " already registered.");
         }
         else
         {
            Log.debug(this, "Request type ", reqType, " redundantly registered.");
            return;
         }
      }
      
      _types.put(reqType, req);
      if (false == _com.addListener(reqType, this))
      {
         throw new IllegalArgumentException("Request type " + req.getRequestMessageType() +
               " registered by another componant.");
      }
   }
   
   @Override
   public void postMessage(final Message msg)
   {
      // A message is dropped silently when its type was never registered or the type has no
      // request handler.
      final DataRequestType<?, ?> type = _types.get(msg.messageType);
      
      if (type == null)
      {
         return;
      }
      
      final DataQueryHandler<?, ?> h = type.getRequestHandler();
      
      if (h == null)
      {
         return;
      }
      
      // A failure is only logged, with IOException logged as critical and any other exception as
      // an error, so the requester gets no reply.
      _responseExec.execute(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               handleResponse(msg, type, h);
            }
            catch (final IOException e)
            {
               Log.crit(DataResponseManager.this, "Error processing response to ", type, " - ", e);
            }
            catch (final Exception e)
            {
               Log.err(DataResponseManager.this, "Error processing response to ", type, " - ", e);
            }
         }
      });
   }

   private void handleResponse(final Message msg, @SuppressWarnings("rawtypes") final DataRequestType type,
         @SuppressWarnings("rawtypes") final DataQueryHandler h)
   throws Exception
   {
      final Object request = type.parseRequest(ByteBuffer.wrap(msg.data));
      final Object result = h.get(msg.source, request);
      final String target = msg.source;
      // The size field carries the request id assigned by DataResponseHandler.sendRequest. Echoing
      // it lets recieveResponse there remove and complete the matching transaction.
      final int responseId = msg.size;
      sendResponseMessage(target, responseId, type, result);
   }

   private void sendResponseMessage(final String target, final int responseId,
         @SuppressWarnings("rawtypes") final DataRequestType type, final Object result)
   throws Exception, IOException
   {
      // A direct response is tried first and sent as is. Otherwise the buffer is sized by
      // getResponseSize. If it overflows, it is reallocated once at the reported total, and a
      // second overflow propagates. flip then exposes the written bytes.
      ByteBuffer buf = type.createDirectResponse(result);
      int size = 0;
      if (buf != null)
      {
         size = buf.remaining();
      }
      else
      {
         buf = ByteBuffer.allocate(type.getResponseSize(result));
         try
         {
            size = type.createResponse(buf, result);
         }
         catch (final MoreBytesRequiredException e)
         {
            Log.err(DataResponseManager.this, "reallocating ", e.getTotalBytesRequired(),
                  " bytes to handle request: ", type, " existing buffer of ",
                  e.getBytesAvailable(), " overflowed: ", e);
            buf = ByteBuffer.allocate(e.getTotalBytesRequired());
            size = type.createResponse(buf, result);
         }
         buf.flip();
      }
      
      // The backing array is sent without copying only when it holds exactly the response. For
      // example, a 64-byte buffer filled with 40 bytes flips to limit 40 but has array length 64,
      // so it takes the copy branch.
      if (buf.hasArray() && buf.arrayOffset() == 0 && buf.position() == 0 &&
            size == buf.remaining() && buf.array().length == size)
      {
         sendResponse(target, type.getResponseMessageType(), responseId, buf.array());
      }
      else
      {
         // Copies the bytes from position to limit, which handles offsets, direct buffers and
         // oversized arrays alike.
         final byte[] response = new byte[buf.limit() - buf.position()];
         buf.get(response);
         sendResponse(target, type.getResponseMessageType(), responseId, response);
      }
   }
   
   private void sendResponse(final String dst, final int type, final int id, final byte[] data)
   {
      // Each reply gets a fresh source from the registrar and the current time. hops is reset to
      // 0, and size carries the response id rather than a byte count.
      final Message m = new Message(type, System.currentTimeMillis(), (short) 0, dst,
            _com.getNewMessageSource());
      m.data = data;
      m.size = id;
      m.hops = 0;
      _com.sendMessageToTarget(m, dst);
   }
}
