/*
 * Supplies RMI server sockets: TLS server sockets keyed from a key store file, or plain server
 * sockets when the protocol is not "ssl". The constructors record the protocol, directory and key
 * store name. On every call, createServerSocket loads that store using KEYSTORE_PASSWORD, the
 * password CertHandlerImpl gives its key entry. Outcomes are written to the shared
 * SocketConstants.CONN_STATUS.
 */
package com.zenrator.core.gui.server.io;

import com.zenrator.core.gui.server.module.Assertion;
import com.zenrator.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RMISocketFactory;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class TLSServerSocketFactory implements RMIServerSocketFactory,
  Serializable {
  private RMISocketFactory defaultFactory = RMISocketFactory.
      getDefaultSocketFactory();
  private String protocol = "";
  private String keyStoreDirectory = "";
  private String keyStore = "";


  //Default constructor
  public TLSServerSocketFactory() {
    this(SocketConstants.SSL_PROTOCOL, SocketConstants.getStoreDirectory(),
         SocketConstants.MANAGER_KEYSTORE);
  }

  public TLSServerSocketFactory(String _protocol) {
    this(_protocol, SocketConstants.getStoreDirectory(),
         SocketConstants.MANAGER_KEYSTORE);
  }

  public TLSServerSocketFactory(String _protocol, String _keyStoreDirectory,
                                String _keyStore) {
    boolean protocolGiven = _protocol != null;

    // A failed check leaves the fields at their empty defaults, so createServerSocket then opens a
    // plain socket.
    try {
      Assertion.assertMethod(protocolGiven);
      Assertion.assertMethod(_keyStoreDirectory != null);
      Assertion.assertMethod(_keyStore != null);

      protocol = _protocol;
      keyStoreDirectory = _keyStoreDirectory;
      keyStore = _keyStore;

      SocketConstants.CONN_STATUS = SocketConstants.STATUS_OK;

    } catch (Exception e) {
      Log.error("TLSServerSocketFactory", "Error: " + e.getMessage());
      Log.debug("TLSClientSocketFactory", e, 4);
      SocketConstants.CONN_STATUS = SocketConstants.STATUS_UNKNOWN_ERROR;
    }
  }

  public ServerSocket createServerSocket(int port) throws IOException {

    ServerSocket socket;

    if (this.protocol.equalsIgnoreCase("ssl")) {
      try {

        SSLContext sc = SSLContext.getInstance(SocketConstants.SSL_PROTOCOL);
        KeyManagerFactory kmf =
            KeyManagerFactory.getInstance(SocketConstants.KMA_ALGORITHM);
        // No provider is named here, unlike in CertHandlerImpl, so the default provider for the
        // jceks type is used.
        KeyStore ks = KeyStore.getInstance(SocketConstants.KEYSTORE_TYPE);
        char[] password = SocketConstants.KEYSTORE_PASSWORD.toCharArray();

        FileInputStream fis = new FileInputStream(keyStoreDirectory +
            File.separator + keyStore);
        // Loaded with a null store password, so KEYSTORE_PASSWORD is needed only by kmf.init
        // below, to unlock the key entry.
        ks.load(fis, null);
        fis.close();
        fis = null;
        kmf.init(ks, password);
        // Only key managers are given, so the server presents its own certificate and, by default,
        // does not ask clients for one.
        sc.init(kmf.getKeyManagers(), null, null);
        ServerSocketFactory ssf = sc.getServerSocketFactory();
        SSLServerSocket s = (SSLServerSocket) ssf.createServerSocket(port);
        SocketConstants.CONN_STATUS = SocketConstants.STATUS_OK;
        // Set cipher suite list

        String[] cipherSuite = {"SSL_DH_anon_WITH_3DES_EDE_CBC_SHA"};
        s.setEnabledCipherSuites(cipherSuite);
        socket = s;
      } catch (IOException io_e) {
         Log.error("TLSServerSocketFactory",io_e.getMessage());
         Log.debug("TLSClientSocketFactory", io_e, 4);
         SocketConstants.CONN_STATUS = SocketConstants.STATUS_GEN_ERROR;
         throw io_e;
      } catch (Exception e) {
        Log.error("TLSServerSocketFactory", "Error  " + e);
        Log.debug("TLSClientSocketFactory", e, 4);
        SocketConstants.CONN_STATUS = SocketConstants.STATUS_UNKNOWN_ERROR;
        socket = null;
      }
    } else {
      Log.status("TLSServerSocketFactory",
                 "Option was not SSL, creating a insecure socket");
      // Unlike the client factory's plain branch, a plain server socket is flagged as
      // STATUS_UNKNOWN_SOCKET rather than STATUS_OK.
      SocketConstants.CONN_STATUS = SocketConstants.STATUS_UNKNOWN_SOCKET;
      socket = defaultFactory.createServerSocket(port);
    }

    return socket;
  }
}
