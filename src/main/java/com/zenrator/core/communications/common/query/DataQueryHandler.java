package com.zenrator.core.communications.common.query;

/**
*
*	DataQueryHandler is for component's processing of incoming Object requests from Data.
*       It may be called from multiple threads, so it must be thread safe.
*	
*/
public interface DataQueryHandler<OUT,IN> {
	
	/** To process the incoming request & produce the response (Args)
	 * 
	 * @param clientID ID of the requesting client.
	 * @param request The request arg
	 * @return Response object (Result)
	 * @throws IllegalArgumentException
	 */
	
	public OUT get(String clientID,IN request) throws IllegalArgumentException;
	
	}
