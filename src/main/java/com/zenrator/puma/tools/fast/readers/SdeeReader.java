/*
 * Polls an SDEE host over HTTPS on a background thread, parses each XML response with a SAX
 * handler, and sends one tab-separated row per event to a DataHandler and, when enabled, to the
 * engine. setFastCenter must come before setConfiguration, which reads the Udl, collects
 * validation errors and builds the base URL; startReading then checks the configuration, probes a
 * connection and starts the thread that executes run(). Each poll builds a GET URL from the script
 * location and the current start time, adds Basic auth and stored cookies, connects, records
 * Set-Cookie headers and the charset, and parses the body. The handler moves _logStartPoint past
 * each parsed event time so the next poll starts after it, and stopReading clears the loop flag
 * and interrupts the thread.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.Time;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


/**
 * Cisco SDEE Data Reader polls an IPS over HTTPS using the SDEE protocol.
 * The XML events in each response body are processed with a SAX parser.
 */

public class SdeeReader implements FastReader, Runnable, CvsVersionInterface{
	
	public static final CvsInfo VERSION = new CvsInfo("$Id: SdeeReader.java 23872 2011-03-14 18:39:19Z jdoe $");

	public CvsInfo version() {return VERSION; }
	
	/**
	 * Replaced in setConfiguration by "SdeeReader:" plus the reader name; used as the log module
	 * and as the reader thread's name.
	 */
	private String _module = "SdeeReader:?";
	/**
	 * Column count of every emitted row: index 0 is the time in milliseconds, 1 the host id, 2 the
	 * event type, 3 the signature id, 7 the description, 10 to 13 the attacker and target address
	 * and port, 16 the severity and 17 the risk rating.
	 */
	protected static final int NUMFIELDS = 18;
	
	/* Configuration constants */
	public static final String CONFIG_server = "server";
	public static final String CONFIG_port = "port";
	public static final String CONFIG_user = "user";
	public static final String CONFIG_proto = "proto";
	public static final String CONFIG_url = "url";
	public static final String CONFIG_pass = "password";
	public static final String CONFIG_logStartPoint = "logStartPoint";
	public static final String CONFIG_convertTZ = "convertTZ";
	public static final String CONFIG_POST_maxNbrOfEvents = "maxNbrOfEvents";
	public static final String CONFIG_COOKIES = "Cookies";

	/* SDEE request parameter names */
	public static final String POST_confirm = "confirm";
	/**
	 * Query parameter name that buildGetUrl pairs with the current _logStartPoint.
	 */
	public static final String POST_startTime = "startTime";
	/**
	 * Appended with the value "yes" to every poll URL by addCookiesAndNumOfEvents.
	 */
	public static final String POST_cookies = "sessionCookies";

	/* Time to wait for the reader thread when stopping */
	static final long WAIT_MS = 100L;

	public String module() {
		return _module;
	}

	/**
	 * Flag indicates that the reader is running
	 */
	protected boolean _running = false;
	//--------------------------------------------------------
	// Configuration fields
	//--------------------------------------------------------

	/* Configuration as a UDL */
	private Udl _config = null;

	/* Holds reference to the Reader thread. */
	private Thread _thread = null;
	private Thread staterrConThread = null;
	
	/* Reader tool id */
	private String _toolId = null;

	/* Reader name for this (instance of the ) reader */
	private String _readerName = null;

	/* Interval in milliseconds between data queries to sdee host */
	private int _sleepTime = 0;

	/* Configuration is valid */
	private boolean _configValid = false;

	/* Configuration errors */
	private String _configErrors = null;

	/* IP address of ips sdee host as a string */
	private String _serverAddr = null;
	/* IP address of ips sdee host */
	private InetAddress _server = null;

	/* IP port number of ips sdee host */
	private int _port = 0;

	/* ips user name */
	private String _user = null;

	/* ips password */
	private String _password = null;
	
    /** max failures when running */
    private int _maxErrors;
	
	/**
	 * Tool id passed to fastcenter.processToolData with each row; falls back to getToolId() when
	 * the configuration has no patternToolId.
	 */
	private String _patternToolId = null;
	
	private int _maxNbrOfEvents = 0;

	/* Start collecting from this timestamp. This time is updated per event
	 * so that we do not process or parse repetitive events. */
	private long _logStartPoint = -1L;
	
	/* Convert timezones is set in XML as to true or false. If false then do not
	 * convert the time. If true then convert it to local time. DEFAULT is TRUE */
	private boolean _convertTimezones = true;

	// Holds reference to a DataHandler
	protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	
	/**
	 * When true each row also goes to fastcenter.processToolData; setConfiguration sets it from
	 * whether readerOutput contains "Alert", and it stays true when readerOutput is absent.
	 */
	protected boolean _sendAlert = true;
	
	//--------------------------------------------------------
	// Threading fields
	//--------------------------------------------------------

	/* Create a mutex for run-time to protect the state of the tool while
	 * other threads are making accessor calls on the reader */
	private final Object _stateGuard = new Object();
	
	//--------------------------------------------------------
	// Connection setup fields
	//--------------------------------------------------------

