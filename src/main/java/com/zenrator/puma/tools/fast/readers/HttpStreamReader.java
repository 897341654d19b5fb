package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;


/**
 * Reads data from URLs.  The data is buffered and offered to
 * _rawDataHandler in chunks representing complete 'events'.
 */
public abstract class HttpStreamReader implements FastReader, Runnable, CvsVersionInterface {
   //////////////////////////////////////////////////////////////////////////////////////////////

   public static final CvsInfo VERSION =
      new CvsInfo("$Id: HttpStreamReader.java 23872 2011-03-14 18:39:19Z devuser $");
   /**
    * Reports the fixed version record declared above.
    */
   @Override
   public CvsInfo version() {
      return VERSION;
   }

   //////////////////////////////////////////////////////////////////////////////////////////////

   private String _module = "HttpStreamReader:?";

   @Override
   public String module() {
      return _module;
   }

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Configuration
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   public static final String CONFIG_server = "server";
   public static final String CONFIG_port = "port";
   public static final String CONFIG_user = "user";
   public static final String CONFIG_proto = "proto";
   public static final String CONFIG_url = "url";
   public static final String CONFIG_pass = "password";
   public static final String CONFIG_diagnostic = "diagnostic";
   /**
    * Groups are: 1 the optional protocol, 2 the host, 3 the optional port and 4 the path. The path
    * must start with '/' or the URL does not match at all. Example: "host-1:8443/logs" gives a
    * null protocol, host "host-1", port "8443" and path "/logs".
    */
   private static final Pattern PATTERN_url =
      // Protocol is optional
      // Hostname is required
      // Port is optional
      Pattern.compile("(?:(\\w+)://)?([\\w-_.]+)(?::(\\d+))?(/.*)");

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Buffering
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   /** When total buffer size reaches this size, we must flush data */
   private static final int BUFFER_MAX = 1024 * 1024 * 4; // 4 MBytes
   /** When an event reaches this size, we will no longer add data. If someone has a large
    * event, then a given chunk must be dropped!
    */
   private static final int EVENT_MAX = 1024*1024 * 2; // 2 MBytes

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // State
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   //
   // Data
   //

   /** Configuration data */
   private Udl _config = null;
   /** Thread state, non-null is thread is running */
   private Thread _thread = null;
   /** Containing tool's id */
   private String _toolId = null;
   /** Name of this reader */
   private String _readerName = null;
   /** How long we sleep between log reads */
   private int _sleepTime = 0; // ms
   /** How long we sleep between bursts of errors logs */
   private int _deepSleepTime = 30 * 60 * 1000;

   //
   // Properties
   //

   /** Is configuration data valid? */
   private boolean _configValid = false;
   /** Server's host name or IP address */
   private String _serverAddr = null;
   /** Server's inet address */
   private InetAddress _server = null;
   /** Port on server */
   private int _port = 0;
   /** Username for server access */
   private String _user = null;
   /** Password for server access */
   private String _password = null;
   /** True when HTTP reading in progress or should be in progress */
   protected boolean _running = false;
   /** Fails over this point we should shutdown */
   private int _maxErrors;
   /** If true, attempt a basic TCP connection to the server when diagnosing connection failures */
   private boolean _diagnosticSocket;

   //
   // Readline vars
   //

   /** Decoder for the current connection. */
   private CharsetDecoder _decoder = null;

   // Cookie handling
   private CookieHandler _cookieHandler = null;
   private Map<String, String> _cookies = null;

   //
   // Fast stuff
   //

   /** Our handler of raw data -- normally, this is initialized
    * by setConfiguration. However, some derived classes will
    * choose to set directly.
    */
   protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
   /**
    * Param 'readerOutput', optional. Configures whether to send alerts.
    */
   protected boolean _sendAlert = true;

