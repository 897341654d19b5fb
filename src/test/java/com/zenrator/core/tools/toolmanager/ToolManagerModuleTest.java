/*
 * Starts the agent's tool manager once for the whole class, over a temporary config dir that holds
 * the example alias, a legacy tools.xml and its password file. ALERTS collects every alert the
 * agent sends; await polls it and removes each match so a later wait cannot see the same alert
 * again. The tests share one api and one ALERTS list and use their own aliases, except the one
 * test that stops and restarts AppendAlerts. Other tests build a second manager by reflection to
 * see what a restart would load, or use the template factory and the controller store directly.
 */
package com.zenrator.core.tools.toolmanager;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.SpopModule;
import com.zenrator.core.ToolApiMessageCenter;
import com.zenrator.core.tools.toolcontroller.ControllerOperationTest;
import com.zenrator.core.tools.toolmanager.controllerstore.ToolControllerStore;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.InternalCommands;
import com.zenrator.puma.alerts.InternalToolOffline;
import com.zenrator.puma.alerts.InternalToolOnline;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.tools.NewToolApi;
import com.zenrator.puma.tools.config.ToolConfigurationTypeFactory;
import com.zenrator.puma.tools.config.binding.AliasValueBinding;
import com.zenrator.puma.tools.config.profileconfig.ToolProfileConfigImpl;
import com.zenrator.puma.tools.config.toolsettingtemplate.ToolSettingTemplateImpl;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlParse;
import com.zenrator.utilities.ByteArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The tool manager as the agent builds it (NewToolApi.getInstance in "Initialize Tools"), over a
 * config dir holding the run folder's example alias and a legacy tools.xml; the agent's
 * sendToRules is recorded in place of its alert queue. Tool setting templates are read through
 * ToolConfigurationTypeFactory, as the tool setting loader reads them.
 */
public class ToolManagerModuleTest
{
    @TempDir
    static Path dir;
    static Path conf;
    static NewToolApi api;
    /**
     * await iterates inside synchronized(ALERTS), which a synchronized list needs when it is
     * walked while other threads may add to it.
     */
    static final List<Alert> ALERTS = Collections.synchronizedList(new ArrayList<Alert>());

    static final String EXAMPLE = "run/spop/toolsettings/AppendAlerts.xml";
    /**
     * Five legacy entries; the conversion tests expect Mail, Pix, Ios, Pager and Forti each to
     * become an alias file.
     */
    static final String LEGACY = "<tools>\n"
        + "<Tool wrapperName=\"EmailNotificationWrapper\" toolAlias=\"Mail\" serverAddress=\"mail.example\" serverPort=\"25\" fromAddress=\"agent@example\"/>\n"
        + "<Tool wrapperName=\"CiscoPixFirewallWrapper\" toolAlias=\"Pix\" ConfigurationMode=\"SSH\" IpAddressOfCiscoPix=\"pix.example\" RemotePort=\"22\" UserName=\"admin\"/>\n"
        + "<Tool wrapperName=\"CiscoIosFirewallWrapper\" toolAlias=\"Ios\" ConfigurationMode=\"Telnet\" IpAddressOfCiscoIos=\"ios.example\" RemotePort=\"23\"/>\n"
        + "<Tool wrapperName=\"PagerNotificationWrapper\" toolAlias=\"Pager\" ModemSerialPort=\"/dev/ttyS1\"/>\n"
        + "<Tool wrapperName=\"FortinetWrapper\" toolAlias=\"Forti\" ConfigurationMode=\"SSH\" IpAddressOfFortinet=\"forti.example\" RemotePort=\"22\" UserName=\"admin\"/>\n"
        + "</tools>\n";

    @BeforeAll
    static void startAgentTools() throws Exception
    {
        conf = dir.resolve("spop");
        Files.createDirectories(conf.resolve("toolsettings"));
        // The path is relative, so the tests need the working directory to be the project root.
        Files.copy(Path.of(EXAMPLE), conf.resolve("toolsettings/AppendAlerts.xml"));
        Files.writeString(conf.resolve("tools.xml"), LEGACY);
        // Supplies Pix's password, which the conversion has to merge into the Pix profile as
        // paramId passwd.
        Files.writeString(conf.resolve("pwtools.xml"), "<pwtools><Tool toolAlias=\"Pix\" LoginPassword=\"pixpass\"/></pwtools>");
        // The instance is not kept anywhere; only its construction is needed for the overriding
        // sendToRules to receive the agent's alerts.
        new SpopModule() {
            public void sendToRules(Alert a) { ALERTS.add(a); }
        };
        // the first property map made in this JVM stays the agent's
        ContegoCorePropertyMap.getInstance().puma().setProperty("ConfigDir", conf.toString());
        api = NewToolApi.getInstance();
    }

