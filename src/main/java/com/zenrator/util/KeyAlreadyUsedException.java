package com.zenrator.util;

/**
 * Thrown when the key given is already in use.
 */
public class KeyAlreadyUsedException extends RuntimeException
{
	public KeyAlreadyUsedException()
	{
		// Unchecked, so callers are not forced to catch it.
		super("The key given is already in use.");
	}
}
