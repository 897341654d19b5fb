package com.zenrator.core;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.core.agent.bbs.CommAlertQueue;
import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.common.comminfo.CommInfoAgent;
import com.zenrator.core.util.LocalPortRangeTest;
import com.zenrator.manager.StandInManager;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.util.database.DatabaseManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's communications against the manager stand-in, joined as
 * SpopModule.initCommunications joins them: install, the secure channel, the first alert, and an
 * alert queued while the manager is away.
 */
class AgentCommunicationsTest {

    /** The stand-in, handing the alerts it receives to the test. */
    static class Manager extends StandInManager {
        final BlockingQueue<Alert> alerts = new LinkedBlockingQueue<Alert>();

        Manager(File dir) throws Exception { super(dir); }

        @Override
        protected void alert(String source, Alert alert) { alerts.add(alert); }

        Alert await(String eventInfo) throws InterruptedException {
            // Each poll waits up to 120 s after the last alert, not 120 s overall. Alerts that do
            // not match are dropped.
            for (Alert a; (a = alerts.poll(120, TimeUnit.SECONDS)) != null;) {
                if (a.getEventInfo().endsWith(eventInfo)) return a;
            }
            // fail throws. Returning it satisfies the Alert return type.
            return fail("no alert " + eventInfo);
        }
    }

    /** Points the agent at dir/spop, on free local ports, and starts the stand-in in dir/manager. */
    static Manager manager(File dir) throws Exception {
        LocalPortRangeTest.freeRange();
        // COM_SPOP is static, so it must be set before agent() starts the database and the queue
        // in it.
        ComConstants.COM_SPOP = new File(dir, "spop").getPath();
        new File(ComConstants.COM_SPOP).mkdir();
        Manager manager = new Manager(new File(dir, "manager"));
        manager.start(0, 0);
        return manager;
    }

    /** Starts the agent's alert queue and communications as SpopModule.initCommunications joins them. */
    static SpopComm agent(Manager manager) throws Exception {
        DatabaseManager.start(ComConstants.COM_SPOP + "/database_cfg.xml", ComConstants.COM_SPOP);
        CommAlertQueue queue = CommAlertQueue.createInstance(null);
        queue.startAlertQueue(ComConstants.COM_SPOP);
        CommInfoAgent info = new CommInfoAgent(null);
        SpopComm comm = SpopComm.start("localhost", manager.getInstallPort(), 0, manager.getSecurePort(), info);
        // The info and the queue are joined to comm only after it has started.
        info.setSpopComm(comm);
        queue.setOutput(comm.getComModuleSpop());
        return comm;
    }

    @Test
    void installsConnectsAndDeliversAnAlertQueuedWhileTheManagerIsAway(@TempDir File dir) throws Exception {
        Manager manager = manager(dir);
        SpopComm comm = agent(manager);
        ComModule module = comm.getComModuleSpop();

        manager.await(" is Online");
        String stored = new String(Files.readAllBytes(new File(ComConstants.COM_SPOP, "communications.xml").toPath()));
        assertTrue(stored.contains("installState=\"2\""), stored);
        assertTrue(stored.contains("myUniqueId=\"" + comm.getUniqueId() + "\""), stored);

        manager.stop();
        // Waits at most 100 × 100 ms = 10 s for the module to see that the manager is gone.
        for (int i = 0; i < 100 && module.isParentAlive(); i++) Thread.sleep(100);
        assertFalse(module.isParentAlive());
        InternalWarning warning = new InternalWarning("test");
        warning.setEventInfo("made while the manager was away");
        // The alert is written while the parent is not alive, so it has to survive in the queue
        // until the manager returns.
        CommAlertQueue.getInstance().writeAlertBlocking(warning);

        Manager back = new Manager(new File(dir, "manager"));
        back.start(manager.getInstallPort(), manager.getSecurePort());
        back.await("made while the manager was away");
    }
}
