/*
 * RMI interface returning the server certificate, the trust store file name and the directory
 * holding the store files.
 */
package com.zenrator.core.gui.server.io;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;

public interface CertHandler extends Remote {

  public X509Certificate getCertificate()
    throws RemoteException;

  public String getSSLTrustStore()
    throws RemoteException;

  public String getStoreDirectory()
    throws RemoteException;

}
