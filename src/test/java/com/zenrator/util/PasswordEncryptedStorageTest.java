package com.zenrator.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

/** The job `PasswordEncryptedStorage [password]`; its files are fixed under /usr/local/contego/run/. */
class PasswordEncryptedStorageTest {

    /**
     * With null args this calls readPassword directly and returns the password, a bar, then what
     * was printed. The streams are restored in finally even when the job throws.
     */
    private static String run(String stdin, String... args) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The input comes a moment after the prompt, as a user types it.
        System.setIn(new ByteArrayInputStream(stdin.getBytes()) {
            public synchronized int read(byte[] b, int off, int len) {
                // Each read waits 100 ms, so the input arrives after the prompt; an interrupt only
                // shortens the wait.
                try { Thread.sleep(100); } catch (InterruptedException e) { }
                return super.read(b, off, len);
            }
        });
        // Autoflush, so the prompt is already in buf when the result is built.
        System.setOut(new PrintStream(buf, true));
        try {
            if (args == null) return PasswordEncryptedStorage.readPassword("Enter password: ") + "|" + buf;
            PasswordEncryptedStorage.main(args);
            return buf.toString();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
    }

    @Test
    void asksForThePasswordWhenNoneIsGiven() throws Exception {
        // The cast passes a null array, not an array holding one null, which makes args == null in
        // run.
        String r = run("s3cret\n", (String[]) null);
        assertTrue(r.startsWith("s3cret|Enter password: "), r);
    }

    @Test
    void storesAndReadsBackTheGivenPassword() throws Exception {
        File dir = new File("/usr/local/contego/run");
        assumeTrue(dir.isDirectory() && dir.canWrite(), "the agent's run folder is not here");
        // Existing files are copied aside and put back afterwards; files that were not there
        // before are deleted.
        File[] files = { new File(dir, "indepthAdmin"), new File(dir, "indepthAdminKey") };
        File[] saved = new File[2];
        for (int i = 0; i < 2; i++) {
            if (files[i].exists()) {
                saved[i] = File.createTempFile("pes", null);
                Files.copy(files[i].toPath(), saved[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        try {
            String out = run("", "pw-1");
            assertTrue(out.contains("SUCCESS: Password successfully encrypted and decrypted."), out);
            assertTrue(files[0].length() > 0 && files[1].length() > 0);
        } finally {
            for (int i = 0; i < 2; i++) {
                if (saved[i] != null) Files.move(saved[i].toPath(), files[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
                else files[i].delete();
            }
        }
    }
}
