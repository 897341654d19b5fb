package com.zenrator.core.communications.common.comminfo;

import java.util.List;

/**
 * Connection state and connection-listener registry for a communication module.
 */
public interface CommInfoInterface
{
	boolean hasActiveConnectionTo(String node);

	/**
	 * Source id to put on new messages; it can be null, as in CommInfoAgent before its SpopComm is
	 * set.
	 */
	String getNewMessageSource();

	/**
	 * Add a connection listener for an agent connected to this module
	 * @param listener
	 * @param uid
	 */
	void addConnectionListener(ConnectionListener listener, String uid);

	/**
	 * Remove a connection listener for an agent connected to this module
	 * @param listener
	 */
	void removeConnectionListener(ConnectionListener listener);

	/**
	 * Gets connection listeners for agent connected to this module
	 * @param uid
	 * @return List of ConnectionListeners for the uid
	 */
	List<ConnectionListener> getConnectionListeners(String uid);
}
