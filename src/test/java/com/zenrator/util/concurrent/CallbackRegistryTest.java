package com.zenrator.util.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class CallbackRegistryTest {

    @Test
    void deliveredFuturesLeaveTheCancelationMap() throws Exception {
        ConcurrentHashMap<MessageFuture<String>, String> cancelation = new ConcurrentHashMap<MessageFuture<String>, String>();
        // Only the third argument matters here: it is the cancellation map the test inspects.
        CallbackRegistry<String, String> r = new CallbackRegistry<String, String>(null, null, cancelation);
        Future<String> f = r.waitFor("reader");
        // The waiting future receives the last argument, "stopped".
        r.postData("reader", "running", "stopped");
        assertEquals("stopped", f.get());
        // Delivery must remove the future's entry; otherwise the map grows with every waitFor.
        assertTrue(cancelation.isEmpty());
    }

}
