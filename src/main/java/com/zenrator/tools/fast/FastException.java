/*
 * Checked exception for FAST errors; the protected constructor limits creation to subclasses and
 * this package.
 */
package com.zenrator.tools.fast;

public class FastException extends Exception
{
	protected FastException(String description)
	{
		super(description);
	}
}
