package com.zenrator.util;

/**
 * Sink for formatted log events; implementations decide where and whether each event is written.
 */
public interface LogWriter
{
	/**
	 * 
	 * @param type the type of message (error, warning, info, etc)
	 * @param module the module posting the event
	 * @param message the message text
	 * @param priority the priority of a posted message
	 */
	public void postEvent(String type, String module, String message, int priority);
}
