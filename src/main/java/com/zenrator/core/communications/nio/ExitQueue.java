/*
 * Receives byte data for a connection; NioCenter implements it for its decrypt router.
 */
package com.zenrator.core.communications.nio;

import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;

public interface ExitQueue {

    public void exitEnqueue(byte[] data, ConnectionsKey ck, int sizeOfLength);

}
