/*
 * Drives a real TLS handshake in memory between two SSLEngines: the agent as client and the
 * manager as server. The test pumps the records between them itself until only the manager's last
 * records are left. The agent's engine is registered with the DecryptRouter through a
 * ConnectionsData under _key. The router runs on its own thread, takes buffers from _input and
 * puts decrypted text into _received. Each test then enqueues those last records and the
 * application records, grouped into reads in different ways, and waits for the plaintext to come
 * out in order.
 */
package com.zenrator.core.communications.nio.crypto;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.communications.nio.client.ConnectionsOnClient;
import com.zenrator.core.communications.nio.client.NioSelectorOnClient;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsData;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.DecryptQueueMessage;
import com.zenrator.core.communications.nio.util.FifoQueue;
import com.zenrator.core.communications.nio.util.TimeScheduler;
import com.zenrator.util.core.PumaProperties;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The agent's side of a secure connection: the reads of the peer's last handshake records and
 * first messages, handed to the DecryptRouter as the selector hands them on (one buffer a read).
 */
class DecryptRouterTest {

    /**
     * Client engine; once registered in connect the router unwraps with it, so the test itself
     * never unwraps application data with it.
     */
    private SSLEngine _agent;
    /**
     * Server engine, used only by this test to answer the handshake and to wrap the application
     * records.
     */
    private SSLEngine _manager;
    private final FifoQueue<DecryptQueueMessage> _input = newQueue();
    /**
     * Filled from the router thread by the output queue set in connect; the tests poll it with a
     * timeout instead of reading it at once.
     */
    private final BlockingQueue<String> _received = new LinkedBlockingQueue<String>();
    private final ConnectionsKey _key = new ConnectionsKey();
    private final TimeScheduler _scheduler = new TimeScheduler();
    private final DecryptRouter _router = new DecryptRouter();
    private Selector _selector;
    private SocketChannel _channel;

    /**
     * Called from the first field initializer, so ContegoCorePropertyMap is created before the
     * queue and before every later field (key, scheduler, router) is built.
     */
    private static FifoQueue<DecryptQueueMessage> newQueue() {
        ContegoCorePropertyMap.createInstance(new PumaProperties(), false, null, null);
        return new FifoQueue<DecryptQueueMessage>("decrypt");
    }

    @BeforeEach
    void connect() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key and trust managers take the defaults, which is enough because the anonymous
        // suite chosen in engine needs no certificate.
        context.init(null, null, null);
        _agent = engine(context, true);
        _manager = engine(context, false);

