package com.zenrator.core.communications.common;

import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Manages the key stores and certificates used for communications.
 */
public class ComCertificate {

    /**
     * Single lock for every keystore file load and store in this class, so one read, change and
     * rewrite of a file does not interleave with another. It is an instance field, so it orders
     * only calls made on the same ComCertificate object.
     */
    private Object _keystoreAccessSemaphore = new Object();

    /**
     * Every store here is a JCEKS keystore file opened with ComConstants.KEYSTOREPROVIDER; paths,
     * passwords and our alias all come from comModule.comStoreInfo.
     */
    protected ComModule comModule;

    /***********************************************************************************************
     * ComCertificate
     *
     * Constructor
     **********************************************************************************************/
    public ComCertificate (ComModule comModuleIn) {
        comModule = comModuleIn;
    }

    /***********************************************************************************************
     * generateCertificate
     *
     * Creates a new key pair with a self-signed certificate and initializes the key stores.
     *
     * @param name - common name
     * @param department - organizational unit
     * @param company - organizational name
     * @param city - locality
     * @param state - state
     * @param country - country
     * @param validDays - number of days until cert expires.
     * @return - reference to the certificate, null if there was a failure.
     **********************************************************************************************/
    public X509Certificate generateCertificate(String name, String department, String company,
                                    String city, String state, String country, int validDays) {

        // Any null field, or validDays below 1, returns null before anything is generated or
        // written.
        if (null == name || null == department || null == company  || null == city || null == state
                                                                    || null == country || validDays < 1) {
            return null;
        }

        try {
            // Security.addProvider leaves the provider list unchanged when a provider of the same
            // name is already installed, so repeated calls add no duplicates.
            Security.addProvider(new BouncyCastleProvider());

            SecureRandom sr = new SecureRandom();

            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA");
            keyGen.initialize(1024, sr);

            KeyPair keypair = keyGen.generateKeyPair();
            PrivateKey priKey = keypair.getPrivate();
            PublicKey pubKey = keypair.getPublic();
            if (null == pubKey) {
                return null;
            }

            int uniqueId = generateUniqueId(pubKey);
            // The alias must be set before the stores are written, because setKeyEntry below reads
            // it back through getAlias(). It stays set even if a later step throws, while the
            // unique id on comModule is only updated after every store was written.
            comModule.comStoreInfo.setAlias(new Integer(uniqueId).toString());

            // Fields go in unescaped in the order C, ST, L, O, OU, CN. A value containing a comma
            // or an equals sign is split by X509Name into extra components.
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

            X509Name x509Name = new X509Name(namebuf.toString());

            X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
            // The serial is the current millisecond time, so two certificates generated in the
            // same millisecond share a serial.
            certGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
            certGen.setIssuerDN(x509Name);
            certGen.setSubjectDN(x509Name);
            certGen.setPublicKey(pubKey);
            certGen.setSignatureAlgorithm("SHA1withDSA");
            // The 24L makes the product long before it can overflow int. For 30 days the offset is
            // 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647), so an int product would
            // wrap negative.
            certGen.setNotAfter(new Date(System.currentTimeMillis() + (validDays * 24L * 60 * 60 * 1000)));
            // Not-before is set one day back (86,400,000 ms, which fits in int), so a peer whose
            // clock is up to a day behind still sees the certificate as valid at once.
            certGen.setNotBefore(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));

            // Issuer and subject are the same name and the certificate is signed with its own
            // private key, so it starts as a one-element chain.
            X509Certificate newCertificate = certGen.generateX509Certificate(priKey, new SecureRandom());
            X509Certificate certificateChain[] = {newCertificate};

            // write the private key and self-signed certificate to the private store
            synchronized(_keystoreAccessSemaphore) {
                KeyStore privateStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                // Loading from null creates an empty store, so the file is replaced, not merged:
                // any earlier key entries in the private store are lost.
                privateStore.load(null, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                privateStore.setKeyEntry(comModule.comStoreInfo.getAlias(), priKey,
                                             comModule.comStoreInfo.getPrivatePassword().toCharArray(), certificateChain);

                FileOutputStream outstore = new FileOutputStream(comModule.comStoreInfo.getPrivateStore());
                privateStore.store(outstore, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                outstore.close();

                // The trusted store is likewise written out empty, dropping every certificate
                // trusted before. The new self-signed certificate is not added to it.
                KeyStore trustedStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                trustedStore.load(null, comModule.comStoreInfo.getTrustedPassword().toCharArray());
                outstore = new FileOutputStream(comModule.comStoreInfo.getTrustedStore());
                trustedStore.store(outstore, comModule.comStoreInfo.getTrustedPassword().toCharArray());
                outstore.close();

                // The peer store is reset only when a non-empty name is configured.
                if (null != comModule.comStoreInfo.getPeerStore() && comModule.comStoreInfo.getPeerStore().length() > 0) {
                    trustedStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                    trustedStore.load(null, comModule.comStoreInfo.getPeerPassword().toCharArray());
                    outstore = new FileOutputStream(comModule.comStoreInfo.getPeerStore());
                    trustedStore.store(outstore, comModule.comStoreInfo.getPeerPassword().toCharArray());
                    outstore.close();
                }
            }

            comModule.setUniqueId(uniqueId);
            comModule.storeData();
            return newCertificate;
        } catch (Exception e) {
            Log.exception("Communications", e);
        }

        return null;
    }

    /***********************************************************************************************
     * addSignedCertificateChain
     *
     * Adds a signed certificate chain to the storage.
     *
     * @param certificateChain - The certificate chain to add.
     * @param parentUniqueId - Unique id of the parent
     * @param oldAlias - The old alias that the agent certificate was previously stored as.
     * @return - true for success, false otherwise.
     **********************************************************************************************/
    public boolean addSignedCertificateChain(X509Certificate certificateChain[], int parentUniqueId, String oldAlias) {
        if (null == certificateChain) {
            return false;
        }
        try {
            // save the chain to our private store and the parent's certificate to our trusted store
            if (certificateChain.length >= 2) {
                // write the agent certificate to our private store
                synchronized (_keystoreAccessSemaphore) {
                    KeyStore privateStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                    FileInputStream  instream = new FileInputStream(comModule.comStoreInfo.getPrivateStore());
                    privateStore.load(instream, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                    instream.close();
                    instream = null;

                    // The private key under the current alias is kept; only its certificate chain
                    // is replaced with the one from the parent.
                    PrivateKey priKey = (PrivateKey) privateStore.getKey(comModule.comStoreInfo.getAlias(),
                                                                         comModule.comStoreInfo.getPrivatePassword().toCharArray());

                    privateStore.setKeyEntry(comModule.comStoreInfo.getAlias(), priKey,
                            comModule.comStoreInfo.getPrivatePassword().toCharArray(), certificateChain);

                    FileOutputStream ao = new FileOutputStream(comModule.comStoreInfo.getPrivateStore());
                    privateStore.store(ao, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                    ao.close();

                    KeyStore trustedStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                    instream = new FileInputStream(comModule.comStoreInfo.getTrustedStore());
                    trustedStore.load(instream, comModule.comStoreInfo.getTrustedPassword().toCharArray());
                    instream.close();
                    instream = null;

                    // The parent's certificate is trusted under its unique id written in decimal.
                    trustedStore.setCertificateEntry(Integer.toString(parentUniqueId), certificateChain[1]);
                    FileOutputStream ppoChain = new FileOutputStream(comModule.comStoreInfo.getTrustedStore());
                    trustedStore.store(ppoChain, comModule.comStoreInfo.getTrustedPassword().toCharArray());
                    ppoChain.close();
                }

                // With a peer store configured, the private store is read back after the write
                // above. The key under oldAlias is moved to the current alias and rewritten with a
                // one-element chain holding only certificate 0, so the parent's certificate no
                // longer sits in the private entry.
                if (null != comModule.comStoreInfo.getPeerStore() && comModule.comStoreInfo.getPeerStore().length() > 0) {
                    synchronized(_keystoreAccessSemaphore) {
                        KeyStore privateStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                        FileInputStream  instream = new FileInputStream(comModule.comStoreInfo.getPrivateStore());
                        privateStore.load(instream, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                        instream.close();
                        instream = null;

                        PrivateKey priKey = (PrivateKey) privateStore.getKey(oldAlias, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                        X509Certificate agentChain[] = new X509Certificate[1];
                        agentChain[0] = certificateChain[0];
                        privateStore.deleteEntry(oldAlias);
                        privateStore.setKeyEntry(comModule.comStoreInfo.getAlias(), priKey,
                                                comModule.comStoreInfo.getPrivatePassword().toCharArray(), agentChain);

                        FileOutputStream ao = new FileOutputStream(comModule.comStoreInfo.getPrivateStore());
                        privateStore.store(ao, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                        ao.close();
                    }

                    // trusted first tier certificate
                    addCertificateToPeerStore(certificateChain[1], Integer.toString(parentUniqueId));
                }
                 // The result of addCertificateToPeerStore is not checked; true is returned once
                 // the private and trusted stores were written.
                 return true;
            }
            else {
                Log.error("Communications", "Parent didn't send back a certificate chain.");
            }
        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return false;
    }

    /***********************************************************************************************
     * signCertificate
     *
     * Signs the supplied certificate with our key and returns the signed certificate chain.
     *
     * @param certificate - The certificate to sign.
     * @param alias - the alias of the signed certificate to put in our trusted store.
     * @return - array of X509 certificates, null if failed.
     **********************************************************************************************/
    public X509Certificate[] signCertificate(X509Certificate certificate, String alias) {
        if (null == certificate || null == alias) {
            Log.error("Communications", "Cannot sign certificate, certificate or alias is null.");
            return null;
        }
        try {
            KeyStore ks = null;
            // Only the file load needs the lock; the key and chain are read afterwards from the
            // local in-memory copy.
            synchronized (_keystoreAccessSemaphore) {
                ks = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream privateKey = new FileInputStream(comModule.comStoreInfo.getPrivateStore());
                ks.load(privateKey, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                privateKey.close();
                privateKey = null;
            }
            PrivateKey issuerPrivateKey = (PrivateKey) ks.getKey(comModule.comStoreInfo.getAlias(),
                                                                    comModule.comStoreInfo.getPrivatePassword().toCharArray());
            Certificate[] issuerCertificateChain = ks.getCertificateChain(comModule.comStoreInfo.getAlias());
            X509Certificate issuerCert = (X509Certificate) ks.getCertificate(comModule.comStoreInfo.getAlias());

            if (null != issuerPrivateKey) {
                issuerCert.getSubjectDN();
                issuerCert.getSigAlgName();

                // build a new certificate with the issuer info/credentials
                X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
                // Serial number, subject, public key and validity are copied from the request.
                // Only the issuer name and signature algorithm come from our own certificate, so
                // the signed certificate expires exactly when the request did.
                certGen.setSerialNumber(certificate.getSerialNumber());
                certGen.setIssuerDN(issuerCert.getSubjectX500Principal());
                certGen.setSubjectDN(certificate.getSubjectX500Principal());
                certGen.setPublicKey(certificate.getPublicKey());
                certGen.setSignatureAlgorithm(issuerCert.getSigAlgName());
                certGen.setNotAfter(certificate.getNotAfter());
                certGen.setNotBefore(certificate.getNotBefore());
                X509Certificate signedCert = certGen.generateX509Certificate(issuerPrivateKey);

                // The result is the new certificate followed by our whole chain, so an issuer
                // chain of two certificates gives three. The receiver reads index 1 as its
                // parent's certificate.
                X509Certificate certificateChain[] = new X509Certificate[issuerCertificateChain.length + 1];
                certificateChain[0] = signedCert;
                System.arraycopy(issuerCertificateChain, 0, certificateChain, 1, issuerCertificateChain.length);

                // The signed certificate is also trusted locally under the given alias. A failure
                // there is logged by addCertificate but does not stop the chain being returned.
                addCertificateToTrustedStore(signedCert, alias);
                return certificateChain;
            }
            else {
                    Log.error("Communications", "Cannot sign certificate, our signing key is null.");
            }
        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return null;
    }

    /***********************************************************************************************
     * addCertificate
     *
     * Adds the supplied certificate to the given store of certificates.
     *
     * @param certificate - The certificate to store.
     * @param alias - the alias of the certificate to put in the store.
     * @param store - The filename of the keystore
     * @param password - The password for the keystore
     * @return - true for success, false otherwise
     **********************************************************************************************/
    private boolean addCertificate(X509Certificate certificate, String alias, String store, String password) {
        if (null == certificate || null == alias || null == store || null == password) {
            Log.error("Communications", "Cannot add trusted certificate, one of arguments is null.");
            return false;
        }

        try {
            // The whole load, change and rewrite happens under one hold of the lock. The store
            // file must already exist, since it is opened for reading first; otherwise the
            // exception is logged and false returned. setCertificateEntry replaces an existing
            // trusted-certificate entry of the same alias and throws if the alias names a key
            // entry.
            synchronized(_keystoreAccessSemaphore) {
                KeyStore peerStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream  instream = new FileInputStream(store);
                peerStore.load(instream, password.toCharArray());
                instream.close();
                instream = null;

                peerStore.setCertificateEntry(alias, certificate);

                FileOutputStream outstream = new FileOutputStream(store);
                peerStore.store(outstream, password.toCharArray());
                outstream.close();
                return true;
            }
        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return false;
    }

    /***********************************************************************************************
     * addCertificateToPeerStore
     *
     * Adds the supplied certificate to the peer store of certificates.
     * @param certificate - The certificate to store.
     * @param alias - the alias of the certificate to put in the peer store.
     * @return - true for success, false otherwise
     **********************************************************************************************/
    public boolean addCertificateToPeerStore(X509Certificate certificate, String alias) {
        // A null peer store name makes addCertificate log and return false.
        return addCertificate(certificate, alias, comModule.comStoreInfo.getPeerStore(), comModule.comStoreInfo.getPeerPassword());
    }

    /***********************************************************************************************
     * addCertificateToTrustedStore
     *
     * Adds the supplied certificate to the trusted store of certificates.
     *
     * @param certificate - The certificate to store.
     * @param alias - the alias of the signed certificate to put in our trusted store.
     * @return - true for success, false otherwise
     **********************************************************************************************/
    public boolean addCertificateToTrustedStore(X509Certificate certificate, String alias) {
        return addCertificate(certificate, alias, comModule.comStoreInfo.getTrustedStore(), comModule.comStoreInfo.getTrustedPassword());
    }

    /***********************************************************************************************
     * getCertificate
     *
     * Retrieves a certificate from a store
     *
     * @param alias - the alias to retrieve.
     * @param keystoreFilename - the file name of the keystore.
     * @param password - The password for the keystore.
     * @return - the certificate, null if failed.
     **********************************************************************************************/
    public X509Certificate getCertificate(String alias, String keystoreFilename, char[] password) {
        if (null == alias || null == keystoreFilename || null == password) {
            Log.error("Communications", "null argument to getCertificate.");
            return null;
        }
        try {
            KeyStore keyStore = null;
            synchronized (_keystoreAccessSemaphore) {
                keyStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream  instream = new FileInputStream(keystoreFilename);
                keyStore.load(instream, password);
                instream.close();
                instream = null;
            }
            // For a key entry, getCertificate returns the first certificate of its chain; null
            // means the alias is absent.
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
            if (null == certificate) {
                Log.error("Communications", "Looking for certificate in a keystore that doesn't exists.");
                return null;
            }
            return certificate;
        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return null;
    }

    /***********************************************************************************************
     * removeTrustedEntry
     *
     * Removes a certificate entry from the trusted key store.
     *
     * @param alias alias of the certificate to remove
     * @return true for success, false otherwise.
     **********************************************************************************************/
    public boolean removeTrustedEntry(String alias) {
        if (null == alias) return false;
        try {
            synchronized(_keystoreAccessSemaphore) {
                KeyStore trustedStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream instream = new FileInputStream(comModule.comStoreInfo.getTrustedStore());
                trustedStore.load(instream, comModule.comStoreInfo.getTrustedPassword().toCharArray());
                instream.close();
                instream = null;

                // The file is rewritten only when the alias exists, so false means either the
                // alias was absent or an exception was logged.
                if (trustedStore.containsAlias(alias)) {
                    trustedStore.deleteEntry(alias);

                    FileOutputStream ppoChain = new FileOutputStream(comModule.comStoreInfo.getTrustedStore());
                    trustedStore.store(ppoChain, comModule.comStoreInfo.getTrustedPassword().toCharArray());
                    ppoChain.close();
                    return true;
                }
            }
        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return false;
    }

    /***********************************************************************************************
     * removePeerEntry
     *
     * Removes a certificate entry from the peer key store.
     *
     * @param alias alias of the certificate to remove
     * @return true for success, false otherwise.
     **********************************************************************************************/
    public boolean removePeerEntry(String alias) {
        if (null == alias) {
            return false;
        }
        try {
            synchronized(_keystoreAccessSemaphore) {
                KeyStore trustedStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream instream = new FileInputStream(comModule.comStoreInfo.getPeerStore());
                trustedStore.load(instream, comModule.comStoreInfo.getPeerPassword().toCharArray());
                instream.close();
                instream = null;

                if (trustedStore.containsAlias(alias)) {
                    trustedStore.deleteEntry(alias);

                    FileOutputStream ppoChain = new FileOutputStream(comModule.comStoreInfo.getPeerStore());
                    trustedStore.store(ppoChain, comModule.comStoreInfo.getPeerPassword().toCharArray());
                    ppoChain.close();
                    return true;
                }
            }
        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return false;
    }

    /***********************************************************************************************
     * getKeyManagerFactory
     *
     * get a keymanager that points at a signing key
     *
     * @param keyStoreFilename keystore filename
     * @param password - password of the keystore.
     * @return KeyManagerFactory the factory for the key manager.
     **********************************************************************************************/
    public KeyManagerFactory getKeyManagerFactory(String keyStoreFilename, char[] password) {
        try{
            KeyStore keyStore = null;
            synchronized(_keystoreAccessSemaphore) {
                keyStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream file = new FileInputStream(keyStoreFilename);
                keyStore.load(file, password);
                file.close();
                file = null;
            }
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            // The same password opens the store and recovers the keys, so key entries must be
            // protected with the store password, as generateCertificate and
            // addSignedCertificateChain do. Any failure, including a missing SunJSSE provider,
            // returns null.
            keyManagerFactory.init(keyStore, password);
            return keyManagerFactory;

        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return null;
    }

    /***********************************************************************************************
     * getTrustManagerFactory
     *
     * get a trust manager that points at the certificates we trust
     *
     * @param keyStoreFilename keystore filename
     * @param password - password of the keystore.
     * @return TrustManagerFactory the factory for the trust manager
     **********************************************************************************************/
    public TrustManagerFactory getTrustManagerFactory(String keyStoreFilename, char[] password) {
        try {
            KeyStore keyStore = null;
            synchronized(_keystoreAccessSemaphore) {
                keyStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream file = new FileInputStream(keyStoreFilename);
                keyStore.load(file, password);
                file.close();
                file = null;
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
            // Every trusted-certificate entry in the given store becomes a trust anchor.
            trustManagerFactory.init(keyStore);
            return trustManagerFactory;

        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return null;
    }

    /***********************************************************************************************
     * integrityCheck
     *
     * examine the keystores making sure we can use them for a trusted SSL communication.
     * Exits the process if the keystores cannot be loaded.
     *
     * @return True if passed, false otherwise
     **********************************************************************************************/
    public boolean integrityCheck() {
        try {
            synchronized(_keystoreAccessSemaphore) {
                KeyStore keyStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);

                FileInputStream instream = new FileInputStream(comModule.comStoreInfo.getPrivateStore());
                keyStore.load(instream, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                instream.close();
                instream = null;

                // This is the only false result: the private store loaded but holds no key entry
                // under our alias.
                if (!keyStore.isKeyEntry(comModule.comStoreInfo.getAlias())) {
                    return false;
                }

                instream = new FileInputStream(comModule.comStoreInfo.getTrustedStore());
                // The same KeyStore object is reloaded, and load replaces its contents, so this
                // and the peer load only prove that each file opens with its password.
                keyStore.load(instream, comModule.comStoreInfo.getTrustedPassword().toCharArray());
                instream.close();
                instream = null;

                File file = new File(ComConstants.COM_SPOP +  File.separator + comModule.comStoreInfo.getPeerStore());
                if (null != comModule.comStoreInfo.getPeerStore() && comModule.comStoreInfo.getPeerStore().length() > 0 && file.exists()) {
                    instream = new FileInputStream(comModule.comStoreInfo.getPeerStore());
                    keyStore.load(instream, comModule.comStoreInfo.getPeerPassword().toCharArray());
                    instream.close();
                    instream = null;
                }
            }
        }
        catch (Exception e) {
            Log.error("Communications", "Cannot load the keystores, initialization cannot complete.");
            // Any load failure ends the process with exit status 0. This method never returns
            // false for that case.
            System.exit(0);
        }
        return true;
    }

    /***********************************************************************************************
     * buildUniqueId
     *
     * Build a unique ID based on the our X509Certificate;
     *
     * @return The unique ID, null for failure.
     **********************************************************************************************/
    public Integer buildUniqueId() {
        try {
            KeyStore privateStore = null;
            // Load the private store
            synchronized (_keystoreAccessSemaphore) {
                privateStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream  instream = new FileInputStream(comModule.comStoreInfo.getPrivateStore());
                privateStore.load(instream, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                instream.close();
                instream = null;
            }

            // Get our certificate and create a unique id.
            X509Certificate certificate = (X509Certificate) privateStore.getCertificate(comModule.comStoreInfo.getAlias());
            PublicKey pubKey = certificate.getPublicKey();
            // This id is the bare public-key hash, without the clock digits generateUniqueId adds,
            // so it generally differs from the id set at generation. A missing certificate under
            // our alias throws inside the try and yields null.
            return new Integer(pubKey.hashCode());
        } catch (Exception e) {
            Log.exception("Communications", e);
        }
        return null;
    }

    /***********************************************************************************************
     * deleteAll
     *
     * Deletes all of the key stores.
     *
     * @return true for success, false otherwise
     **********************************************************************************************/
    public boolean deleteAll() {
        boolean result = true;
        // The non-short-circuit &= runs all three deletions even after one has failed. The result
        // is true only if every deletion returned true.
        result &= deletePeerStore();
        result &= deletePrivateStore();
        result &= deleteTrustedStore();
        return result;
    }

    /***********************************************************************************************
     * encryptData
     *
     * Signs a blob of data with our private key.
     *
     * @param buf - Buffer to sign
     * @return - The signed message, null for failure.
     **********************************************************************************************/
    public byte[] encryptData(byte[] buf) {
        if (null == buf) {
            return null;
        }

        try {
            // private key
            KeyStore privateStore = null;
            synchronized (_keystoreAccessSemaphore) {
                privateStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                FileInputStream  instream = new FileInputStream(comModule.comStoreInfo.getPrivateStore());
                privateStore.load(instream, comModule.comStoreInfo.getPrivatePassword().toCharArray());
                instream.close();
                instream = null;
            }
            PrivateKey pk = (PrivateKey) privateStore.getKey(comModule.comStoreInfo.getAlias(),
                                                                comModule.comStoreInfo.getPrivatePassword().toCharArray());
            // Despite the method name, this produces a SHA-1/DSA signature over buf, not
            // ciphertext. Only the signature bytes are returned, so buf itself must travel with
            // them. The key must be the DSA key generateCertificate stores.
            Signature signature = Signature.getInstance("SHAwithDSA");
            signature.initSign(pk);
            signature.update(buf);
            return signature.sign();
        } catch (Exception ex) {
            Log.error("ComCertificate", "Exception in encrypting data: " + ex.getMessage());
        }
        return null;
    }

    /***********************************************************************************************
     * deletePrivateStore
     *
     * Deletes the private certificate store.
     *
     * @return - true for success, false otherwise
     **********************************************************************************************/
    public boolean deletePrivateStore() {
        try {
            File file = new File(comModule.comStoreInfo.getPrivateStore());
            if (file.exists()) {
                // If the delete fails, the file is scheduled for removal at JVM exit and true is
                // still returned. False comes only from an exception, such as a null store name.
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            }
            return true;
        }
        catch (Exception ex) {
        }
        return false;
    }

    /***********************************************************************************************
     * deleteTrustedStore
     *
     * Deletes the trusted certificate store
     *
     * @return - true for success, false otherwise
     **********************************************************************************************/
    public boolean deleteTrustedStore() {
        try {
            File file = new File(comModule.comStoreInfo.getTrustedStore());
            if (file.exists()) {
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            }
            return true;
        }
        catch (Exception ex) {
        }
        return false;
    }

    /***********************************************************************************************
     * deletePeerStore
     *
     * Deletes the peer certificate store.
     *
     * @return - true for success, false otherwise
     **********************************************************************************************/
    public boolean deletePeerStore() {
        try {
            File file = new File(comModule.comStoreInfo.getPeerStore());
            if (file.exists()) {
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            }
            return true;
        }
        catch (Exception ex) {
        }
        return false;
    }

    /***********************************************************************************************
     * emptyPeerStore
     *
     * Remove all the entries from the peer store.
     **********************************************************************************************/
    public void emptyPeerStore() {
        try {
            synchronized(_keystoreAccessSemaphore) {
                KeyStore peerStore = KeyStore.getInstance("jceks", ComConstants.KEYSTOREPROVIDER);
                // Loading from null gives an empty store; writing it replaces the peer file, or
                // creates it, under the peer password.
                peerStore.load(null, comModule.comStoreInfo.getPeerPassword().toCharArray());

                FileOutputStream out = new FileOutputStream(comModule.comStoreInfo.getPeerStore());
                peerStore.store(out, comModule.comStoreInfo.getPeerPassword().toCharArray());
                out.close();
            }
        } catch (Exception e) {
            Log.exception("Communications", e);
        }
    }

    /***********************************************************************************************
     * generateUniqueId
     *
     * Generate a unique 32 bit id from a public key
     *
     * @param pubKey public key to create the id from
     * @return uniqueId - the unique id
     **********************************************************************************************/
    private int generateUniqueId(PublicKey pubKey) {
        int retVal = pubKey.hashCode();
        String time = Long.toString(System.currentTimeMillis());
        // The last five digits of the millisecond clock, 0 to 99999, are added to the key's hash,
        // so the id depends on both the key and the moment of generation. If the clock string ends
        // in 04217, 4217 is added. The int addition wraps silently on overflow.
        retVal += Integer.parseInt(time.substring(time.length() - 5));
        // A negative sum is negated; for example a hash of -9000 plus 4217 gives -4783, which
        // becomes 4783.
        if (retVal < 0) {
            retVal *= -1;
        }
        return retVal;
    }

}
