/*
 * Part of the manager STAND-IN (see StandInManager): the in-depth raw data exchange. It answers an
 * agent's output registration (504) with an output reference (505, one number for each protocol,
 * host and port), prints the raw data that comes for it (513 gzipped, or 506), and asks for the
 * agent's output status (511) and prints the reply (512), with the tree's LogManagementRegistryClient
 * and LogManagementInfoClient formats.
 */
package com.zenrator.manager;

import com.zenrator.core.communications.common.lmi.LogManagementInfoClient;
import com.zenrator.core.communications.common.lmi.LogManagementRegistryClient;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

final class InDepthRequest
{
    private static final LogManagementRegistryClient REGISTRY = new LogManagementRegistryClient();
    private static final LogManagementInfoClient INFO = new LogManagementInfoClient();
    private static final List<List<String>> OUTPUTS = new ArrayList<List<String>>();
    private static int _lastId;

    private InDepthRequest() { }

    /** The output status request (511), its id in the size as the agent reads it. */
    static Message request() throws Exception
    {
        List<String> args = Arrays.asList(LogManagementInfoClient.OUTPUT_STATUS);
        ByteBuffer bb = ByteBuffer.allocate(INFO.getRequestSize(args));
        INFO.createRequest(bb, args);
        Message m = new Message(LogManagementRegistryClient.MSG_IND_INFO_REQUEST, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, "agent", "manager");
        m.data = Arrays.copyOf(bb.array(), bb.position());
        m.size = ++_lastId;
        return m;
    }

    /** The 505 answer to an output registration (504): the output's number, under the request's id. */
    static Message answer(Message registration) throws Exception
    {
        List<String> output = REGISTRY.parseRequest(ByteBuffer.wrap(registration.data));
        int ref;
        synchronized (OUTPUTS)
        {
            ref = OUTPUTS.indexOf(output) + 1;
            if (ref == 0)
            {
                OUTPUTS.add(output);
                ref = OUTPUTS.size();
            }
        }
        ByteBuffer bb = ByteBuffer.allocate(REGISTRY.getResponseSize(ref));
        REGISTRY.createResponse(bb, ref);
        Message m = new Message(LogManagementRegistryClient.MSG_CONNECT_ACK, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, registration.source, "manager");
        m.data = bb.array();
        m.size = registration.size;
        return m;
    }

    /** What an in-depth message says: the output a registration got (after answer), the raw data, or the status. */
    static String received(Message m) throws Exception
    {
        switch (m.messageType)
        {
            case LogManagementRegistryClient.MSG_CONNECT:
                List<String> output = REGISTRY.parseRequest(ByteBuffer.wrap(m.data));
                synchronized (OUTPUTS) { return "Output registration " + output + " answered with output " + (OUTPUTS.indexOf(output) + 1); }
            case LogManagementRegistryClient.MSG_IND_INFO_REPLY:
                return "Output status " + m.size + ":\n" + String.join("\n", INFO.parseResponse(ByteBuffer.wrap(m.data)));
            default:
                int ref = ByteBuffer.wrap(m.data).getInt();
                byte[] data = Arrays.copyOfRange(m.data, 4, m.data.length);
                if (m.messageType == LogManagementRegistryClient.MSG_GZDATA2) data = gunzip(data);
                return "Raw data (" + m.messageType + ") for output " + ref + ", " + m.size + " bytes:\n" + new String(data, StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException
    {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) { return in.readAllBytes(); }
    }
}
