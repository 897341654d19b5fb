/*
 * STAND-IN for the manager server, which is not part of this tree (a server that commands other
 * machines is not rebuilt). It does only the manager's part of the agent's protocol: it installs
 * agents on the install port (signs the agent's certificate with its own DSA key and replies with
 * its id, a new child id and the chain [signed agent certificate, manager certificate]), runs the
 * TLS server of the secure NIO channel with the agent's framing, answers the authentication (18)
 * and prints what arrives, decoding alert batches (203) with the tree's own wire classes. Its
 * console (Console) sends the manager's requests to the agent and decodes the replies.
 * Its key and certificate are kept in manager/manager.zenrator under the working directory.
 *
 * Usage: StandInManager [installPort (37890)] [securePort (37892)]
 */
package com.zenrator.manager;

import com.zenrator.core.communications.common.InstallReplyMsgFormat;
import com.zenrator.core.communications.common.InstallRequestMsgFormat;
import com.zenrator.core.communications.common.InstallRequestWithIPMsgFormat;
import com.zenrator.core.communications.common.MessageParsingInterface;
import com.zenrator.core.communications.nio.util.MessageByteConverter;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.AlertDataVisible;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.puma.util.UAIDGenerator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

public class StandInManager
{
    private static final char[] PASSWORD = "standin".toCharArray();
    /** Plain bytes per TLS record, as the agent's Encrypt cuts them. */
    private static final int APP_BUFFER_SIZE = 16384;

    private final SecureRandom _random = new SecureRandom();
    private final int _uid;
    private final PrivateKey _key;
    private final X509Certificate _cert;
    private final SSLContext _context;
    private ServerSocket _install;
    private ServerSocket _secure;
    private final Set<Socket> _connections = Collections.synchronizedSet(new HashSet<Socket>());
    /** The console, and the last agent that authenticated, to which it sends. */
    private final Console _console = new Console(this);
    volatile Agent _agent;

    public static void main(String[] args) throws Exception
    {
        StandInManager manager = new StandInManager(new File("manager"));
        manager.start(args.length > 0 ? Integer.parseInt(args[0]) : 37890, args.length > 1 ? Integer.parseInt(args[1]) : 37892);
        manager._console.start();
    }

