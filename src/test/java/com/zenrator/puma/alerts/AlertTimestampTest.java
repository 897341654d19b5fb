/*
 * Tests that alert classes share one timestamp object for their insertion and detection times and
 * report the severity field nearest their own class, and that accented strings and stack-trace
 * bytes survive the wire format and ByteArray serialization. Each test calls
 * UAIDGenerator.createInstance(null) before building any alert.
 */
package com.zenrator.puma.alerts;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.puma.util.UAIDGenerator;
import com.zenrator.utilities.ByteArray;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Alerts take their own timestamp, severity and event marks, and keep their strings and bytes through the wire format. */
class AlertTimestampTest {

    /** The _severity field the alert's own class sees (static or per instance). */
    private static Object nearestSeverity(Alert a) throws Exception {
        // The loop has no exit test: it climbs from the alert's class toward Object and returns
        // the first declared _severity it meets, so a subclass field shadows a parent one.
        for (Class<?> c = a.getClass(); ; c = c.getSuperclass()) {
            try {
                // getDeclaredField sees only fields declared in that exact class, which is why
                // each superclass is tried in turn.
                Field f = c.getDeclaredField("_severity");
                f.setAccessible(true);
                // Field.get ignores the instance argument for a static field, so one call reads
                // either kind.
                return f.get(a);
            } catch (NoSuchFieldException e) {
                // look in the parent
            }
        }
    }

    @Test
    void eachAlertTakesItsOwnTimestampAndSeverity() throws Exception {
        UAIDGenerator.createInstance(null); // as the agent's start does (Contego)
        String[] names = { "ICMPQuery", "IPFloodDenial", "HybridIncident", "IPSecTrafficAudit", "HTTPClientAccess" };
        for (String n : names) {
            // Each listed class must have a public constructor taking a single String.
            Class<?> c = Class.forName("com.zenrator.puma.alerts." + n);
            Alert first = (Alert) c.getConstructor(String.class).newInstance("fw1");
            Thread.sleep(5);
            Alert second = (Alert) c.getConstructor(String.class).newInstance("fw2");
            for (Alert a : new Alert[] { first, second }) {
                // assertSame requires one shared object, not merely equal times.
                assertSame(a.getTimestamp(), a.getInsertionTime(), n);
                assertSame(a.getTimestamp(), a.getDetectionTime(), n);
                assertEquals(nearestSeverity(a), a.getSeverity(), n);
            }
            assertNotEquals(first.getInsertionTime(), second.getInsertionTime(), n);
            assertEquals("fw2", second.getToolAlias(), n);
        }
        assertEquals(6, new HTTPClientAccess("w").getEvent(7));
        assertEquals(2, new HTTPClientAccess("w").getEvent(8));
    }

    @Test
    void accentedStringsSurviveTheWireFormat() throws Exception {
        UAIDGenerator.createInstance(null);
        InternalFailure a = new InternalFailure("fw1");
        a.setDescription("caf\u00e9");
        a.setAssociation(new Vector<String>(Arrays.asList("r\u00e9seau")));
        ByteBuffer bb = ByteBuffer.allocate(4096);
        AlertDataVisible.toWireFormat(bb, a);
        // flip sets the limit to the bytes written and the position to zero; without it the read
        // would start past the data.
        bb.flip();
        Alert b = AlertDataVisible.fromWireFormat(bb);
        assertEquals("caf\u00e9", b.getData(13));
        assertEquals(Arrays.asList("r\u00e9seau"), b.getAssociation());
    }

    @Test
    void stackTraceKeepsItsOwnBytes() throws Exception {
        UAIDGenerator.createInstance(null);
        InternalFailure a = new InternalFailure("fw1");
        a.setStackTrace(new ByteArray("at x".getBytes()));
        assertArrayEquals("at x".getBytes(), ((ByteArray) a.getData(15)).getByteValue());
        AlertDataVisible.setData(AlertDataVisible.INTERNAL_FAILURE_STACK_TRACE, new ByteArray("at y".getBytes()), a);
        assertArrayEquals("at y".getBytes(), ((ByteArray) a.getData(15)).getByteValue());
    }

    @Test
    void stackTraceBytesReadBackFromASerializedAlert() throws Exception {
        UAIDGenerator.createInstance(null);
        InternalFailure a = new InternalFailure("fw1");
        a.setStackTrace(new ByteArray("at x".getBytes()));
        // The alert is serialized into a ByteArray and rebuilt; the null check comes first so a
        // failed rebuild fails here rather than on dereference.
        Alert b = (Alert) ByteArray.toObject(ByteArray.parseObject(a));
        assertNotNull(b);
        assertArrayEquals("at x".getBytes(), ((ByteArray) b.getData(15)).getByteValue());
    }
}
