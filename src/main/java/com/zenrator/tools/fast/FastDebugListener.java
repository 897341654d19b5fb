/*
 * Receives labelled, typed event data as strings for debugging.
 */
package com.zenrator.tools.fast;

import java.util.EventListener;

public interface FastDebugListener extends EventListener
{
	public void postEventData(String label, String type, String data);
}
