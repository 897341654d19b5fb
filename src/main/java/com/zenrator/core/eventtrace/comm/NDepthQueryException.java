/*
 * An unchecked exception that carries an integer error code; its message is "Error Code: N",
 * followed by ": msg" only when msg is non-null.
 */
package com.zenrator.core.eventtrace.comm;

/**
 * <li>Title: NDepthQueryException</li>
 */
public class NDepthQueryException extends RuntimeException
{
	private final int _errorCode;
	
	public NDepthQueryException(final String msg, final int errorCode)
	{
		super("Error Code: " + errorCode + ((null != msg) ? ": " + msg : ""));
		_errorCode = errorCode;
	}
	
	public int getErrorCode()
	{
		return _errorCode;
	}
}
