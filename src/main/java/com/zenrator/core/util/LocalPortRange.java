package com.zenrator.core.util;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.util.core.PumaProperties;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The local ports (AgentLowPort to AgentHighPort) the agent binds its sockets to before it
 * connects to the manager. A caller holds lock() for one scan: each getNextAvailablePort() moves
 * on to the next port of the range that is not in use, until none is left. A port that failed is
 * passed by the scan and tried again by the next one; a port in use is skipped until it is
 * released.
 */
public enum LocalPortRange
{
    INSTANCE;

    private final ReentrantLock _lock = new ReentrantLock();
    private final Set<Integer> _inUse = new HashSet<Integer>();
    private final int _low;
    private final int _high;
    private int _next;

    private LocalPortRange()
    {
        PumaProperties p = ContegoCorePropertyMap.getInstance().puma();
        // The defaults give four ports, 37893 to 37896 inclusive.
        _low = p.getIntProperty("AgentLowPort", 37893);
        _high = p.getIntProperty("AgentHighPort", 37896);
        _next = _low;
    }

    public int getLowPort() { return _low; }

    public int getHighPort() { return _high; }

    /** Takes the range for the caller; the outermost lock starts a new scan. */
    public void lock()
    {
        _lock.lock();
        // The lock is reentrant, so a nested lock() by the same caller keeps the scan where it is.
        if (_lock.getHoldCount() == 1) _next = _low;
    }

    public void unlock() { _lock.unlock(); }

    public boolean hasAvailablePortsLeft()
    {
        while (_next <= _high && _inUse.contains(_next)) _next++;
        return _next <= _high;
    }

    /** The next free port of this scan, or a port past the range once none is left. */
    public int getNextAvailablePort()
    {
        hasAvailablePortsLeft();
        // With all ports used, this returns _high + 1 and moves further past the range on each
        // call.
        return _next++;
    }

    public boolean isInRange(int port) { return port >= _low && port <= _high; }

    public void setPortInUse(int port) { _inUse.add(port); }

    /** The scan has already moved past the port; the next scan tries it again. */
    public void setPortFailed(int port) { }

    public void setPortNoLongerInUse(int port) { _inUse.remove(port); }
}
