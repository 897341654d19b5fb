/*
 * Checked exception carrying an optional message; callers must catch or declare it.
 */
package com.zenrator.util;

public class MalformedMacAddressException extends Exception
{
	public MalformedMacAddressException ()
	{
		super ();
	}

	public MalformedMacAddressException (String error)
	{
		super (error);
	}
}