	private URL _baseUrl = null;
	/**
	 * Path from the logLocation attribute; it is both the file part of the base URL and the start
	 * of the relative spec built by buildGetUrl.
	 */
	private String _scriptLocation = null;
	/**
	 * Loop flag of run: true until run begins, then set back to true by stopReading from another
	 * thread or by run itself; volatile so the reader thread sees a change made elsewhere.
	 */
	private volatile boolean _doneReading = true;
	private URL _statErrUrl;
	private URLConnection _statErrUrlCon;
	/**
	 * Body stream of the response being parsed; doConnection sets it and readResponse reads from
	 * it on the same thread.
	 */
	private InputStream _connStream;

	// Retrieved from previous HTTP response, replaced with each subsequent response.
	private Map<String, String> _statErrCookies = null;
	
	// set by the handleHeaders method
	private CharsetDecoder _decoder = null;
	
	/*XML Processing Handler*/
	private ProcessingHandler _processingHandler;

	/**
	 * Installed on every HTTPS connection by setupGetConnection; it returns true for any host
	 * name.
	 */
	public static final HostnameVerifier TRUST_ALL = new HostnameVerifier(){
		public final boolean verify(String hostname, javax.net.ssl.SSLSession session){
			return true;
		}
	};

	/**
	 * Performs no checks on any chain and reports no accepted issuers; the constructor builds
	 * SSL_UNTRUSTED from it.
	 */
	public static final X509TrustManager X509_TRUST_ALL = new X509TrustManager(){
		public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException{
		}
		public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{
		}
		public final X509Certificate[] getAcceptedIssuers(){
			return null;
		}
	};

	/**
	 * Built once in the constructor and handed to each HTTPS connection through
	 * getSSLSocketFactory.
	 */
	private final SSLSocketFactory SSL_UNTRUSTED;
	
	// Holds reference to engine API
	protected IFastCenter fastcenter;
	/**
	 * Sets the engine API reference.
	 * Call before <code>this.setConfiguration()</code>.
	 * @param fastcenter
	 * @return true
	 */
	public boolean setFastCenter(IFastCenter fastcenter) {
		
		this.fastcenter = fastcenter; 
		return true;
	}
	/**
	 *  sets up SSL to allow clients to trust all server certificates.
	 * @throws NoSuchAlgorithmException 
	 * @throws KeyManagementException 
	 */
	public SdeeReader() throws NoSuchAlgorithmException, KeyManagementException{
		setMaxFailures(5);
		// The TLS context gets no key managers and a single trust manager, so the reader presents
		// no client certificate.
		SSLContext sslc = SSLContext.getInstance("TLS");
		sslc.init(null, new TrustManager[] {X509_TRUST_ALL}, new SecureRandom());
		SSL_UNTRUSTED = sslc.getSocketFactory();
		_processingHandler = new ProcessingHandler();
		// Created here so that setConfiguration can fill it from stored cookies before any request
		// is made.
		_statErrCookies = new HashMap<String, String>();
	}
	
	/**
	 * Overridable hook; setupGetConnection calls it for each new connection.
	 */
	protected SSLSocketFactory getSSLSocketFactory(){
		return SSL_UNTRUSTED;
	}
	
	
	/**
	 * This method is called by the FastParser, or the Tool, to get the
	 * configuration information about the DataReader so that it can
	 * print it out, or store it.
	 * @return current configuration
	 */
	public final Udl getConfiguration() {
		// The logStartPoint is added here so that a reader recreated
		// from this configuration resumes from the latest event time.
		_config.addAttribute("isReading",!_doneReading);
		_config.addAttribute("logStartPoint", _logStartPoint);
		// Before setConfiguration has run, _config is null and the two addAttribute calls throw
		// NullPointerException; the returned clone carries the isReading and logStartPoint values
		// just written into the stored configuration.
		return _config.clone();
	}


    /**
     * Get the reader tool id
     *
     * @return the tool id
     */
	public final String getToolId() {
		return _toolId;
	}

	public String getPatternToolId() {
		return _patternToolId;
	}

        
	/** 
	 * Get the configured ips host address
     *
	 * @return the resolved ips host address, or null if no address is configured
	 *  
	 */
	public final InetAddress getServer() throws UnknownHostException {
        InetAddress server = null;
        String addr = getServerAddr();
        
 	   	// A null or empty address yields null rather than an exception; a name that cannot be
 	   	// resolved throws UnknownHostException to the caller.
 	   	if(addr!=null && addr.length()>0){
 		   server = InetAddress.getByName(_serverAddr);
 		   server.getHostName();
 		   server.getHostAddress();
        }
 		return server;
	}


	/** 
	 * Get the configured ips host address
     *
	 * @return the configured ips host address
	 *  
	 */
	public final String getServerAddr() {
		return _serverAddr;
	}

