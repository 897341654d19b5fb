/*
 * Sends a message to a pager and returns a boolean result.
 */
package com.zenrator.core.commandInterfaces;

public interface PagerNotification {

	public boolean sendPage(String pager, String message);
}
