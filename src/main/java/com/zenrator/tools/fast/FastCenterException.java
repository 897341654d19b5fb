package com.zenrator.tools.fast;

/**
 * An Exception that occurs during use of the FastCenter API.
 * 
 * @see com.zenrator.tools.fast.FastException
 */
public class FastCenterException extends FastException
{
	/**
	 * Allows the base class to be assigned a name.
	 * 
	 * @param name
	 * 		The name of the exception.
	 */
	public FastCenterException(String name)
	{
		// Gives FastCenter errors their own type while still letting them be caught as
		// FastException.
		super(name);
	}
}
