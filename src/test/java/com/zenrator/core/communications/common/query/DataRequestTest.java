package com.zenrator.core.communications.common.query;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.zenrator.core.communications.common.lmi.LogManagementInfoClient;
import com.zenrator.puma.communications.common.Message;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Encoding and sending of a data request (the manager's info request). */
class DataRequestTest
{
    private final DataRequest<List<String>, List<String>> request =
            new DataRequest<>(new LogManagementInfoClient(), List.of("outputStatus"));

    @Test
    void requestHoldsOnlyTheEncodedBytes() throws Exception
    {
        // The expected bytes are a serialized String array of the query values, so the request
        // must hold exactly that and nothing around it.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(expected))
        {
            out.writeObject(new String[] { "outputStatus" });
        }
        assertArrayEquals(expected.toByteArray(), request.getRequest());
    }

    @Test
    void failedSendIsThrownInsteadOfWaiting()
    {
        // sendMessage fails at once, so call must pass the failure on as an
        // InvocationTargetException instead of waiting for a reply that never comes.
        DataRequestTransaction<List<String>, List<String>> t = new DataRequestTransaction<>(request)
        {
            protected void sendMessage(Message msg) { throw new IllegalArgumentException("no route"); }
            protected String getMessageSource() { return "manager"; }
            protected String getMessageDestination() { return "1"; }
        };
        // The preemptive timeout turns a blocked call into a test failure instead of a hung build.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(InvocationTargetException.class, t::call));
    }
}
