package com.zenrator.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's command line, and the order its settings are taken in: built-in defaults, then
 * spop.conf, then the command line.
 */
public class SpopModuleCommandLineTest {

    @Test
    void optionsBecomePropertiesAndAnUnknownOneIsIgnored() {
        // -bogus is skipped and -nmsp after it is still read.
        Properties p = Contego.parseCommandLine(new String[] {
            "-man", "mgr", "-mip", "1", "-msp", "2", "-bogus", "-nmsp", "3", "-lf", "agent.log" });
        assertEquals("mgr", p.getProperty("ManagerAddress"));
        assertEquals("1", p.getProperty("ManagerInstallPort"));
        assertEquals("2", p.getProperty("ManagerSecurePort"));
        assertEquals("3", p.getProperty("NioManagerSecurePort"));
        assertEquals("File", p.getProperty("LogFileType"));
        assertEquals("agent.log", p.getProperty("LogFile"));
        // Six properties: -man, -mip, -msp and -nmsp give one each, and -lf gives two, LogFileType
        // and LogFile.
        assertEquals(6, p.size());

        // a value missing at the end: what was read before it is kept
        p = Contego.parseCommandLine(new String[] { "-man", "mgr", "-mip" });
        assertEquals("mgr", p.getProperty("ManagerAddress"));
        assertEquals(1, p.size());
    }

    @Test
    void confFileSettingsAreTaken(@TempDir File dir) throws Exception {
        File conf = new File(dir, "agent.conf");
        Files.write(conf.toPath(), "ManagerAddress=mgr2\n".getBytes());
        // Settings from the -conf file and from the command line end up in the same properties.
        Properties p = Contego.parseCommandLine(new String[] { "-conf", conf.getPath(), "-mip", "1" });
        assertEquals("mgr2", p.getProperty("ManagerAddress"));
        assertEquals("1", p.getProperty("ManagerInstallPort"));
    }

    /** A program (main class and arguments) in its own JVM in dir, as the README starts the agent and the stand-in. */
    public static ProcessBuilder java(File dir, String... main) {
        // The same java and class path as the tests. The java.security path is made absolute
        // because the child runs in dir.
        List<String> command = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.security.properties=" + new File("run/java.security").getAbsolutePath(),
            "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(main));
        return new ProcessBuilder(command).directory(dir);
    }

    /** Runs the agent's main in dir and returns what it printed. */
    private static String spop(File dir, String... args) throws Exception {
        ProcessBuilder pb = java(dir, SpopModule.class.getName());
        // Arguments go after the main class.
        pb.command().addAll(Arrays.asList(args));
        Process p = pb.redirectErrorStream(true).start();
        // Reading all the output before waitFor keeps the child from blocking on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void commandLineOverSpopConfOverDefaults(@TempDir File dir) throws Exception {
        Files.write(new File(dir, "spop.conf").toPath(),
            "ManagerInstallPort=3333\nNioManagerSecurePort=5555\n".getBytes());

        String out = spop(dir, "-showproperties", "-mip", "4444");
        assertTrue(out.contains("Property: ManagerInstallPort value: 4444"), out);
        assertTrue(out.contains("Property: NioManagerSecurePort value: 5555"), out);
        // Neither spop.conf nor the command line sets this, so the built-in default shows.
        assertTrue(out.contains("Property: ManagerSecurePort value: 37891"), out);

        out = spop(dir, "-?");
        assertTrue(out.contains("ZenraTor command line options:"), out);
        assertTrue(out.contains(" -man <addr>"), out);
        // neither one started the agent
        assertFalse(new File(dir, "spop").exists());
    }
}
