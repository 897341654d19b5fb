package com.zenrator.core.tools.toolcontroller;

import com.zenrator.core.tools.toolcontroller.session.SessionException;
import com.zenrator.core.tools.toolcontroller.session.SessionImpl;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrapImpl;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingAction;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingConfigImpl;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingSession;
import com.zenrator.puma.tools.config.toolsettingconfig.ToolSettingTool;
import com.zenrator.puma.tools.interactive.InteractiveEvent;
import com.zenrator.puma.tools.interactive.InteractiveReceiveEventImpl;
import com.zenrator.puma.tools.toolactionrequest.ActionRequest;
import com.zenrator.puma.tools.toolactionrequest.ActionRequestImpl;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The worker of a tool controller as ToolControllerModuleImpl builds it: the session and tool are
 * loaded by name from the class path, and their hooks record what runs.
 */
public class ControllerOperationTest
{
    /**
     * Hooks append from the controller's worker thread while the test reads, hence the
     * synchronized list. The first test clears it before each step; the second reads nothing from
     * it.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** A session whose run fails on the value "fail"; it is interactive and answers with the value. */
    public static class RecordingSession extends SessionImpl
    {
        public int onLoad() { EVENTS.add("onLoad"); return 1; }
        public int onStart() { EVENTS.add("onStart"); return 1; }
        /**
         * send goes through the tool, so "send <value>" always follows "onRun <value>". Returning
         * 0 fails the run, which skips onDone and onEnd.
         */
        public int onRun() throws SessionException
        {
            String value = getActionParamValue("value");
            EVENTS.add("onRun " + value);
            send(value);
            return "fail".equals(value) ? 0 : 1;
        }
        public int onDone() { EVENTS.add("onDone"); return 1; }
        public int onEnd() { EVENTS.add("onEnd"); return 1; }
        public int onUnload() { EVENTS.add("onUnload"); return 1; }
        public void registerSession() {}
        public void registerTools() {}
        public void registerActions() { registerAction("go", "records its value"); registerActionParam("value", "the value"); }
        public boolean isInteractive() { return true; }
        public InteractiveEvent onInteraction()
        {
            InteractiveReceiveEventImpl event = new InteractiveReceiveEventImpl();
            event.setRecvData(getActionParamValue("value"));
            return event;
        }
    }

    /**
     * read gives no bytes and available 0, so the tool never hands data back; only open, close and
     * send are recorded.
     */
    public static class RecordingTool extends ToolWrapImpl
    {
        public boolean open() { EVENTS.add("open"); return true; }
        public boolean close() { EVENTS.add("close"); return true; }
        public boolean send(byte[] data) { EVENTS.add("send " + new String(data)); return true; }
        public byte[] read() { return new byte[0]; }
        public int available() { return 0; }
        public String getInfo() { return "RecordingTool"; }
        public void registerToolParams() {}
    }

    public static ToolSettingConfigImpl recordingConfig(String alias)
    {
        String pkg = ControllerOperationTest.class.getPackage().getName();
        ToolSettingConfigImpl tsc = new ToolSettingConfigImpl("Recording");
        tsc.setAlias(alias);
        tsc.setStarted(true);
        ToolSettingAction action = new ToolSettingAction("Go", "go");
        action.addParam("Value", "value");
        tsc.addActionConfig(action);
        // The $ form is the binary name of the nested class, which loading a class by name needs.
        tsc.setSessionConfig(new ToolSettingSession("ControllerOperationTest$RecordingSession", null, pkg));
        tsc.addToolConfig(new ToolSettingTool("ControllerOperationTest$RecordingTool", "rec", null, pkg));
        // The expected event lists in the first test depend on this 0.
        tsc.setCloseTimeout(0);
        return tsc;
    }

    /**
     * "Go" and "Value" must match the first names given to ToolSettingAction and addParam in
     * recordingConfig.
     */
    public static ActionRequest go(String value)
    {
        ActionRequestImpl request = new ActionRequestImpl("Go", "Go", null);
        request.addParameter("Value", value, "Value", true);
        return request;
    }

    /**
     * Waits up to 100 times 50 ms, about 5 seconds, then returns without failing; the assertion
     * that follows reports any shortfall.
     */
    static void awaitEvents(int count) throws InterruptedException
    {
        for (int i = 0; i < 100 && EVENTS.size() < count; i++)
            Thread.sleep(50);
    }

    @Test
    public void hooksRunInOrderAndTheWorkerRestartsAfterASessionException() throws Exception
    {
        EVENTS.clear();
        ToolControllerModuleImpl controller = new ToolControllerModuleImpl("rec", "Recording");
        controller.setSetting(recordingConfig("rec"));
        assertTrue(controller.start());
        assertTrue(controller.postAction(go("one")));
        // 8 is the length of the expected list below.
        awaitEvents(8);
        // with closeTimeout 0 the tools are opened and closed around each request
        assertEquals(List.of("onLoad", "open", "onStart", "onRun one", "send one", "onDone", "onEnd", "close"), EVENTS);

        EVENTS.clear();
        controller.postAction(go("fail"));
        controller.postAction(go("two"));
        // 12 events: 5 for the failed request and 7 for the next.
        awaitEvents(12);
        // the failed run skips onDone and onEnd, the tools are closed, and a new worker takes the next request
        assertEquals(List.of("open", "onStart", "onRun fail", "send fail", "close",
                             "open", "onStart", "onRun two", "send two", "onDone", "onEnd", "close"), EVENTS);
        // The worker that failed has been replaced, so the controller still counts as running.
        assertTrue(controller.isRunning());

        EVENTS.clear();
        controller.stop();
        // stop only signals the worker; unLoad waits until it has ended, so onUnload is the only
        // event left.
        for (int i = 0; i < 100 && controller.isRunning(); i++)
            Thread.sleep(50);
        controller.unLoad();
        assertEquals(List.of("onUnload"), EVENTS);
    }

    @Test
    public void aRunningControllerTakesActionsAfterALoadSettingsCallAndStopsRightAfterItsStart() throws Exception
    {
        ToolControllerModuleImpl controller = new ToolControllerModuleImpl("quick", "Recording");
        controller.setSetting(recordingConfig("quick"));
        assertTrue(controller.start());
        // loadSettings does nothing while the controller runs, and leaves it loaded
        assertFalse(controller.loadSettings());
        // The action is still accepted after the refused loadSettings call.
        assertTrue(controller.postAction(go("one")));
        controller.stop();
        for (int i = 0; i < 100 && controller.isRunning(); i++)
            Thread.sleep(50);
        assertFalse(controller.isRunning());

        // a stop that comes before the new worker has begun still ends it
        assertTrue(controller.start());
        controller.stop();
        for (int i = 0; i < 100 && controller.isRunning(); i++)
            Thread.sleep(50);
        assertFalse(controller.isRunning());
        controller.unLoad();
    }
}
