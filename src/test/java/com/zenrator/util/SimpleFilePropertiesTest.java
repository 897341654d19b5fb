package com.zenrator.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A settings file bound to SimpleFileProperties, as the in-depth settings file indepth.conf is. */
class SimpleFilePropertiesTest {

    @TempDir
    File dir;

    @Test
    void aStoredValueWithAHashReadsBackWholeFromTheFile() throws Exception {
        File f = new File(dir, "indepth.conf");
        new SimpleFileProperties(f, null).setProperty("COM_InDepthDiskPath", "queues#1");
        assertEquals("queues#1", new SimpleFileProperties(f, null).getProperty("COM_InDepthDiskPath"));
    }
}
