/*
 * Checked exception carrying an optional message; callers must catch or declare it.
 */
package com.zenrator.util;

public class MalformedIpAddressException extends Exception
{
	public MalformedIpAddressException ()
	{
		super ();
	}

	public MalformedIpAddressException (String error)
	{
		super (error);
	}
}
