/*
 * Keeps the single connection a client holds, serving as the Connections store that shared NIO
 * code queries by ConnectionsKey. One ConnectionsData sits in _cd, and every keyed method ignores
 * its key argument and works on that one entry, so any key reaches the same connection. While
 * nothing is stored, getters return null or false, setters do nothing, and the count is zero. A
 * connection must be added with addConnectionsData before its state can be reached, and
 * removeConnectionsData empties the slot so that another one can be added.
 */
package com.zenrator.core.communications.nio.client;

import com.zenrator.core.communications.nio.ConnectionEndedObject;
import com.zenrator.core.communications.nio.Connections;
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

public class ConnectionsOnClient extends Connections
{
    /**
     * The only connection held; null means none is stored, and every accessor checks this before
     * delegating.
     */
    private ConnectionsData _cd = null;
    public ConnectionsOnClient()
    {

    }

    @Override
    public boolean addConnectionsData(ConnectionsData cd)
    {
        // Only the first add succeeds: a second call while _cd is set keeps the existing entry and
        // returns false, so the caller can tell that the new data was not stored.
        boolean retVal = false;
        if(_cd == null)
        {
            _cd = cd;
            retVal = true;

        }
        return retVal;
    }

    @Override
    public ConnectionsData removeConnectionsData(ConnectionsKey key)
    {
        // The key is not compared, so any key removes the stored entry; on an empty store this
        // returns null and _cd stays null.
        ConnectionsData retVal = _cd;
        _cd = null;
        return retVal;
    }
    @Override
    public SelectionKey getSelectionKey(ConnectionsKey key)
    {
        // Like the getters below, this ignores the key and returns null when no connection is
        // stored, so callers must handle null even for a key they added earlier.
        SelectionKey retVal = null;
        if(_cd!= null)
        {
            retVal = _cd.getSelectionKey();
        }
        return retVal;
    }
    @Override
    public SSLEngine getSSLEngine(ConnectionsKey key)
    {
        SSLEngine retVal = null;
        if(_cd!= null)
        {
            retVal = _cd.getSSLEngine();
        }
        return retVal;
    }
    @Override
    public SocketChannel getSocketChannel(ConnectionsKey key)
    {
        SocketChannel retVal = null;
        if(_cd!= null)
        {
            retVal = _cd.getSocketChannel();
        }
        return retVal;
    }

    @Override
    public InputPending getInputPending(ConnectionsKey key)
    {
        InputPending retVal = null;
        if(_cd!= null)
        {
            retVal = _cd.getInputPending();
        }
        return retVal;
    }
    @Override
    public EncryptionPending getEncryptionPending(ConnectionsKey key)
    {
        EncryptionPending retVal = null;
        if(_cd!= null)
        {
            retVal = _cd.getEncryptionPending();
        }
        return retVal;
    }

    @Override
    public OutputPending getOutputPending(ConnectionsKey key)
    {
        OutputPending retVal = null;
        if(_cd!= null)
        {
            retVal = _cd.getOutputPending();
        }
        return retVal;
    }

    @Override
    public ConnectionsKey getName(ConnectionsKey key)
    {
        ConnectionsKey retVal = null;
        if(_cd!= null)
        {
            retVal = _cd.getKey();
        }
        return retVal;
    }

    @Override
    public boolean getHandshakeStatus(ConnectionsKey key)
    {
        // With no connection stored, the handshake is reported as not done.
        boolean retVal = false;
        if(_cd!= null)
        {
            retVal = _cd.getHandshakeStatus();
        }
        return retVal;
    }

    @Override
    public void setHandshakeStatus(ConnectionsKey key, boolean handshakeStatus)
    {
        if(_cd != null)
        {
            _cd.setHandshakeStatus(handshakeStatus);
        }
    }

    @Override
    public boolean outputAvailable(ConnectionsKey key)
    {
        boolean retVal = false;
        // Going through getOutputPending means an empty store, or a stored connection with no
        // OutputPending, reports no output instead of throwing.
        OutputPending op = getOutputPending(key);
        if(op != null)
        {
             retVal = op.hasDataAvailable();
        }

        return retVal;
    }
    @Override
    public Lock getCryptoLock(ConnectionsKey key)
    {
        Lock retVal = null;
        if(_cd != null)
        {
            retVal = _cd.getCryptoLock();
        }
        return retVal;
    }

    @Override
    public int countConnections()
    {
        // The result is only 0 or 1, because _cd holds at most one connection.
        int retVal = 0;
        if(_cd != null)
        {
            retVal = 1;
        }
        return retVal;
    }

    @Override
    public CryptoDestroyTask getTask(ConnectionsKey key)
    {
        CryptoDestroyTask retVal = null;
        if(_cd != null)
        {
            retVal = _cd.getTask();
        }
        return retVal;
    }

    @Override
    public void setTask(ConnectionsKey key, CryptoDestroyTask cryptoDestroyTask)
    {
        if(_cd != null)
        {
            _cd.setTask(cryptoDestroyTask);
        }
    }
    @Override
    public void setConnectionsEndedObject(ConnectionsKey key, ConnectionEndedObject o)
    {
        if(_cd != null)
        {
            _cd.setConnectionsEndedObject(o);
        }
    }
    @Override
    public ConnectionEndedObject getConnectionsEndedObject(ConnectionsKey key)
    {
        // Returns null when no connection is stored; otherwise it returns whatever object the
        // stored data holds.
        if(_cd != null)
        {
            return _cd.getConnectionsEndedObject();
        }
        return null;
    }
    @Override
    public void setWriteFlag(ConnectionsKey key, boolean flag)
    {
        if(_cd != null)
        {
            _cd.setWriteFlag(flag);
        }
    }
    @Override
    public boolean getWriteFlag(ConnectionsKey key)
    {
        if(_cd != null)
        {
            return _cd.getWriteFlag();
        }
        // Unlike the other boolean getters, the empty case yields true here rather than false.
        return true;
    }
}
