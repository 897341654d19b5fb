/*
 * Holds settings shared by the certificate handler and both socket factories: store file names,
 * key and keystore algorithms, certificate subject fields and connection status codes. Most values
 * are constants. The store directory, the store file names and CONN_STATUS are mutable statics
 * shared by every caller in the JVM.
 */
package com.zenrator.core.gui.server.io;

import com.zenrator.core.gui.server.module.Assertion;

public class SocketConstants {

  /**
   * Relative default, resolved against the working directory; the no-argument constructors read it
   * when they run, so setStoreDirectory must be called before them to take effect.
   */
  private static String STORE_DIRECTORY = "temp"; //Default
  public static String MANAGER_KEYSTORE = "manager.keystore";
  public static String MANAGER_TRUSTSTORE = "manager.truststore";
  public static String SPOP_KEYSTORE = "spop.keystore";
  public static String SPOP_TRUSTSTORE = "spop.truststore";

  public static final String SSL_PROTOCOL = "TLS";
  public static final String KMA_ALGORITHM = "SunX509";
  public static final int KEY_LENGTH = 2048;
  public static final String KEY_TYPE = "DSA";
  public static final String KEY_SIGNATURE = "SHA256withDSA";
  public static final String KEYSTORE_TYPE = "jceks";
  public static final String KEYSTORE_PROVIDER = "SunJCE";
  public static final String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";

  public static final String CERT_NAME = "login.example";
  public static final String CERT_DEPARTMENT = "Engineering Development Center";
  public static final String CERT_COMPANY = "Example Corp";
  public static final String CERT_CITY = "Anytown";
  public static final String CERT_STATE = "ST";
  public static final String CERT_COUNTRY = "USA";
  public static final int CERT_VALID_DAYS = 1825;  //5 years

  public static final String KEYDIR = "keystore";

  // Status of TLS socket connection and sockets status
  public static final int STATUS_OK = 0;
  public static final int STATUS_GEN_ERROR = 1;
  public static final int STATUS_NO_ROUTE_TO_HOST_ERROR = 2;
  public static final int STATUS_CONNECT_ERROR = 3;
  public static final int STATUS_UNKNOWN_ERROR = 4;
  public static final int STATUS_UNKNOWN_SOCKET = 5;

  /**
   * Overwritten by each factory constructor and socket call, so it holds only the outcome of the
   * most recent one across all instances.
   */
  public static int CONN_STATUS = STATUS_OK;

  public static final long STARTTIMEOFFSET = 86400000L;  //One day in milliseconds


  public static void setStoreDirectory(String directory){
    Assertion.assertMethod(directory!=null);
    Assertion.assertMethod(directory.length()>0);
    STORE_DIRECTORY = directory;
  }

  public static String getStoreDirectory(){
    return STORE_DIRECTORY;
  }

}
