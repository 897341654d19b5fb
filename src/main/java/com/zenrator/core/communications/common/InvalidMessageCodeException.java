/*
 * Signals a message whose code byte does not match the format decoding it.
 */
package com.zenrator.core.communications.common;

import java.io.IOException;

public class InvalidMessageCodeException extends IOException
{
	public InvalidMessageCodeException()
	{
		super();
	}

	public InvalidMessageCodeException (String s)
	{
		super (s);
	}
}
