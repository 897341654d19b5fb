package com.zenrator.core.communications.common.query;

import com.zenrator.util.io.MoreBytesRequiredException;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 
 * This class denotes the DataRequest and the corresponding DataResponse
 * between two components. 
 * <li>Here, ARGS and RESULT are not defined (or thought of as) any protocol or anything (e.g. LiveData) but generic.
 * 
 * @param <ARGS>
 * @param <RESULT>
 * 
 * @see	DataResponseListener
 * @see	DataRequestType
 * 
 */
public class DataRequest<ARGS,RESULT> {

    private final DataRequestType<ARGS,RESULT> _type;
    private final ARGS _args;
	public DataRequest(DataRequestType<ARGS,RESULT> type, ARGS args) {
		_type = type;
		_args = args;
	    }

	public DataRequestType<ARGS,RESULT> getType() {
		return( _type );
	    }

	public int getRequestMessageType() {
		return( _type.getRequestMessageType() );
	    }

	public int getResponseMessageType() {
		return( _type.getResponseMessageType() );
	    }

	/**
	 * Provides the listener for responses from the given target
	 * 
	 * @param target Target the response comes from
	 * @return	The response listener, or null
	 */
	
	public DataResponseListener<ARGS,RESULT>	getResponseListener(String target) {
		return( _type.getResponseListener(target) );
            }

	/**
	 * Provides the Arguments for which the data is requested
	 * 
	 * @return	The request arguments
	 */
	
	public ARGS getRequestArguments() {
		return( _args );
            }


	public byte[] getRequest() throws IllegalArgumentException, IOException {
		byte b[] = null;
		ByteBuffer buf = getDirectRequest();
		if (buf != null) {
			// Got it directly!
			if( buf.hasArray() && buf.arrayOffset() == 0 && buf.position() == 0 && buf.limit() == buf.array().length)
				b = buf.array();
			else {
				// Otherwise the remaining bytes are copied, which advances the position of the
				// returned buffer.
				b = new byte[buf.remaining()];
				
				buf.get(b);
			}
		}
		else {
			// The initial size is a guess from the type; the loop below enlarges it until encoding
			// succeeds.
			b = new byte[_type.getRequestSize(_args)];
			
			int size = -1;
			// A negative size means not done. On overflow the array doubles, for example from 64
			// to 128 bytes. On MoreBytesRequiredException it is resized to the exact total
			// reported.
			while(size < 0) {
				try {
					size = getRequest(ByteBuffer.wrap(b));
				} catch(BufferOverflowException e) {
					b = new byte[b.length*2];					
				} catch(MoreBytesRequiredException mbr) {
					b = new byte[mbr.getTotalBytesRequired()];					
				}
			}
			if (size < b.length)
				b = Arrays.copyOf(b, size);
		}

		return( b);
	}


	/**
	 * This is a pure encoded byte buffer that can be used directly to write it to any channel
	 * 
	 * @return	a buffer containing the complete request, or null
	 */
	public ByteBuffer getDirectRequest() {
		return( _type.createDirectRequest(_args) );
        }


	public int getRequest(ByteBuffer outBuffer) throws IllegalArgumentException, IOException,MoreBytesRequiredException {
		return( _type.createRequest(outBuffer,_args) );
	    }


	public RESULT parseResponseValue(byte[] response) throws Exception, IOException {
		return( parseResponseValue(ByteBuffer.wrap(response)) );
	    }

	public RESULT parseResponseValue(ByteBuffer readBuffer) throws Exception, IOException {
			
		return( _type.parseResponse(readBuffer) );
	    }

	@Override
	public String toString() {
		// Arrays.asList wraps a non-array argument as a one-element list.
		String s = _type + ": " + Arrays.asList(_args);
		return(s);
	}

	
	}
