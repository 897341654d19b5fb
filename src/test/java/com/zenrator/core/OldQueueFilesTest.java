package com.zenrator.core;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.core.genericpump.q.GenericQHeader;
import com.zenrator.core.util.q.SnakeQueue;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.communications.common.ComConstants;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's start moves the alerts of old queue files into its current queue, which sends them
 * to the manager, and deletes the files.
 */
class OldQueueFilesTest {

    /** An older agent's queue, written with SnakeQueue; returns the event infos it holds. */
    private static Set<String> oldQueue(File dir, String prefix, int n) throws Exception {
        Set<String> infos = new HashSet<String>();
        SnakeQueue q = new SnakeQueue(dir.getPath(), prefix, ".q", false);
        for (int i = 0; i < n; i++) {
            InternalWarning w = new InternalWarning("old");
            w.setEventInfo(prefix + " " + i);
            infos.add(w.getEventInfo());
            q.postAlert(w);
            // Each alert is followed by a 2 ms pause before the next one is written.
            Thread.sleep(2); // files are ordered by their creation time
        }
        q.close();
        return infos;
    }

    @Test
    void startSendsTheOldQueuesAlertsAndDeletesTheirFiles(@TempDir File dir) throws Exception {
        // Set before the old queues are written, so their alerts span several files: 12 alerts
        // take 3 files and 7 take 2.
        GenericQHeader.NODES_PER_FILE = 5;
        AgentCommunicationsTest.Manager manager = AgentCommunicationsTest.manager(dir);
        File q = new File(ComConstants.COM_SPOP, "q");
        Set<String> expected = oldQueue(new File(q, "CommDataQueue"), "CommDataQueue", 12);
        expected.addAll(oldQueue(new File(q, "Comm"), "Comm", 7));

        AgentCommunicationsTest.agent(manager);

        // Each poll waits up to 120 s; the loop ends once every info has been seen or a poll times
        // out.
        for (Alert a; !expected.isEmpty() && (a = manager.alerts.poll(120, TimeUnit.SECONDS)) != null;) {
            expected.remove(a.getEventInfo());
        }
        // Any info left over is an alert that never reached the manager.
        assertEquals(Set.of(), expected);
        // The files are deleted after sending, so this polls for up to 10 s.
        for (int i = 0; i < 100 && new File(q, "CommDataQueue").list((d, n) -> n.endsWith(".q")).length > 0; i++) Thread.sleep(100);
        assertArrayEquals(new String[0], new File(q, "CommDataQueue").list((d, n) -> n.endsWith(".q")));
        // The Comm folder must be empty of every file, not just .q ones.
        assertArrayEquals(new String[0], new File(q, "Comm").list());
    }
}