    static String append(Path file, String text)
    {
        // A null file or text drops that parameter element completely, which is how the test sends
        // a request without text.
        return "<ActionRequest actionname=\"OutputAppendText\" displayname=\"Append\">"
            + (null == file ? "" : "<ActionRequestParam name=\"FilePath\" dispname=\"File\" report=\"true\" report_type=\"boolean\">" + file + "</ActionRequestParam>")
            + (null == text ? "" : "<ActionRequestParam name=\"TextToAppend\" dispname=\"Text\">" + text + "</ActionRequestParam>")
            + "</ActionRequest>";
    }

    /** Waits for the next alert of the type about the alias, taking it off the list. */
    static Alert await(Class type, String alias) throws InterruptedException
    {
        // 100 tries of 50 ms give each expected alert about five seconds before null is returned.
        for (int i = 0; i < 100; i++) {
            synchronized (ALERTS) {
                for (Alert a : ALERTS) {
                    if (type.isInstance(a) && alias.equals(a.getToolAlias())) {
                        // Removing during the loop is harmless because the method returns straight
                        // after.
                        ALERTS.remove(a);
                        return a;
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The run folder's example alias under another name, not running. */
    static Udl profile(String alias, String sizeLimit) throws Exception
    {
        // Every value="1" becomes the size limit, so profile("Append2", "7") writes value="7", as
        // the update test checks in the saved file.
        return UdlParse.fromXml(Files.readString(Path.of(EXAMPLE)).replace("AppendAlerts", alias)
                                .replace("running=\"true\"", "running=\"false\"").replace("value=\"1\"", "value=\"" + sizeLimit + "\""));
    }

    @Test
    public void actionRequestAppendsTheAlertTextWithinTheSizeLimit() throws Exception
    {
        Path out = dir.resolve("alerts.txt");
        assertTrue(api.isAlive("AppendAlerts"));
        api.sendAction(append(out, "alert one"));
        assertEquals("Successfully Completed Append Action", await(InternalCommands.class, "AppendAlerts").getEventInfo());
        assertEquals("alert one\n", Files.readString(out));

        // a missing text: nothing is sent to the tool and the run still reports success
        api.sendAction(append(out, null));
        assertEquals("Successfully Completed Append Action", await(InternalCommands.class, "AppendAlerts").getEventInfo());
        assertEquals("alert one\n", Files.readString(out));

        // fsize_limit is 1 MB: a larger file is left as it is; a warning goes out beside the run's report
        Files.write(out, new byte[1024 * 1024 + 1]);
        api.sendAction(append(out, "alert two"));
        // The warning is filed under the tool's own name, "AppendFile Tool", and not under the
        // alias.
        assertTrue(await(InternalWarning.class, "AppendFile Tool").getEventInfo().startsWith("Maximum file size limit reached"));
        assertEquals("Successfully Completed Append Action", await(InternalCommands.class, "AppendAlerts").getEventInfo());
        assertEquals(1024 * 1024 + 1, Files.size(out));

        // an alias that is not running takes no request and reports nothing
        assertTrue(api.stopWrapper("AppendAlerts"));
        assertNotNull(await(InternalToolOffline.class, "AppendAlerts"));
        // stop only signals the worker; the alias is not running once it has ended
        for (int i = 0; i < 100 && api.isAlive("AppendAlerts"); i++)
            Thread.sleep(50);
        Path other = dir.resolve("other.txt");
        // sendAction still returns true while the alias is stopped. The missing file and the
        // missing report after the restart show the request was dropped, not held for later.
        assertTrue(api.sendAction(append(other, "alert three")));
        assertTrue(api.startWrapper("AppendAlerts"));
        assertNotNull(await(InternalToolOnline.class, "AppendAlerts"));
        assertFalse(Files.exists(other));
        assertNull(await(InternalCommands.class, "AppendAlerts"));
    }

    @Test
    public void aliasIsCreatedStartedStoppedUpdatedAndRemovedAndKeepsRunningAcrossARestart() throws Exception
    {
        // Creating the alias writes its file but does not start it.
        assertTrue(api.setConfigurationProperties("Append2", profile("Append2", "1")));
        Path file = conf.resolve("toolsettings/Append2.xml");
        assertTrue(api.containsAlias("Append2"));
        assertFalse(api.isAlive("Append2"));

        assertTrue(api.startWrapper("Append2"));
        assertNotNull(await(InternalToolOnline.class, "Append2"));
        assertTrue(Files.readString(file).contains("running=\"true\""));
        // running="true" in the saved file is what makes a fresh manager start the alias.
        assertTrue(startedAfterRestart("Append2"));

        // an update replaces the alias with the new setting
        assertTrue(api.setConfigurationProperties("Append2", profile("Append2", "7")));
        // The update replaced the alias, so it is stopped again until startWrapper.
        assertTrue(Files.readString(file).contains("value=\"7\""));
        assertFalse(api.isAlive("Append2"));
        assertTrue(api.startWrapper("Append2"));
        assertTrue(api.stopWrapper("Append2"));
        assertNotNull(await(InternalToolOffline.class, "Append2"));
        // Stopping writes the alias back as not running, so a restart leaves it stopped.
        assertFalse(startedAfterRestart("Append2"));

        assertTrue(api.removeTool("Append2"));
        assertFalse(api.containsAlias("Append2"));
        assertFalse(Files.exists(file));
    }

    /** A class no tool API method takes; it records being deserialized. */
    static class NotAParameter implements Serializable
    {
        /**
         * volatile so that a write made on the message center's thread would be seen by the test
         * thread.
         */
        static volatile boolean read;

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            // Set before defaultReadObject, so any attempt to deserialize is recorded even if the
            // rest of the read fails.
            read = true;
            in.defaultReadObject();
        }
    }

    /**
     * The manager's tool API call (message 500) with a serialized second parameter, posted as the
     * agent's communications hand it over; no manager is here to take the answer.
     */
    static void postToolApiCall(String method, String alias, Object parameter)
    {
        Udl call = new Udl(method, 2);
        call.addAttribute(ToolApiMessageCenter.MESSAGE_ID, 1L);
        // The first parameter is the alias. The second is named by its class, and its serialized
        // bytes are stored under that class name.
        call.addAttribute(ToolApiMessageCenter.PARAMETER + 0, alias);
        call.addAttribute(ToolApiMessageCenter.PARAMETER + 1, parameter.getClass().getName());
        call.addAttribute(parameter.getClass().getName(), ByteArray.parseObject(parameter));
        Udl msg = new Udl("ToolMsg");
        msg.addElement(call);
        ToolApiMessageCenter.setLocalResponseFlag(true);
        // With no manager connected the reply cannot be sent, so the exception is expected; the
        // first test's containsAlias check shows the call itself still runs.
        assertThrows(UnsupportedOperationException.class, () -> ToolApiMessageCenter.getInstance().postMessage(500, "Manager", 0L, msg));
    }

    @Test
    public void managerToolApiCallReadsAUdlParameterAndNoClassTheApiDoesNotTake() throws Exception
    {
        postToolApiCall("setConfigurationProperties", "Append3", profile("Append3", "1"));
        assertTrue(api.containsAlias("Append3"));
        assertTrue(api.removeTool("Append3"));

        postToolApiCall("setConfigurationProperties", "Append3", new NotAParameter());
        // The bytes were never deserialized, so a class the API does not take is refused before it
        // is read.
        assertFalse(NotAParameter.read);
        assertFalse(api.containsAlias("Append3"));
    }

    /** Whether the alias runs in a second tool manager over the same config dir, as the agent's next start builds it. */
    static boolean startedAfterRestart(String alias) throws Exception
    {
        // The constructor is private; reflection builds a second manager that loads the same
        // config dir, as a new start would.
        Constructor<ToolManagerModuleImpl> c = ToolManagerModuleImpl.class.getDeclaredConstructor();
        c.setAccessible(true);
        ToolManagerModule tmm = c.newInstance();
        boolean started = tmm.isStarted(alias);
        // Unloads every alias, so the second manager leaves nothing behind that could affect later
        // tests.
        for (String a : tmm.getAliases())
            tmm.unloadAlias(a);
        return started;
    }

    @Test
    public void legacyToolsAreConvertedToAliasFiles() throws Exception
    {
        // Conversion renames the legacy file, so it is converted only once.
        assertFalse(Files.exists(conf.resolve("tools.xml")));
        assertTrue(Files.exists(conf.resolve("tools_old.xml")));
        // Forti is left out here and checked on its own in the next test.
        for (String alias : new String[] {"Mail", "Pix", "Ios", "Pager"})
            assertTrue(api.containsAlias(alias), alias);

        Udl pix = ToolManagerModuleImpl.getInstance().getToolProfileConfig("Pix");
        String xml = UdlParse.toXml(pix);
        assertTrue(xml.contains("name=\"CiscoPIXSession\""), xml);
        assertTrue(xml.contains("paramId=\"passwd\" value=\"pixpass\""), xml);
        assertTrue(xml.contains("name=\"SSHTool\""), xml);
        assertTrue(xml.contains("paramId=\"address\" value=\"pix.example\""), xml);
        String ios = UdlParse.toXml(ToolManagerModuleImpl.getInstance().getToolProfileConfig("Ios"));
        // Telnet in the legacy entry has to give a TelnetTool, where SSH gives an SSHTool.
        assertTrue(ios.contains("name=\"CiscoIOSSession\"") && ios.contains("name=\"TelnetTool\""), ios);
        String mail = UdlParse.toXml(ToolManagerModuleImpl.getInstance().getToolProfileConfig("Mail"));
        assertTrue(mail.contains("actionId=\"Email\"") && mail.contains("paramId=\"address\" value=\"mail.example\""), mail);
        // their sessions and tools live in ext/ jars that are not here, so they do not start
        assertFalse(api.isAlive("Pix"));
    }

    @Test
    public void legacyFortigateOverSshGetsAnSshTool() throws Exception
    {
        String forti = UdlParse.toXml(ToolManagerModuleImpl.getInstance().getToolProfileConfig("Forti"));
        assertTrue(forti.contains("name=\"FortigateSession\""), forti);
        assertTrue(forti.contains("name=\"SSHTool\""), forti);
        assertTrue(forti.contains("paramId=\"address\" value=\"forti.example\""), forti);
    }

    @Test
    public void toolSettingTemplateKeepsAToolWithoutMethodParams() throws Exception
    {
        ToolSettingTemplateImpl template = (ToolSettingTemplateImpl) ToolConfigurationTypeFactory.getConfigurationType(UdlParse.fromXml(
            "<ToolSettingTemplate name=\"AppendFileTool\"><Session name=\"CollectDataSession\" package=\"com.zenrator.puma.toolactions.session\"/>"
            + "<ToolList closeTimeout=\"0\"><Tool name=\"AppendFileTool\" toolId=\"AppendFileTool\" package=\"com.zenrator.puma.toolactions.tool\"/>"
            + "</ToolList></ToolSettingTemplate>"));
        // The single tool has no method params and must still be listed by name.
        assertEquals("[AppendFileTool]", Arrays.toString(template.getToolNames()));
    }

    @Test
    public void interactiveSessionIsLockedByItsOwner() throws Exception
    {
        ToolManagerModule tmm = ToolManagerModuleImpl.getInstance();
        AliasValueBinding binding = new AliasValueBinding("Recording", "Recording", "Recording");
        binding.setAlias("Talk");
        assertTrue(tmm.createAlias("Talk", new ToolProfileConfigImpl("Talk", ControllerOperationTest.recordingConfig("Talk"), binding)));
        // AppendAlerts refuses an interactive session, while the Talk alias, built from a
        // recording config, accepts one.
        assertFalse(tmm.startInteractiveSession("AppendAlerts", "A"));
        assertTrue(tmm.startInteractiveSession("Talk", "A"));

        // The expected text, including its double space, must match the manager's message exactly.
        assertEquals("Unable to verify lock for id: B  on alias :Talk",
                     tmm.postInteractiveAction("Talk", "B", ControllerOperationTest.go("x")).getEventData());
        assertEquals("x", tmm.postInteractiveAction("Talk", "A", ControllerOperationTest.go("x")).getEventData());
        // only the owner releases the lock
        assertTrue(tmm.stopInteractiveSession("Talk", "B"));
        assertEquals("y", tmm.postInteractiveAction("Talk", "A", ControllerOperationTest.go("y")).getEventData());
        assertTrue(tmm.stopInteractiveSession("Talk", "A"));
        // a second release finds no lock held and returns at once
        assertTrue(assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> tmm.stopInteractiveSession("Talk", "A")));
        assertEquals("Unable to verify lock for id: A  on alias :Talk",
                     tmm.postInteractiveAction("Talk", "A", ControllerOperationTest.go("z")).getEventData());
        tmm.removeAlias("Talk");
    }

    @Test
    public void anAliasRegisteredAgainServesNoActionOnceRemoved()
    {
        ToolControllerStore store = new ToolControllerStore();
        store.addToolController("Twice", new String[] {"Go"}, null);
        // The second registration under the same alias must not leave a copy behind that still
        // answers Go after one removal.
        store.addToolController("Twice", new String[] {"Go"}, null);
        store.removeToolController("Twice");
        assertFalse(store.handleAction("Go"));
    }
}
