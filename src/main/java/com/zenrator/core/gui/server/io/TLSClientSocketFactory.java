/*
 * Supplies RMI client sockets: either TLS sockets that trust the certificates in a store file, or
 * plain sockets from the default RMI factory. The constructors only record the protocol, directory
 * and trust store name. The store is read again on every createSocket call, so a rewritten file
 * takes effect on the next connection. Each constructor and each socket attempt records its
 * outcome in the shared SocketConstants.CONN_STATUS.
 */
package com.zenrator.core.gui.server.io;

import com.zenrator.core.gui.server.module.Assertion;
import com.zenrator.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMISocketFactory;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TLSClientSocketFactory implements RMIClientSocketFactory,
  Serializable {

  /**
   * Static, so every instance shares the JVM's default RMI factory and it is left out of the
   * serialized form.
   */
  private static RMISocketFactory defaultFactory =
      RMISocketFactory.getDefaultSocketFactory();
  private String protocol = "";
  private String keyStoreDirectory = "";
  private String trustStore = "";


//Default constructor
  public TLSClientSocketFactory() {
    this(SocketConstants.SSL_PROTOCOL, SocketConstants.getStoreDirectory(),
         SocketConstants.MANAGER_TRUSTSTORE);
  }

  //Any protocol other than "SSL" gives plain, insecure sockets
  public TLSClientSocketFactory(String _protocol) {
    this(_protocol, SocketConstants.getStoreDirectory(),
         SocketConstants.MANAGER_TRUSTSTORE);
  }

  public TLSClientSocketFactory(String _protocol, String _keyStoreDirectory,
                                String _trustStore) {

    boolean protocolGiven = _protocol != null;
    // If a check or provider step throws, the fields keep their empty defaults, so createSocket
    // later takes the plain-socket branch.
    try {
      Assertion.assertMethod(protocolGiven);
      Assertion.assertMethod(_keyStoreDirectory != null);
      Assertion.assertMethod(_trustStore != null);

      Security.addProvider(Security.getProvider("SunJSSE")); //Needed for SSL
      Security.addProvider(Security.getProvider("SunJCE")); //Needed for JCEKS

      protocol = _protocol;
      keyStoreDirectory = _keyStoreDirectory;
      trustStore = _trustStore;
      SocketConstants.CONN_STATUS = SocketConstants.STATUS_OK;
    } catch (Exception e) {
      Log.error("TLs Client Socket Factory", "Error. " + e.getMessage());
      Log.debug("TLSClientSocketFactory", e, 4);
      SocketConstants.CONN_STATUS = SocketConstants.STATUS_UNKNOWN_ERROR;
    }

  }

  public Socket createSocket(String host, int port) throws IOException {
    Socket socket;

    if (protocol.equalsIgnoreCase("SSL")) {

      try {
        // The protocol string only selects the branch; the context itself is always created for
        // SocketConstants.SSL_PROTOCOL.
        SSLContext sc = SSLContext.getInstance(SocketConstants.SSL_PROTOCOL);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(SocketConstants.KMA_ALGORITHM);
        KeyStore ks = KeyStore.getInstance(SocketConstants.KEYSTORE_TYPE, SocketConstants.KEYSTORE_PROVIDER);
        // A missing or unreadable store file lands in the generic catch, so the call returns null
        // rather than throwing.
        FileInputStream fis = new FileInputStream(keyStoreDirectory+ File.separator+trustStore);
        ks.load(fis, "".toCharArray());
        fis.close();
        fis = null;
        tmf.init(ks);
        // No key managers are passed, so the client presents no certificate of its own and only
        // the trust managers from the store are installed.
        sc.init(null,tmf.getTrustManagers(),null);
        SSLSocketFactory sf= sc.getSocketFactory();

        // The plain TCP connection is opened first through the default factory and then wrapped in
        // TLS, so connection failures surface here as ConnectException or NoRouteToHostException.
        SSLSocket s= (SSLSocket) sf.createSocket(defaultFactory.createSocket(host, port),host, port, false);
        SocketConstants.CONN_STATUS = SocketConstants.STATUS_OK;
        // Set cipher suite list
        String[] cipherSuite = {"SSL_DH_anon_WITH_3DES_EDE_CBC_SHA"};
        // Only this one suite is enabled; TLSServerSocketFactory enables the same one, and the
        // handshake fails if the two sides share no suite.
        s.setEnabledCipherSuites(cipherSuite);

        socket = s;
      } catch (ConnectException ce) {
        SocketConstants.CONN_STATUS = SocketConstants.STATUS_CONNECT_ERROR;
        throw ce;
      } catch (NoRouteToHostException nrh_e) {
        Log.error("TLSClientSocketFactory",
                  " Network connection lost to host, unable to reconnect since route to host is lost");
        SocketConstants.CONN_STATUS = SocketConstants.STATUS_NO_ROUTE_TO_HOST_ERROR;
        socket = null;
      } catch (Exception e) {
        Log.error("TLSClientSocketFactory", "Error: " + e.getMessage());
        Log.debug("TLSClientSocketFactory", e, 4);
        SocketConstants.CONN_STATUS = SocketConstants.STATUS_UNKNOWN_ERROR;
        socket = null;
      }
    } else {
      SocketConstants.CONN_STATUS = SocketConstants.STATUS_OK;
      socket = defaultFactory.createSocket(host, port);
    }

    return socket;

  }

}
