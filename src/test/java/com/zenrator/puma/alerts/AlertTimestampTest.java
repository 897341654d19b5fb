package com.zenrator.puma.alerts;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.puma.util.UAIDGenerator;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The alert types that once read timestamp/_severity through their class name, and the WebAccess line. */
class AlertTimestampTest {

    /** The _severity field the alert's own class sees (static or per instance). */
    private static Object nearestSeverity(Alert a) throws Exception {
        for (Class<?> c = a.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("_severity");
                f.setAccessible(true);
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
            Class<?> c = Class.forName("com.zenrator.puma.alerts." + n);
            Alert first = (Alert) c.getConstructor(String.class).newInstance("fw1");
            Thread.sleep(5);
            Alert second = (Alert) c.getConstructor(String.class).newInstance("fw2");
            for (Alert a : new Alert[] { first, second }) {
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
}
