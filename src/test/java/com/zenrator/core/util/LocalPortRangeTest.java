package com.zenrator.core.util;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.util.core.PumaProperties;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The protocol the agent's sockets follow to take a local port: lock, scan, mark, unlock.
 */
public class LocalPortRangeTest {

    /**
     * Points AgentLowPort..AgentHighPort at four free ports, unless a test has already set the
     * range; the property map is made here when no other test has made it. Returns the low port.
     */
    public static int freeRange() throws IOException {
        ContegoCorePropertyMap.createInstance(new PumaProperties(), false, null, null);
        PumaProperties p = ContegoCorePropertyMap.getInstance().puma();
        while (p.getProperty("AgentLowPort") == null) {
            int low;
            // The OS picks a free port, which is closed at once and used as the low end.
            try (ServerSocket s = new ServerSocket(0)) { low = s.getLocalPort(); }
            // The four ports must end at or below 65535.
            boolean free = low + 3 <= 65535;
            for (int port = low; free && port <= low + 3; port++) {
                // Each of the four ports is only bound and released; if any is taken, the loop
                // tries another low port.
                try (ServerSocket s = new ServerSocket(port)) { } catch (IOException e) { free = false; }
            }
            if (free) {
                p.setProperty("AgentLowPort", Integer.toString(low));
                p.setProperty("AgentHighPort", Integer.toString(low + 3));
            }
        }
        return Integer.parseInt(p.getProperty("AgentLowPort"));
    }

    private static List<Integer> scan(LocalPortRange range) {
        List<Integer> ports = new ArrayList<Integer>();
        while (range.hasAvailablePortsLeft()) {
            ports.add(range.getNextAvailablePort());
        }
        return ports;
    }

    @Test
    void eachScanVisitsTheFreePortsOnceAndSkipsPortsInUseUntilReleased() throws Exception {
        freeRange();
        final LocalPortRange range = LocalPortRange.INSTANCE;

        range.lock();
        List<Integer> first = scan(range);
        // At least two ports are needed, since one is marked in use and another failed.
        assertTrue(first.size() >= 2, first.toString());
        for (int i = 0; i < first.size(); i++) {
            assertTrue(range.isInRange(first.get(i)));
            if (i > 0) assertTrue(first.get(i) > first.get(i - 1));
        }
        // Past the end of the scan, the next port lies outside the range.
        assertFalse(range.isInRange(range.getNextAvailablePort()));
        int used = first.get(0);
        range.setPortInUse(used);
        // A failed port is skipped only for the rest of this scan.
        range.setPortFailed(first.get(1));
        range.unlock();

        // a new scan: the failed port is tried again, the one in use is not
        range.lock();
        List<Integer> second = scan(range);
        assertEquals(first.subList(1, first.size()), second);
        range.lock();
        assertFalse(range.hasAvailablePortsLeft(), "a nested lock goes on with the same scan");
        range.unlock();
        range.setPortNoLongerInUse(used);
        // One unlock for each of the two locks.
        range.unlock();

        range.lock();
        assertEquals(first, scan(range));

        // another thread waits for the range until it is unlocked
        final CountDownLatch taken = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                range.lock();
                taken.countDown();
                range.unlock();
            }
        }.start();
        // 300 ms without the latch shows the other thread is blocked while this one holds the
        // lock.
        assertFalse(taken.await(300, TimeUnit.MILLISECONDS));
        range.unlock();
        assertTrue(taken.await(10, TimeUnit.SECONDS));
    }
}
