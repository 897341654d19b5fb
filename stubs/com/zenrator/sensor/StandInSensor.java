/*
 * STAND-IN for an IPS sensor (a device, not rebuilt) that SdeeReader polls over HTTPS. It serves
 * the events it is given: each line appended to the events file is one SDEE event element
 * (<sd:evIdsAlert ...>...</sd:evIdsAlert>); the sensor stamps it with the time it first reads it,
 * as <sd:time>, in nanoseconds. A GET of the events path with Basic authorization answers the
 * events whose time is at or after the request's startTime, inside an SDEE envelope, and sets a
 * session cookie. It listens on 127.0.0.1 only, with a self-signed certificate made at start.
 *
 * Usage: StandInSensor port user password eventsFile [path (/cgi-bin/sdee-server)]
 */
package com.zenrator.sensor;

import com.zenrator.manager.StandInManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

public class StandInSensor
{
    private static final char[] PASSWORD = "standin".toCharArray();

    private final String _authorization;
    private final File _events;
    private final List<Long> _times = new ArrayList<Long>();
    private final List<String> _stamped = new ArrayList<String>();
    private long _read = 0;
    private long _lastTime = 0;
    private final HttpsServer _server;

    public static void main(String[] args) throws Exception
    {
        StandInSensor sensor = new StandInSensor(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]),
            args.length > 4 ? args[4] : "/cgi-bin/sdee-server");
        System.out.println("sensor listening on 127.0.0.1:" + sensor.getPort() + ", events from " + args[3]);
    }

    /**
     * Starts the sensor; port 0 takes a free port.
     */
    public StandInSensor(int port, String user, String password, File events, String path) throws Exception
    {
        _authorization = "Basic " + Base64.getEncoder().encodeToString((user + ':' + password).getBytes(StandardCharsets.ISO_8859_1));
        _events = events;

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        X500Principal name = new X500Principal("CN=127.0.0.1, O=stand-in sensor");
        long now = System.currentTimeMillis();
        X509Certificate signed = StandInManager.certificate(name, pair.getPublic(), BigInteger.valueOf(now), new Date(now - 86400000L),
            new Date(now + 3650L * 86400000L), name, pair.getPrivate(), "SHA256withRSA");

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("sensor", pair.getPrivate(), PASSWORD, new Certificate[] { signed });
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);

        _server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.setHttpsConfigurator(new HttpsConfigurator(context));
        _server.createContext(path, this::answer);
        _server.start();
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    public void stop()
    {
        _server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        if (!_authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
        {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"sensor\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        long startTime = 0;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : (query == null) ? new String[0] : query.split("&"))
        {
            if (pair.startsWith("startTime="))
            {
                startTime = Long.parseLong(pair.substring("startTime=".length()));
            }
        }

        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<env:Body><sd:events xmlns:sd=\"http://example.org/2003/08/sdee\" xmlns:cid=\"http://example.org/2004/01/cid\">\n");
        synchronized (this)
        {
            readNewEvents();
            for (int i = 0; i < _stamped.size(); i++)
            {
                if (_times.get(i) >= startTime)
                {
                    body.append(_stamped.get(i)).append('\n');
                }
            }
        }
        body.append("</sd:events></env:Body></env:Envelope>\n");

        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml");
        exchange.getResponseHeaders().add("Set-Cookie", "sdee_session=" + Long.toHexString(_lastTime) + "; path=/");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Takes the complete lines appended to the events file since the last read and stamps each
     * with the current time in nanoseconds, later than any earlier stamp.
     */
    private void readNewEvents() throws IOException
    {
        if (!_events.exists())
        {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(_events, "r"))
        {
            file.seek(_read);
            byte[] rest = new byte[(int) (file.length() - _read)];
            file.readFully(rest);
            String text = new String(rest, StandardCharsets.UTF_8);
            int end;
            while ((end = text.indexOf('\n')) >= 0)
            {
                String line = text.substring(0, end).trim();
                _read += text.substring(0, end + 1).getBytes(StandardCharsets.UTF_8).length;
                text = text.substring(end + 1);
                int open = line.indexOf('>');
                if (line.length() == 0 || open < 0)
                {
                    continue;
                }
                _lastTime = Math.max(System.currentTimeMillis() * 1000000L, _lastTime + 1);
                TimeZone zone = TimeZone.getDefault();
                _times.add(_lastTime);
                _stamped.add(line.substring(0, open + 1) + "<sd:time offset=\""
                    + zone.getOffset(_lastTime / 1000000L) / 60000 + "\" timeZone=\"" + zone.getID() + "\">"
                    + _lastTime + "</sd:time>" + line.substring(open + 1));
            }
        }
    }

}
