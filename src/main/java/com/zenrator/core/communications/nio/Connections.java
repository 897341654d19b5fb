/*
 * Abstract store of per-connection NIO state, looked up by ConnectionsKey: channel, selection key,
 * SSL engine, pending input, encryption and output data, handshake flag, crypto lock, crypto
 * destroy task, ended marker and write flag. NioCenter gets one instance from its subclass and
 * hands that same instance to its selector and to both crypto routers. All of those threads
 * therefore read and write one shared set of records.
 */
package com.zenrator.core.communications.nio;

import com.zenrator.core.communications.nio.connectiondata.ConnectionsData;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.CryptoDestroyTask;
import com.zenrator.core.communications.nio.connectiondata.EncryptionPending;
import com.zenrator.core.communications.nio.connectiondata.InputPending;
import com.zenrator.core.communications.nio.connectiondata.OutputPending;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.Lock;

import javax.net.ssl.SSLEngine;

/**
 * Collection of per-connection data, looked up by ConnectionsKey.
 */
public abstract class Connections {

  /**
   * Registers the data for one connection; the boolean reports whether it was added.
   */
  public abstract boolean addConnectionsData(ConnectionsData cd);

  /**
   * Returns the removed data, so the caller can still release what it held.
   */
  public abstract ConnectionsData removeConnectionsData(ConnectionsKey ck);

  public abstract SelectionKey getSelectionKey(ConnectionsKey ckey);

  public abstract SSLEngine getSSLEngine(ConnectionsKey ckey);

  public abstract SocketChannel getSocketChannel(ConnectionsKey ckey);

  public abstract InputPending getInputPending(ConnectionsKey ckey);

  public abstract EncryptionPending getEncryptionPending(ConnectionsKey ckey);

  public abstract OutputPending getOutputPending(ConnectionsKey ckey);

  /**
   * NioCenter.hasValidConnectionTo treats a non-null result as proof that a connection exists for
   * the key.
   */
  public abstract ConnectionsKey getName(ConnectionsKey ckey);

  public abstract boolean outputAvailable(ConnectionsKey ckey);

  public abstract boolean getHandshakeStatus(ConnectionsKey ckey);

  public abstract void setHandshakeStatus(ConnectionsKey ckey, boolean state);

  public abstract Lock getCryptoLock(ConnectionsKey ckey);

  /**
   * Used by NioCenter.numberOfConnections.
   */
  public abstract int countConnections();

  public abstract CryptoDestroyTask getTask(ConnectionsKey ckey);

  public abstract void setTask(ConnectionsKey ckey, CryptoDestroyTask t);

  /**
   * NioCenter calls this together with cancelling the key on its selector, to mark the connection
   * as deliberately ended.
   */
  public abstract void setConnectionsEndedObject(ConnectionsKey ckey, ConnectionEndedObject o);

  public abstract ConnectionEndedObject getConnectionsEndedObject(ConnectionsKey ckey);

  public abstract void setWriteFlag(ConnectionsKey ckey, boolean flag) ;
  
  public abstract boolean getWriteFlag(ConnectionsKey ckey);
}
