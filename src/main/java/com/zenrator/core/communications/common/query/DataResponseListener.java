package com.zenrator.core.communications.common.query;

import java.beans.ExceptionListener;
import java.util.concurrent.Executor;

/**
 * Interface for listening to DataRequests.
 * 
 */
public interface DataResponseListener<ARGS, RESULT> extends ExceptionListener
{
   /**
    * Respond to recieving response to a data request.
    * 
    * <b> If asynch</b> executes on requested executor.
    * <b> If not asynch</b> executes on DataResponseHandler thread.
    * 
    * @param clientId Client identifier for data source  (null ok)
    * @param request Request argumnets (never null)
    * @param value Parsed value (never null)
    */
   void responseRecieved(String clientId, RESULT value, ARGS request);
   
   /**
    * Is this response listener asynchronous?
    * 
    * @return True if should be run on indicated executor or false if should run on message handling thread.
    */
   boolean asynch();
   
   /**
    * Get the executor on which this listener should be run.
    * 
    * @return Executor or null if asyn() returns false.
    */
   Executor exec();
}