	/**
	 * Construct the URL using the host address and the configured log location.
	 * This URL will be used for polling.
	 */
	public void buildBaseUrl() {
		// Stays null when no server is configured, the name does not resolve or the URL is
		// malformed; a null _baseUrl later makes buildGetUrl return null so startReading fails.
		URL baseUrl = null;

		try{
        	InetAddress server=getServer();
 		   	if(server!=null){
        		if(_port ==0 ){
        			baseUrl = new URL("https", server.getHostAddress(),_scriptLocation);
        		}
        		else {
        			baseUrl = new URL("https", server.getHostAddress(),_port,_scriptLocation);
        		}
        	}
        }
		catch(MalformedURLException ex){}
		catch(UnknownHostException ex){
			baseUrl=null;
		}
		_baseUrl=baseUrl;
	}

	
   /**
    * Stop the tool 
    * @return true if and only if the tool is terminating
    */
	public boolean stopReading(boolean unloadReader) {
		// The flag is set before the interrupt so the loop in run ends at its next check even if
		// the interrupt lands outside sleep.
		_doneReading = true;
		// This method is also called from the reader thread itself, on a failed connection setup
		// or an authentication error.
		if(_thread==null) return _doneReading;
		synchronized(_stateGuard) {
			_thread.interrupt(); // may not cause a stop
			try {
				if(Log.test(this, 7))
					Log.debug(this,"stopReading waiting for reader thread notification");
				// Waits at most WAIT_MS for run to notify from its InterruptedException handler.
				// When the reader thread calls this on itself, its own interrupt status is already
				// set, so wait throws at once and the catch below runs.
				_stateGuard.wait(WAIT_MS);
			}

			catch(InterruptedException e) {
				if(Log.test(this, 7))
					Log.debug(this, new Object[] {"stopReading reader thread notification wait interrupted ", e.getMessage()});
			}
		}

		if(Log.test(this, 7))
			Log.debug(this,"reader stopReading");
		// Clearing the reference makes isRunning false and lets setConfiguration accept a new
		// configuration.
		_thread = null;
		return _doneReading;
	}

	/**
	 * Sets the configuration.
	 * @return true if success
	 */
	public final boolean setConfiguration(Udl config) {
		if(Log.test(this, 7))
			Log.debug(this,"reader setConfiguration");

		// Configuration cannot change while a reader thread exists; it is cleared only by
		// stopReading.
		if(_thread!=null){
			if(Log.test(this, 7))
				Log.debug(this, new Object[] {"Reader is running"});
			return false;
		}

		if(config==null) {
			ErrorCenter.getInstance().postError("Configuration object is null");

			return false;
		}

		// invalidate the current configuration
		_configValid = false;
		StringBuilder configErrors = new StringBuilder();
		_config = config.clone();
		Udl conf_udl = null;
        // The tool id is taken only while it is still null, so a later configuration cannot change
        // it.
        if (_toolId == null) {
            conf_udl = _config.getAttribute("toolId");
            if(conf_udl!=null) 
                _toolId = conf_udl.getDataAsString();
        }
		conf_udl = null;
		conf_udl=_config.getAttribute("readerName");
		if(conf_udl!=null)
			_readerName= conf_udl.getDataAsString();
		conf_udl = null;
		_module="SdeeReader:" + _readerName;
		conf_udl=_config.getAttribute("logInterval");
		if(conf_udl!=null)
			_sleepTime=conf_udl.getDataAsInt() * 1000;
		conf_udl = null;
		conf_udl=_config.getAttribute("server");
		// server, user, password, logLocation and readerName keep their previous values when
		// absent, while port, maxNbrOfEvents, convertTZ and patternToolId fall back to defaults.
		if(conf_udl!=null)
			_serverAddr=conf_udl.getDataAsString();
		if(_serverAddr==null || _serverAddr.length()==0){
			addToConfigErrors(configErrors, "server address is not valid");
		}
		conf_udl = null;
		conf_udl = _config.getAttribute("port");
		if(conf_udl!=null) 
			_port=conf_udl.getDataAsInt();
		else
			_port=0;
		conf_udl = null;
		conf_udl = _config.getAttribute("user");
		if(conf_udl!=null) 
			_user=conf_udl.getDataAsString();
		if(_user==null || _user.length()==0){
			addToConfigErrors(configErrors, "user name is not valid");
		}
		conf_udl = null;
		conf_udl = _config.getAttribute("password");
		if(conf_udl!=null)
			_password = conf_udl.getDataAsString();
		if(_password==null || _password.length()==0){
			addToConfigErrors(configErrors, "password is not valid");
		}
		conf_udl = null;
		conf_udl = _config.getAttribute("logLocation");
		if(conf_udl!=null)
			_scriptLocation=conf_udl.getDataAsString();
		conf_udl = null;
		conf_udl=_config.getAttribute("maxNbrOfEvents");
		if(conf_udl!=null) 
			_maxNbrOfEvents = conf_udl.getDataAsInt();
		else
			_maxNbrOfEvents=0;
		conf_udl = null;
		conf_udl=_config.getAttribute("convertTZ");
		if(conf_udl!=null) 
			_convertTimezones = conf_udl.getDataAsBoolean();
		else
			_convertTimezones=true;
		conf_udl = null;
		conf_udl = _config.getAttribute("patternToolId");
		if(conf_udl!=null) 
			_patternToolId = conf_udl.getDataAsString();
		else
			_patternToolId=getToolId();
		conf_udl = null;
		
		// Needs setFastCenter to have been called first; otherwise fastcenter is null and this
		// throws NullPointerException.
		_rawDataHandler=this.fastcenter.getDataHandler(_config);
		conf_udl = _config.getAttribute("readerOutput");
		if(conf_udl!=null){
			String alertrawdata = conf_udl.getDataAsString();
			// Matches "Alert" anywhere in the value: "RawAlert" enables the engine call and "Raw"
			// disables it.
			_sendAlert = alertrawdata.indexOf("Alert")>=0;
		}
		conf_udl = null;
		conf_udl=_config.getAttribute("logStartPoint");
		if(conf_udl!=null){
			// Resume point in nanoseconds, as written back by getConfiguration, so a reader
			// rebuilt from a saved configuration continues after the last event.
			_logStartPoint = conf_udl.getDataAsLong();
		}
		conf_udl = null;
		conf_udl = _config.getAttribute(CONFIG_COOKIES);
		if (conf_udl != null) {
			List<String> inCookies = conf_udl.getDataAsVector();
			// Cookies saved by getCookies restore the session from a previous run.
			init_cookies(inCookies, _statErrCookies);
		}
		conf_udl = null;
		if (configErrors.length() == 0) {
			_configErrors = null;
		}
		else {
			_configErrors = configErrors.toString();
		}
		_configValid = true;
		// Runs after every field is read, since the URL depends on the server, port and script
		// location.
		buildBaseUrl();
		return _configValid;
	}

