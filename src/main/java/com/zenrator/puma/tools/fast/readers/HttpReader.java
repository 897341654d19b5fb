/*
 * Polls an HTTP or HTTPS source on its own thread and passes the decoded text to a subclass
 * parser. setConfiguration(Udl) checks the settings, splits an optional url into proto, server,
 * port and logLocation, and then calls the subclass's setConfiguration(PropertyMap); startReading
 * starts a thread that runs run(). Each pass of run asks nextUrl() for a URL, adds authorization,
 * cookies and the TLS factory, reads the charset and Set-Cookie headers, and streams the body
 * through readLoop. Bytes go into a ByteBuffer and are decoded into a growable CharBuffer whose
 * mark holds the start of the unparsed text; processCharacters consumes complete events from it.
 * stopReading clears _thread, interrupts it and waits on _stateGuard for the notify in run's
 * finally block.
 */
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
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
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
 * Subclasses supply the URLs, the parsing of decoded text, their own settings and the log start
 * point; this class owns the thread, the connection, the buffers and the failure count.
 */
public abstract class HttpReader implements FastReader, Runnable,
		CvsVersionInterface {
	@Override
	public CvsInfo version() {
		return VERSION;
	}

	public static final CvsInfo VERSION = new CvsInfo("$Id: HttpReader.java 23872 2011-03-14 18:39:19Z devuser $");

	/**
	 * Holds a placeholder until setConfiguration sets "HttpReader:" plus the reader name;
	 * startReading also uses it as the thread name.
	 */
	private String _module = "HttpReader:?";
	/**
	 * setConfiguration writes the proto, server and port it takes from url back under these keys,
	 * into both the settings and the stored Udl.
	 */
	public static final String CONFIG_server = "server";
	public static final String CONFIG_port = "port";
	public static final String CONFIG_user = "user";
	public static final String CONFIG_proto = "proto";
	public static final String CONFIG_url = "url";
	public static final String CONFIG_pass = "password";
	public static final String CONFIG_diagnostic = "diagnostic";

	@Override
	public String module() {
		return this._module;
	}

	/**
	 * Group 1 is an optional scheme, 2 the host, 3 an optional port of digits and 4 a path that
	 * must start with '/'; find() is used, so text before the match is ignored.
	 */
	private static final Pattern PATTERN_url = Pattern.compile("(?:(\\w+)://)?([\\w-_.]+)(?::(\\d+))?(/.*)");
	/** The charset parameter of a Content-Type header; SdeeReader reads its responses with it too. */
	static final Pattern PATTERN_charset = Pattern.compile("(?i);\\s*charset=\"?([a-z0-9][\\w.:+-]*)");
	/**
	 * Upper limit, in chars, on how far flipProcessChars may double the output CharBuffer.
	 */
	private static final int BUFFER_MAX = 4194304;
	/**
	 * Once the output buffer's capacity reaches this many chars and no event can be parsed, the
	 * partial event is dropped.
	 */
	private static final int EVENT_MAX = 2097152;

	private Udl _config = null;
	/**
	 * Non-null only while a reader thread is meant to run. run loops while this equals its own
	 * thread, so stopReading nulls it to end the loop; isRunning and getConfiguration read it from
	 * other threads.
	 */
	private volatile Thread _thread = null;
	private String _toolId = null;
	/**
	 * Starts as the toolId and is replaced by a patternToolId attribute when one is given;
	 * sendData passes it to the fast center.
	 */
	protected String _patternToolId = null;
	private String _readerName = null;

	/**
	 * Pause between polls in milliseconds, taken as logInterval seconds times 1000; 30 gives
	 * 30000.
	 */
	private int _sleepTime = 0;
	/**
	 * 1800000 ms is 30 minutes of sleep after the failure count passes the limit; a negative value
	 * makes run stop and unload the reader instead.
	 */
	private int _deepSleepTime = 1800000;

	/**
	 * True only when both the base and the subclass configuration succeed; startReading refuses to
	 * start otherwise, and clear sets it back to false.
	 */
	private boolean _configValid = false;
	private String _serverAddr = null;

	private InetAddress _server = null;

	/**
	 * Null when no port is configured or when the value is not a number.
	 */
	private Integer _port = null;

	private String _user = null;
	private String _password = null;

	/**
	 * Set by startReading and stopReading; isRunning does not read it, it checks _thread.
	 */
	protected boolean _running = false;

	/**
	 * Threshold for run's failCount; reaching it triggers diagnosis and going past it triggers the
	 * long sleep or shutdown.
	 */
	private int _maxErrors;
	/**
	 * From the diagnostic setting; when true, diagnoseConnection opens a test socket after
	 * repeated failures.
	 */
	private boolean _diagnosticSocket;

	/**
	 * Built per connection by handleHeaders and set to null by reset and clear; processBuffer
	 * needs it set before any bytes arrive.
	 */
	private CharsetDecoder _decoder = null;

	/**
	 * Default 16384 bytes; the buffer itself is allocated by reset, which run calls before it
	 * reads anything.
	 */
	private HttpReader.BufferInfo<ByteBuffer> _inBuffInfo = new HttpReader.BufferInfo<ByteBuffer>(16384, null);
	/**
	 * Default 65536 chars; flipProcessChars may replace the buffer with a larger one, which then
	 * replaces the stored reference.
	 */
	private HttpReader.BufferInfo<CharBuffer> _outBuffInfo = new HttpReader.BufferInfo<CharBuffer>(65536, null);

	/*
	 * Simple cookie support: cookies received in
	 * Set-Cookie headers are sent back on later requests.
	 */
	private CookieHandler _cookieHandler = null;
	/**
	 * Maps a cookie name to its "name=value" pair; reset creates a new map, so cookies last across
	 * connections within one run of the thread.
	 */
	private Map<String,String> _cookies = null;

	protected IFastCenter _fc;
	/**
	 * Does nothing until a successful configuration fetches the real handler; run calls its
	 * startReading at the start and its stopReading at the end.
	 */
	protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	/**
	 * Stays true unless readerOutput is set and does not contain "Alert".
	 */
	protected boolean _sendAlert = true;
	
	@Override
	public boolean setFastCenter(IFastCenter fastcenter) {
		this._fc = fastcenter;
		return true;
	}
	

	/**
	 * The TLS context gets null key and trust managers, so JSSE uses its default ones;
	 * getSSLSocketFactory returns the resulting factory and subclasses may override that method.
	 */
	public HttpReader(int maxErrors) 
		throws NoSuchAlgorithmException, KeyManagementException
	{
		setMaxFailures(maxErrors);
		SSLContext sslc = SSLContext.getInstance("TLS");
		sslc.init(null, null, new SecureRandom());
		SSL_UNTRUSTED = sslc.getSocketFactory();
	}

	private final SSLSocketFactory SSL_UNTRUSTED;
	
	protected SSLSocketFactory getSSLSocketFactory() {
		return SSL_UNTRUSTED;
	}


	/**
	 * Both sizes must be at least 1024. reset only allocates when a buffer is null, so new sizes
	 * take effect on the first reset or after clear.
	 */
	protected final void setBufferSizes(int byteBufferSz, int charBufferSz) {
		if (byteBufferSz < 1024 || charBufferSz < 1024)
			throw new IllegalArgumentException("Buffers too small.");
		this._inBuffInfo.defaultSize = byteBufferSz;
		this._outBuffInfo.defaultSize = charBufferSz;
	}

	/**
	 * The two live attributes are added to the stored config before cloning, so they stay in it as
	 * well.
	 */
	@Override
	public final Udl getConfiguration() {
		this._config.addAttribute("isReading", Boolean.valueOf(this._thread != null));

		this._config.addAttribute("logStartPoint", Long.valueOf(getLogStartPoint()));

		return this._config.clone();
	}

	@Override
	public final String getToolId() {
		return this._toolId;
	}

	@Override
	public String getPatternToolId() {
		return this._patternToolId;
	}

	public final String getReaderName() {
		return this._readerName;
	}

	/**
	 * Resolves the configured address on every call and returns null when it is unset or empty.
	 * run calls it when nextUrl gives null, and an UnknownHostException then reaches run's
	 * IOException handler.
	 */
	public final InetAddress getServer() throws UnknownHostException {
		InetAddress server = null;
		String serverAddr = getServerAddr();
		if ((serverAddr != null) && (serverAddr.length() > 0)) {
			server = InetAddress.getByName(this._serverAddr);
			String host = server.getHostName();
			String ip = server.getHostAddress();
		}
		return server;
	}

	public final String getServerAddr() {
		return this._serverAddr;
	}

	public final Integer getPort() {
		return this._port;
	}

	/**
	 * Refused while a reader thread exists. The Udl is flattened into string settings; required
	 * keys are toolId, readerName, logInterval, server, user and password.
	 */
	@Override
	public final boolean setConfiguration(Udl config) {
		Log.method_debug(this, new Object[] { "HttpReader.setConfiguration( ",
				config, " )" });

		if (this._thread != null) {
			Log.debug(this, new Object[] { "Reader is running" });
			return false;
		}

		if (config == null) {
			ErrorCenter.getInstance().postError("Configuration object is null");
			return false;
		}
		SimplePropertyMap settings = new SimplePropertyMap(new HashMap<String, String>());
		UdlMap.putAll(settings, config);

		// _configValid stays false until every step below succeeds, so a failed reconfiguration
		// leaves the reader unable to start.
		synchronized (this) {
			try {
				this._configValid = false;

				this._config = config.clone();

				// Read only on the first configuration; later calls keep the first toolId.
				if (this._toolId == null) {
					this._toolId = settings.requireProperty("toolId");
				}
				
				this._patternToolId = this._toolId;
				
				Udl temp = config.getAttribute("patternToolId");
				String patternToolId = null;
				if (temp != null) patternToolId = temp.getDataAsString();
				
				if (patternToolId != null) 
					this._patternToolId = patternToolId;
				
				this._readerName = settings.requireProperty("readerName");
				this._module = ("HttpReader:" + this._readerName);

				this._sleepTime = (settings.requirePropertyInt("logInterval") * 1000);

				String url = settings.getProperty(CONFIG_url, "");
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
							prot = "https";
						}
						String server = m.group(2);
						if (server != null && server.length() > 0) {
							settings.put(CONFIG_server, server);
							_config.addAttribute(CONFIG_server, server);
						}
						String port = m.group(3);
						if (port != null && port.length() > 0) {
							settings.put(CONFIG_port, port);
							_config.addAttribute(CONFIG_port, port);
							// The colon is added here so that an absent port adds nothing to the
							// rebuilt url.
							port = ":" + port;
						} else {
							settings.remove(CONFIG_port);
							_config.removeAttribute(CONFIG_port);
							port = "";
						}
						String path = m.group(4);
						if (path != null && path.length() > 0) {
							settings.put("logLocation", path);
							_config.addAttribute("logLocation", path);
						}

						url = prot + "://" + server + port + path;
						settings.put("url", url);
						_config.addAttribute("url", url);
					}
				}

				// Required even when url is given; a url match has already put its host here.
				String server = settings.requireProperty("server");
				this._serverAddr = server;

				String port = settings.getProperty("port", null);
				Integer pint = null;
				// An invalid port such as "80a" is not reported; the port just becomes null.
				if ((port != null) && (port.length() > 0)) {
					try {
						pint = new Integer(port);
					} catch (NumberFormatException nfe) {
						pint = null;
					}
				}
				this._port = pint;

				this._user = settings.requireProperty("user");
				this._password = settings.requireProperty("password");
				this._diagnosticSocket = settings.getPropertyBool(CONFIG_diagnostic, false);

				// The subclass sees the same flat settings, including the values taken from url,
				// and decides whether the configuration is valid.
				this._configValid = setConfiguration(settings);

				if (this._configValid) {
					// setFastCenter must have been called first, since the handler comes from the
					// fast center.
					this._rawDataHandler = this._fc.getDataHandler(config);

					String prop = settings.getProperty("readerOutput");
					if (prop != null) this._sendAlert = (prop.indexOf("Alert") >= 0);
				}
			} catch (IllegalArgumentException e) {
				Throwable t = e.getCause();
				if (t == null)
					ErrorCenter.getInstance().postError("Missing config property: " + e.getMessage());
				else {
					ErrorCenter.getInstance().postError("Missing or invalid config property: " + e.getMessage() + " "
							+ t.toString());
				}
			}
			return this._configValid;
		}
	}

	@Override
	public boolean startReading() {
		Log.method_debug(this, "HttpReader.startReading()");
		if (!this._configValid) {
			ErrorCenter.getInstance().postError("Invalid configuration");
			return false;
		}
		this._thread = new Thread(ThreadCenter.getInstance(), this, module());
		this._thread.start();

		this._running = true;

		return true;
	}

	@Override
	public boolean stopReading(boolean unloadReader) {
		Log.method_debug(this, "HttpReader.stopReading()");
		if (this._thread != null) {
			synchronized (this._stateGuard) {
				Thread temp = this._thread;
				this._thread = null;
				temp.interrupt();
				try {
					if (Log.test(this, 7)) {
						Log.debug(this, "stopReading waiting for reader thread notification");
					}
					this._stateGuard.wait(WAIT_MS);
				} catch (InterruptedException ie) {
					if (Log.test(this, 7)) {
						Log.debug(this, new Object[] { "stopReading reader thread notification wait interrupted ", ie.getMessage() });
					}
				}
			}
		}

		// Ends the last connection opened by run, which unblocks a pending read when it is HTTP.
		if (connection != null && connection instanceof HttpURLConnection)
			((HttpURLConnection)connection).disconnect();
		
		if (unloadReader)
			clear();

		this._running = false;

		this._fc.toolStopped(this._readerName);

		return true;
	}

	@Override
	public boolean isRunning() {
		return this._thread != null;
	}

	protected final int getMaxFailures() {
		return this._maxErrors;
	}

	protected final void setMaxFailures(int maxErrors) {
		this._maxErrors = maxErrors;
	}

	/**
	 * Forwards text to the fast center under the pattern tool id and the reader name.
	 */
	public void sendData(String data)
	{
		this._fc.processToolData(getPatternToolId(), getReaderName(), data);
	}

	/**
	 * Each outer pass reads one or more URLs, adjusts failCount, and then sleeps logInterval or
	 * the long sleep. failCount rises by 2 for connection or header failures and by 1 for read or
	 * I/O errors, and falls by 1 after a successful read.
	 */
	public final void run() {
		// Allocates or clears the buffers and starts a fresh cookie map before anything is read.
		reset();
		try
		{
			this._rawDataHandler.startReading(null);
			int failCount = 0;
			// Allows one break at the threshold to be followed by a normal sleep instead of the
			// long sleep.
			boolean lastChanceRetry = true;
			URL url = null;

			while ((this._thread == Thread.currentThread()))
			{
				Log.task_debug(this, new Object[] { "BEGIN READ -- failcount", Integer.valueOf(failCount) });
				try
				{
					// The default doneReading returns true, so each poll reads one URL unless a
					// subclass asks for more.
					do
					{
						Log.branch_debug(this, "HttpReader.run() while not done reading");
						url = nextUrl();
						// A null URL gets one retry after getServer resolves the host; a second
						// null ends run through the outer IllegalArgumentException handler.
						if (url == null) {
							getServer();
							url = nextUrl();
							if (url == null) {
								throw new IllegalArgumentException("nextUrl() returned null, cannot recover");
							}
						}
						Log.debug(this, new Object[] { "Preparing Connection ", url });
						this.connection = url.openConnection();
						// A setup failure stops the reader from this thread; the loop conditions
						// then fail because _thread is no longer this thread.
						if (!setupConnection(this.connection)) {
							Object message = ErrorCenter.getInstance().getLastError();
							String msg = "Invalid connection, aborting read " + url.toString() + (message == null ? "" : new StringBuilder().append(" ").append(message.toString()).toString());
							Log.err(this, msg);
							this._fc.postError(getReaderName(), msg, null, true);
							stopReading(false);
						}
						else {
							if (!this.connection.getDoInput()) {
								this.connection.setDoInput(true);
							}
							Log.task_debug(this, new Object[] { "Opening URL ", url });
							this.connection.connect();

							// getResponseCode sends the request and reads the status; an error
							// status makes getInputStream below throw IOException, which counts as
							// one failure.
							int response = 0;
							if ((this.connection instanceof HttpURLConnection)) {
								HttpURLConnection http = (HttpURLConnection)this.connection;
								response = http.getResponseCode();
								String text = http.getResponseMessage();
								Log.debug(this, new Object[] { "HTTP ", Integer.valueOf(response), "/", text });
							} else {
								Log.warning(this, new Object[] { "Non-http URLConnection: ", this.connection.getClass() });
							}

							// Catches a stop that happened while connecting, before any data is
							// processed.
							if (this._thread == null) {
								Log.task_debug(this, "Reader has be stopped, stop processing of new data.");
								break;
							}
							Log.task_debug(this, new Object[] { "Processing connection ", url });
							if (!handleConnection(this.connection)) {
								Object message = ErrorCenter.getInstance().getLastError();
								Log.info(this, new Object[] { "Connection failure: ", url, message == null ? "" : " ", message == null ? "" : message });
								failCount += 2;
							}
							else {
								InputStream is = this.connection.getInputStream();
								if (!readLoop(this.connection, is)) {
									Log.info(this, new Object[] { "Read failure: ", url });
									failCount++;
								}
								else if (failCount > 0) {
									failCount--;
								}

							}

						}

						// When max is 5 and failCount reaches 5, the first time it drops to 4 and
						// the outer check (4 > 5) fails, so only a normal sleep follows. Later,
						// the count is left as it is, so going past max leads to the long sleep.
						if (failCount >= getMaxFailures()) {
							diagnoseConnection(url);
							if (lastChanceRetry) {
								Log.debug(this, new Object[] { "Sleeping before last-chance error recovery ", url });
								failCount--;
								lastChanceRetry = false;
							}
							break;
						}
					}
					while ((!doneReading()) && (this._thread == Thread.currentThread()));
				}
				catch (ConnectException ce) {
					String m = ce.getMessage();
					Log.err(this, new Object[] { "Connection timeout ", getServerAddr(), m == null ? "" : " ", m == null ? "" : m });
					failCount += 2;
				}
				catch (SocketTimeoutException ste) {
					String m = ste.getMessage();
					Log.debug(this, new Object[] { "Socket timeout ", getServerAddr(), m == null ? "" : " ", m == null ? "" : m });
				}
				catch (IllegalStateException ise) {
					Log.err(this, ise.toString());
					Log.debug(this, ise);
					failCount += 2;
				}
				catch (IOException ioe) {
					if (this._thread != Thread.currentThread()) {
						break;
					}
					Log.err(this, new Object[] { "Error contacting: ", getServerAddr(), " ", ioe.toString() });
					Log.debug(this, ioe);
					failCount++;
				}
				catch (NullPointerException e) {
					Log.warning(this, e.toString());
					Log.debug(this, e);

					this._fc.postError(getReaderName(), "Configuration error", e, true);

					stopReading(true);
				} catch (Exception e) {
					Log.err(this, e);

					this._fc.postError(getReaderName(), null, e, false);

					stopReading(false);
				}

				// Minutes are shown as _deepSleepTime / 60000, so 1800000 prints 30. reset drops
				// the decoder, cookies and buffered data before the sleep.
				if (failCount > getMaxFailures()) {
					diagnoseConnection(url);
					String msg = null;
					if (this._deepSleepTime < 0)
						msg = getReaderName() + " gave up reading. Error count (" + getMaxFailures() + ") exceeded. Shutting down reader.";
					else {
						msg = getReaderName() + " gave up reading. Error count (" + getMaxFailures() + ") exceeded. Sleeping for " + this._deepSleepTime / 60000 + " minutes.";
					}
					Log.err(this, msg);

					this._fc.postError(getReaderName(), msg, null, true);

					if (this._deepSleepTime < 0)
						stopReading(true);
					else {
						reset();
						try {
							if (this._thread == Thread.currentThread()) {
								Thread.sleep(this._deepSleepTime);
							}
						}
						catch (InterruptedException ie) {
							if (Log.test(this, 7)) {
								Log.debug(this, "Read thread notifying stateGuard");
							}
							// An interrupt during the long sleep skips the normal sleep and
							// rechecks the loop condition.
							continue;
						}
					}
				}

				// stopReading's interrupt wakes this sleep so the loop can end at once.
				try
				{
					if (this._thread == Thread.currentThread()) {
						Thread.sleep(this._sleepTime);
					}
				}
				catch (InterruptedException ie) {
					if (Log.test(this, 7)) {
						Log.debug(this, "Read thread notifying stateGuard");
					}
				}
			}
		}
		catch (IOException ioe) {
			Log.err(this, ioe);
		}
		catch (IllegalArgumentException iae) {
			Log.err(this, iae);
		} catch (Exception e) {
			Log.task_debug(this, "Exception caught with msg: " + e.getMessage());
		} finally {
			this._rawDataHandler.stopReading();
			reset();
			synchronized (this._stateGuard) {
				this._stateGuard.notifyAll();
			}
		}
	}

	/**
	 * Joins the stored pairs with ';', e.g. a=1 and b=2 give "a=1;b=2" in HashMap order; no header
	 * is added when the map is empty. Needs the map that reset creates.
	 */
	private void setCookies(URLConnection connection) {
		boolean set = false;
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> cookies = this._cookies.values().iterator(); cookies.hasNext(); ) {
			String cookie = cookies.next();
			set = true;
			sb.append(cookie);
			if (cookies.hasNext()) {
				sb.append(';');
			}
		}
		if (set) {
			String cstring = sb.toString();
			Log.debug(this, new Object[] { "Set cookies for ", connection.getURL(), " - ", cstring });
			connection.addRequestProperty("Cookie", cstring);
		}
	}

	/**
	 * Splits each Set-Cookie value on "; ", skips a leading path= part when more parts follow, and
	 * keeps the first pair only when it splits into exactly two pieces on '='. "SID=abc; Path=/"
	 * stores SID as "SID=abc"; a later cookie with the same name replaces it.
	 */
	private void getCookies(URLConnection connection) {
		if (connection == null) {
			return;
		}
		List<String> inCookies = connection.getHeaderFields().get("Set-Cookie");
		if (inCookies == null) {
			return;
		}
		Log.debug(this, new Object[] { "Got cookies for ", connection.getURL(), " - ", inCookies });
		for (String cookie : inCookies) {
			String[] parts = cookie.split("; ");

			int i = 0;
			if ((parts[i].startsWith("path=")) && (parts.length > 1)) {
				i++;
			}
			cookie = parts[i];

			parts = cookie.split("=");
			if (parts.length == 2)
				this._cookies.put(parts[0], cookie);
		}
	}

	/**
	 * Sends Basic authorization when needsAuth is true: user "u" and password "p" give "u:p",
	 * encoded as "dTpw". The bytes use the platform default charset. Returns false, which stops
	 * the reader, when the user or password is null.
	 */
	protected boolean setupConnection(URLConnection connection) {
		Log.method_debug(this, new Object[] { "HttpReader.setupConnection(", connection.getURL(), ")" });

		if (needsAuth()) {
			if ((this._user == null) || (this._password == null)) {
				ErrorCenter.getInstance().postError("Empty username/password and authentication is needed for connection to " + connection.getURL());
				return false;
			}

			String auth = this._user + ':' + this._password;
			HttpURLConnection urlcon = null;
			java.util.Base64.Encoder enc = java.util.Base64.getEncoder();
			auth = enc.encodeToString(auth.getBytes());
			connection.setRequestProperty("Authorization", "Basic " + auth);
			Log.debug(this, new Object[] { "Adding authorization information to ", connection.getURL() });
		}

		setCookies(connection);

		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) connection;
			https.setSSLSocketFactory(getSSLSocketFactory());
		}
		return true;
	}

	/**
	 * Takes the charset from the charset parameter of Content-Type, falling back to UTF-8 when it
	 * is absent or not supported. A fresh decoder is created for every connection; bytes that are
	 * not valid in the charset are decoded as the replacement character.
	 */
	public boolean handleHeaders(URLConnection connection) {
		HttpURLConnection http = (HttpURLConnection) connection;
		// For "text/xml; charset=\"ISO-8859-1\"" the group is ISO-8859-1, without the quotes.
		Matcher m = PATTERN_charset.matcher(http == null || http.getContentType() == null ? "" : http.getContentType());
		String csName = m.find() ? m.group(1) : null;
		Charset charset = csName == null || !Charset.isSupported(csName) ? null : Charset.forName(csName);

		if ((charset == null)) {
			String url = connection == null ? "null" : connection.getURL().toString();
			Log.method_debug(this, new String[] { "Charset from ", url, " is invalid or not present, using UTF-8" });
			charset = Charset.forName("UTF-8");
		}

		this._decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);

		return true;
	}

	/**
	 * run counts false as 2 failures; subclasses may override this to reject a response. Cookies
	 * are stored only after the headers are accepted.
	 */
	public boolean handleConnection(URLConnection connection) throws SocketTimeoutException, IOException {
		if (!handleHeaders(connection)) {
			return false;
		}
		getCookies(connection);
		return true;
	}

	/**
	 * Reads into the backing array from the buffer's position, and processBuffer compacts after
	 * each chunk, so only bytes not yet decoded are kept. When read gives 0 or less, a single-byte
	 * read blocks for more data; the loop ends once that read gives -1 and nothing is available,
	 * and processEnd then flushes the rest.
	 */
	public final boolean readLoop(URLConnection connection, InputStream is) throws IOException {
		Log.task_debug(this, "DATA BLOCK");

		ByteBuffer buff = this._inBuffInfo.buffer;
		byte[] b = this._inBuffInfo.buffer.array();
		int read = 0;
		do {
			read = is.read(b, buff.position(), buff.remaining());
			if (read > 0) {
				Log.method_debug(this, new Object[] { "processing ", Integer.valueOf(read), " bytes" });
				buff.position(buff.position() + read);
				processBuffer(buff, false);
			} else {
				read = is.read();
				if (read > -1) {
					buff.put((byte) read);
					read = 1;
				}
			}
		}while ((is.available() > 0) || (read > 0));
		processEnd();
		return true;
	}

	@SuppressWarnings("unused")
	private void processBytes(byte[] b, int offset, int len) {
		this._inBuffInfo.buffer.put(b, offset, len);
		processBuffer(this._inBuffInfo.buffer, false);
	}

	/**
	 * flip exposes the bytes written so far. Each OVERFLOW means the char buffer is full, so it is
	 * parsed or grown and decoding goes on; the last call handles the chars decoded before
	 * UNDERFLOW. compact keeps a partial sequence, such as the first 2 bytes of a 3-byte UTF-8
	 * char, for the next read. With endOfFile true, such a leftover is treated as malformed and
	 * replaced.
	 */
	private void processBuffer(ByteBuffer inBuffer, boolean endOfFile) {
		inBuffer.flip();
		while (CoderResult.OVERFLOW == this._decoder.decode(inBuffer, this._outBuffInfo.buffer, endOfFile))
			flipProcessChars(this._outBuffInfo);
		flipProcessChars(this._outBuffInfo);
		inBuffer.compact();
	}

	/**
	 * The char buffer is kept in write mode, with its mark at the start of the unparsed text and
	 * its position at the end of the decoded text. processCharacters must return true after
	 * consuming one event and leave the position at the first unconsumed char.
	 */
	private void flipProcessChars(HttpReader.BufferInfo<CharBuffer> outInfo) {
		CharBuffer out = outInfo.buffer;
		// limit to position and then reset to the mark leaves the buffer spanning exactly the
		// unparsed text.
		out.limit(out.position()).reset();
		int startPos = out.position();
		int i = 0;
		while (processCharacters(out)) {
			i++;
		}
		// No event was parsed, yet characters remain after the buffer has already grown beyond its
		// default size. This means one event is larger than the buffer. Once capacity reaches
		// EVENT_MAX (2097152 chars), the partial data is dropped; the decoder and the bytes not yet
		// decoded stay, so the read goes on with the text that follows.
		if ((i == 0) && (outInfo.buffer.remaining() > 0) && (outInfo.lastSize > outInfo.defaultSize)) {
			Log.warning(this, new Object[] { "Waiting for more HTTP data. Parsing buffer size: ", Integer.valueOf(outInfo.buffer.remaining()), ". Maximum buffer size currently: ", Integer.valueOf(outInfo.lastSize) });
			if (outInfo.buffer.capacity() >= EVENT_MAX) {
				this._fc.postError(getReaderName(), "Maximum event size exceeded, dropping the partial event.", null, true);
				// The partial event is dropped by emptying the buffer and marking 0.
				out.clear().mark();
				return;
			}
		}

		Log.method_debug(this, new Object[] { "buffer parsed ", Integer.valueOf(i), " events, total ", Integer.valueOf(out.position() - startPos), " chars" });

		// Compaction happens when nothing is left or when less than 75% of the capacity is free
		// after the text; with 65536 chars that threshold is 49152. After compaction, for example,
		// 20000 unparsed chars leave 45536 free, which is below 49152, so the buffer doubles to
		// 131072.
		int limit = (int) (out.capacity() * 0.75D);
		int avail = out.capacity() - out.limit();
		if ((out.length() < 1) || (avail < limit)) {
			out.compact();
			int pos = out.position();
			out.position(0).mark().position(pos);
			avail = out.length();

			int oldsize = out.capacity();
			int newsize = oldsize * 2;
			// lastSize holds the largest capacity allocated so far, so once the size is capped at
			// BUFFER_MAX no further allocation is attempted. After one OutOfMemoryError, growth is
			// never tried again for this buffer.
			if ((avail < limit) && (!outInfo.reallocFailed)) {
				if (newsize > BUFFER_MAX) {
					Log.warning(this, "Buffer reallocation at MAX_SIZE");
					newsize = BUFFER_MAX;
				}
				if (newsize > outInfo.lastSize) try {
					CharBuffer bigger = CharBuffer.allocate(newsize);
					// The mark is placed at 0 before copying so the unparsed text stays marked in
					// the new buffer; the flip makes the copy take the text, not the space after it.
					bigger.mark();
					bigger.put(out.flip());
					out.clear();
					out = bigger;
					outInfo.lastSize = newsize;
					outInfo.buffer = out;
				} catch (OutOfMemoryError oom) {
					outInfo.reallocFailed = true;
					Log.warning(this,
							new Object[] { "Cannot allocate ", Integer.valueOf(newsize),
							" bytes. Buffer remains at ",
							Integer.valueOf(oldsize), " bytes with only ",
							Integer.valueOf(avail), " available after flip." });
				}
			}
		}
		else
		{
			// There is enough room: mark the first unparsed char and return to writing after the
			// existing text.
			out.mark();
			out.position(out.limit());
			out.limit(out.capacity());
		}
	}

	/**
	 * Decodes whatever bytes remain at end of stream with endOfFile set.
	 */
	private void processEnd() {
		processBufferEnd(this._inBuffInfo.buffer);
	}

	private void processBufferEnd(ByteBuffer inBuffer) {
		Log.task_debug(this, "READ END");
		processBuffer(inBuffer, true);
	}

	/**
	 * Drops the buffers, decoder and cookies and invalidates the configuration, so startReading
	 * refuses until setConfiguration succeeds again; the next reset reallocates the buffers at
	 * their default sizes.
	 */
	public void clear() {
		Log.mode_debug(this, "reader cleared");
		this._inBuffInfo.buffer = null;
		this._outBuffInfo.buffer = null;
		this._decoder = null;
		this._configValid = false;
		this._cookieHandler = null;
		if (this._cookies != null) { this._cookies.clear();
		}
		this._cookies = null;
	}

	/**
	 * Reuses existing buffers, keeping any grown capacity, and marks the char buffer at 0; the
	 * decoder stays null until handleHeaders runs for the next connection.
	 */
	public void reset() {
		Log.mode_debug(this, "reader reset");
		if (this._inBuffInfo.buffer != null)
			this._inBuffInfo.buffer.clear();
		else {
			this._inBuffInfo.buffer = ByteBuffer.wrap(new byte[this._inBuffInfo.defaultSize]);
		}

		if (this._outBuffInfo.buffer != null) {
			this._outBuffInfo.buffer.clear();
			this._outBuffInfo.buffer.mark();
		}
		else {
			this._outBuffInfo.buffer = CharBuffer.allocate(this._outBuffInfo.defaultSize);
			this._outBuffInfo.buffer.mark();
		}

		this._decoder = null;
		this._cookieHandler = CookieHandler.getDefault();
		this._cookies = new HashMap<String, String>();
	}

	/**
	 * Only active when the diagnostic setting is true. testConnect posts its failure to
	 * ErrorCenter; the message joins the parts of an array, and a Throwable is also passed to the
	 * fast center.
	 */
	@SuppressWarnings({ "rawtypes" })
	protected void diagnoseConnection(URL url) {
		if (this._diagnosticSocket) {
			if (!testConnect(url)) {
				Object o = ErrorCenter.getInstance().getLastError();
				StringBuilder sb = new StringBuilder();
				sb.append("Diagnostic connection failed: ");
				sb.append(String.valueOf(url));
				sb.append(" - ");
				if ((o instanceof Object[])) {
					for (Object obj : (Object[])o)
						sb.append(String.valueOf(obj));
				}
				else {
					sb.append(String.valueOf(o));
				}
				String msg = sb.toString();

				Log.err(this, msg);

				Throwable t = (o instanceof Throwable) ? (Throwable)o : null;
				this._fc.postError(getReaderName(), msg, t, true);
			}
		}
	}

	public boolean testConnect()
	{
		nextUrl();
		return testConnect(nextUrl());
	}

	/**
	 * Only a TCP connect is tested: http defaults to port 80 and https to 443, using the same SSL
	 * factory as the reader. The socket is closed before any I/O, so no TLS handshake starts. Any
	 * Throwable, including one from a null url, is posted and gives false.
	 */
	protected boolean testConnect(URL url) {
		try {
			String prot = url.getProtocol();
			InetAddress addr = InetAddress.getByName(url.getHost());
			int port = url.getPort();
			if ((prot != null) && (prot.equals("http"))) {
				if (port == -1) port = 80;

				Socket s = new Socket(addr, port);

				s.close();
				return true;
			}if ((prot != null) && (prot.equals("https"))) {
				if (port == -1) port = 443;

				SSLSocketFactory fact = getSSLSocketFactory();

				Socket s = fact.createSocket(addr, port);
				s.close();
				return true;
			}
			ErrorCenter.getInstance().postError(new String[] { "Unknown protocol: ", prot });
			return false;
		} catch (Throwable t) {
			ErrorCenter.getInstance().postError(t);

			return false;
		}
	}

	@SuppressWarnings("null")
	protected boolean needsAuth() {
		return true;
	}

	/**
	 * Returning false makes run fetch the next URL at once instead of sleeping.
	 */
	public boolean doneReading() {
		return true;
	}

	/**
	 * Receives the flat settings, including the values taken from url; an IllegalArgumentException
	 * is reported as a missing or invalid property.
	 */
	protected abstract boolean setConfiguration(PropertyMap paramPropertyMap)
	throws IllegalArgumentException;

	protected abstract boolean processCharacters(CharBuffer paramCharBuffer);

	/**
	 * May return null once; run then resolves the server and asks again.
	 */
	protected abstract URL nextUrl();

	/**
	 * Reported as the logStartPoint attribute by getConfiguration.
	 */
	protected abstract long getLogStartPoint();

	/**
	 * The last connection opened by run; stopReading reads it from another thread to disconnect
	 * it.
	 */
	protected URLConnection connection = null;
	/**
	 * run notifies this when it ends; stopReading waits on it.
	 */
	private final Object _stateGuard = new Object();

	static final long WAIT_MS = 250L;

	/**
	 * Initialising the factory with a null KeyStore makes it use the platform's default trust
	 * store. Returns the first X509TrustManager found and wraps setup failures in
	 * CertificateException; a new one is built on every call.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}

	/**
	 * Delegates each check to the default HostnameVerifier in effect when the check runs.
	 */
	public static final HostnameVerifier TRUST_ALL = new HostnameVerifier() {
		public final boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Each check delegates to the platform trust manager; when that cannot be built,
	 * getAcceptedIssuers returns an empty array.
	 */
	public static final X509TrustManager X509_TRUST_ALL = new X509TrustManager()
	{
		@Override
		public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			platformTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			platformTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public final X509Certificate[] getAcceptedIssuers() {
			try {
				return platformTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}
	};

	/**
	 * defaultSize is what reset allocates; lastSize is the largest capacity allocated so far and
	 * starts at the default; reallocFailed stops any further growth.
	 */
	private static class BufferInfo<B extends Buffer> {
		B buffer = null;
		int defaultSize;
		int lastSize;
		boolean reallocFailed = false;

		BufferInfo(int size, B buff) {
			this.lastSize = (this.defaultSize = size);
			this.buffer = buff;
		}
	}
}