   // Hostname verifier and trust manager backed by the platform's default SSL checks
   public static final HostnameVerifier TRUST_ALL = new HostnameVerifier() {
      public final boolean verify(final String hostname,
                                  final SSLSession session) {
         // Despite the field name, this delegates to the platform's default hostname verifier, so
         // the result is whatever that verifier decides.
         return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
      }
   };
   /**
    * Every check delegates to the platform's default X509 trust manager, which is looked up again
    * on each call.
    */
   public static final X509TrustManager X509_TRUST_ALL = new X509TrustManager() {
      public final void checkClientTrusted(final X509Certificate[] chain,
                                           final String authType)
         throws CertificateException {
         defaultTrustManager().checkClientTrusted(chain, authType);
      }

      public final void checkServerTrusted(final X509Certificate[] chain,
                                           final String authType)
         throws CertificateException {
         defaultTrustManager().checkServerTrusted(chain, authType);
      }

      public final X509Certificate[] getAcceptedIssuers() {
         try {
            // getAcceptedIssuers cannot throw a checked exception, so a lookup failure is reported
            // as an empty issuer list.
            return defaultTrustManager().getAcceptedIssuers();
         } catch (CertificateException e) {
            return new X509Certificate[0];
         }
      }
   };

   /**
    * Passing a null KeyStore to init makes the factory use the platform's default trust store. The
    * first X509TrustManager it offers is returned.
    */
   private static X509TrustManager defaultTrustManager() throws CertificateException {
      try {
         final TrustManagerFactory tmf =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         tmf.init((KeyStore)null);
         for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
               return (X509TrustManager)tm;
            }
         }
      } catch (GeneralSecurityException e) {
         // Lookup failures are wrapped so that callers only have to handle CertificateException.
         throw new CertificateException(e);
      }
      throw new CertificateException("No default X509TrustManager available");
   }
   private final SSLSocketFactory SSL_UNTRUSTED;

   protected IFastCenter fastcenter;

   @Override
   public boolean setFastCenter(final IFastCenter fastcenter) {
      this.fastcenter = fastcenter;
      return true;
   }

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Construction
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   public HttpStreamReader(final int maxErrors)
      throws NoSuchAlgorithmException, KeyManagementException {

      super();

      setMaxFailures(maxErrors);

      // Null key and trust managers make the context use the platform defaults. Readers get this
      // factory through getSSLSocketFactory unless a subclass overrides it.
      final SSLContext sslc = SSLContext.getInstance("TLS");
      sslc.init(null, null, new SecureRandom());
      SSL_UNTRUSTED = sslc.getSocketFactory();
   }

   protected SSLSocketFactory getSSLSocketFactory() {
      return SSL_UNTRUSTED;
   }

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // FastReader interface
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   public final Udl getConfiguration() {
      // These attributes are written into the live _config before it is cloned, so they remain
      // there after the call.
      _config.addAttribute("isReading", _thread != null);
      _config.addAttribute("logStartPoint", getLogStartPoint());
      return _config.clone();
   }

   public final String getToolId() {
      return _toolId;
   }

   public final String getReaderName() {
      return _readerName;
   }

   public final InetAddress getServer() throws UnknownHostException {
      InetAddress server = null;
      final String serverAddr = getServerAddr();
      if (serverAddr != null && serverAddr.length() > 0) {
         // This resolves _serverAddr rather than the local copy. Both hold the same value here.
         // The two calls after it force the name and the address to be looked up now, so lookup
         // errors show up in this method.
         server = InetAddress.getByName(_serverAddr);
         server.getHostName();
         server.getHostAddress();
      }
      return server;
   }

   public final String getServerAddr() {
      return _serverAddr;
   }

   public final int getPort() {
      return _port;
   }

   /**
    * Sets the configuration data, validating if possible. If the configuration has started, then
    * this object is essentially locked.
    * @param config the configuration; null is rejected
    * @return false for an invalid configuration
    */
   public final boolean setConfiguration(final Udl config) {
      // Rejected while a reader thread exists, because run() reads these fields without locking.
      Log.method_debug(this, "HttpStreamReader.setConfiguration( ", config, " )");

      // if a reader is currently running.. do not reconfigure
      if (_thread != null) {
         Log.debug(this, "Reader is running");
         // TODO: allow some parameters to be reset when running
         return false;
      }

      if (config == null) {
         ErrorCenter.getInstance().postError("Configuration object is null");
         return false;
      }

      // Settings are copied into a plain map so that values derived from the URL can be added or
      // removed without touching the caller's Udl.
      final SimplePropertyMap settings = new SimplePropertyMap(new HashMap());
      UdlMap.putAll(settings, config);

      synchronized(this) {
         try {
            // set _config to a clone of config
            _configValid = false;
            // _configValid stays false until the subclass check at the end succeeds. Any exception
            // thrown in between leaves the reader invalid.
            _config = config.clone();

            // containing tool's name, and name of reader being managed
            if (_toolId == null) {
               // The tool id is set only once; later reconfigurations keep the first value.
               _toolId = settings.requireProperty("toolId");
            }
            _readerName = settings.requireProperty("readerName");
            _module = "HttpStreamReader:" + _readerName;

            // how long to sleep between reads
            _sleepTime = settings.requirePropertyInt("logInterval") * 1000;

            // Protocol, server, port and path given in the URL override the separate settings.
            String url = settings.getProperty(CONFIG_url, "");
            String port;
            // An empty or absent url leaves the separate server and port settings in charge. A url
            // that does not match is ignored entirely.
            if (url.length() > 0) {
               Matcher m = PATTERN_url.matcher(url);
               if (m.find()) {
                  String prot = m.group(1);
                  if (prot != null && prot.length() > 0) {
                     settings.put(CONFIG_proto, prot);
                     _config.addAttribute(CONFIG_proto, prot);
                  } else {
                     settings.remove(CONFIG_proto);
                     _config.removeAttribute(CONFIG_proto);
                     // A missing protocol is recorded as absent in the settings, but the rebuilt
                     // URL uses https.
                     prot = "https";
                  }

                  final String server = m.group(2);
                  if (server != null && server.length() > 0) {
                     settings.put(CONFIG_server, server);
                     _config.addAttribute(CONFIG_server, server);
                  }

                  port = m.group(3);
                  if (port != null && port.length() > 0) {
                     settings.put(CONFIG_port, port);
                     _config.addAttribute(CONFIG_port, port);
                     // The port gets its colon prefix only for rebuilding the URL. The stored
                     // setting keeps the bare number.
                     port = ":" + port;
                  } else {
                     settings.remove(CONFIG_port);
                     _config.removeAttribute(CONFIG_port);
                     port = "";
                  }

                  final String path = m.group(4);
                  if (path != null && path.length() > 0) {
                     settings.put("logLocation", path);
                     _config.addAttribute("logLocation", path);
                  }

                  url = prot + "://" + server + port + path;

                  settings.put(CONFIG_url, url);
                  _config.addAttribute(CONFIG_url, url);
               }
            }

            // Username, password, and server address.
            final String server = settings.requireProperty(CONFIG_server);
            _serverAddr = server;
            // A missing port is stored as 0.
            final int portNumber = settings.getPropertyInt(CONFIG_port, 0);
            _port = portNumber;

            // make sure we have a username and password
            _user = settings.requireProperty(CONFIG_user);
            _password = settings.requireProperty(CONFIG_pass);

            _diagnosticSocket = settings.getPropertyBool(CONFIG_diagnostic, false);

            // a few more configuration variables may be checked (and thrown) in the
            // virtual method setConfiguration
            _configValid = setConfiguration(settings);

            // standard data handler setup
            if (_configValid) {
               // readerOutput param will be extracted by fastcenter (optional property named 'readerOutput')
               // parse it from here:
               _rawDataHandler = fastcenter.createRawDataHandler(settings);
               final String prop = settings.getProperty("readerOutput");
               if (prop != null) {
                  // Alerts are sent only if readerOutput contains "Alert", matched
                  // case-sensitively. An absent property keeps the previous value.
                  _sendAlert = prop.indexOf("Alert") >= 0;
               }
            }
         } catch (IllegalArgumentException e) {
            // A cause on the exception means the property was present but could not be parsed.
            final Throwable t = e.getCause();
            if (t == null) {
               ErrorCenter.getInstance().postError("Missing config property: " + e.getMessage());
            } else {
               ErrorCenter.getInstance().postError("Missing or invalid config property: " + e.getMessage() + " " + t.toString());
            }
         }
         return _configValid;
      }
   }

   /**
    * Attempt to start the reading process, invoked if we are valid.
    * @return true on success.
    */
   public boolean startReading() {
      Log.method_debug(this, "HttpStreamReader.startReading()");
      if (!_configValid) {
         ErrorCenter.getInstance().postError("Invalid configuration");
         return false;
      }

      // if we're running when shouldn't be.. what to do?
      _thread = new Thread(ThreadCenter.getInstance(), this, module());
      _thread.start();

      _running = true;
      return true;
   }

   /**
    * Stops reading, invoked with or without a reading in progress.
    * @param unloadReader If true, reader should be returned in its initial state, all
    * buffers, handles, references to other objects, etc, should be zapped.
    * @return true on success.
    */
   public boolean stopReading(final boolean unloadReader) {
      Log.method_debug(this, "HttpStreamReader.stopReading()");

      // disconnect via local scope reference (so other code need not do synchronized)
      // this MAY result in a thread that doesn't get notified of stop request -- until
      // such time as a URL is constructed and connected
      final Thread t = _thread;
      // Clearing _thread is what makes run() leave its loops. The interrupt only cuts short a
      // sleep that is in progress.
      _thread = null;

      // if we have a thread in progress.. try to stop it
      if (t != null) {
         t.interrupt();
      }

      if (unloadReader) {
         clear();
      }

      _running = false;
      // Called on every stop, including stops made from inside run().
      fastcenter.toolStopped(_readerName);

      // we were able to stop.. return our result
      return true;
   }

   /**
    * Is reading in progress?
    * @return true if reading in progress
    */
   public boolean isRunning() {
      return _thread != null;
   }

   protected final int getMaxFailures() {
      return _maxErrors;
   }

   protected final void setMaxFailures(final int maxErrors) {
      _maxErrors = maxErrors;
   }

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Internal
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   /////////////////////
   //
   // Task
   //
   /////////////////////

   /**
    * Task entry point -- called when a task thread is started. If we have everything we need,
    * we read log data, and loop until a termination condition is met.
    */
   @Override
   public final void run() {
      // Cookies and the decoder are initialised fresh for each run of the thread.
      reset();
      try {
         _rawDataHandler.startReading(null);
      } catch (IOException ioe) {
         Log.err(this, ioe);
      } catch (IllegalArgumentException iae) {
         Log.err(this, iae);
      }

      // keep track of failures so we can sleep between bursts of reads
      int failCount = 0;
      boolean lastChanceRetry = true;
      URL url = null;
      // The outer loop runs one burst of reads per _sleepTime interval until stopReading clears
      // _thread.
      while (_thread == Thread.currentThread()) {
         Log.task_debug(this, "BEGIN READ -- failcount ", failCount);
         try {
            // entry point to allow configurations to stop the read
            do {
               // each loop, we check if we're the current thread
               Log.branch_debug(this, "HttpStreamReader.run() while not done reading");
               url = nextUrl();
               if (url == null) {
                  // this just forces handling in some classes
                  getServer();
                  url = nextUrl();
                  if (url == null) {
                     throw new IllegalArgumentException("nextUrl() returned null, cannot recover");
                  }
               }

               Log.debug(this, "Preparing Connection ", url);
               // this may need to be a new connection in cases where the url is
               // changed one or more times
               final URLConnection connection = url.openConnection();

               if (!setupConnection(connection)) {
                  final Object message = ErrorCenter.getInstance().getLastError();
                  final String msg = "Invalid connection, aborting read " +
                     url.toString() + (message == null ? "" : " " + message.toString());
                  Log.err(this, msg);
                  fastcenter.postError(getReaderName(), msg, null, true);
                  // This clears _thread, so both loops end after the current pass.
                  stopReading(false);
               } else {
                  if (!connection.getDoInput()) {
                     connection.setDoInput(true);
                  }

                  Log.task_debug(this, "Opening URL ", url);
                  connection.connect();

                  // some classes can use this method, other subclasses can override or
                  // override handleConnection instead
                  int response = 0;
                  final String text;
                  if (connection instanceof HttpURLConnection) {
                     final HttpURLConnection http = (HttpURLConnection)connection;
                     response = http.getResponseCode();
                     text = http.getResponseMessage();
                     Log.debug(this, "HTTP ", response, "/", text);
                  } else {
                     Log.warning(this, "Non-http URLConnection: ", connection.getClass());
                  }

                  // runs regardless of the response code returned, because we may
                  // do something specific here
                  Log.task_debug(this, "Processing connection ", url);
                  final boolean canRead = handleConnection(connection);

                  // to handle recoverable domain errors:
                  //    override, handle the error, return true
                  // to handle non-recoverable domain errors:
                  //    either just log and return false from handleConnection
                  //    OR
                  //    override handleConnection() and throw an
                  //       IllegalStateException
                  // to handle non-domain errors:
                  //    throw an IOException from handleConnection, a la HTTP response code
                  if (!canRead) {
                     final Object message = ErrorCenter.getInstance().getLastError();
                     Log.info(this, "Connection failure: ", url, message == null ? "" : " ", message == null ? "" : message);
                     // apply extra penalty beyond a regular failure
                     failCount += 2;
                  } else {
                     // get the actual logs
                     final InputStream is = connection.getInputStream();
                     if (!readLoop(connection, is)) {
                        Log.info(this, "Read failure: ", url);
                        failCount++;
                     } else {
                        if (failCount > 0) {
                           failCount--;
                        }
                     }
                  }
               }

               // Reaching the limit ends the burst. The first time, the count is lowered by one so
               // that the next burst gets another try. Example with a limit of 5: a count of 5
               // drops to 4, and the loop sleeps and retries.
               if (failCount >= getMaxFailures()) {
                  diagnoseConnection(url);
                  if (lastChanceRetry) {
                     Log.debug(this, "Sleeping before last-chance error recovery ", url);
                     failCount--;
                     lastChanceRetry = false;
                  }
                  break;
               }

            } while (!doneReading() && _thread == Thread.currentThread());
         } catch (ConnectException ce) {
            final String m = ce.getMessage();
            Log.err(this, "Connection timeout ", getServerAddr(), m == null ? "" : " ", m == null ? "" : m);
            // apply extra penalty beyond a regular failure
            failCount += 2;
         } catch (SocketTimeoutException ste) { // just for debugging..
            final String m = ste.getMessage();
            Log.debug(this, "Socket timeout ", getServerAddr(), m == null ? "" : " ", m == null ? "" : m);
         } catch (IllegalStateException ise) {
            Log.err(this, ise.toString());
            Log.debug(this, ise);
            // apply extra penalty beyond a regular failure
            failCount += 2;
         } catch (IOException ioe) {
            Log.err(this, "Error contacting: ", getServerAddr(), " ", ioe.toString());
            Log.debug(this, ioe);
            failCount++;
         } catch (NullPointerException e) {
            Log.warning(this, e.toString());
            Log.debug(this, e);
            fastcenter.postError(getReaderName(), "Configuration error", e, true);
            stopReading(true);
         } catch (Exception e) {
            Log.err(this, e);
            fastcenter.postError(getReaderName(), null, e, false);
            // stop reading
            stopReading(false);
         }

         // A deep sleep or shutdown happens only when the limit is strictly exceeded. After the
         // single last-chance decrement, a count that lands exactly on the limit just ends the
         // burst.
         if (failCount > getMaxFailures()) {
            diagnoseConnection(url);
            final String msg;
            // A negative _deepSleepTime turns repeated failure into a permanent stop. Otherwise
            // the reader sleeps and the count carries on.
            if (_deepSleepTime < 0) {
               msg = getReaderName() + " gave up reading. Error count (" + getMaxFailures() + ") exceeded. Shutting down reader.";
            } else {
               msg = getReaderName() + " gave up reading. Error count (" + getMaxFailures() + ") exceeded. Sleeping for " +
                  _deepSleepTime/60000 + " minutes.";
            }
            Log.err(this, msg);
            fastcenter.postError(getReaderName(), msg, null, true);
            // to disable re-try...
            if (_deepSleepTime < 0) {
               stopReading(true);
            } else {
               // sleep for a little while longer before trying our reads again
               reset();
               try {
                  if (_thread == Thread.currentThread()) {
                     Thread.sleep(_deepSleepTime);
                  }
               } catch (InterruptedException e) {
               }
            }
         }

         try {
            if (_thread == Thread.currentThread()) {
               // sleep in before next burst of reads
               Thread.sleep(_sleepTime);
            }
         } catch (InterruptedException e) {
         }

      }

      // exiting, stop the last event and flush data
      _rawDataHandler.stopReading();

      // clear all our state...
      reset();
   }

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Internal -- Helpers
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   private void setCookies(final URLConnection connection) {
      // Joins the stored cookies with ';' into a single Cookie header. Example: {a=1, b=2} becomes
      // "a=1;b=2". With no cookies, no header is added.
      boolean set = false;

      final StringBuffer sb = new StringBuffer();
      // _cookies must have been created by reset(). After clear() it is null.
      final Iterator<String> cookies = _cookies.values().iterator();

      while (cookies.hasNext()) {
         final String cookie = cookies.next();
         set = true;
         sb.append(cookie);
         if (cookies.hasNext()) {
            sb.append(';');
         }
      }

      if (set) {
         final String cstring = sb.toString();
         Log.debug(this, "Set cookies for ", connection.getURL(), " - ", cstring);
         connection.addRequestProperty("Cookie", cstring);
      }
   }

   private void getCookies(final URLConnection connection) {
      if (connection == null) {
         return;
      }

      final List<String> inCookies = connection.getHeaderFields().get("Set-Cookie");

      if (inCookies != null) {
         Log.debug(this, "Got cookies for ", connection.getURL(), " - ", inCookies);
         for (String cookie : inCookies) {
            // Only the name=value pair is kept. A leading path attribute is skipped. Example:
            // "path=/; sid=x; secure" keeps "sid=x".
            final String[] c = cookie.split("; ");
            int i = 0;
            if (c[i].startsWith("path=") && c.length > 1) {
               i++;
            }
            cookie = c[i];

            final String[] c0 = cookie.split("=");
            // Values that contain '=' split into more than two parts and are dropped. A later
            // cookie with the same name replaces the earlier one.
            if (c0.length == 2) {
               _cookies.put(c0[0], cookie);
            }
         }
      }
   }

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Internal -- Virtuals
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   protected boolean setupConnection(final URLConnection connection) {
      Log.method_debug(this, "HttpStreamReader.setupConnection(", connection.getURL(), ")");

      // Basic authentication is added only when needsAuth() is true. A null user or password fails
      // the setup.
      if (needsAuth()) {
         // base64, ack
         if (_user == null || _password == null) {
            ErrorCenter.getInstance().postError("Empty username/password and authentication is needed for connection to " + connection.getURL());
            return false;
         }

         String auth = _user + ':' + _password;

         HttpURLConnection urlcon = null;// *** we may need some tweak for SSL vs normal URLConnection here
         final java.util.Base64.Encoder enc = java.util.Base64.getEncoder();
         auth =  enc.encodeToString(auth.getBytes());
         connection.setRequestProperty("Authorization", "Basic " + auth);
         Log.debug(this, "Adding authorization information to ", connection.getURL());
      }

      setCookies(connection);

      // Every HTTPS connection uses the reader's socket factory rather than the global default.
      if (connection instanceof HttpsURLConnection) {
         final HttpsURLConnection https = (HttpsURLConnection)connection;
         https.setSSLSocketFactory(getSSLSocketFactory());
      }

      return true;
   }

   public boolean handleHeaders(final URLConnection connection) {
      HttpURLConnection http = (HttpURLConnection)connection;
      // The cast fails on a connection that is not HTTP, so the null test only covers a null
      // argument.
      String csName = http == null ? null : http.getContentEncoding();
      Charset charset = null;
      if (csName != null) {
         try {
            charset = Charset.forName(csName);
         } catch (IllegalArgumentException e) {
            // unknown or malformed charset name, fall back to UTF-8 below
         }
      }
      // Any name that is missing or unrecognised falls back to UTF-8, so a decoder always exists
      // after this call.
      if (charset == null) {
         String url = connection == null ? "null" : connection.getURL().toString();
         Log.method_debug(this, "Charset from ", url, " is invalid or not present, using UTF-8");
         charset = Charset.forName("UTF-8");
      }
      _decoder = charset.newDecoder();
      return true;
   }

   /**
    * Cookies are captured only after the headers have been accepted.
    */
   public boolean handleConnection(final URLConnection connection) throws SocketTimeoutException, IOException {
      if (!handleHeaders(connection)) {
         return false;
      }
      getCookies(connection);
      return true;
   }

   /**
    * Unlike reset(), this leaves _cookies null and the configuration invalid, so startReading is
    * refused until setConfiguration runs again.
    */
   public void clear() {
      Log.mode_debug(this, "reader cleared");
      // reset the decoder
      _decoder = null;
      _configValid = false;
      _cookieHandler = null;
      if (_cookies != null) {
         _cookies.clear();
      }
      _cookies = null;
   }

   public void reset() {
      Log.mode_debug(this, "reader reset");
      // reset the decoder
      _decoder = null;

      _cookieHandler = CookieHandler.getDefault();
      _cookies = new HashMap<String, String>();
   }

   protected void diagnoseConnection(final URL url) {
      // Does nothing unless the "diagnostic" setting is true.
      if (!_diagnosticSocket) {
         return;
      }

      if (!testConnect(url)) {
         final Object o = ErrorCenter.getInstance().getLastError();
         final StringBuilder sb = new StringBuilder();
         sb.append("Diagnostic connection failed: ");
         sb.append(url);
         sb.append(" - ");
         // The last error may be an array of message parts. These are joined without separators.
         if (o instanceof Object[]) {
            for (Object obj : (Object[])o) {
               sb.append(obj);
            }
         } else {
            sb.append(o);
         }

         final String msg = sb.toString();
         Log.err(this, msg);
         final Throwable t = o instanceof Throwable ? (Throwable)o : null;
         fastcenter.postError(getReaderName(), msg, t, true);
      }
   }

   public boolean testConnect() {
      // The first call only initialises the URL iterator. The URL that is tested is the second
      // one.
      nextUrl(); // initialize the url iterator
      return testConnect(nextUrl());
   }

   /**
    * Only opens and closes a socket, and no request is sent. A missing port defaults to 80 for
    * http and 443 for https. Any failure, including a null url, is posted and returns false.
    */
   protected boolean testConnect(final URL url) {
      try {
         final String prot = url.getProtocol();
         final InetAddress addr = InetAddress.getByName(url.getHost());
         int port = url.getPort();
         if (prot != null && prot.equals("http")) {
            if (port == -1) {
               port = 80;
            }

            final Socket s = new Socket(addr, port);
            s.close();
            return true;
         } else if (prot != null && prot.equals("https")) {
            if (port == -1) {
               port = 443;
            }

            final SSLSocketFactory fact = getSSLSocketFactory();
            final Socket s = fact.createSocket(addr, port);
            s.close();
            return true;
         } else {
            ErrorCenter.getInstance().postError(new String[] { "Unknown protocol: ", prot });
            return false;
         }
      } catch (Throwable t) {
         ErrorCenter.getInstance().postError(t);
         return false;
      }
   }

   // Many HTTP readers need username/password, but not all. So
   // provide virtual.
   protected boolean needsAuth() {
      return true;
   }

   /**
    * Returning true makes each burst in run() try exactly one URL.
    */
   public boolean doneReading() {
      return true;
   }

   //////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Internal -- Virtuals
   //
   //////////////////////////////////////////////////////////////////////////////////////////////

   protected abstract boolean readLoop(final URLConnection connection, final InputStream is) throws IOException;
   /**
    * Obtain and validate reader-specific configuration settings.
    * @param config configuration data
    * @return true for success, false if invalid
    * @throws IllegalArgumentException if an invalid setting is provided by the operator
    */
   protected abstract boolean setConfiguration(final PropertyMap config) throws IllegalArgumentException;
   /**
    * Returning null is retried once, after getServer(). A second null stops the burst with
    * IllegalArgumentException.
    */
   protected abstract URL nextUrl();
   protected abstract long getLogStartPoint();
}
