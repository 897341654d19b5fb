/*
 * Creates a self-signed certificate and private key when constructed, saves them to a key store
 * file, and hands the certificate and store locations to RMI callers. The constructor sets the
 * directory and file names first, because generateCertificate writes to storeDirectory/keyStore
 * from those fields. It then builds the directory tree with dir before generating.
 * TLSServerSocketFactory reads a key store of this form with KEYSTORE_PASSWORD, the same password
 * given to the key entry here. addCertificateToStore and dir are static helpers; the first writes
 * a separate trust store holding one given certificate.
 */
package com.zenrator.core.gui.server.io;

import com.zenrator.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CertHandlerImpl extends UnicastRemoteObject implements
  CertHandler, Serializable {

  private String storeDirectory = "";
  private String keyStore = "";
  private String trustStore = "";
  private X509Certificate x509cert = null;
  /**
   * Passed to UnicastRemoteObject, so the object is exported on this fixed port rather than an
   * anonymous one.
   */
  private static final int _localServerPort = 10012;

  public CertHandlerImpl()
    throws RemoteException{

    // Uses the store directory set in SocketConstants at construction time and the manager store
    // file names.
    this(SocketConstants.getStoreDirectory(),
      SocketConstants.MANAGER_KEYSTORE,
      SocketConstants.MANAGER_TRUSTSTORE);
  }


  public CertHandlerImpl(String storeDirectory, String keyStore,
                         String trustStore)
      throws RemoteException{
    super(_localServerPort);
    try {
      // A null argument throws here and is caught just below, so the instance falls back to the
      // default directory and names instead of failing.
      if((storeDirectory ==null)||(keyStore ==null)||(trustStore==null)){
        throw new NullPointerException("CertHandlerImpl: Parameter null");
      }
      this.storeDirectory = storeDirectory;
      this.keyStore = keyStore;
      this.trustStore = trustStore;
    } catch (Exception e) {
      Log.debug("EXCEPTIONS", e,10);
      Log.error("CertHandlerImpl",e.getMessage());
      // Fall back to the defaults from SocketConstants
      this.storeDirectory = SocketConstants.getStoreDirectory();
      this.keyStore = SocketConstants.MANAGER_KEYSTORE;
      this.trustStore = SocketConstants.MANAGER_TRUSTSTORE;
    }
    try {
      // Each construction writes a new key pair and certificate over any existing key store file;
      // if anything fails, x509cert stays null and getCertificate returns null.
      dir(new File(this.storeDirectory));
      x509cert = this.generateCertificate(SocketConstants.CERT_NAME,
                                          SocketConstants.CERT_DEPARTMENT,
                                          SocketConstants.CERT_COMPANY,
                                          SocketConstants.CERT_CITY,
                                          SocketConstants.CERT_STATE,
                                          SocketConstants.CERT_COUNTRY,
                                          SocketConstants.CERT_VALID_DAYS);
    } catch (Exception e) {
      Log.debug("EXCEPTIONS", e,10);
      Log.error("CertHandlerImpl",e.getMessage());
    }

  }

  /**
   * Returns the certificate made by the constructor, or null if generation failed.
   */
  public X509Certificate getCertificate(){
    X509Certificate cert;
    try {
      cert = x509cert;
    } catch (Exception e) {
      Log.debug("EXCEPTIONS", e,10);
      Log.error("CertHandlerImpl",e.getMessage());
      cert = null;
    }
    return cert;
  }

  /**
   * Returns only the trust store file name; callers join it with getStoreDirectory to get a path.
   */
  public String getSSLTrustStore(){
    String trustStoreRef = "";
    try {
    trustStoreRef = this.trustStore;
    } catch (Exception e) {
      Log.debug("EXCEPTIONS", e,10);
      Log.error("CertHandlerImpl",e.getMessage());
      trustStoreRef = null;
    }

    return trustStoreRef;
  }

  public String getStoreDirectory(){
    String storeDirectory = "";
    try {
      storeDirectory = this.storeDirectory;
    } catch (Exception e) {
      Log.debug("EXCEPTIONS", e,10);
      Log.error("CertHandlerImpl",e.getMessage());
      storeDirectory = null;
    }
    return storeDirectory;
  }


  /**
   * Reads the storeDirectory and keyStore fields rather than parameters, so they must be set
   * before the call; returns null on any failure after the argument check.
   */
  protected X509Certificate generateCertificate(String name, String department, String company,
                                                 String city, String state, String country, int validDays){
    X509Certificate newCertificate = null;

    // These inputs throw before the try, so this is the only failure that reaches the caller; zero
    // days gives a certificate valid from one day ago until now.
    if( (name == null)|| (department == null) || (company == null) || (city ==null)||
       (state ==null) || (country==null)||(validDays<0)){
         throw new NullPointerException("Error generating certificate, null param provided");
    }
    try {
      // addProvider leaves an already installed provider in place, so repeated calls do not add
      // duplicates.
      Security.addProvider(new BouncyCastleProvider());
      Security.addProvider(Security.getProvider("SunJSSE")); //Needed for SSL
      Security.addProvider(Security.getProvider("SunJCE"));  //Needed for JCEKS

      KeyPair keypair;
      KeyPairGenerator keyGen;
      SecureRandom sr;
      // Generate the key pair
      sr = new SecureRandom();
      keyGen =
          KeyPairGenerator.getInstance(SocketConstants.
                                       KEY_TYPE);
      // KEY_TYPE and KEY_LENGTH give a 2048-bit DSA pair, which has to match the DSA signature
      // algorithm set below.
      keyGen.initialize(SocketConstants.KEY_LENGTH, sr);
      keypair = keyGen.generateKeyPair();

      PrivateKey priKey = keypair.getPrivate();
      PublicKey pubKey = keypair.getPublic();
      if (pubKey == null) {
        return null;
      }
      X509Name x509Name;
      // Values are inserted unescaped, so a comma or equals sign inside one would change how
      // X509Name splits the distinguished name.
      StringBuffer namebuf = new StringBuffer();
      namebuf.append("C=");
      namebuf.append(country);
      namebuf.append(", ST=");
      namebuf.append(state);
      namebuf.append(", L=");
      namebuf.append(city);
      namebuf.append(", O=");
      namebuf.append(company);
      namebuf.append(", OU=");
      namebuf.append(department);
      namebuf.append(", CN=");
      namebuf.append(name);

      x509Name = new X509Name(namebuf.toString());

      X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
      // The serial comes from the clock, so certificates made in the same millisecond would share
      // one.
      certGen.setSerialNumber(BigInteger.valueOf(System.
                                                 currentTimeMillis()));
      // Issuer and subject are the same name and the certificate is signed with its own private
      // key, which makes it self-signed.
      certGen.setIssuerDN(x509Name);
      certGen.setSubjectDN(x509Name);
      certGen.setPublicKey(pubKey);
      certGen.setSignatureAlgorithm(SocketConstants.KEY_SIGNATURE);
      // With 1825 days this adds 1825 × 86,400,000 = 157,680,000,000 ms, a product computed in
      // long arithmetic.
      certGen.setNotAfter(new Date(System.currentTimeMillis() +
                                   ( ( (long) validDays) *
                                    SocketConstants.STARTTIMEOFFSET)));
      // Backdating by one day means a peer whose clock runs up to a day behind still sees the
      // certificate as valid.
      certGen.setNotBefore(new Date(System.currentTimeMillis() -
                                    SocketConstants.STARTTIMEOFFSET));
      newCertificate = certGen.generateX509Certificate(priKey, new SecureRandom());


      KeyStore privateStore;
      X509Certificate[] certificateChain = new X509Certificate[1];
      certificateChain[0] = newCertificate;

      privateStore = KeyStore.getInstance(SocketConstants.KEYSTORE_TYPE,
                                          SocketConstants.KEYSTORE_PROVIDER);
      // Loading from a null stream creates an empty store, so the file ends up holding only the
      // entry below.
      privateStore.load(null, SocketConstants.KEYSTORE_PASSWORD.toCharArray());
      // The key entry is protected by KEYSTORE_PASSWORD, which TLSServerSocketFactory passes to
      // KeyManagerFactory when it reads the store back.
      privateStore.setKeyEntry("manager", priKey,
                               SocketConstants.KEYSTORE_PASSWORD.toCharArray(),
                               certificateChain);
      // FileOutputStream truncates any existing file at this path.
      FileOutputStream outStore =
          new FileOutputStream(storeDirectory +File.separator+keyStore);
      privateStore.store(outStore, SocketConstants.KEYSTORE_PASSWORD.toCharArray());
      outStore.close();
    } catch (Exception e) {
      Log.debug("EXCEPTIONS", e,10);
      Log.error("CertHandlerImpl",e.getMessage());
      newCertificate = null;
    }
    return newCertificate;
  }

  //Write the certificate into a new trust store file
  public static boolean addCertificateToStore(X509Certificate certificate,String storeDirectory,String trustFileName,String alias,char []password){
    boolean admissible = false;

    // Null inputs throw before the try; after that any failure is logged and returns false, so
    // true means the file was written.
    if((trustFileName==null)||(alias==null)||(password==null)||(certificate==null)||(storeDirectory==null)){
      throw new NullPointerException("Null parameter on input");
    }
    try {
      Security.addProvider(new BouncyCastleProvider());
      Security.addProvider(Security.getProvider("SunJSSE")); //Needed for SSL
      Security.addProvider(Security.getProvider("SunJCE"));  //Needed for JCEKS

      // Creates the directory tree first so the FileOutputStream below can open the file.
      dir(new File(storeDirectory));
      KeyStore trustedStore =
          KeyStore.getInstance(SocketConstants.KEYSTORE_TYPE, SocketConstants.KEYSTORE_PROVIDER);
      // Starts from an empty store, so the written file holds only this certificate under alias
      // and replaces any earlier content of that file.
      trustedStore.load(null, password);
      trustedStore.setCertificateEntry(alias, certificate);
      FileOutputStream outTrust =
          new FileOutputStream(storeDirectory + File.separator + trustFileName);
      /* Save the keystore contents to disk. */
      trustedStore.store(outTrust, password);
      outTrust.close();
      admissible = true;
    } catch (Exception e) {
      Log.debug("EXCEPTIONS", e,10);
      Log.error("CertificateHandlerImpl/CertHandlerImpl",e.getMessage());
    }
    return admissible;

  }
  // Do the mkdirs() stuff to make sure that we have the directories needed for the keystore
  // to be saved
  public static void dir( File f ) {
    // Recurses toward the root before creating, so every ancestor exists before each mkdir; for
    // example "temp/a" creates temp, then temp/a. Existing directories are skipped and mkdir's
    // result is ignored, so a failure shows up only when the file is opened.
    if ( f != null ) {
      dir( f.getParentFile() );
      if ( !f.exists() ) f.mkdir();
    }
  }

}
