/*
 * Collects the certificate chains that remote TLS servers present and adds them to a keystore file
 * under the working directory. The same file is set as the JVM trust store when the class loads.
 * getAndStoreCerts loads the file, restoring it from a backup copy when it is missing. It then
 * builds a socket factory whose trust manager records each server chain before the default trust
 * check runs, handshakes with every host and port pair, and writes the keystore back. A chain is
 * stored whether the handshake succeeds or fails with an SSL error. One recording trust manager
 * serves all endpoints of a call, so its chain is cleared before each connection.
 */
package com.zenrator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertStorage implements CvsVersionInterface
{
   /**
    * Tag passed to every log call here and returned by module().
    */
   private static final String MODULE = "RawCertStorage";
   public  static final CvsInfo VERSION = new CvsInfo( "$Id: CertStorage.java 23860 2011-03-11 01:21:32Z devuser $" );

   private static final String JCEKS = "JCEKS";
   public String module() { return MODULE; }
   public CvsInfo version() { return VERSION; }

   /**
    * Password for both loading and saving the keystore; it must match the one the existing file
    * was saved with, or loading fails.
    */
   private static final char[] _PASS = "changeit".toCharArray();
   private static final String _CONTEXT = "TLS";
   public static final String CERTFILE = System.getProperty( "user.dir" ) + File.separatorChar + "manager" + File.separatorChar + "indepthcerts";
   private static final String _CERTDIR = "manager";
   private static final String _CERTBACKUPFILE = System.getProperty( "user.dir" ) + File.separatorChar + "indepthcerts"; // backup copy, used to restore CERTFILE when it is missing

   static
   {
      // Runs once when the class loads, so trust decisions made with the JVM default trust
      // settings read the same file this class updates, provided the default SSL context was not
      // created earlier.
      System.setProperty( "javax.net.ssl.trustStore", CERTFILE );
   }

   /**
    * Wraps the single endpoint in one-element arrays and delegates, returning the same result.
    */
   public static boolean getAndStoreCerts( String host, int port )
   {
      String[] hosts = new String[1];
      hosts[0] = host;
      int[] ports = new int[1];
      ports[0] = port;
      return getAndStoreCerts( hosts, ports );
   }   
   
   /**
    * Runs the whole fetch-and-save cycle. Returns false when the file is missing and cannot be
    * restored, or on keystore, certificate, algorithm or key-management errors, and true once the
    * updated keystore has been written.
    */
   public static boolean getAndStoreCerts( String[] hosts, int[]  ports )
   {
      File file = new File( CERTFILE );
      boolean retVal = false;
      try
      {
    	  // if cert file is missing, try to restore it from the backup copy
    	  if ( !file.exists() )
  			{  	
    		  	if ( !makeNewCertFile() )
    		  	{
    		  		com.zenrator.util.logging.Log.error( MODULE, "The cert file is missing, " + CERTFILE );
    		  		return retVal;
    		  	} else {
    		  		file = new File( CERTFILE ); // if new file was made, must remake File object.
    		  	}
  			}
    	  
    	  // now make SSLContext object with certificates available from keystore file.
    	  InputStream fis = new FileInputStream(file);
         // Reads with the JVM default keystore type, and this same object is written back, so the
         // file keeps that format.
         KeyStore ks = KeyStore.getInstance( KeyStore.getDefaultType() );
         ks.load( fis, _PASS );
         fis.close();
         
         com.zenrator.util.logging.Log.info( MODULE, " Before loading, cert file has size: " + file.length() );
         
         if ( com.zenrator.util.logging.Log.getLevel() >= 7 ) // dump aliases at debug level
         {           
           Enumeration<String> certaliases = ks.aliases();
           while ( certaliases.hasMoreElements() )
           {
        	   com.zenrator.util.logging.Log.info( MODULE, "Alias name: " + certaliases.nextElement() );
           }
         }    

         SSLContext sslContext = SSLContext.getInstance(_CONTEXT);
         TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
         // The factory trusts only what the loaded file already holds, so an unknown server fails
         // the delegated check. The first trust manager is cast to X509 and wrapped so that every
         // chain is captured before that check runs.
         tmf.init( ks );
         X509TrustManager x509tm = (X509TrustManager)tmf.getTrustManagers()[0];
         StorageTrustManager stm = new StorageTrustManager( x509tm );
         sslContext.init( null, new TrustManager[]{ stm }, null );
         SSLSocketFactory  sslSockFactory = sslContext.getSocketFactory();
         
         // main functionality of this method:  get certificates from list of hosts and ports, and store then locally.         
         int numberOfEndPoints = Math.min( hosts.length, ports.length );
         // Pairs hosts[i] with ports[i] up to the shorter array, so 3 hosts with 2 ports contacts
         // only the first two. An exception thrown for one endpoint, such as an unknown host,
         // leaves the loop and skips the save below, so entries added for earlier endpoints are
         // not written.
         for ( int index = 0; index < numberOfEndPoints; index++ )
         {
            getCertsFromHostPort( hosts[index], ports[index], ks, stm, sslSockFactory );	
         }            
         
         // after all hostport pairs are netered, save updated certificate keys (including old certificates as well).
         OutputStream fos = new FileOutputStream( CERTFILE );
         // Rewrites the whole file from the in-memory keystore, old entries included.
         ks.store( fos, _PASS );
         fos.close();
         retVal = true;
         com.zenrator.util.logging.Log.info( MODULE, "After loading, cert file has size: " + file.length() );
      } catch( FileNotFoundException fnfe ) {
    	  com.zenrator.util.logging.Log.error( MODULE, "FileNotFoundException getting and storing certificates, " + fnfe.getMessage());
    	  com.zenrator.util.logging.Log.exception( MODULE, fnfe );
    	  retVal = false;    	  
      } catch( KeyStoreException kse ) {
    	  com.zenrator.util.logging.Log.error( MODULE, "KeyStoreException getting and storing certificates, " + kse.getMessage() );
    	  com.zenrator.util.logging.Log.exception( MODULE, kse ); 	  
    	  retVal = false;   	  
      } catch( CertificateException ce ) {
    	  com.zenrator.util.logging.Log.error( MODULE, "CertificateException getting and storing certificates, " + ce.getMessage() );
    	  com.zenrator.util.logging.Log.exception( MODULE, ce ); 	 	  
    	  retVal = false;    	  
      } catch( NoSuchAlgorithmException nsae ) {
     	  com.zenrator.util.logging.Log.error( MODULE, "NoSuchAlgorithmException getting and storing certificates, " + nsae.getMessage() );
     	  com.zenrator.util.logging.Log.exception( MODULE, nsae );   	  
     	  retVal = false;    	     
      } catch( KeyManagementException kme ) {
     	  com.zenrator.util.logging.Log.error( MODULE, "KeyManagementException getting and storing certificates, " + kme.getMessage() );
     	  com.zenrator.util.logging.Log.exception( MODULE, kme );  
     	  retVal = false;
      } catch( UnknownHostException nhe ) {     	   
         com.zenrator.util.logging.Log.error( MODULE, "KeyManagementException getting and storing certificates, " + nhe.getMessage() );
         com.zenrator.util.logging.Log.exception( MODULE, nhe ); 
         retVal = true;         
      } catch( SocketException se ) {
          com.zenrator.util.logging.Log.error( MODULE, "KeyManagementException getting and storing certificates, " + se.getMessage() );
          com.zenrator.util.logging.Log.exception( MODULE, se ); 	  
          retVal = true;         
      } catch( IOException ioe ) {
          com.zenrator.util.logging.Log.error( MODULE, "IOException getting and storing certificates, " + ioe.getMessage() );
          com.zenrator.util.logging.Log.exception( MODULE, ioe ); 	  
          retVal = true;    	  
      }   	  
      return retVal;
   }

   /**
    * Makes sure the certificate file exists in the manager
    * sub-directory, restoring it from the backup copy if it
    * is missing.
    * 
    * @return boolean true if the file exists or could be restored
    */
   public static boolean ensureCertificateFileLocation()
   {
	   File file = new File( CERTFILE );
	   try
	   {
		   // if cert file is missing, try to restore it from the backup copy
		   if ( file.exists() )
		   {
			   return true;
		   }
		   return makeNewCertFile();
	   } catch ( Exception e ) {
		   com.zenrator.util.logging.Log.error( MODULE, "Exception ensuring indpethcerts file in manager directory: " + e.getMessage() );
		   return false;
	   }
   }
   
   /**
    * Copies the backup file byte for byte over CERTFILE through file channels, from offset 0 for
    * the backup's full size. A FileNotFoundException can come from either path, for example when
    * the manager directory does not exist.
    */
   private static boolean makeNewCertFile()
   {
	   try
	   {
		   FileChannel inChannel = new FileInputStream( _CERTBACKUPFILE ).getChannel();
		   FileChannel outChannel = new FileOutputStream( CERTFILE ).getChannel();
		   inChannel.transferTo( 0L, inChannel.size(), outChannel );
		   inChannel.close();
		   outChannel.close();
		   return true;
	   } catch ( FileNotFoundException fnfe ) {
		   com.zenrator.util.logging.Log.error( MODULE, "Could not find the backup file to make new one" );
		   return false;
	   } catch( IOException ioe ) {
		   com.zenrator.util.logging.Log.error( MODULE, "IOException making new cert file from backup version with message, " + ioe.getMessage() );
		   return false;
	   }
   }   

   
   /**
    * Connects and handshakes with one endpoint, then stores the chain the recording trust manager
    * captured. An SSLException from the handshake, the usual result for an unknown server, still
    * leads to storing. Any other IOException during the handshake returns without storing, while
    * errors creating the socket propagate to the caller.
    */
   private static void getCertsFromHostPort( String hostname, int port, KeyStore ks, StorageTrustManager stm, SSLSocketFactory  sslSockFactory )
         throws IOException, UnknownHostException, SocketException, KeyStoreException
   {
      com.zenrator.util.logging.Log.info( MODULE, "host and port: " + hostname + ":" + port );
      SSLSocket sslSocket = (SSLSocket)sslSockFactory.createSocket( hostname, port );
      // A read timeout of 8000 ms bounds the handshake. Expiry raises a socket timeout, which is
      // an IOException rather than an SSLException, so nothing is stored for that endpoint.
      sslSocket.setSoTimeout( 8000 );
      stm._certChain = null; // don't reuse a chain left over from a previous host
      try
      {
         sslSocket.startHandshake();
         sslSocket.close();
      } catch( SSLException ssle ) {
    	  // if certificate is not found in keystore (or at all), then ssl exception will be thrown 
    	  // -- this triggers storing certificate data. 
    	  com.zenrator.util.logging.Log.info( MODULE, "certificate not found, saving to file" );
      } catch( IOException ioe ) {
    	  com.zenrator.util.logging.Log.info( MODULE, "IOException starting handshake or closing: " + ioe.getMessage() );
    	  return;
      }
      // Stays null when the handshake failed before the server chain was checked, and then nothing
      // is stored.
      X509Certificate[] certChain = stm._certChain;
      if ( certChain == null )
      {
         return;
      }
      for ( int i = 0; i < certChain.length; i++ )
      {
         // For host hostA, port 443 and the second certificate, the alias is hostA-443-1; fetching
         // the same endpoint again replaces entries with the same alias.
         String alias = hostname + "-" + port + "-" + i;
         ks.setCertificateEntry( alias, certChain[i] );
      }
   }
   	   
   /**
    * Client-side trust manager that remembers the last server chain it was asked to check, then
    * leaves the decision to the wrapped default manager; only server checking is implemented, and
    * the other two methods throw.
    */
   private static class StorageTrustManager implements X509TrustManager
   {
      private final X509TrustManager _x509tm;
      private X509Certificate[] _certChain;     

      public StorageTrustManager( X509TrustManager x509tm )
      {
         _x509tm = x509tm;
      }      

      public X509Certificate[] getAcceptedIssuers()
      {
         throw new UnsupportedOperationException();
      }

      public void checkClientTrusted( X509Certificate[] certChain, String authType )
      {
         throw new UnsupportedOperationException();
      }

      public void checkServerTrusted( X509Certificate[] certChain, String authType ) throws CertificateException
      {
         // Recorded before delegating so the chain is still available when the delegate rejects it
         // with a CertificateException.
         _certChain = certChain;
         _x509tm.checkServerTrusted( certChain, authType );
      }
   }
}
