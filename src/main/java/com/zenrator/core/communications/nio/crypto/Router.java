/*
 * Base for router threads. It holds the shared input queue, the connection table, the time
 * scheduler, the reporter, a running flag and a handshake timeout that defaults to 300000 ms (5
 * minutes). Subclasses loop on isRunning inside run. createTimer and cancelTimer keep at most one
 * CryptoDestroyTask per connection key, stored in Connections.
 */
package com.zenrator.core.communications.nio.crypto;

import com.zenrator.core.communications.nio.Connections;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.CryptoDestroyTask;
import com.zenrator.core.communications.nio.util.FifoQueue;
import com.zenrator.core.communications.nio.util.ReportInfo;
import com.zenrator.core.communications.nio.util.TimeScheduler;

public abstract class Router implements Runnable {
    protected FifoQueue    _input             = null;
    protected Connections _connections       = null;

    protected TimeScheduler _cryptoTimeScheduler  = null;
    protected ReportInfo   _reportInfo           = null;
    protected long   _handshakeTimeout        = 60*5*1000;  // in milliseconds
    private boolean  _running = false;

    public abstract void run();
    public abstract String module();

    /**
     * The flag is set true at construction, so isRunning is already true before run starts; stop
     * clears it and nothing here sets it back.
     */
    public Router () {
        _running = true;
    }

    public void setConnections (Connections connections) {
        _connections = connections;
    }
    public void setInputQueue(FifoQueue in) {
        _input = in;
    }

    public void setTimeScheduler (TimeScheduler cryptoTimeScheduler) {
        _cryptoTimeScheduler  = cryptoTimeScheduler;
    }

    public boolean isRunning () { return _running; }

    public void setReportInfo (ReportInfo reportInfo) {
        _reportInfo = reportInfo;
    }

    public void setCryptoHandshakeTimeout (long timeout) {
        _handshakeTimeout = timeout;
    }

    /**
     * setTask replaces whatever task was stored for the key without cancelling it, so callers
     * cancel first, as EncryptRouter.handshake does.
     */
    protected void createTimer (ConnectionsKey key) {
        // set-up a timer to fire if the handshake does not complete within the timeout.
        // generate a task & register the task.
        CryptoDestroyTask newCdt = new CryptoDestroyTask(key);
        _connections.setTask(key, newCdt);
        newCdt.setReportInfo (_reportInfo);
        _cryptoTimeScheduler.scheduleTask(
                newCdt,
                _handshakeTimeout);
    }

    /**
     * Returns true only if a task was stored; clearing the slot makes a second call for the same
     * key return false.
     */
    protected boolean cancelTimer (ConnectionsKey key) {
        CryptoDestroyTask cdt = _connections.getTask (key);
        if (cdt != null) {
            cdt.cancel();
            cdt.cancelTask();
            _connections.setTask(key, null);
            return true;
        }
        return false;
    }

    public void stop () {
        _running = false;
    }
}
