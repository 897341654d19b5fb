/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package com.zenrator.core.newpolicy.core;

public class TicketException
	extends Exception
{

	public TicketException(String messg)
	{
		super(messg);
	}
}
