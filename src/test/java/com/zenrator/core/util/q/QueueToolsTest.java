package com.zenrator.core.util.q;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.core.Contego;
import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.genericpump.q.GenericQCheck;
import com.zenrator.core.genericpump.q.GenericQHeader;
import com.zenrator.core.genericpump.q.GenericQQuickCheck;
import com.zenrator.core.genericpump.q.GenericSnakeQueue;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.util.UAIDGenerator;
import com.zenrator.util.logging.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The five queue tools on queue files that SnakeQueue and GenericSnakeQueue wrote. */
class QueueToolsTest {

    @TempDir File dir;
    File log;
    String q;
    final List<Alert> posted = new ArrayList<Alert>();

    @BeforeAll
    static void smallFiles() {
        // A static field, so it holds for every queue made in this JVM after it is set.
        GenericQHeader.NODES_PER_FILE = 5; // 12 alerts fill 3 files
        ContegoCorePropertyMap.createInstance(Contego.properties, false, null, null);
        UAIDGenerator.createInstance(null); // as the agent's Contego does; alerts take their ids from it
    }

    @BeforeEach
    void logToFile() throws Exception {
        log = new File(dir, "tools.log");
        Log.getInstance().setLoggingFile(log);
        q = new File(dir, "x.d" + File.separator + "Comm").getPath(); // the tools take the prefix from the last name
        for (int i = 0; i < 12; i++) posted.add(new InternalWarning("tool" + i));
    }

    /**
     * Posts the 12 alerts to a snake queue, then reads the first `pulled` of them. The queue orders
     * its files by their creation time, so no two files may share a millisecond.
     */
    private void snakeQueue(int pulled) throws Exception {
        SnakeQueue sq = new SnakeQueue(q, "Comm", ".sq", false);
        for (Alert a : posted) { sq.postAlert(a); Thread.sleep(2); }
        // Alerts come back in the order they were posted.
        for (int i = 0; i < pulled; i++) assertArrayEquals(posted.get(i).toWireFormat(), sq.pullAlert().toWireFormat());
        sq.close();
        // 12 alerts at 5 per file make 5, 5 and 2, so 3 files.
        assertEquals(3, new File(q).list().length);
    }

    private void genericQueue(int pulled) throws Exception {
        GenericSnakeQueue gq = new GenericSnakeQueue(q, "Data", ".q", false);
        for (Alert a : posted) { gq.postData(a); Thread.sleep(2); }
        for (int i = 0; i < pulled; i++) assertNotNull(gq.pullData());
        gq.close();
        assertEquals(3, new File(q).list().length);
    }

    /** The numbers that the tools logged after `label`, in order. */
    private List<Integer> logged(String label) throws Exception {
        List<Integer> l = new ArrayList<Integer>();
        // ISO-8859-1 maps every byte to a char, so any log content decodes.
        Matcher m = Pattern.compile(label + " ?(\\d+)").matcher(new String(Files.readAllBytes(log.toPath()), "ISO-8859-1"));
        while (m.find()) l.add(Integer.valueOf(m.group(1)));
        return l;
    }

    @Test
    void quickCheckCountsUnreadEntries() throws Exception {
        snakeQueue(3);
        QQuickCheck.main(new String[] {q});
        // 12 posted less 3 read.
        assertEquals(List.of(9), logged("TotalAlerts: "));
    }

    @Test
    void resetMarksUsedNodesUnreadAndTheQueueReplays() throws Exception {
        snakeQueue(3);
        SnakeQueueReset.main(new String[] {q});
        QQuickCheck.main(new String[] {q});
        // 3 empty slots in the last file stay as they were: 12, not 15
        assertEquals(List.of(12, 12), logged("TotalAlerts: "));
        SnakeQueue sq = new SnakeQueue(q, "Comm", ".sq", false);
        for (Alert a : posted) assertArrayEquals(a.toWireFormat(), sq.pullAlert().toWireFormat());
        assertTrue(sq.isEmpty());
        sq.close();
    }

    @Test
    void reopenedQueueWithAFullLastFileYieldsEveryAlert() throws Exception {
        SnakeQueue sq = new SnakeQueue(q, "Comm", ".sq", false);
        GenericSnakeQueue gq = new GenericSnakeQueue(q + "g", "Data", ".q", false);
        for (Alert a : posted.subList(0, 10)) { sq.postAlert(a); gq.postData(a); Thread.sleep(2); } // two full files
        sq.close();
        gq.close();
        // Reopening with a full last file must neither lose nor repeat any of the ten alerts.
        sq = new SnakeQueue(q, "Comm", ".sq", false);
        for (Alert a : posted.subList(0, 10)) assertArrayEquals(a.toWireFormat(), sq.pullAlert().toWireFormat());
        assertTrue(sq.isEmpty());
        sq.close();
        GenericQCheck.main(new String[] {q + "g", "Data", ".q", "true"});
        // The check counts all ten entries of the generic queue.
        assertEquals(List.of(10), logged("where x is: "));
    }

