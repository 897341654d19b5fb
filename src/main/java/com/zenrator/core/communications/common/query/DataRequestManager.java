package com.zenrator.core.communications.common.query;

import com.zenrator.util.core.ThreadCenter;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Manages requests and their data.
 */
public class DataRequestManager {

	private final MessageRegistrar	_com;
	private final ScheduledExecutorService	_waitExec;
	private final ScheduledExecutorService	_responseExec;
	private final DataResponseHandler	_msgHandler;
    private final ScheduledFuture<?> _processingTask;

    public DataRequestManager(MessageRegistrar com1, ScheduledExecutorService waitExec, ScheduledExecutorService responseExec) {
    _com = com1;
    _msgHandler = new DataResponseHandler(com1);
    // A null executor makes this manager create its own single-thread pool.
    if(waitExec != null){
        _waitExec = waitExec;
    }
    else {
        _waitExec = Executors.newScheduledThreadPool(1,ThreadCenter.getInstance().getThreadFactory("DataRequestManager:Wait"));
    }
    if(responseExec != null){
        _responseExec = responseExec;
    }
    else {
        _responseExec = Executors.newScheduledThreadPool(1,ThreadCenter.getInstance().getThreadFactory("DataRequestManager:Response"));
    }
    // Response processing starts during construction, on the response executor.
    _processingTask = _msgHandler.start(_responseExec);
    }

	/**
	 * Get a response handler
	 * 
	 * @return DataResponseHander
	 */
    public DataResponseHandler getResponseHandler() {
		return( _msgHandler );
	    }

	/**
	 * Get the message router
	 * 
	 * @return MessageRouter
	 */
    public MessageRouter getCom() {
		return( _com );
	    }

    public <ARGS, RESULT> CompletionService<RESULT> getCompletionService(DataRequestType<ARGS, RESULT> requestType) {
        return _msgHandler.getCompletionService(requestType);
    }

    /**
	 * Add a message listener.
	 * 
	 * @param type DataRequestType
	 * @param listeners Response listeners to add, may be empty
	 * @return false if the response message type could not be registered, true otherwise
	 */
    public <ARGS,RESULT> boolean addListener(DataRequestType<ARGS,RESULT> type,DataResponseListener<ARGS,RESULT>... listeners) {
		// Registers the shared response handler for the response type. false means another
		// component already owns that type.
		if(false == _com.addListener(type.getResponseMessageType(), _msgHandler)) {
		    return false;
		}
        // An empty or null listener list still counts as a successful registration.
        if(listeners == null || listeners.length == 0){
            return true;
        }
        _msgHandler.addListener(type, listeners);
		return true;
	    }

    /**
	 * Create a request that is executed when called
	 * 
	 * @param clientId Target client ID.
	 * @param type Request type.
	 * @param args Request arguments.
	 * @return Callable returning the RESULT.
	 * @throws IllegalArgumentException if the response message type is registered by another component
	 */
    public <ARGS,RESULT> Callable<RESULT> submit(final String clientId, DataRequestType<ARGS,RESULT> type, ARGS args){
        DataRequest<ARGS, RESULT> request = new DataRequest<ARGS, RESULT>(type, args);
        // Registration is attempted only when the type has a response listener for this client.
        if(type.getResponseListener(clientId) != null && false == _com.addListener(request.getResponseMessageType(), _msgHandler)) {
            throw new IllegalArgumentException("Message type " + type.getResponseMessageType() + " registered by another component.");
        }
        // A timeout of 0 with a null unit. The Callable runs on whichever thread calls it, not on
        // this manager's executors.
        return new ManagedDataRequest<ARGS, RESULT>(clientId, this, request, 0, null, true);
	    }

    public <ARGS,RESULT> Future<RESULT> request(final String clientId, DataRequestType<ARGS,RESULT> type, final int timeOut, final TimeUnit timeUnit, ARGS args) throws IllegalArgumentException {
        final DataRequest<ARGS, RESULT> request = new DataRequest<ARGS, RESULT>(type, args);
        // Unlike submit(), registration here is always required.
        if(false == _com.addListener(request.getResponseMessageType(), _msgHandler)) {
            throw new IllegalArgumentException("Message type " + type.getResponseMessageType() + " registered by another component.");
        }
        // Runs on the wait executor; the Future completes when the managed request finishes or
        // times out.
        return _waitExec.submit(new ManagedDataRequest<ARGS, RESULT>(clientId, this, request, timeOut, timeUnit, true));
	    }

    public <ARGS,RESULT> void handleResponse(DataRequestType<ARGS,RESULT> type, final DataResponseListener<ARGS,RESULT> rl, final String target, final RESULT result, final ARGS args) {
        if(rl == null)
            return;
        // asynchronous listeners are notified on their own executor, or on the response executor
        if(rl.asynch()) {
            Executor exec = rl.exec();
            if(exec == null) {
                exec = _responseExec;
            }
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                rl.responseRecieved(target, result, args);
                    }
                });
        } else {
            rl.responseRecieved(target, result, args);
        }
    }

    public <ARGS,RESULT> void handleException(final DataResponseListener<ARGS,RESULT> rl, String target, final Exception e, ARGS args) {
        if(rl == null)
            return;
        // asynchronous listeners are notified on their own executor, or on the response executor
        if(rl.asynch()) {
            Executor exec = rl.exec();
            if(exec == null) {
                exec = _responseExec;
            }
            exec.execute(new Runnable() {
                @Override
                public void run() {
                rl.exceptionThrown(e);
                }
            });
        } else {
            rl.exceptionThrown(e);
        }
    }

}
