/*
 * Client-side NIO center that runs one outbound connection on top of NioCenter. The server name,
 * local port range and report sink are set through setters, and getNioSelector and
 * initiateConnections then build a NioSelectorOnClient from those settings and a
 * ConnectionsOnClient store. Because that store holds one connection, closing the connection
 * closes the whole center, and a flag makes the shutdown run once. The center hands itself to the
 * selector as its ReportInfo and forwards cancelled-key reports to the injected sink.
 */
package com.zenrator.core.communications.nio.client;

import com.zenrator.core.communications.nio.ConnectionEndedObject;
import com.zenrator.core.communications.nio.Connections;
import com.zenrator.core.communications.nio.NioCenter;
import com.zenrator.core.communications.nio.NioSelector;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.OutputPending;
import com.zenrator.core.communications.nio.util.ReportInfo;
import com.zenrator.util.logging.Log;

public class NioCenterOnClient extends NioCenter implements ReportInfo
{
    /**
     * These three settings are copied into the selector when getNioSelector builds it, so changing
     * them afterwards does not affect a selector that already exists.
     */
    private String _serverName = null;
    private int _lowport = 0;
    private int _highport = 0;
    /**
     * Set by the first close, so later calls, including those from closeConnection, skip
     * super.close.
     */
    private boolean _closed = false;
    private ReportInfo _reportInfo = null;
    public NioCenterOnClient()
    {

    }

    public void setReportInfo(ReportInfo reportInfo)
    {
        _reportInfo = reportInfo;
    }

    public void setServerName(String serverName)

    {
        _serverName = serverName;
    }
    public void setLocalPortRange(int lowport, int highport)
    {
        _lowport = lowport;
        _highport = highport;
    }

    @Override
    protected NioSelector getNioSelector()
    {
        // A missing name is logged at critical level and replaced with an empty string, so the
        // selector is still built.
        if(_serverName == null)
        {
            Log._2_crit(this, "Servername not set.  Defaulting to empty.");
            _serverName = "";
        }
        NioSelectorOnClient retVal = new NioSelectorOnClient();
        retVal.setServerName(_serverName);
        retVal.setLocalPortRange(_lowport, _highport);
        // The center registers itself here, so cancelled keys reported by the selector pass
        // through reportCancelledKey on their way to _reportInfo.
        retVal.setReportInfo( this);
        return retVal;
    }

    @Override
    protected Connections initiateConnections()
    {
        return new ConnectionsOnClient();
    }

    @Override
    public void closeConnection(ConnectionsKey key, String reason)
    {
        // The key is not looked up; with one connection per client, ending that connection ends
        // the center.
        close(reason);
    }
    @Override
    public void exitEnqueue( byte[] b, ConnectionsKey key, int priority)
    {
        // Any priority other than 1, such as 0 or 2, goes to the regular exit queue.
        switch(priority)
        {
            // priority 1 goes to the non-blocking priority queue
            case 1:
                _exitPriorityQueue.enqueueNonBlocking( b);
                break;
            default:
                _exitQueue.enqueue( b);
                break;
        }
    }

    @Override
    public void close(String reason)
    {
        if(!_closed)
        {
            _closed = true;
            super.close( reason);
        }
    }

    public void reportCancelledKey(ConnectionsKey ck, String reason)
    {
        // With no sink set, the report is dropped and nothing is logged.
        if(_reportInfo != null)
        {
            Log._7_debug( this, "NioCenterOnClient canceling a key");
            _reportInfo.reportCancelledKey( ck, reason);
        }
    }
    @Override
    public boolean setConnectionsEndedObject(ConnectionsKey key, ConnectionEndedObject o)
    {
        // Stores the end object, then tells the output side that the connection is ending; returns
        // true whether or not an OutputPending exists.
        _connections.setConnectionsEndedObject( key, o);
        OutputPending op = _connections.getOutputPending(key);
        if(op != null)
        {
            op.connectionEnding();
        }

        return true;
    }

}
