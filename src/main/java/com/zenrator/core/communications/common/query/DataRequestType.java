package com.zenrator.core.communications.common.query;

import com.zenrator.util.io.MoreBytesRequiredException;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface DataRequestType<ARGUMENT,RESULT> {
	
		/** What is the message type id for the request
	 * @return request message type
		 */
	public int getRequestMessageType();
	
	public int getResponseMessageType();
	
	/**
	 * Used only as the initial buffer size in DataRequest.getRequest, which grows the buffer if it
	 * is too small.
	 */
	public int getRequestSize(ARGUMENT arg) throws IllegalArgumentException;
	/**
	 * Returning null makes DataRequest.getRequest fall back to createRequest.
	 */
	public ByteBuffer createDirectRequest(ARGUMENT arg) throws IllegalArgumentException;
	/**
	 * May throw BufferOverflowException or MoreBytesRequiredException; DataRequest.getRequest
	 * retries on both. A negative return also triggers a retry.
	 */
	public int createRequest(ByteBuffer outBuffer, ARGUMENT arg) throws IllegalArgumentException,IOException, MoreBytesRequiredException;

	/**	
	 *This is to be called once the packet has been read by the component as a whole
	 * 
	 * This is so that application doesn't read a part of the packet
	 *
	 * @throws IOException	Upon receiving a fatal exception 
	 */
	public ARGUMENT parseRequest(ByteBuffer readBuffer) throws IOException;
	
	public int getResponseSize(RESULT result) throws IllegalArgumentException;
	public ByteBuffer createDirectResponse(RESULT result);
	public int createResponse(ByteBuffer outBuffer, RESULT result) throws IOException,MoreBytesRequiredException;
	
	/**	
	 * This is to be called once the packet has been read by the component as a whole<br>
	 * This is so that application doesn't read a part of the packet<br>
	 *
	 * @throws IOException	Upon receiving a fatal exception 
	 */

	public RESULT parseResponse(ByteBuffer readBuffer) throws Exception, IOException;
	
	/**
	 * Returns null when no listener exists for the target; callers then skip notification.
	 */
	public DataResponseListener<ARGUMENT,RESULT> getResponseListener(String target);

	/**
	 * Handler that answers incoming requests of this type
	 * 
	 * @return Request Handler
	 */
	public DataQueryHandler<RESULT, ARGUMENT> getRequestHandler();

	public String toString();

	}