	private void addToConfigErrors(StringBuilder configErrors, String error){
		// Prefixes the first error only. Example: missing user and password give "Invalid
		// configuration, user name is not valid, password is not valid".
		if(configErrors.length()==0)
			configErrors.append("Invalid configuration");
		configErrors.append(", ");
		configErrors.append(error);
	}
	
	
	/**
	 * Starts reading of records from the SDEE host.
	 * Starts a thread which polls the host and dispatches
	 * the read information to the DataHandler.
	 * @return true if success
	 */
	public boolean startReading() {
		
		if(!_configValid) {
			ErrorCenter.getInstance().postError("Invalid configuration");
			return false;
		}
		if(_configErrors!=null) {
			ErrorCenter.getInstance().postError(_configErrors);
			return false;
		}
		// Only checks that a URL can be built, opened and given credentials; openConnection does
		// not contact the host, and the connection returned is discarded.
		if(setupGetConnection()==null) {

			ErrorCenter.getInstance().postError("Unable to get a connection");
			return false;
		}
		if(Log.test(this, 7))
			Log.debug(this,"reader startReading()");

		if (_logStartPoint < 0L) {
			// Converts the current milliseconds to nanoseconds, e.g. 1,000 ms becomes
			// 1,000,000,000; a negative value means no start point was configured or restored.
			_logStartPoint = System.currentTimeMillis() * 1000L * 1000L;
		}
		// The thread joins the ThreadCenter group and is named after module().
		_thread = new Thread(ThreadCenter.getInstance(),this,module());
		_thread.start();
		_running=true;
		return true;
	}

