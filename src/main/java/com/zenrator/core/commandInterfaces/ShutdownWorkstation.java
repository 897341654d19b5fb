/*
 * Shuts down the workstation after a timeout, optionally forced.
 */
package com.zenrator.core.commandInterfaces;

public interface ShutdownWorkstation {

	public boolean shutdown(Integer timeout, String message);

	public boolean shutdown(Integer timeout, Boolean force, String message);
}
