package com.zenrator.core.communications.common.query;

import com.zenrator.puma.communications.common.Message;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**	A request for data from individual clients - provides functionality of
 * 	sending data request and receiving a response containing requested data. 
 *
 * @param<ARGUMENT> 	This is the request argument type
 * @param<RESULT> 		This is the response or result object type
 */
public abstract class DataRequestTransaction <ARGUMENT,RESULT> implements Callable<RESULT> {
	
	private RESULT _data = null;
	private Exception _ex = null;
	/**
	 * Atomic so that concurrent calls send the request only once.
	 */
	private final AtomicBoolean _requested;
	private boolean _responded = false;
	protected final DataRequest<ARGUMENT,RESULT> _request;
	public DataRequestTransaction(DataRequest<ARGUMENT,RESULT> request) {
		_requested = new AtomicBoolean(false);
		_request = request;
	    }

		/** Sends the request, if not sent yet, and waits for the response.
		 * 
		 * @return The response data.
		 * @throws Exception The exception raised while requesting or handling the response
		 */
		public final RESULT call() throws Exception {
			return( getResponse(false) );
	    }

		/** Sends the request and waits for the response.
		 * 
		 * @param force Send the request even if it was already sent.
		 * @return The response data.
		 * @throws Exception The exception raised while requesting or handling the response
		 */
	protected final RESULT getResponse(boolean force) throws Exception {
			sendRequest(force);
	
			awaitResponse();
	
			if(_ex != null) {
			    throw _ex;
			}
		return _data;
	    }

	public final void sendRequest(boolean force) {
		// Only the first caller wins the compare-and-set; force re-sends regardless.
		if(_requested.compareAndSet(false, true) || force) {
		        // Reset before sending so that a previous response is not taken as the answer.
		        _responded = false;
		        try {
		    		Message m = new Message(getRequestMessageType(),System.currentTimeMillis(),(short)0,getMessageDestination(),getMessageSource());
		        	m.data = _request.getRequest();
		    		sendMessage(m);
		        } catch (Exception e) {
		            e.printStackTrace();
		            // The failure is stored and thrown later from getResponse. The waiting step
		            // still runs after it.
		            _ex = new InvocationTargetException(e,"Exception prevented " + _request.toString() + " request");
		            synchronized(this) {
		                _responded = true;
		                notifyAll();
		            }
		        }
			}
	    }

	
	/**
	 * wait() releases this lock, which lets recieveResponse set _responded and notify.
	 */
	protected final synchronized void awaitResponse() throws InterruptedException, IllegalArgumentException, IOException {
		    if(_responded) {
		        return;
		        }
		    long timeout = getTimeout();
		    if(timeout < 0) {
		        // A negative timeout waits without limit.
		        this.wait();
		        }
		    else {
		        this.wait(timeout);
		        if(false == _responded) {
		            // Reached when the timed wait ends with no response. The request is re-encoded
		            // for the message text.
		            _ex = new TimeoutException("ClientInformationRequest timeout: " + timeout + "ms client: " + getMessageDestination() + " request: " + new String(_request.getRequest()));
		            }
			        } 
		    }


	public final synchronized void recieveResponse(byte[] data) {
		    // Set under the same lock as awaitResponse, before notifyAll, so the waiter sees the
		    // response.
		    _responded = true;
		    
		    // A remote exception takes precedence; the data is then not parsed.
		    _ex = getRemoteException(data);
		    try {
		    	if(_ex == null) {
		    		_data = handleResponse(data);
		    		}
			        } catch(Exception e) {
			            _ex = e;
			            }
			        if(_ex != null) {
			            handleException(_ex);
			            }
			        // Wakes every thread waiting in awaitResponse.
			        notifyAll();
		    }


	
		    /** What message type is used for the request.
		     */
	protected int getRequestMessageType() {
		    	return( _request.getRequestMessageType() );
			    }

	protected int getResponseMessageType() {
	    	return( _request.getResponseMessageType() );
		    }
			
		    /** Send a message to the appropriate destination.
	     */
	    protected abstract void sendMessage(Message msg) throws IllegalArgumentException;
			
		    /**What is the messages source?
		     * @return MessageSource
		     */
	    protected abstract String getMessageSource();
	
		    /** What is the messages destination?
		     */
	    protected abstract String getMessageDestination();
	
		    /** Exception reported by the remote side in the response data.
	     * @return the exception, or null if there is none.
	     */
	    protected Exception getRemoteException(byte[] data) {
	    	return( null );
		    }
		
		    /** How long to wait for the response.
		     * @return timeout time in milliseconds, negative to wait without limit.
		     */
	    protected long getTimeout() {
	    	// The default of -1 means wait without limit.
	    	return( -1 );
	    }
	
	protected RESULT handleResponse(byte[] data) throws Exception , IOException {
	    DataResponseListener<ARGUMENT, RESULT> rl = _request.getResponseListener(getMessageDestination());
	    // The response is parsed before the listener is looked up for use, and the listener is
	    // notified before the data is returned to the caller.
	    RESULT dataOut = _request.parseResponseValue(data);
		if(rl != null) {
			rl.responseRecieved(getMessageDestination(), dataOut, _request.getRequestArguments());
		}
	    return dataOut;
	}
	
	protected void handleException(Exception e) {
	    DataResponseListener<ARGUMENT, RESULT> rl = _request.getResponseListener(getMessageDestination());
		if(rl != null) {
			rl.exceptionThrown(e);
		}
	}

}
