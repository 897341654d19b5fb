/*
 * Handler for one transfer state: notified on entry and exit, and given each incoming message.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

public interface DataProtocol {
	public boolean enterState(DataPeer peer);
	public boolean exitState(DataPeer peer);
	public void handleData(DataPeer peer, int msgType, byte[] data, int msgLen);
}
