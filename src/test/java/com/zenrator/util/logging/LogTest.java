package com.zenrator.util.logging;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest {

    /**
     * The $Id revision, 123, appears as "v123" in each line.
     */
    static final CvsInfo VERSION = new CvsInfo("$Id: LogTest.java 123 2010-08-25 19:25:13Z dev $");

    static class Target implements CvsVersionInterface {
        public CvsInfo version() { return VERSION; }
        /**
         * With a null module, the line names the class, as in "[Target v123]".
         */
        public String module() { return null; }
    }
    static class Verbose {}
    static class Quiet {}

    @TempDir
    File dir;
    private File file;

    @BeforeEach
    void openFile() throws IOException {
        file = new File(dir, "agent.log");
        // Log is one shared instance, so each test points it at its own file, and restore() resets
        // what a test changed.
        Log.getInstance().setLoggingFile(file);
    }

    @AfterEach
    void restore() {
        Log.getInstance().setFileSizeLimit(-1);
        Log.getInstance().setOutputLevel(3);
    }

    private String text() throws IOException {
        // ISO-8859-1 maps every byte to a character, so no byte of the log is lost.
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    void filtersByOutputLevelAndWritesPieces() throws IOException {
        // Output level 3 reports 6 from getLevel. Info passes; debug and legacy debug at 4 do not.
        Log.getInstance().setOutputLevel(3);
        assertEquals(6, Log.getLevel());
        Target t = new Target();
        Log.info(t, "shown ", 1);
        Log.debug(t, "hidden debug");
        Log.debug("Mod", "hidden legacy", 4);
        // At 4, legacy debug at 4 passes, but mode_debug still does not.
        Log.getInstance().setOutputLevel(4);
        Log.debug("Mod", "shown legacy", 4);
        Log.mode_debug(VERSION, Target.class, "hidden mode");
        // The pieces are joined with no separator, and the exception is followed by its stack
        // trace.
        Log._3_err(t, "pieces ", 42, "-x ", new IllegalStateException("boom"));
        assertEquals(4, Log.getOutputLevel());

        String s = text();
        assertTrue(s.contains("II:INFO [Target v123] "), s);
        assertTrue(s.contains("shown 1"), s);
        assertTrue(s.contains("DD:DEBUG [Mod] "), s);
        assertTrue(s.contains("shown legacy"), s);
        assertTrue(s.contains("EE:ERR [Target v123] "), s);
        assertTrue(s.contains("pieces 42-x java.lang.IllegalStateException: boom"), s);
        assertTrue(s.contains("at com.zenrator.util.logging.LogTest"), s);
        assertFalse(s.contains("hidden"), s);
    }

    @Test
    void prefsFileRaisesLevelPerClass() throws IOException {
        Log log = Log.getInstance();
        // Before any prefs, level 9 is refused for Verbose.
        assertFalse(Log.test(Verbose.class, 9));
        File prefs = new File(dir, "levels.prefs");
        // DEBUG TASK admits 9 but not 10 for Verbose. Quiet=0 does not go below the global 6, so 6
        // passes and 7 does not.
        Files.write(prefs.toPath(), ("# levels\n"
                + "com.zenrator.util.logging.LogTest$Verbose=DEBUG TASK\n"
                + "com.zenrator.util.logging.LogTest$Quiet=0\n").getBytes("ISO-8859-1"));
        try (FileReader in = new FileReader(prefs)) {
            log.loadPrefs(in);
        }
        assertTrue(Log.test(Verbose.class, 9));
        assertFalse(Log.test(Verbose.class, 10));
        // testLog accepts an instance as well as a class.
        assertTrue(log.testLog(new Quiet(), 6));
        assertFalse(log.testLog(Quiet.class, 7));
        Log.task_debug(VERSION, Verbose.class, "verbose task");
        Log.task_debug(VERSION, Quiet.class, "quiet task");
        String s = text();
        assertTrue(s.contains("DD:DEBUG TASK [Verbose v123] "), s);
        assertFalse(s.contains("quiet task"), s);
    }

    @Test
    void aClassTakesItsParentPackageLevelPastASiblingEntry() {
        LoggingPrefs prefs = new LoggingPrefs();
        // Verbose falls under the com.zenrator.util entry at ERR3, not under Quiet's INFO6, though
        // both are nested in LogTest.
        prefs.put("com.zenrator.util", LoggingPrefs.LEVEL.ERR3);
        prefs.put("com.zenrator.util.logging.LogTest$Quiet", LoggingPrefs.LEVEL.INFO6);
        assertFalse(prefs.testLog(Verbose.class, LoggingPrefs.LEVEL.INFO6));
    }

    @Test
    void rotatesAnOpenFileAtTheLimit() throws IOException {
        // 300 bytes is a small limit, so 60 lines rotate many times; only agent.log.0 to
        // agent.log.9 are kept.
        Log.getInstance().setFileSizeLimit(300);
        for (int i = 0; i < 60; i++) Log.error("Rot", "line " + i + " ........................................");
        assertTrue(file.length() < 300);
        assertTrue(new File(dir, "agent.log.0").exists());
        assertTrue(new File(dir, "agent.log.9").exists());
        assertFalse(new File(dir, "agent.log.10").exists());
        assertTrue(new String(Files.readAllBytes(new File(dir, "agent.log.0").toPath()), "ISO-8859-1").contains("line 5"));
    }
}
