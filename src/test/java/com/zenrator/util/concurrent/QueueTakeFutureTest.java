package com.zenrator.util.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class QueueTakeFutureTest {

    @Test
    void cancelReturnsWhileAnotherThreadWaitsInGet() throws Exception {
        QueueTakeFuture<String> f = new QueueTakeFuture<String>();
        Thread waiter = new Thread(() -> {
            try {
                f.get();
            } catch (Exception e) {
                // interrupted by the cancel
            }
        });
        // Daemon, so a waiter stuck in get cannot keep the JVM running.
        waiter.setDaemon(true);
        waiter.start();
        // Waits until the thread is blocked inside the untimed get, so the cancel meets a real
        // waiter.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        // Preemptive, so a cancel that blocks on the waiter fails after 5 s instead of hanging; it
        // must also return true.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> f.cancel(true)));
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