        _selector = Selector.open();
        // The channel is never connected; it is opened and made non-blocking only so that register
        // can yield a SelectionKey for ConnectionsData. Interest ops are 0, so the selector never
        // reports it ready.
        _channel = SocketChannel.open();
        _channel.configureBlocking(false);
        NioSelectorOnClient nioSelector = new NioSelectorOnClient();
        ConnectionsOnClient connections = new ConnectionsOnClient();
        connections.addConnectionsData(
                new ConnectionsData(_key, _channel.register(_selector, 0), _agent, _channel, nioSelector));
        _router.setConnections(connections);
        _router.setInputQueue(_input);
        _router.setNioSelector(nioSelector);
        _router.setReportInfo(nioSelector);
        _router.setTimeScheduler(_scheduler);
        // The key and priority are ignored, and each decrypted chunk is stored as one UTF-8
        // string, so each application record has to come out as one entry.
        _router.setOutputQueue((data, key, priority) -> _received.add(new String(data, StandardCharsets.UTF_8)));
        // A daemon thread cannot keep the JVM alive if the router does not return after stop.
        Thread thread = new Thread(_router);
        thread.setDaemon(true);
        thread.start();
    }

    @AfterEach
    void close() throws Exception {
        _router.stop();
        _input.stop();
        _scheduler.cancel();
        _channel.close();
        _selector.close();
    }

    @Test
    void aMessageReadWithTheLastHandshakeRecordIsDelivered() throws Exception {
        // After this call the agent still holds unread manager records; with this suite these are
        // its change cipher spec and finished.
        List<byte[]> last = handshakeUpToTheManagersLastRecords();
        for (int i = 0; i < last.size() - 1; i++) {
            read(last.get(i));
        }
        // The last handshake record and the first application record share one buffer, so the
        // router has to keep unwrapping after the handshake ends inside a read.
        read(last.get(last.size() - 1), appRecord("first"));
        read(appRecord("second"));

        assertEquals("first", _received.poll(10, TimeUnit.SECONDS));
        assertEquals("second", _received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void handshakeRecordsReadTogetherAllReachTheEngine() throws Exception {
        // Every remaining handshake record arrives in a single read, so the router has to feed the
        // engine more than one record from one buffer.
        read(handshakeUpToTheManagersLastRecords().toArray(new byte[0][]));
        read(appRecord("first"));

        assertEquals("first", _received.poll(10, TimeUnit.SECONDS));
    }

    private static SSLEngine engine(SSLContext context, boolean client) {
        SSLEngine engine = context.createSSLEngine();
        engine.setUseClientMode(client);
        // Both engines are pinned to TLSv1.2 and one anonymous DH suite, so they always agree and
        // neither needs a certificate.
        engine.setEnabledProtocols(new String[] { "TLSv1.2" });
        engine.setEnabledCipherSuites(new String[] { "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA" });
        return engine;
    }

    /** Hands the router one read: the records in one buffer, as the selector fills it. */
    private void read(byte[]... records) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] record : records) bytes.write(record);
        DecryptQueueMessage msg = new DecryptQueueMessage(_key, 2);
        // put leaves the position at the end of the data, as a channel read would leave the buffer
        // before it is handed on.
        msg.setData(new ByteBuffer[] { ByteBuffer.allocate(bytes.size()).put(bytes.toByteArray()) });
        msg.setNumMessageBuffers(1);
        _input.enqueue(msg);
    }

    private byte[] appRecord(String text) throws Exception {
        List<byte[]> records = wrap(_manager, ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)));
        // A short text fits in one record; more records would mean appRecord could not hand back
        // the whole message.
        assertEquals(1, records.size());
        return records.get(0);
    }

    /**
     * Runs the handshake between the two engines until the manager has finished; returns the
     * manager's last records (such as its change cipher spec and finished), which the agent has
     * not read.
     */
    private List<byte[]> handshakeUpToTheManagersLastRecords() throws Exception {
        // Each pass lets the agent wrap what it can and the manager unwrap it, then the manager
        // wraps. For example, the first pass carries the ClientHello one way and the server's
        // hello records back.
        _agent.beginHandshake();
        _manager.beginHandshake();
        for (;;) {
            unwrap(_manager, wrapHandshake(_agent));
            List<byte[]> records = wrapHandshake(_manager);
            // Returned before the agent unwraps them, so these records are the ones left for the
            // router.
            if (_manager.getHandshakeStatus() == HandshakeStatus.NOT_HANDSHAKING) return records;
            for (byte[] record : records) unwrap(_agent, record);
        }
    }

    private static List<byte[]> wrapHandshake(SSLEngine engine) throws Exception {
        List<byte[]> records = new ArrayList<byte[]>();
        // Wraps while the engine wants to wrap or has tasks, and stops at NEED_UNWRAP or
        // NOT_HANDSHAKING, when the other side has to speak.
        for (HandshakeStatus status; (status = engine.getHandshakeStatus()) == HandshakeStatus.NEED_WRAP
                || status == HandshakeStatus.NEED_TASK;) {
            // Handshake wraps carry no application data, so an empty plain buffer is passed.
            if (status == HandshakeStatus.NEED_TASK) tasks(engine);
            else records.addAll(wrap(engine, ByteBuffer.allocate(0)));
        }
        return records;
    }

    private static void unwrap(SSLEngine engine, List<byte[]> records) throws Exception {
        for (byte[] record : records) unwrap(engine, record);
    }

    private static void unwrap(SSLEngine engine, byte[] record) throws Exception {
        // The result is ignored; the records come one at a time from wrap, so one unwrap call
        // consumes exactly one record.
        engine.unwrap(ByteBuffer.wrap(record), ByteBuffer.allocate(engine.getSession().getApplicationBufferSize()));
        tasks(engine);
    }

    private static void tasks(SSLEngine engine) {
        // Delegated tasks such as key agreement run inline on the calling thread until none
        // remain.
        for (Runnable task; (task = engine.getDelegatedTask()) != null;) task.run();
    }

    /** Wraps plain (or one handshake step), one array a TLS record. */
    private static List<byte[]> wrap(SSLEngine engine, ByteBuffer plain) throws Exception {
        // One packet buffer holds everything a single wrap call produces, which may be several
        // records.
        ByteBuffer net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        engine.wrap(plain, net);
        net.flip();
        List<byte[]> records = new ArrayList<byte[]>();
        while (net.remaining() >= 5) {
            // A TLS record has a 5-byte header whose bytes 3 and 4 give the body length; the mask
            // reads it as unsigned. For example, a length of 0x0030 gives a 53-byte array.
            byte[] record = new byte[5 + (net.getShort(net.position() + 3) & 0xffff)];
            net.get(record);
            records.add(record);
        }
        return records;
    }
}
