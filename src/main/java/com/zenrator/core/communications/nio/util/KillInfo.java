package com.zenrator.core.communications.nio.util;

import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;

/**
 * Callback used by KillTask to close the connection behind a key.
 */
public interface KillInfo
{
	/**
	 * Kills a channel associated with the connection
	 * object passed along.
	 */
	public void killKey(ConnectionsKey key,String comment);
}
