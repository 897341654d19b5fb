/*
 * Runs a StandInManager process and an SpopModule agent process in one shared JUnit temporary
 * folder, types requests on the manager's console and checks the answers by scanning what the
 * manager prints. start() writes the AuthLog tool pack and launches the manager. It then reads the
 * two ports the manager prints, writes spop.conf pointing the agent at them, launches the agent
 * and waits until it is online. A daemon thread appends each output line of the manager to the
 * printed buffer: send records that buffer's length as a mark, and await polls the text after the
 * mark. The tests run in @Order sequence and depend on earlier state: aliases made by one test are
 * used by later ones, and the last test uninstalls the agent.
 */
package com.zenrator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.zenrator.core.util.LocalPortRangeTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manager's control and configuration requests against a running agent: the manager
 * stand-in and the agent run as two programs in a temporary folder, and each request is typed on
 * the stand-in's console, as a user does; the checks read what the stand-in prints.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManagerRequestsTest
{
    /**
     * The literal READER in logType is a placeholder that start and the tests replace with
     * KissReader or NoSuchReader. The matcher's first group captures the account after "Failed
     * password for", which DestinationAccount takes as $1; for the line appended in
     * toolConfiguration that is root.
     */
    private static final String PACK = "<FASTConfiguration>\n"
            + " <DefaultReaderConfiguration toolId=\"AuthLog\" logType=\"READER\" readerName=\"auth\" logLocation=\"auth.log\""
            + " logInterval=\"1\" logInterval_type=\"int\" stateVars=\"logStartPoint\" version=\"1\" description=\"sshd\">\n"
            + "  <string attributeName=\"logLocation\"/>\n </DefaultReaderConfiguration>\n"
            + " <FastToolId id=\"AuthLog\" description=\"sshd\" version=\"1\" version_type=\"int\">\n"
            + "  <FastPattern alertName=\"UserLogonFailure\" description=\"refused\" version=\"1\" version_type=\"int\""
            + " pattern=\"Failed password\" matcher=\"^.*Failed password for (\\S+) from (\\S+).*$\">\n"
            + "   <FastField fieldName=\"DestinationAccount\" type=\"1\" type_type=\"int\" defaultValue=\"$1\" version=\"0\" version_type=\"int\"/>\n"
            + "   <FastField fieldName=\"EventInfo\" type=\"1\" type_type=\"int\" defaultValue=\"$0\" version=\"0\" version_type=\"int\"/>\n"
            + "  </FastPattern>\n </FastToolId>\n</FASTConfiguration>\n";

    /**
     * Static, so one folder serves every test and both processes; all relative names given to
     * write and read resolve against it.
     */
    @TempDir
    static Path dir;
    private static Process manager;
    private static Process agent;
    private static Writer console;
    /**
     * A StringBuffer because the reader thread appends while test threads take substrings. It only
     * grows, so a mark taken earlier stays a valid offset.
     */
    private static final StringBuffer printed = new StringBuffer();

    @BeforeAll
    static void start() throws Exception
    {
        // Written before either process starts, so the agent can list AuthLog.
        // toolConfigurationRollsBackFailedAlias later expects this exact text back in the file.
        write("tools/auth.xml", PACK.replace("READER", "KissReader"));
        // The ports used are not fixed here; they are taken from what the manager prints, below.
        manager = SpopModuleCommandLineTest.java(dir.toFile(), "com.zenrator.manager.StandInManager", "0", "0").start();
        console = new java.io.OutputStreamWriter(manager.getOutputStream());
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(manager.getInputStream())))
            {
                for (String line; (line = in.readLine()) != null;) printed.append(line).append('\n');
            }
            catch (IOException e) { }
        });
        // As a daemon the thread does not keep the test JVM alive; readLine returns null once the
        // manager's stream closes, which ends the loop.
        reader.setDaemon(true);
        reader.start();
        // Waits through to the newline after "secure port", so the returned text holds the whole
        // line; group 1 is the install port and group 2 the secure port.
        Matcher ports = Pattern.compile("install port (\\d+), secure port (\\d+)").matcher(await(0, "secure port", "\n"));
        assertTrue(ports.find());
        // The agent is given four ports starting at the returned value; for example, 40000 gives
        // AgentLowPort 40000 and AgentHighPort 40003.
        int low = LocalPortRangeTest.freeRange();
        write("spop.conf", "ManagerAddress=localhost\nManagerInstallPort=" + ports.group(1) + "\nNioManagerSecurePort=" + ports.group(2)
                + "\nAgentLowPort=" + low + "\nAgentHighPort=" + (low + 3) + "\n");
        // The agent's output and errors both go to agent.out, which the tests read from the file,
        // not from printed.
        agent = SpopModuleCommandLineTest.java(dir.toFile(), "com.zenrator.core.SpopModule").redirectErrorStream(true).redirectOutput(dir.resolve("agent.out").toFile()).start();
        // Searching from mark 0 covers everything printed since start, so the tests begin only
        // after the manager has reported the agent online.
        await(0, "InternalAgentOnline");
    }

    @AfterAll
    static void stop()
    {
        if (agent != null) agent.destroyForcibly();
        if (manager != null) manager.destroyForcibly();
    }

    @Test
    @Order(1)
    void secretKeyAnsweredAtStart() throws Exception
    {
        // Mark 0 because this exchange happens during start, before any test runs.
        await(0, "Agent asks for the secret key (301): sent 300 <SecretKey");
        // Polls the agent's log for up to 300 × 100 ms, about 30 s; a timeout is reported by the
        // assertion below.
        for (int i = 0; i < 300 && !read("agent.out").contains("Received a secret key"); i++) Thread.sleep(100);
        assertTrue(read("agent.out").contains("[SecretCenter]") && read("agent.out").contains("Received a secret key"));
    }

    @Test
    @Order(2)
    void toolApiCall() throws Exception
    {
        // Each request returns the reply line trimmed, so endsWith checks the value after the
        // colon. r1, registered here, is used by later tests.
        assertTrue(request("500 getAvailableTools").endsWith(": [AuthLog]"));
        assertTrue(request("500 registerAlias AuthLog r1").endsWith(": true"));
        assertTrue(request("500 getAllReaderAliases").endsWith(": [r1]"));
        assertTrue(request("500 startWrapper r1").endsWith(": true"));
        assertTrue(request("500 stopWrapper r1").endsWith(": true"));
        // The reply spans several lines, so the wait ends at the closing tag and not at the first
        // newline.
        assertTrue(request("500 getConfigurationProperties r1", "</ToolConfiguration>").contains("readerName=\"r1\""));
    }

    /** The method is found by its name and its number of parameters, among overloads too. */
    @Test
    @Order(3)
    void toolApiMethodMatching() throws Exception
    {
        assertTrue(request("500 noSuchMethod").endsWith(": java.lang.Exception: Could not find method noSuchMethod"));
        assertTrue(request("500 isAlive").endsWith(": java.lang.Exception: Could not find method isAlive"));
        // r1 was stopped in toolApiCall, so the answer is false.
        assertTrue(request("500 isAlive r1").endsWith(": false"));
        assertTrue(request("500 getAllAliases").endsWith(": [r1]"));
    }

    @Test
    @Order(4)
    void toolCommandWithoutWrapper() throws Exception
    {
        // This request draws no "Reply " line, so the test waits for the exception print through
        // the start of its [7] field; the message must appear before that point.
        int mark = send("501 SomeInterface someMethod x");
        assertTrue(await(mark, "InternalException", "\n    [7]").contains("no initialized tool"));
    }

    @Test
    @Order(5)
    void fastDefaults() throws Exception
    {
        String reply = request("502 defaults", "</FASTDefaults>");
        assertTrue(reply.contains("Entry \"defaults\"") && reply.contains("toolId=\"AuthLog\""));
    }

    @Test
    @Order(6)
    void toolConfiguration() throws Exception
    {
        // Starting from an empty log means the line appended below is the only one the reader
        // sees.
        write("fw.log", "");
        write("template.xml", "<ToolSettingTemplate name=\"AppendFileTool\"><ActionList><Action actionId=\"OutputAppendText\" name=\"OutputAppendText\">"
                + "<Param name=\"TextToAppend\" paramId=\"TextToAppend\"/><Param name=\"FilePath\" paramId=\"FilePath\"/></Action></ActionList>"
                + "<Session name=\"CollectDataSession\" package=\"com.zenrator.puma.toolactions.session\"/><ToolList closeTimeout=\"0\">"
                + "<Tool name=\"AppendFileTool\" toolId=\"AppendFileTool\" package=\"com.zenrator.puma.toolactions.tool\"><MethodParams>"
                + "<Param paramId=\"fsize_limit\" ref=\"SizeLimit\"/></MethodParams></Tool></ToolList></ToolSettingTemplate>");
        write("binding.xml", "<DefaultValueBinding name=\"AppendFileTool\" version=\"1\"><ValueBinding toolref=\"SizeLimit\" uiref=\"SizeLimit\">1</ValueBinding></DefaultValueBinding>");
        write("settings.xml", "<ToolSettings><Alias name=\"fw1\" oldName=\"\" toolId=\"AuthLog\" version=\"1\" type=\"2\"><Settings logLocation=\"fw.log\"/></Alias>"
                + "<Alias name=\"append1\" oldName=\"\" toolId=\"AppendFileTool\" version=\"1\" type=\"3\"><Settings/></Alias></ToolSettings>");
        // Each impl: item pairs a path under the agent with a file in the temporary folder, and
        // config: names the alias settings. The reply is awaited up to the settings' closing tag
        // because it carries the alias XML.
        String reply = request("523 impl:tools/toolsettings/tooltemplate/AppendFileTool.xml:" + dir.resolve("template.xml")
                + " impl:tools/toolsettings/defaultbinding/AppendFileTool.xml:" + dir.resolve("binding.xml")
                + " config:" + dir.resolve("settings.xml") + " GET_CONFIG", "</ToolSettings>");
        assertTrue(reply.contains("fw1=[STATUS_RUNNING]") && reply.contains("append1=[STATUS_RUNNING]"), reply);
        assertTrue(reply.contains("<Alias modified=\"\" name=\"fw1\" toolId=\"AuthLog\" type=\"2\" version=\"1\"><Settings logLocation=\"fw.log\"/>"), reply);

        // The mark is taken before appending to the log, so only an alert caused by the new line
        // can match.
        int mark = printed.length();
        Files.write(dir.resolve("fw.log"), "sshd[1]: Failed password for root from 10.0.0.1 port 22\n".getBytes(), StandardOpenOption.APPEND);
        // The three texts must appear in this order: the alert name, then alias fw1 in field 7,
        // then account root in field 15.
        await(mark, "UserLogonFailure", "[7] fw1", "[15] root");

        // After STOP and DELETE, fw1 is listed as stopped and append1 is absent from the reply.
        reply = request("523 STOP:fw1 DELETE:append1", "config=");
        assertTrue(reply.contains("fw1=[STATUS_STOPPED]") && !reply.contains("append1"), reply);
    }

    /**
    * A rename onto a name in use fails to initialise; the agent puts back the tool pack it was
    * sent with and recreates and starts the reader from its configuration before the transaction.
    */
    @Test
    @Order(7)
    void toolConfigurationRollsBackFailedAlias() throws Exception
    {
        // fw0 gives the rename a source; fw1 still exists from toolConfiguration.
        assertTrue(request("500 registerAlias AuthLog fw0").endsWith(": true"));
        write("bad.xml", PACK.replace("READER", "NoSuchReader"));
        write("rename.xml", "<ToolSettings><Alias name=\"fw1\" oldName=\"fw0\" toolId=\"AuthLog\" version=\"1\" type=\"2\"><Settings/></Alias></ToolSettings>");
        String reply = request("523 impl:tools/auth.xml:" + dir.resolve("bad.xml") + " config:" + dir.resolve("rename.xml") + " NO_START:fw1", "config=");
        assertTrue(reply.contains("fw1=[STATUS_RUNNING, STATUS_INIT_FAIL]"), reply);
        // The comparison is byte for byte with the pack written in start.
        assertEquals(PACK.replace("READER", "KissReader"), read("tools/auth.xml"));
        // fw1 keeps logLocation fw.log from toolConfiguration, not the empty Settings in
        // rename.xml.
        assertTrue(request("500 getConfigurationProperties fw1", "</ToolConfiguration>").contains("logLocation=\"fw.log\""));
        String readers = request("500 getAllReaderAliases");
        assertTrue(readers.contains("fw1") && !readers.contains("fw0"), readers);
    }

    /** A tool pack listed for a path outside the agent's tools folder is not written. */
    @Test
    @Order(8)
    void toolConfigurationWritesToolPacksOnlyInTheToolsFolder() throws Exception
    {
        write("pack.xml", PACK.replace("READER", "KissReader"));
        // The reply is still awaited, so the file check happens after the agent has answered.
        String reply = request("523 impl:" + dir.resolve("outside.xml") + ":" + dir.resolve("pack.xml"), "config=");
        assertFalse(Files.exists(dir.resolve("outside.xml")), reply);
    }

    @Test
    @Order(9)
    void alertReinjection() throws Exception
    {
        int mark = send("202 GeneralSecurity sent back by the agent");
        // The reply is awaited through the start of field 7; field 0 must carry the text typed
        // after the alert name.
        assertTrue(await(mark, "GeneralSecurity", "\n    [7]").contains("[0] sent back by the agent"));
    }

    @Test
    @Order(10)
    void changeManagerAddress() throws Exception
    {
        send("17 127.0.0.1");
        // There is no reply to wait for, so spop.conf is polled for up to about 30 s.
        for (int i = 0; i < 300 && !read("spop.conf").contains("ManagerAddress=127.0.0.1"); i++) Thread.sleep(100);
        assertTrue(read("spop.conf").contains("ManagerAddress=127.0.0.1"));
        // Read once, only after spop.conf shows the new address.
        assertTrue(read("spop/communications.xml").contains("parentIP=\"127.0.0.1\""));
    }

    @Test
    @Order(11)
    void uninstall() throws Exception
    {
        send("5");
        // Allows the agent up to 60 s to exit and expects exit value 255; the loop then checks
        // that each listed file under spop is gone.
        assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
        assertEquals(255, agent.exitValue());
        for (String name : Arrays.asList("private.zenrator", "hierarchy.zenrator", "peer.zenrator", "communications.xml", "database_cfg.xml"))
            assertFalse(new File(dir.toFile(), "spop/" + name).exists(), name);
    }

    /** Types a line on the stand-in's console; returns the mark after which its answer is printed. */
    private static int send(String line) throws IOException
    {
        // The mark is taken before writing, so no part of the answer can be printed before it.
        int mark = printed.length();
        console.write(line + "\n");
        console.flush();
        return mark;
    }

    /** Sends a request and returns what is printed up to the end of the reply's first line, or up to end. */
    private static String request(String line, String... end) throws Exception
    {
        // Waits for "Reply " and then the end text; the result starts at the mark, so any earlier
        // lines printed after it are kept. Trimming drops the final newline so endsWith works, as
        // in "…: [AuthLog]".
        return await(send(line), "Reply ", end.length > 0 ? end[0] : "\n").trim();
    }

    /** Waits for the texts to be printed in this order after the mark; returns the print up to the last. */
    private static String await(int mark, String... texts) throws InterruptedException
    {
        // 600 polls of 100 ms give about 60 s.
        for (int i = 0; i < 600; i++)
        {
            String out = printed.substring(mark);
            int end = 0;
            for (String text : texts)
            {
                // Each text is searched from where the previous one ended, and -1 carries through.
                // With out "x\nReply 1: true\n", "Reply " ends at 8 and "\n" at 16, so the whole
                // text is returned.
                int at = (end < 0) ? -1 : out.indexOf(text, end);
                end = (at < 0) ? -1 : at + text.length();
            }
            if (end >= 0) return out.substring(0, end);
            Thread.sleep(100);
        }
        // fail throws, so the return below is never reached.
        fail("not printed: " + Arrays.toString(texts) + " in\n" + printed.substring(mark));
        return null;
    }

    private static void write(String name, String text) throws IOException
    {
        Path p = dir.resolve(name);
        // Creates parent folders such as tools or spop on first use.
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes());
    }

    private static String read(String name) throws IOException
    {
        // Decodes with the platform's default charset, the same one write uses for encoding.
        return new String(Files.readAllBytes(dir.resolve(name)));
    }
}