	/**
	 * Based on the thread reference, which stopReading clears, not on _running.
	 */
	public boolean isRunning() {
		return _thread != null;
	}
	protected final void setMaxFailures(int maxErrors){
		_maxErrors=maxErrors;
	}
	public final void run() {
			try {
			// The DataHandler's startReading and stopReading bracket the whole loop; the finally
			// block makes sure stopReading runs even when the loop ends through an exception. The
			// outer IOException catch covers this call, since doConnection handles its own IO
			// errors.
			_rawDataHandler.startReading(null);
			_doneReading = false;
			do {
				try {
					// A new connection is built on every pass because the URL carries the updated
					// startTime and the request carries the latest cookies, and a URLConnection
					// serves one request.
					URLConnection statErrUrlCon=setupGetConnection();
					if(statErrUrlCon==null){
						Log.debug(this, "Did not get the URL connection setup");
						_doneReading =true;
						// Ends the loop and stops the reader from inside its own thread when a
						// connection cannot be set up.
						stopReading(false);
						fastcenter.postError(module(),"Did not get the URL connection setup, tool has been stopped", null, true);
					}
				else if(!_doneReading){
					doConnection(statErrUrlCon);
					// An interrupt during this sleep lands in the handler below, which wakes a
					// stopReading that is waiting on the guard.
					Thread.currentThread().sleep(_sleepTime);
				}
				}catch(InterruptedException ie){
					synchronized(_stateGuard) {
						if (Log.test(this, 7))
							Log.debug(this,"Read thread notifying stateGuard");

						_stateGuard.notify();
					}
				}
				catch (Exception e) {
					Log.err(this, "Exception in run method of reader with msg: "+ e.getMessage());
					if(Log.test(this,	9))
						Log.exception(module(), e);
				}
			}while(!_doneReading);
		} 
		catch (IOException ioe) {
			Log.err(this, ioe);
		}
		catch(IllegalArgumentException iae){
			Log.err(this, iae);
		}
		finally {
			_rawDataHandler.stopReading();
		}
	}
	private boolean doConnection(URLConnection urlCon){
		boolean retVal=false;
		try {
			urlCon.connect();
			// The status code is only logged; error statuses surface as the IOException thrown
			// when the body is read.
			if (urlCon instanceof HttpsURLConnection) { 
				HttpsURLConnection httpsCon = (HttpsURLConnection)urlCon;
				int response = httpsCon.getResponseCode();
				String text = httpsCon.getResponseMessage();
				if(Log.test(SdeeReader.class, 7))
				Log.info(module(), "HTTP " + Integer.valueOf( response ) + '/' + text );
			}
			else {
				Log.error(module(), "Non-http URLConnection: " + urlCon.getClass());
			}
			// Headers are read before the body: cookies for the next request, then the charset.
			getCookies(urlCon);
			handleHeaders(urlCon);
			_connStream = urlCon.getInputStream();
			readResponse();
			_connStream.close();
			_connStream=null;
			if(Log.test(SdeeReader.class, 7))	
			Log.info(module(), "startTime: "+String.valueOf(_logStartPoint));
			retVal=true;
		}
		catch(IOException ioe){
			// Any IOException whose text contains "401" after its first character counts as an
			// authentication failure and stops the reader. Other errors are reported and followed
			// by one more interval of sleep, so with a 30 s interval the next attempt comes after
			// about 60 s once run sleeps as well.
			if(ioe.toString().indexOf("401")>0){
				fastcenter.postError(module(), "Authentication error ", ioe, true);
				stopReading(false);
			}
			else{
			fastcenter.postError(module(), "Connection timeout ", ioe, true);
			try{
			Thread.currentThread().sleep(_sleepTime);
			}catch(InterruptedException ie2){}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Returns null when there is no base URL, opening fails or credentials are missing; every path
	 * that returns a connection has auth, cookies and, for HTTPS, the trust-all verifier and
	 * socket factory set.
	 */
	private URLConnection setupGetConnection(){
		URL url = buildGetUrl();
		if (url == null) {
			return null;
		}
		URLConnection urlCon = null;
		try {
			urlCon = url.openConnection();
		}
		catch(IOException ioe) {
			Log.error(module(), "IOException opening the connection to the url, "+ ioe.getMessage());
			return null;
		}
		if (!setUrlAuth(urlCon)) {
			return null;
		}
		// Request properties must be set before connect, which doConnection performs.
		setCookies(urlCon);
		if(urlCon instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection)urlCon;
			https.setHostnameVerifier(TRUST_ALL);
			https.setSSLSocketFactory(getSSLSocketFactory());
		}
		return urlCon;
	}
	private boolean setUrlAuth(URLConnection urlCon) {
		// Only null is rejected; empty strings pass here, and setConfiguration flags them
		// separately. Example: user "a" and password "b" encode "a:b" to "YTpi", giving the header
		// "Basic YTpi". The bytes use the platform default charset.
		if (_user != null && _password != null) {
			String auth = _user + ':' + _password;
			java.util.Base64.Encoder enc = java.util.Base64.getEncoder();
			auth = enc.encodeToString(auth.getBytes());
			urlCon.setRequestProperty("Authorization", "Basic " + auth);
			return true;
		}
		
		ErrorCenter.getInstance().postError(
				"Empty username/password and authentication is needed for connection to "+ urlCon.getURL());
		return false;
	}
	private boolean readResponse() throws IOException {
		if(Log.test(SdeeReader.class, 7))	
		Log.info(module(), "XML DATA");
		// A new factory and parser are made for each response, with external general and parameter
		// entities turned off.
		try {
			SAXParserFactory parserfactory = SAXParserFactory.newInstance();
			// do not resolve external entities from the response
			parserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = parserfactory.newSAXParser();
			if (_connStream != null && _processingHandler != null) {
				parser.parse(_connStream, _processingHandler);
			}
		} catch (ParserConfigurationException pce) {
			Log.exception(module(),pce);
		} catch (SAXException saxe) {
		} catch (IOException ioe) {
			Log.exception(module(),ioe);
		}
		return true;
	}
	
	/**
	 * Takes and returns nanoseconds; the conversion is delegated to Time.toLocalTimeNanos only
	 * when convertTZ is enabled, otherwise the input is returned unchanged as a decimal string.
	 */
	public String processTimeAndConvertFormat(int offset, String timeZone, long time) {
		long timeInNano = 0L;
		if(_convertTimezones){
		timeInNano = Time.toLocalTimeNanos(offset, timeZone, time);
		}
		else {
			timeInNano = time;
		}
		return Long.toString(timeInNano);
	}
	
	/**
	 * Keeps the state of the current event across SAX callbacks and matches elements by qualified
	 * name, so both the prefixed and plain forms of each tag are listed. After each event is sent
	 * its fields are reset to empty strings.
	 */
	private class ProcessingHandler extends DefaultHandler {
	
		/* Matching SAX event notations from the SDEE Specification */
		private static final String SAX_SD_EVIDSALERT = "sd:evIdsAlert";
		private static final String SAX_SD_ORIGINATOR = "sd:originator";
		private static final String SAX_SD_ATTACKER = "sd:attacker";
		private static final String SAX_SD_TARGET = "sd:target";
		private static final String SAX_SD_SIGNATURE = "sd:signature";
		private static final String SAX_SD_TIME = "sd:time";
		private static final String SAX_SD_HOSTID = "sd:hostId";
		private static final String SAX_CID_APPNAME = "cid:appName";
		private static final String SAX_CID_APPINSTANCEID = "cid:appInstanceId";
		private static final String SAX_SD_VLAN = "sd:vlan";
		private static final String SAX_CID_SUBSIGID = "cid:subsigId";
		private static final String SAX_CID_SIGDETAILS = "cid:sigDetails";
		private static final String SAX_SD_ADDR = "sd:addr";
		private static final String SAX_SD_PORT = "sd:port";
		private static final String SAX_CID_INTERFACE = "cid:interface";
		private static final String SAX_CID_PROTOCOL = "cid:protocol";
		private static final String SAX_CID_RISKRATINGVALUE = "cid:riskRatingValue";
		private static final String SAX_EVERROR = "evError";
		private static final String SAX_EVSTATUS = "evStatus";
		private static final String SAX_UNKNOWN = "Unknown";	
	
		
		/* The SDEE SAX Event notations for parsing <tag> </tag> */
		private static final String SAX_ORIGINATOR = "originator";
		private static final String SAX_ATTACKER = "attacker";
		private static final String SAX_TARGET = "target";
		private static final String SAX_SIGNATURE = "signature";
		private static final String SAX_DESCRIPTION = "description";
		private static final String SAX_SEVERITY = "severity";
		private static final String SAX_ID = "id";
		private static final String SAX_TIME = "time";
		private static final String SAX_OFFSET = "offset";
		private static final String SAX_TIMEZONE = "timeZone";
		private static final String SAX_HOSTID = "hostId";
		private static final String SAX_APPNAME = "appName";
		private static final String SAX_APPINSTANCEID = "appInstanceId";
		private static final String SAX_VLAN = "vlan";
		private static final String SAX_SUBSIGID = "subsigId";
		private static final String SAX_SIGDETAILS = "sigDetails";
		private static final String SAX_ADDR = "addr";
		private static final String SAX_PORT = "port";
		private static final String SAX_INTERFACE = "interface";
		private static final String SAX_PROTOCOL = "protocol";
		private static final String SAX_ERRORMESSAGE = "errorMessage";
		

		
		private static final String LOGLINE_SEPARATOR = "\t";
		private static final String LOGLINE_ILLEGALS = "[\n\r\t]+";
		private static final String LOGLINE_REPLACEMENT = " ";
		private static final String LOGLINE_SYSLOG_BREAK = " CiscoIPS:";
		
		/* Text of the current element and the fields of the current event */
		private StringBuffer content = new StringBuffer();
		/**
		 * Filled by startElement and endElement at the indexes described for NUMFIELDS and emitted
		 * as one row when an event element ends.
		 */
		private String[] fields = new String[NUMFIELDS];
		/**
		 * Opening attacker or target arms both its address and port flags; the next addr and port
		 * elements then fill that side's fields and disarm the flag, so only the first of each is
		 * kept.
		 */
		private boolean bAttackerAddr = false;
		private boolean bAttackerPort = false;
		private boolean bTargetAddr = false;
		private boolean bTargetPort = false;
		private boolean inOriginator = false;
		/**
		 * Attributes of the current time element, used in endElement and cleared after each time
		 * value.
		 */
		private String offset = "";
		private String timeZone = "";
		
		/* Records the event type and the attributes of the opened element */
		public void startElement(String namespaceUri, String localName, String name, Attributes attrib) {
			
			// An empty type marks a new event; it becomes Unknown until an event element sets
			// Alert, Error or Status.
			if(fields[2] == null || fields[2].equals("")){
				fields[2]=SAX_UNKNOWN;
			}
			if (name.equals(SAX_SD_EVIDSALERT)) {
				fields[2] = "Alert";
				// The severity attribute of the alert element goes to field 16.
				fields[16] = attrib.getValue(SAX_SEVERITY);
				content.setLength(0);
			} else if (name.equals(SAX_EVERROR)){
				fields[2] =  "Error";
				content.setLength(0);
			}
			else if (name.equals(SAX_EVSTATUS)) {
				fields[2] = "Status";
				content.setLength(0);
			} else if (name.equals(SAX_ORIGINATOR) || name.equals(SAX_SD_ORIGINATOR)) {
				inOriginator=true;
				content.setLength(0);
			} else if (name.equals(SAX_ATTACKER) || name.equals(SAX_SD_ATTACKER)) {
				bAttackerPort = true;
				bAttackerAddr = true;
				content.setLength(0);
			} else if (name.equals(SAX_TARGET) || name.equals(SAX_SD_TARGET)) {
				bTargetPort = true;
				bTargetAddr = true;
				content.setLength(0);
			} else if (name.equals(SAX_SIGNATURE) || name.equals(SAX_SD_SIGNATURE)) {
				// Description and id come from attributes; a later description or errorMessage
				// element overwrites field 7.
				fields[7] = attrib.getValue(SAX_DESCRIPTION);
				fields[3] = attrib.getValue(SAX_ID);
				content.setLength(0);
			} else if (name.equals(SAX_TIME) || name.equals(SAX_SD_TIME)) {
				offset = attrib.getValue(SAX_OFFSET);
				timeZone = attrib.getValue(SAX_TIMEZONE);
				content.setLength(0);
			} else {
				content.setLength(0);
			}
		}

		/**
		 * SAX may deliver one text node in several calls, so text is appended and cleared at
		 * element boundaries.
		 */
		public void characters(char[] buffer, int start, int length) {
			content.append(buffer, start, length);
		}

		/* Stores the element text in its field; at the end of an event the row is sent */
		public void endElement(String namespaceUri, String localName, String name) {
			if (name.equals(SAX_HOSTID)||name.equals(SAX_SD_HOSTID)) {
			// Only a hostId inside an originator is kept as the event's host.
			if (inOriginator) {
				fields[1] = content.toString(); // host id of the originator
			}
			content.setLength(0);
		}else if(name.equals(SAX_ORIGINATOR)||name.equals(SAX_SD_ORIGINATOR)){
			inOriginator=false;
			content.setLength(0);
		}else if (name.equals(SAX_APPNAME)||name.equals(SAX_CID_APPNAME)) {
			fields[4] = content.toString(); // appName
			content.setLength(0);
		} else if (name.equals(SAX_APPINSTANCEID)||name.equals(SAX_CID_APPINSTANCEID)) {
			fields[5] = content.toString();
			content.setLength(0);
		} else if (name.equals(SAX_TIME)||name.equals(SAX_SD_TIME)) {
			// A missing or non-numeric offset or time throws NumberFormatException and abandons
			// the rest of this response. Example without conversion: time 5,000,000,123 gives a
			// start point of 5,000,000,124 and field 0 "5000" in milliseconds.
			String nanoTime = processTimeAndConvertFormat(Integer.parseInt(offset), timeZone, Long.parseLong(content.toString()));
			offset = "";
			timeZone = "";
			// Increment the time so the next request does not return this event again
			long tmpTime = Long.parseLong(nanoTime) + 1L; 
			// Written on the reader thread during parsing, so the next buildGetUrl call uses it.
			_logStartPoint = tmpTime;
			fields[0] = Long.toString(Long.parseLong(nanoTime) / 1000000L); 
			content.setLength(0);
		
		} else if (name.equals(SAX_VLAN)||name.equals(SAX_SD_VLAN)) {
			fields[6] = content.toString();
			content.setLength(0);
		} else if (name.equals(SAX_SUBSIGID)||name.equals(SAX_CID_SUBSIGID)) {
			fields[8] = content.toString();
			content.setLength(0);
		} else if (name.equals(SAX_SIGDETAILS)||name.equals(SAX_CID_SIGDETAILS)) {
			fields[9] = content.toString();
			content.setLength(0);
		} else if (name.equals(SAX_ADDR)||name.equals(SAX_SD_ADDR)) {
			if (bAttackerAddr) {
				fields[10] = content.toString();
				bAttackerAddr = false;
			}
			if (bTargetAddr) {
				fields[12] = content.toString();
				bTargetAddr = false;
			}
			content.setLength(0);
		} else if (name.equals(SAX_PORT)||name.equals(SAX_SD_PORT)) {
			if (bAttackerPort) {
				fields[11] = content.toString();
				bAttackerPort=false;
			}
			if(bTargetPort){
				fields[13] = content.toString();
				bTargetPort=false;
			}
			content.setLength(0);
		} else if (name.equals(SAX_INTERFACE)||name.equals(SAX_CID_INTERFACE)) {
			fields[14] = content.toString();
			content.setLength(0);
		} else if (name.equals(SAX_PROTOCOL)||name.equals(SAX_CID_PROTOCOL)) {
			fields[15] = content.toString();
			content.setLength(0);
		} else if (name.equals(SAX_ERRORMESSAGE)||name.equals(SAX_DESCRIPTION)) {
			fields[7] = content.toString();
			content.setLength(0);
		} else if (name.equals(SAX_CID_RISKRATINGVALUE)) {
			fields[17] = content.toString();
			content.setLength(0);
		} else if (name.equals(SAX_EVERROR)||name.equals(SAX_EVSTATUS)
				||name.equals(SAX_UNKNOWN)||name.equals(SAX_SD_EVIDSALERT)) {
				// A missing host id, or the value CONSOLE, is replaced by the configured server
				// address.
				if(fields[1]==null ||fields[1].equals("") ||fields[1].equals("CONSOLE"))
					fields[1] = getServerAddr();
				StringBuffer row = new StringBuffer();
				// Fields are joined with tabs, and LOGLINE_SYSLOG_BREAK is appended right after
				// field 1, before its tab. Runs of newlines, carriage returns and tabs inside a
				// value become one space, so "a\r\nb" gives "a b"; null fields add nothing but
				// keep their separator, giving 17 tabs in every row.
				for(int i = 0; i < NUMFIELDS; i++) {
					if (fields[i] != null) {
						row.append(fields[i].replaceAll(LOGLINE_ILLEGALS,LOGLINE_REPLACEMENT));
					}
					if (i == 1) {
						row.append(LOGLINE_SYSLOG_BREAK);
					}
				if (i != NUMFIELDS - 1) {
					row.append(LOGLINE_SEPARATOR);
				}
				// Resetting each field to an empty string clears the event so that no value
				// carries into the next one.
				fields[i] = "";
			}
			// The DataHandler gets the buffer itself and the engine a String copy; the buffer is
			// emptied only after both calls.
			_rawDataHandler.send(row);
			if (_sendAlert) {
				fastcenter.processToolData(_patternToolId,_readerName, row.toString());
			}
			row.setLength(0);
			content.setLength(0);
		} else {
			content.setLength(0);
		}
		} /* End of end element method */
	} /* End of private class handler */
	
	
	// request table of current cookies, including new ones found in the response
	private void setCookies(URLConnection urlCon){
		// Joins the stored cookie values with ';' and no space, e.g. "A=1;B=2"; the order follows
		// HashMap iteration. No Cookie header is added when the table is empty.
		boolean set = false;
		StringBuffer sb = new StringBuffer();
		Iterator<String> cookies =_statErrCookies.values().iterator();
		String cookie;
		while( cookies.hasNext() ){
			cookie = cookies.next();
			set = true;
			sb.append( cookie );
			if( cookies.hasNext() )
				sb.append( ';' );
		}
		if( set ){
			if( Log.test(SdeeReader.class, 7 ) )	
			Log.info(module(),"Set cookies for "+urlCon.getURL());
			urlCon.addRequestProperty( "Cookie", sb.toString() );
		}
	} // setCookies
	
	/**
	 * Shove returned tuples into a table for the next request
	 */
	
	private void getCookies( URLConnection urlCon ){
		// The raw Set-Cookie values are also stored in the configuration under Cookies, so
		// getConfiguration carries them; when the response sets no cookies, the previous table is
		// kept.
		if(urlCon==null) return;
		List<String> inCookies = urlCon.getHeaderFields().get("Set-Cookie");
		if(inCookies==null) return;
		Vector<String> vTmp = new Vector<String>();
		for(String cookie: inCookies){
			vTmp.add(cookie);
		}
		_config.addAttribute(CONFIG_COOKIES, vTmp);
		
		if( Log.test(SdeeReader.class, 7 ) )	
			Log.info(module(), "Got cookies for " + urlCon.getURL() );
			init_cookies( inCookies, _statErrCookies );
	}
	// initialize the specified cookie list
	private void init_cookies( List<String> inCookies, Map<String,String> cookies ){
		// The table is replaced, not merged. Each cookie is split on "; ", a leading path= part is
		// skipped when more parts follow, and the first name=value part is kept only if it has
		// exactly one '='. Example: "SID=abc; path=/" stores key SID with value "SID=abc",
		// "tok=a=b" is dropped, and a repeated name keeps the last one.
		if( !cookies.isEmpty() )
			cookies.clear();
		String cookie;
		String[] c;
		int i;
		for( Iterator<String> iter = inCookies.iterator(); iter.hasNext(); ){
			cookie = iter.next();	
			c = cookie.split( "; ");
			i=0;
			if( c[i].startsWith( "path=" ) && c.length > 1)
				i++;
			cookie = c[i];
			c = cookie.split( "=" );
			if( c.length == 2 )
				cookies.put( c[0], cookie );
		}
	} // init_cookies
	
	private URL makeUrl(StringBuffer sb){
		URL u=null;
		try{
			u= new URL(_baseUrl, sb.toString());
		}
		catch(MalformedURLException ue){
			Log.exception(module(), ue);
			u=null;
		}
		return u;
	}
	
	private URL buildGetUrl(){
		// Returns null before setConfiguration has built a base URL or when building it failed.
		if(_baseUrl==null) return null;
		StringBuffer sb = new StringBuffer(200);
		sb.append(_scriptLocation);
		sb.append("?");
		sb.append(POST_startTime);
		sb.append('=');
		sb.append(_logStartPoint);
		addCookiesAndNumOfEvents(sb);
		if( Log.test(SdeeReader.class, 7 ) )	
			Log.info(module(),"URL: "+sb.toString());
		return makeUrl( sb );
	}
	private void addCookiesAndNumOfEvents(StringBuffer sb){
		// Appends the sessionCookies=yes parameter after the start time.
		sb.append("&");
		sb.append(POST_cookies);
		sb.append("=yes");
	}
	// process and validate the http response headers; the charset comes from Content-Type
	public boolean handleHeaders( URLConnection urlCon ){
		// The charset name is group 1 of HttpReader.PATTERN_charset applied to the Content-Type
		// header; a missing header, no match or an unsupported name falls back to UTF-8. The
		// method returns true in every case that reaches the end.
		HttpsURLConnection http = (HttpsURLConnection) urlCon;
		Matcher m = HttpReader.PATTERN_charset.matcher( ( http == null || http.getContentType() == null )? "" : http.getContentType() );
		String csName = m.find()? m.group( 1 ) : null;
		Charset charset = ( csName == null || !Charset.isSupported( csName ) )? null : Charset.forName( csName );

		if( charset == null ){
			String url = ( urlCon == null )? "null" : urlCon.getURL().toString();
			if( Log.test(SdeeReader.class, 7 ) )	
				Log.info( module(), "Charset from " + url + " is invalid or not present, using UTF-8" );
			charset = Charset.forName( "UTF-8" );
		}
		_decoder = charset.newDecoder();
		return true;
	} // handleHeaders
	
	
}
