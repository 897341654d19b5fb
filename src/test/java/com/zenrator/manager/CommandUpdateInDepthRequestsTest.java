package com.zenrator.manager;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.core.SpopModule;
import com.zenrator.core.SpopModuleCommandLineTest;
import com.zenrator.core.util.LocalPortRangeTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manager's requests 524 and 630 and the in-depth exchange, sent from the stand-in's console to
 * an agent started as the README starts it, in a folder of its own, and the agent's replies as the
 * stand-in prints them. A traceroute on the agent's PATH prints a hop every half second, so that a
 * command runs long enough to be cancelled.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandUpdateInDepthRequestsTest {

    /** The stand-in, handing what it prints to the test. */
    static class Manager extends StandInManager {
        /**
         * Unbounded, so adding a printed line never blocks or fails the manager's thread.
         */
        final BlockingQueue<String> printed = new LinkedBlockingQueue<String>();

        Manager(File dir) throws Exception { super(dir); }

        @Override
        protected void print(String line) { printed.add(line); }

        String await(String text) throws InterruptedException {
            // The 90 seconds apply to each line, not to the whole wait. Lines before the match are
            // dropped, so the next await sees only later lines.
            for (String line; (line = printed.poll(90, TimeUnit.SECONDS)) != null;) {
                if (line.contains(text)) return line;
            }
            // fail never returns normally; its generic result only lets this compile as a return.
            return fail("nothing printed with " + text);
        }
    }

    @TempDir static File dir;
    File run;
    Manager manager;
    Console console;
    Process agent;

    @BeforeAll
    void start() throws Exception {
        assertNotNull(dir);
        // The agent gets the four ports from low to low + 3.
        int low = LocalPortRangeTest.freeRange();
        manager = new Manager(new File(dir, "manager"));
        // Port 0 lets the system choose. The chosen ports are read back for spop.conf and reused
        // after the restart in test 5.
        manager.start(0, 0);
        console = new Console(manager);

        run = new File(dir, "run");
        File tools = new File(run, "tools");
        tools.mkdirs();
        // Resolved against the working folder, so the tests must run from the project root.
        Files.copy(new File("run/tools/syslog.xml").toPath(), new File(tools, "syslog.xml").toPath());
        // The reader's output, localhost and 10101, must match the registration awaited below and
        // in test 5.
        Files.write(new File(tools, "readerState.xml").toPath(), ("<configState><ReaderConfiguration readerName=\"syslog\""
            + " logType=\"KissReader\" toolId=\"Syslog\" logLocation=\"syslog.log\" logInterval=\"1\" logInterval_type=\"int\""
            + " autoStart=\"true\" autoStart_type=\"boolean\" readerOutput=\"Alert,InDepth\" logManagementOutput=\"localhost\""
            + " logManagementPort=\"10101\" logManagementPort_type=\"int\"/></configState>").getBytes());
        // Empty at start, so the only raw lines are the ones test 5 appends.
        Files.write(new File(run, "syslog.log").toPath(), new byte[0]);
        Files.write(new File(run, "spop.conf").toPath(), ("ManagerInstallPort=" + manager.getInstallPort()
            + "\nNioManagerSecurePort=" + manager.getSecurePort()
            + "\nAgentLowPort=" + low + "\nAgentHighPort=" + (low + 3) + "\n").getBytes());
        File bin = new File(dir, "bin");
        bin.mkdir();
        File traceroute = new File(bin, "traceroute");
        Files.write(traceroute.toPath(), "#!/bin/sh\nfor i in 1 2 3 4 5 6 7 8 9 10 11 12; do echo \"hop $i $1\"; sleep 0.5; done\n".getBytes());
        traceroute.setExecutable(true);

        ProcessBuilder pb = SpopModuleCommandLineTest.java(run, SpopModule.class.getName());
        // bin comes first on PATH, so the script hides any real traceroute.
        pb.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
        agent = pb.redirectErrorStream(true).redirectOutput(new File(run, "out.txt")).start();
        // the reader registers its in-depth output once the agent is connected
        manager.await("Output registration [TCP, localhost, 10101] answered with output 1");
    }

    @AfterAll
    void stop() throws Exception {
        agent.destroy();
        agent.waitFor();
        manager.stop();
    }

    private void request(String line) throws Exception {
        // Split on single spaces: the first word is the request number and the rest are its
        // arguments, so a path with a space would split apart.
        String[] words = line.split(" ");
        console.request(manager._agent, Integer.parseInt(words[0]), Arrays.asList(words).subList(1, words.length));
    }

    @Test
    @Order(1)
    void networkCommandOutputEndsWithTheFinishMark() throws Exception {
        request("524 nslookup localhost");
        String reply = manager.await(" output:");
        assertTrue(reply.contains("Address: \t127.0.0.1") && reply.endsWith("@@COMMAND_FINISHED@@"), reply);
    }

    @Test
    @Order(2)
    void cancelStopsARunningCommandsOutput() throws Exception {
        request("524 traceroute localhost");
        String output = manager.await(" output:");
        // The command's id is taken from its first hop and used to cancel it.
        Matcher first = Pattern.compile("Command (\\d+) output:\nhop 1 localhost").matcher(output);
        assertTrue(first.find(), output);
        request("524 cancel " + first.group(1));
        String all = "";
        // Collects every line for that command up to the finish mark. Twelve hops at 0.5 s take
        // about 6 s, so a missing hop 12 shows that the cancel cut it short.
        do all += output = manager.await("Command " + first.group(1) + " ");
        while (!output.endsWith("@@COMMAND_FINISHED@@"));
        assertFalse(all.contains("hop 12"), all);
    }

    @Test
    @Order(3)
    void sentUpdateFilesAreStoredAndATargetOfASentScriptRuns() throws Exception {
        File script = new File(dir, "tasks.xml");
        Files.write(script.toPath(), ("<project name=\"tasks\"><target name=\"hello\"><touch file=\"updates/${version}/hello.done\"/></target>"
            + "<target name=\"broken\"><fail message=\"broken on purpose\"/></target></project>").getBytes());
        request("630 send 2.0 " + script);
        // The size in the acknowledgement must equal the sent file's length.
        assertTrue(manager.await("Update").contains("ACK_RECEIVED_FILE\n    tasks.xml size " + script.length()));
        assertArrayEquals(Files.readAllBytes(script.toPath()), Files.readAllBytes(new File(run, "updates/2.0/tasks.xml").toPath()));

        // The path is relative to the agent's run folder. ${version} becomes 2.0, which is why
        // hello.done lands in updates/2.0.
        request("630 script 2.0 updates/2.0/tasks.xml hello");
        manager.await("BUILD SUCCESSFUL");
        assertTrue(new File(run, "updates/2.0/hello.done").exists());
        request("630 script 2.0 updates/2.0/tasks.xml broken");
        manager.await("broken on purpose");
        manager.await("ACK_ERROR: Script execution failed.");
    }

    @Test
    @Order(4)
    void statusNamesTheLastFileReceivedAndChecksumsAreAdler32OfEachFile() throws Exception {
        // received last, though first by name
        File z = new File(dir, "z.txt"), a = new File(dir, "a.txt");
        Files.write(z.toPath(), "zzz".getBytes());
        Files.write(a.toPath(), "the last file".getBytes());
        request("630 send 3.0 " + z);
        manager.await("ACK_RECEIVED_FILE");
        // Makes a.txt's receipt time later than z.txt's, so status must name it by time rather
        // than by name.
        Thread.sleep(20);
        request("630 send 3.0 " + a);
        manager.await("ACK_RECEIVED_FILE");

        request("630 status 3.0");
        String status = manager.await("ACK_UPDATE_STATUS");
        // "the last file" is 13 bytes.
        assertTrue(status.contains("\n    a.txt size 13 "), status);
        request("630 checksums 3.0");
        String checksums = manager.await("ACK_FILE_CHECKSUMS");
        for (String[] file : new String[][] { { "z.txt", "zzz" }, { "a.txt", "the last file" } }) {
            Adler32 adler = new Adler32();
            adler.update(file[1].getBytes());
            // For example, z.txt gives "updates/3.0/z.txt size 3 checksum " followed by the
            // Adler-32 of "zzz".
            String line = "updates/3.0/" + file[0] + " size " + file[1].length() + " checksum " + adler.getValue();
            assertTrue(checksums.contains(line), checksums + " lacks " + line);
        }
    }

    @Test
    @Order(5)
    void inDepthRawLinesFlowAndRestartWhenTheLinkComesBack() throws Exception {
        Files.write(new File(run, "syslog.log").toPath(), "Dec 12 10:00:01 vm sshd[1]: first line\n".getBytes(), StandardOpenOption.APPEND);
        // Each raw line carries a "|localhost;Syslog;other|" prefix before the log text.
        assertTrue(manager.await("Raw data (513) for output 1").endsWith("|localhost;Syslog;other|Dec 12 10:00:01 vm sshd[1]: first line\n"));
        request("511");
        assertTrue(manager.await("Output status").contains("ImplementationName=syslog;"));

        // the link drops (800) and the outputs stop; when it is back (801) the output registers
        // again for the next data
        manager.stop();
        // Same folder and same ports, so the agent reconnects to the address in its spop.conf.
        Manager back = new Manager(new File(dir, "manager"));
        back.start(manager.getInstallPort(), manager.getSecurePort());
        manager = back;
        // The line is appended only after the agent is back, so it is sent over the new link.
        manager.await("authenticates");
        Files.write(new File(run, "syslog.log").toPath(), "Dec 12 10:00:02 vm sshd[1]: after the link came back\n".getBytes(), StandardOpenOption.APPEND);
        manager.await("Output registration [TCP, localhost, 10101] answered with output 1");
        assertTrue(manager.await("Raw data (513) for output 1").contains("after the link came back"));
    }
}