    @Test
    void converterWritesUnreadAlertsToReplayFile() throws Exception {
        snakeQueue(2);
        SnakeQueueToReplayQueueConverter.main(new String[] {q, "Comm", ".sq"});
        // Comm0.rq holds a length-prefixed "header" record, then each unread alert, every record
        // followed by one 0 byte.
        DataInputStream in = new DataInputStream(new FileInputStream(new File(q, "Comm0.rq")));
        byte[] header = new byte[in.readInt()];
        in.readFully(header);
        assertEquals("header", new String(header));
        assertEquals(0, in.read());
        // Alerts 0 and 1 were read, so 2 to 11 follow.
        for (Alert a : posted.subList(2, 12)) {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            assertArrayEquals(a.toWireFormat(), b);
            assertEquals(0, in.read());
        }
        assertEquals(-1, in.read());
        in.close();
        // 3 queue files plus Comm0.rq.
        assertEquals(4, new File(q).list().length); // the queue files stay
    }

    @Test
    void genericQuickCheckCountsUnreadEntries() throws Exception {
        genericQueue(3);
        GenericQQuickCheck.main(new String[] {q, "Data", ".q"});
        assertEquals(List.of(9), logged("TotalAlerts: "));
    }

    @Test
    void genericCheckCountsAllEntries() throws Exception {
        genericQueue(0);
        GenericQCheck.main(new String[] {q, "Data", ".q", "true"});
        assertEquals(List.of(12), logged("where x is: "));
    }

    @Test
    void unreadableReadFileEndsThePullInsteadOfLooping() throws Exception {
        SnakeQueue sq = new SnakeQueue(q, "Comm", ".sq", false);
        GenericSnakeQueue gq = new GenericSnakeQueue(q + "g", "Data", ".q", false);
        for (Alert a : posted.subList(0, 7)) { sq.postAlert(a); gq.postData(a); Thread.sleep(2); } // two files each
        for (int i = 0; i < 5; i++) { assertNotNull(sq.pullAlert()); assertNotNull(gq.pullData()); } // the first file is read
        for (String d : List.of(q, q + "g")) { // and loses its header
            // The first file is the one with the lowest number in its name.
            File first = Collections.min(Arrays.asList(new File(d).listFiles()), Comparator.comparingInt(f -> Integer.parseInt(f.getName().replaceAll("\\D", ""))));
            // 10 bytes is shorter than the 28-byte header.
            try (RandomAccessFile raf = new RandomAccessFile(first, "rw")) { raf.setLength(10); }
        }
        // Both pulls must return null within 10 seconds instead of looping on the broken file.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> { assertNull(sq.pullAlert()); assertNull(gq.pullData()); });
        sq.close();
        gq.close();
    }

    @Test
    void postWhenTheNextFileCannotBeMadeReturns() throws Exception {
        SnakeQueue sq = new SnakeQueue(q, "Comm", ".sq", false);
        GenericSnakeQueue gq = new GenericSnakeQueue(q + "g", "Data", ".q", false);
        for (Alert a : posted.subList(0, 5)) { sq.postAlert(a); gq.postData(a); } // the first files are full
        // With the directory gone, the next queue file cannot be created.
        for (String d : List.of(q, q + "g")) { for (File f : new File(d).listFiles()) f.delete(); new File(d).delete(); }
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> { sq.postAlert(posted.get(5)); gq.postData(posted.get(5)); });
        sq.close();
        gq.close();
        Field logs = Reportable.class.getDeclaredField("_logOutput"); // the IO error turned the queue logs off
        logs.setAccessible(true);
        // Turns the logs back on so later tests still find their numbers in the log.
        logs.set(null, true);
    }

    @Test
    void headerRoundTripLeavesTheNodesNext() throws Exception {
        RandomAccessFile raf = new RandomAccessFile(new File(dir, "h.q"), "rw");
        GenericQHeader h = new GenericQHeader(3, 4, 5);
        GenericQHeader.writeToFile(raf, h);
        GenericQHeader r = GenericQHeader.readFromFile(raf);
        // Three ints and a long make 28 bytes, so the pointer sits where the nodes begin.
        assertEquals(28, raf.getFilePointer());
        assertEquals(List.of(3, 4, 5, h._creationTime), List.of(r._prevHeader, r._thisHeader, r._nextHeader, r._creationTime));
        // One byte short of a header: readFromFile must give null instead of throwing.
        raf.setLength(27);
        assertNull(GenericQHeader.readFromFile(raf));
        raf.close();
    }
}