    /**
     * Loads the manager's key and certificate from dir, or makes them on the first start.
     */
    public StandInManager(File dir) throws Exception
    {
        // decoding an alert asks the generator whether to give it an id; this one gives none
        UAIDGenerator.createInstance(null);
        File file = new File(dir, "manager.zenrator");
        KeyStore store = KeyStore.getInstance("jceks");
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file)) { store.load(in, PASSWORD); }
        }
        else
        {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
            gen.initialize(1024, _random);
            KeyPair pair = gen.generateKeyPair();
            X500Principal name = new X500Principal("CN=manager, OU=Stand-in, O=Company A, C=US");
            long now = System.currentTimeMillis();
            X509Certificate cert = certificate(name, pair.getPublic(), BigInteger.valueOf(now), new Date(now - 86400000L),
                    new Date(now + 1825 * 86400000L), name, pair.getPrivate(), "SHA1withDSA");
            store.load(null, PASSWORD);
            store.setKeyEntry(Integer.toString(1 + _random.nextInt(Integer.MAX_VALUE - 1)), pair.getPrivate(), PASSWORD, new Certificate[] { cert });
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) { store.store(out, PASSWORD); }
        }
        String alias = store.aliases().nextElement();
        _uid = Integer.parseInt(alias);
        _key = (PrivateKey) store.getKey(alias, PASSWORD);
        _cert = (X509Certificate) store.getCertificate(alias);

        KeyStore trusted = KeyStore.getInstance("jceks");
        trusted.load(null, PASSWORD);
        trusted.setCertificateEntry(alias, _cert);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("SunX509");
        trust.init(trusted);
        _context = SSLContext.getInstance("TLS");
        _context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
    }

    /**
     * Listens on both ports (0 picks a free one) and serves each connection on its own thread.
     */
    public void start(int installPort, int securePort) throws Exception
    {
        SSLContext anonymous = SSLContext.getInstance("TLS");
        anonymous.init(null, null, null);
        SSLServerSocket install = (SSLServerSocket) anonymous.getServerSocketFactory().createServerSocket(installPort);
        install.setEnabledCipherSuites(new String[] { "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA" });
        _install = install;
        _secure = new ServerSocket(securePort);
        accept(_install, true);
        accept(_secure, false);
        print("Stand-in manager " + _uid + " listening: install port " + getInstallPort() + ", secure port " + getSecurePort());
    }

    public int getInstallPort() { return _install.getLocalPort(); }

    public int getSecurePort() { return _secure.getLocalPort(); }

    /** Closes both ports and every connection. */
    public void stop() throws IOException
    {
        _install.close();
        _secure.close();
        synchronized (_connections)
        {
            for (Socket socket : _connections) socket.close();
        }
    }

    private void accept(final ServerSocket server, final boolean install)
    {
        new Thread("accept " + server.getLocalPort())
        {
            @Override
            public void run()
            {
                while (!server.isClosed())
                {
                    try
                    {
                        serve(server.accept(), install);
                    }
                    catch (IOException e)
                    {
                        if (!server.isClosed()) print("accept failed: " + e);
                    }
                }
            }
        }.start();
    }

    private void serve(final Socket socket, final boolean install)
    {
        _connections.add(socket);
        new Thread("agent " + socket.getRemoteSocketAddress())
        {
            @Override
            public void run()
            {
                try
                {
                    if (install) install(socket);
                    else new Agent(socket).run();
                }
                catch (Exception e)
                {
                    print("connection from " + socket.getRemoteSocketAddress() + " ended: " + e);
                }
                finally
                {
                    _connections.remove(socket);
                    try { socket.close(); } catch (IOException e) { }
                }
            }
        }.start();
    }

    /**
     * One install request: a Java-serialised Message whose data is the install request, answered
     * with a Message holding the install reply. The agent then sends its close message (22).
     */
    private void install(Socket socket) throws Exception
    {
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        Message request = (Message) in.readObject();
        InstallRequestMsgFormat agent = (InstallRequestMsgFormat) MessageParsingInterface.decodeMessage(request.data);
        X509Certificate cert = agent.getCertificateRequest();

        int child = 1 + _random.nextInt(Integer.MAX_VALUE - 1);
        InstallReplyMsgFormat reply = new InstallReplyMsgFormat();
        reply.setParentUniqueId(_uid);
        reply.setParentSecurePort(getSecurePort());
        reply.setChildUniqueId(child);
        reply.addCertificateToChain(certificate(cert.getSubjectX500Principal(), cert.getPublicKey(), cert.getSerialNumber(),
                cert.getNotBefore(), cert.getNotAfter(), _cert.getSubjectX500Principal(), _key, "SHA1withDSA"));
        reply.addCertificateToChain(_cert);
        Message answer = new Message(ComConstants.MSG_INSTALL_REPLY, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, request.destination, "Manager");
        answer.data = MessageParsingInterface.encodeMessage(reply, ComConstants.MSG_INSTALL_REPLY);
        answer.size = answer.data.length;
        out.writeObject(answer);
        out.flush();
        String ip = (agent instanceof InstallRequestWithIPMsgFormat) ? " (" + ((InstallRequestWithIPMsgFormat) agent).getIPAddress() + ")" : "";
        print("Installed agent " + agent.getChildName() + ip + " as " + child);
        in.readObject();
    }

    /** A certificate for key, signed by signer with the algorithm (the sensor stand-in's too). */
    public static X509Certificate certificate(X500Principal subject, PublicKey key, BigInteger serial, Date notBefore, Date notAfter,
            X500Principal issuer, PrivateKey signer, String algorithm) throws Exception
    {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(serial);
        gen.setIssuerDN(issuer);
        gen.setSubjectDN(subject);
        gen.setPublicKey(key);
        gen.setSignatureAlgorithm(algorithm);
        gen.setNotBefore(notBefore);
        gen.setNotAfter(notAfter);
        return gen.generate(signer);
    }

    /**
     * Prints an alert: its name and the values of its fields.
     */
    protected void alert(String source, Alert alert)
    {
        String name;
        try { name = alert.getEventName(); }
        catch (Exception e) { name = new BigInteger(1, alert.getEventId()).toString(16); }
        StringBuilder text = new StringBuilder("Alert from " + source + ": " + name);
        int fields = ByteBuffer.wrap(alert.toWireFormat()).getShort(alert.getEventId().length) - 1;
        for (int i = 0; i < fields; i++)
            if (alert.getData(i) != null) text.append("\n    [" + i + "] " + alert.getData(i));
        print(text.toString());
    }

    protected void print(String line)
    {
        System.out.println(new Date() + " " + line);
    }

    /**
     * An agent on the secure channel. TLS runs through an SSLEngine (TLSv1.2, since the JDK does
     * not do DSA over TLS 1.3). On the socket each frame is [-1 for a priority frame] int records,
     * int plain buffers, then per record an int length and the record; the plain bytes of one frame
     * are one MessageByteConverter message. A zero first int is an empty frame.
     */
    public class Agent
    {
        private final DataInputStream _in;
        private final DataOutputStream _out;
        private final SSLEngine _engine;

        Agent(Socket socket) throws IOException
        {
            _in = new DataInputStream(socket.getInputStream());
            _out = new DataOutputStream(socket.getOutputStream());
            _engine = _context.createSSLEngine();
            _engine.setUseClientMode(false);
            _engine.setEnabledProtocols(new String[] { "TLSv1.2" });
            _engine.setNeedClientAuth(true);
        }

        void run() throws Exception
        {
            _engine.beginHandshake();
            ByteBuffer in = ByteBuffer.allocate(0);
            for (;;)
            {
                SSLEngineResult.HandshakeStatus status = _engine.getHandshakeStatus();
                if (status == SSLEngineResult.HandshakeStatus.NEED_TASK)
                {
                    Runnable task;
                    while ((task = _engine.getDelegatedTask()) != null) task.run();
                }
                else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP)
                {
                    // the agent takes one record per handshake frame
                    for (byte[] record : wrap(ByteBuffer.allocate(0)))
                        frame(Collections.singletonList(record), 1);
                }
                else if (status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP)
                {
                    if (_engine.unwrap(in, ByteBuffer.allocate(_engine.getSession().getApplicationBufferSize())).getStatus()
                            == SSLEngineResult.Status.BUFFER_UNDERFLOW)
                    {
                        ByteArrayOutputStream more = new ByteArrayOutputStream();
                        more.write(in.array(), in.position(), in.remaining());
                        for (byte[] record : readFrame()) more.write(record);
                        in = ByteBuffer.wrap(more.toByteArray());
                    }
                }
                else break;
            }
            for (;;)
            {
                ByteArrayOutputStream plain = new ByteArrayOutputStream();
                for (byte[] record : readFrame())
                {
                    ByteBuffer net = ByteBuffer.wrap(record);
                    SSLEngineResult result;
                    do
                    {
                        ByteBuffer out = ByteBuffer.allocate(_engine.getSession().getApplicationBufferSize());
                        result = _engine.unwrap(net, out);
                        plain.write(out.array(), 0, out.position());
                    }
                    while (net.hasRemaining() && result.bytesConsumed() > 0);
                }
                if (plain.size() > 0) received(MessageByteConverter.getMessage(plain.toByteArray()));
            }
        }

        private void received(Message m) throws Exception
        {
            switch (m.messageType)
            {
                case ComConstants.MSG_NIO_UDL_AUTHENTICATION:
                    print("Agent " + m.destination + " authenticates: " + new String(m.data));
                    send(new Message(ComConstants.MSG_NIO_UDL_AUTHENTICATION, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, m.destination, "manager"));
                    _agent = this;
                    break;
                case ComConstants.MSG_AGENT_HEARTBEAT:
                    print("Heartbeat from agent " + m.destination);
                    break;
                case ComConstants.MULTI_ALERT_PACKET:
                    // int length, the alert, int running count; the last count is the number of alerts
                    ByteBuffer bb = ByteBuffer.wrap(m.data);
                    while (bb.remaining() >= 8)
                    {
                        int length = bb.getInt();
                        ByteBuffer one = bb.slice();
                        one.limit(length);
                        bb.position(bb.position() + length + 4);
                        alert(m.source, AlertDataVisible.fromWireFormat(one));
                    }
                    break;
                default:
                    if (!_console.answer(this, m)) print("Message " + m.messageType + " from " + m.source + ", " + (m.data == null ? 0 : m.data.length) + " bytes");
            }
        }

        /**
         * Frames one message for the agent: its bytes in TLS records of at most 16 KB of plain
         * data each.
         */
        public synchronized void send(Message m) throws IOException
        {
            byte[] bytes = MessageByteConverter.getBytes(m);
            frame(wrap(ByteBuffer.wrap(bytes)), Math.max(1, (bytes.length + APP_BUFFER_SIZE - 1) / APP_BUFFER_SIZE));
        }

        /** Wraps all of plain (or one handshake step), one TLS record per array. */
        private List<byte[]> wrap(ByteBuffer plain) throws IOException
        {
            List<byte[]> records = new ArrayList<byte[]>();
            do
            {
                ByteBuffer net = ByteBuffer.allocate(_engine.getSession().getPacketBufferSize());
                _engine.wrap(plain, net);
                net.flip();
                while (net.remaining() >= 5)
                {
                    byte[] record = new byte[5 + (net.getShort(net.position() + 3) & 0xffff)];
                    net.get(record);
                    records.add(record);
                }
            }
            while (plain.hasRemaining());
            return records;
        }

        private synchronized void frame(List<byte[]> records, int plainBuffers) throws IOException
        {
            _out.writeInt(records.size());
            _out.writeInt(plainBuffers);
            for (byte[] record : records)
            {
                _out.writeInt(record.length);
                _out.write(record);
            }
            _out.flush();
        }

        private List<byte[]> readFrame() throws IOException
        {
            List<byte[]> records = new ArrayList<byte[]>();
            int count = _in.readInt();
            if (count == 0) return records;
            if (count == -1) count = _in.readInt();
            _in.readInt();
            for (int i = 0; i < count; i++)
            {
                byte[] record = new byte[_in.readInt()];
                _in.readFully(record);
                records.add(record);
            }
            return records;
        }
    }
}
