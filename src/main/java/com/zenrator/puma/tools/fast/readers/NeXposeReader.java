/*
 * Polls a remote scanning server's XML API over HTTPS on a background thread and turns finished
 * scan results into alert lines. setConfiguration reads a cloned Udl config, builds the API URL
 * and the SSLConn helper, and checks the server certificate; startReading then launches run, which
 * calls readNeXpose once per interval with a rising sync id. Each poll logs in, walks every site
 * and its scan history, requests an XML ad hoc report for each newly finished scan, writes the
 * report to a temp file and parses it with AdHocReportHandler, which hands qualifying table rows
 * to sendAlert. Requests are built from templates by genCmnd and posted through SSLConn, and
 * replies are parsed into MsgData trees. The session id, sync id, scanStatus map, curSS and
 * sitename are state shared across these calls within one poll.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CertStorage;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance drives one polling thread; only _running is volatile, and all other state is
 * written during setConfiguration and then by the worker thread.
 */
public class NeXposeReader implements Runnable, FastReader
{
	// constants
	protected static final boolean	DEFAULT_USE_STREAM				= false;
	/**
	 * Milliseconds between polls; setConfiguration replaces it with logInterval minutes times
	 * 60000 when that attribute is present.
	 */
	protected static final int		DEFAULT_SLEEP_DELAY				= 3600000;										// default to 1 hour time interval
	protected static final String	DEFAULT_PASSPHRASE				= "changeit";									// default passphrase
	protected static String			API_HEADER						= "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
	/**
	 * Relative path, resolved against the working directory, of the decoded report; reportAdHoc
	 * overwrites it on each call, generateAlerts parses it, and deleteReport removes it after a
	 * successful parse.
	 */
	protected static final String	NEXPOSE_TEMP					= "nexpose.temp";


	// configuration
	Udl			_config;
	/**
	 * Used as the thread name prefix and as the tool id passed to fastcenter.processToolData.
	 */
	String		_patternToolId;
	String		_readerName;
	int			_sleepTime;
	/**
	 * When true, sendData also forwards each line to fastcenter; set from the readerOutput
	 * attribute.
	 */
	boolean	_sendAlert;
	/**
	 * Starts as the no-op handler so sendData can run before setConfiguration installs the real
	 * one.
	 */
	DataHandler	_rawDataHandler;

	Thread		_thread;

	// NeXpose constants
	private static final String		R7_HOST			= "nexposeHost";
	private static final String		R7_PORT			= "nexposePort";
	private static final String		R7_USER			= "nexposeUser";
	private static final String		R7_PASS			= "nexposePass";
	private static final String		R7_DEBUG		= "nexposeDebug";
	private static final String		DEFAULT_HOST	= "127.0.0.1";
	/**
	 * Used when the port attribute is missing or not positive.
	 */
	private static final int		DEFAULT_PORT	= 3780;
	private static final String		DEFAULT_USER	= "admin";
	private static final String		DEFAULT_PASS	= "";
	/**
	 * Version segment of url1, the URL every request method in this class posts to.
	 */
	private static final String		_api1			= "1.1";											// api v1.1
	private static final String		_api2			= "1.2";											// api v1.2

	/**
	 * Summary of one scan taken from a scan history reply; finished is the parsed end time, used
	 * to decide whether a scan is new or newer than before.
	 */
	protected class ScanStats
	{
		/**
		 * The pattern expects date and time separated by a space, which is why the constructor
		 * swaps the 'T' separator for a space before parsing. Each ScanStats has its own
		 * formatter, so none is shared between threads.
		 */
		private SimpleDateFormat sdf		= new SimpleDateFormat("yyyyMMdd HHmmssSSS");

		String				scanId;
		String				siteId;
		String				engineId;
		String				endTime;
		String				status;
		Calendar			finished;

		public ScanStats(String scan_id, String site_id, String engine_id, String end_time, String scan_status)
		{
			scanId = scan_id;
			siteId = site_id;
			engineId = engine_id;
			endTime = end_time;
			status = scan_status;
			// A missing or unparseable end time leaves finished null; scanSiteHistory then treats
			// a later entry for the same scan as newer, and readNeXpose skips the scan.
			if (endTime != null)
			{
				try
				{
					finished = Calendar.getInstance();
					finished.setTime(sdf.parse(endTime.replace('T', ' ')));
				}
				catch (ParseException e)
				{
					finished = null;
				}
			}
			else
			{
				finished = null;
			}
		}
	}

	// member variables/objects
	String				_host			= null;													// set in setConfiguration
	int					_port			= -1;													// set in setConfiguration
	String				_user			= null;													// set in setConfiguration
	String				_pass			= null;													// set in setConfiguration
	/**
	 * Start point of the next poll: only scans finishing at or after it are reported, and
	 * readNeXpose moves it forward to the newest end time handled.
	 */
	Calendar			_timestamp		= null;
	/**
	 * Built in setConfiguration; stays null if the host or port makes a malformed URL.
	 */
	URL					url1			= null;
	URL					url2			= null;
	SSLConn				sslconn			= null;
	/**
	 * Both ids are set by login and substituted into every request template by genCmnd(String).
	 */
	String				_syncId			= null;
	String				_sessionId		= null;
	/**
	 * Chooses between the string request path, which decodes and saves reports, and the stream
	 * path, in which reportAdHoc returns no report.
	 */
	boolean				_useStreams		= DEFAULT_USE_STREAM;
	/**
	 * True only when setConfiguration completed and checkCert passed; startReading refuses to
	 * start otherwise.
	 */
	boolean				_ready			= false;
	/**
	 * Volatile because run reads it on the worker thread while stopReading clears it from another
	 * thread.
	 */
	volatile boolean	_running		= false;
	String				_debugFilename	= null;
	File				_debugFile		= null;
	FileWriter			_debugWriter	= null;

	/**
	 * Keyed by scan id and kept across polls, so a scan is reported again only when its end time
	 * moves later.
	 */
	HashMap<String, ScanStats>	scanStatus		= new HashMap<String, ScanStats>();
	/**
	 * Scan whose report is being parsed; sendAlert reads its endTime, so it must be set before
	 * generateAlerts runs.
	 */
	ScanStats					curSS			= null;

	/**
	 * Name of the site being processed, set per site in readNeXpose and copied into every alert
	 * line.
	 */
	String						sitename;

	// creation
	public NeXposeReader()
	{
		// Fields stay unset until setConfiguration runs, and startReading does nothing before then
		// because _ready is false.
		_config = null;
		_patternToolId = null;
		_readerName = null;
		_sleepTime = DEFAULT_SLEEP_DELAY;
		_sendAlert = false;
		// setConfiguration later mutates this same Calendar through setTimeInMillis rather than
		// replacing it.
		_timestamp = Calendar.getInstance();

		_thread = null;
		_rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	}

	protected static String	API_LOGIN	= "<LoginRequest sync-id=\"[sync-id]\" user-id=\"[user]\" password=\"[pass]\"/>";

	/**
	 * Sends the login request to url1 and returns the session id from the reply, or null when the
	 * call fails or throws, which tells readNeXpose to skip the poll.
	 */
	private String login(long syncid)
	{
		try
		{
			// Must be stored before genCmnd runs, because genCmnd(String) fills [sync-id] from
			// this field.
			_syncId = String.valueOf(syncid);
			MsgData data = null;

			if (!_useStreams)
			{
				// The two-value genCmnd fills [user] and then [pass], since user comes before pass
				// in genCmnd's placeholder order.
				String response = sslconn.sendStringRequest(url1, genCmnd(API_LOGIN, _user, _pass));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_LOGIN, _user, _pass));
				data = MsgData.parse(responce);
			}
			// MsgData.parse returns the reply's single top element, so these are attributes of
			// that root element.
			_sessionId = data.getValueString("session-id");
			// getValueLong gives -1 for a missing or non-numeric attribute, so a reply without
			// success counts as a failure.
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Login Failed: ");
				return null;

			}
		}
		catch (Exception e)
		{
			// Clearing both ids makes the method return null after any network, HTTP or parse
			// error.
			_syncId = null;
			_sessionId = null;
			Log.error("NeXposeReader", e.getMessage());
		}
		return _sessionId;
	}

	protected static String	API_LOGOUT	= "<LogoutRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\"/>";

	/**
	 * Ends the current session; a non-200 reply is ignored, while other exceptions propagate to
	 * readNeXpose and run.
	 */
	private void logout() throws Exception
	{
		try
		{
			MsgData data = null;

			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_LOGOUT));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_LOGOUT));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				// shouldn't have failure
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			// shouldn't have failure
		}
	}

	protected static String	API_SITE_CONFIG	= "<SiteConfigRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\" site-id=\"[site-id]\"/>";

	/**
	 * Returns the name attribute of the Site element in the reply, or null when the request fails.
	 */
	private String siteConfig(String siteid) throws Exception
	{
		String name = null;

		try
		{
			MsgData data = null;

			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_SITE_CONFIG, siteid));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_SITE_CONFIG, siteid));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Engine Listing Failed: ");
				return name;
			}

			MsgData[] sites = data.getDataList("Site");

			if (sites != null)
			{
				// When the reply holds several Site elements, the name of the last one wins.
				for (MsgData site : sites)
				{
					name = site.getValueString("name");
				}
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}

		return name;
	}

	protected static String				API_LIST_SITES	= "<SiteListingRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\"/>";

	/**
	 * Returns the id of each SiteSummary child of the reply root; a failed request or a non-200
	 * reply yields an empty array, so readNeXpose simply processes no sites.
	 */
	private String[] listSites() throws Exception
	{
		ArrayList<String> sites = new ArrayList<String>();
		try
		{
			MsgData data = null;

			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_LIST_SITES));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_LIST_SITES));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Report Listing Failed: ");
				return new String[0];
			}

			MsgData[] list = data.getDataList("SiteSummary");

			if (list != null)
			{
				for (MsgData d : list)
				{
					try
					{
						String id = d.getValueString("id");
						if (id != null)
						{
							sites.add(id);
						}
					}
					catch (NumberFormatException nfe)
					{
						// id not an integer
					}
				}
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}
		return sites.toArray(new String[sites.size()]);
	}

	protected static String				API_LIST_SITE_DEVICES	= "<SiteDeviceListingRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\" site-id=\"[site-id]\"/>";

	/**
	 * Returns the id of each device element under SiteDevices, or an empty array on failure.
	 */
	private String[] listSiteDevices(String siteid) throws Exception
	{
		ArrayList<String> devices = new ArrayList<String>();

		try
		{
			MsgData data = null;

			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_LIST_SITE_DEVICES, siteid));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_LIST_SITE_DEVICES, siteid));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Site Listing Failed: ");
				return new String[0];
			}

			MsgData[] list = null;
			MsgData[] sublist = data.getDataList("SiteDevices");

			if (sublist != null)
			{
				// Only the device list of the last SiteDevices element is kept.
				for (MsgData md : sublist)
				{
					list = md.getDataList("device");
				}
			}
			if (list != null)
			{
				for (MsgData dev : list)
				{
					String id = dev.getValueString("id");
					String address = dev.getValueString("address");
					String rf = dev.getValueString("riskfactor");
					String rs = dev.getValueString("riskscore");

					if (id != null)
					{
						devices.add(id);
					}
				}
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}
		return devices.toArray(new String[devices.size()]);
	}

	protected static String				API_SITE_SCAN_HISTORY	= "<SiteScanHistoryRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\" site-id=\"[site-id]\"/>";

	/**
	 * Returns the ids of scans in the site's history that are new or whose end time is later than
	 * the one recorded before, updating scanStatus as it goes. For example, scan 5 ending at time
	 * T is returned on the first poll; on the next poll the same T compares equal, not greater, so
	 * it is not returned again.
	 */
	private String[] scanSiteHistory(String siteid) throws Exception
	{
		ArrayList<String> newScans = new ArrayList<String>();

		try
		{
			MsgData data = null;

			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_SITE_SCAN_HISTORY, siteid));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_SITE_SCAN_HISTORY, siteid));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Site Scan History Failure: ");
				return new String[0];
			}

			MsgData[] scans = data.getDataList("ScanSummary");
			if (scans != null)
			{
				for (MsgData m : scans)
				{
					ScanStats ss = new ScanStats(m.getValueString("scan-id"), m.getValueString("site-id"),
							m.getValueString("engine-id"), m.getValueString("endTime"), m.getValueString("status"));

					// Entries without an end time or scan id are never recorded or returned.
					if (ss != null && ss.endTime != null && ss.scanId != null)
					{
						if (scanStatus.containsKey(ss.scanId))
						{
							ScanStats prev = scanStatus.get(ss.scanId);
							Calendar lastRan = prev.finished;

							// && binds tighter than ||, so a recorded entry with no finished time
							// is always replaced, and otherwise the new one must have a parsed
							// time strictly later.
							if (prev.finished == null || ss.finished != null && ss.finished.compareTo(prev.finished) > 0)
							{
								scanStatus.put(ss.scanId, ss);
								newScans.add(ss.scanId);
							}
						}
						else
						{
							scanStatus.put(ss.scanId, ss);
							newScans.add(ss.scanId);
						}
					}
				}
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}

		return newScans.toArray(new String[newScans.size()]);
	}

	/**
	 * Opening tag only; scanSiteDevice appends the matching closing tag.
	 */
	protected static String	API_SITE_DEVICE_SCAN	= "<SiteDevicesScanRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\" site-id=\"[site-id]\">";
	protected static String	API_DEVICE				= "<device id=\"[id]\" site-id=\"[site-id]\"/>";

	/**
	 * Posts a device scan request for the site and only checks the success flag; failures are
	 * logged.
	 */
	private void scanSiteDevice(String siteid, String[] deviceids) throws Exception
	{
		try
		{
			MsgData data = null;
			StringBuilder sb = new StringBuilder();
			sb.append(genCmnd(API_SITE_DEVICE_SCAN, siteid));
			sb.append("</SiteDevicesScanRequest>");
			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, sb.toString());
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, sb.toString());
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Site Scan Device Failure: ");
				return;
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}
		return;
	}

	protected static String	API_LIST_VULNERABILITIES	= "<VulnerabilitiesListingRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\"/>";

	/**
	 * Posts the listing request and checks only its success flag; the reply content is discarded.
	 */
	private void listVulnerabilities() throws Exception
	{
		try
		{
			MsgData data = null;

			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_LIST_VULNERABILITIES));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_LIST_VULNERABILITIES));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Vulnerabilities Listing Failed: ");
				return;
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}
		return;
	}

	protected static String	API_SCAN_ACTIVITY	= "<ScanActivityRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\"/>";

	/**
	 * Posts the activity request and checks only its success flag; the reply content is discarded.
	 */
	private void scanActivity() throws Exception
	{
		try
		{
			MsgData data = null;
			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_SCAN_ACTIVITY));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_SCAN_ACTIVITY));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Scan Activity Failed: ");
				return;
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}
		return;
	}

	protected static String	API_SCAN_STATISTICS	= "<ScanStatisticsRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\" scan-id=\"[scan-id]\"/>";

	/**
	 * Posts the statistics request for one scan and checks only its success flag.
	 */
	private void scanStatistics(String scanid) throws Exception
	{
		try
		{
			MsgData data = null;
			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_SCAN_STATISTICS, scanid));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_SCAN_STATISTICS, scanid));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "Scan Statistics Failed: ");
				return;
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}
		return;
	}

	protected static String	API_LIST_REPORT_TEMPLATE	= "<ReportTemplateListingRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\"/>";

	/**
	 * Posts the template listing request and checks only its success flag; readNeXpose calls it at
	 * the start of each poll.
	 */
	private void listReportTemplate() throws Exception
	{
		try
		{
			MsgData data = null;
			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, genCmnd(API_LIST_REPORT_TEMPLATE));
				data = MsgData.parse(response);
			}
			else
			{
				InputStream responce = sslconn.sendStreamRequest(url1, genCmnd(API_LIST_REPORT_TEMPLATE));
				data = MsgData.parse(responce);
			}
			long success = data.getValueLong("success");
			if (success != 1)
			{
				reportFailure(data, "List Report Template Failed: ");
				return;
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}
		return;
	}

	protected static String	API_ADHOC_REPORT	= "<ReportAdhocGenerateRequest sync-id=\"[sync-id]\" session-id=\"[session-id]\">";
	/**
	 * Set by setFastCenter; it must be set before setConfiguration, which calls its
	 * getDataHandler, and before sendData forwards alerts.
	 */
	protected IFastCenter fastcenter;

	/**
	 * Builds an ad hoc report request with one filter per type and id pair, posts it, decodes the
	 * base64 body of the reply and saves it to NEXPOSE_TEMP, returning that path. Returns null on
	 * a non-200 reply, on a file write error, or in stream mode.
	 */
	private String reportAdHoc(String scanid, String templateid, String format, String[] types, String[] ids) throws Exception
	{
		String report = null;

		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append(genCmnd(API_ADHOC_REPORT, scanid));
			// Fills [template-id] and then [format], matching genCmnd's placeholder order.
			sb.append(genCmnd("<AdhocReportConfig template-id=\"[template-id]\" format=\"[format]\"/>", templateid,
					format));
			sb.append("<Filters>");
			// Filters are left out entirely when either array is null or their lengths differ.
			if (types != null && ids != null && types.length == ids.length)
			{
				for (int i = 0; i < types.length; i++)
				{
					sb.append(genCmnd("<filter type=\"[type]\" id=\"[id]\"/>", types[i], ids[i]));
				}
			}
			sb.append("</Filters>");
			sb.append("</ReportAdhocGenerateRequest>");

			if (!_useStreams)
			{
				String response = sslconn.sendStringRequest(url1, sb.toString());
				String flag = "Content-Transfer-Encoding: base64";
				String charset = "charset";
				// The encoding charset and the base64 body are cut out of the raw multipart
				// response text by position. The body is taken up to the first character that is
				// not base64 data, and "==" is appended to restore any padding that removed.
				int s = response.indexOf(charset);
				int e = 0;
				// Skips "charset" and the one character after it, then reads up to the next ';';
				// for example "charset=UTF-8;" gives UTF-8. If no ';' follows, substring throws,
				// and the exception reaches run.
				s = s + charset.length() + 1;
				e = response.indexOf(';', s);
				String set = response.substring(s, e);
				int sPos = response.indexOf(flag, 0);
				sPos = sPos + flag.length();
				int ePos = sPos;
				// The reply text from sendStringRequest has no line breaks, because readLine drops
				// them, so the scan stops at '=' padding or at the first character that is not
				// base64.
				while (ePos < response.length() && isBase64Char(response.charAt(ePos)))
				{
					ePos++;
				}
				// A decode failure or unknown charset makes decrypt64 return null, and writing
				// that null to the file then throws.
				response = decrypt64(response.substring(sPos, ePos) + "==", set);
				try
				{
					// The FileWriter truncates, so each call replaces the previous report.
					File f = new File(NEXPOSE_TEMP);
					FileWriter w = new FileWriter(f, false);
					w.write(response);
					w.close();
					report = NEXPOSE_TEMP;
				}
				catch (IOException ioe)
				{
					report = null;
				}
			}
		}
		catch (SSLConn.NeXposeException nxe)
		{
			Log.error("NeXposeReader", nxe.getNeXposeError());
		}
		return report;
	}

	/**
	 * Runs one poll: log in, list templates, then for each site read its name and scan history,
	 * and for each returned scan build, parse and delete a report before logging out.
	 */
	protected void readNeXpose(int syncId) throws Exception
	{
		curSS = null;
		String sessionId = login(syncId);
		// login returns null on failure; an empty session id is treated the same way and skips the
		// whole poll, including logout.
		if (sessionId != null && sessionId.length() > 0) //good authentication
		{
			listReportTemplate();
			String[] sites = listSites();
			for (String site : sites)
			{
				sitename = siteConfig(site);
				String[] scanids = scanSiteHistory(site);
				for (String s : scanids)
				{
					// curSS must point at this scan before generateAlerts, because sendAlert reads
					// curSS.endTime.
					curSS = scanStatus.get(s);	//short circuit
					Calendar latest = _timestamp;
					// Example in milliseconds: with _timestamp at 1000, a scan finished at 2000 is
					// reported, while one finished at 500 is skipped. Scans with no parsed end
					// time are skipped.
					if (curSS != null && curSS.finished != null && _timestamp.compareTo(curSS.finished) <= 0) // short cicruit the if
					{
						// Every device of the site becomes a "device" filter in the report
						// request.
						String[] devices = listSiteDevices(site);
						String[] types = new String[devices.length];
						for (int i = 0; i < types.length; i++)
						{
							types[i] = "device";
						}
						String report = reportAdHoc(s, "report-card", "xml", types, devices);

						// The report file is kept on disk when parsing fails.
						if (generateAlerts(s, report))
						{
							deleteReport(report);
						}

						// latest only moves forward, so _timestamp never goes back to an earlier
						// scan's end time.
						if (latest.compareTo(curSS.finished) <= 0) //latest should point to a new date
						{
							latest = curSS.finished;
						}
					}
					// The start point is written back to the "logStartPoint" attribute so
					// setConfiguration can resume from it. It is written only when the attribute
					// already exists in the config.
					_timestamp = latest;
					if (_config != null)
					{
						Udl attr = _config.getAttribute("logStartPoint");
						if (attr != null)
						{
							attr.setData(_timestamp.getTimeInMillis());
						}
					}
				}
			}
			// Skipped when an exception escapes the loop, because the exception propagates out of
			// this method first.
			logout();
		}
	}

	// parse the ad hoc report XML for alerts, and send them out
	protected boolean generateAlerts(String scan_id, String xml) throws ParserConfigurationException, SAXException,
			IOException
	{
		boolean success = false;

		if (xml != null && xml.length() > 0)
		{
			SAXParserFactory parserfactory = SAXParserFactory.newInstance();
			// do not resolve external entities
			parserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = parserfactory.newSAXParser();

			AdHocReportHandler handler = new AdHocReportHandler();
			{
				try
				{
					parser.parse(new File(xml), handler);
					success = true;
				}
				catch (SAXException se)
				{
					Log.error("NeXposeReader", "SAXError: " + se.getMessage());
					Log.debug("NeXposeReader", "SAX Stack Trace: " + se.getStackTrace(), 10);
					Log.debug("NeXposeReader", "AdHoc Report: " + xml, 10);
				}
			}
		}
		return success;
	}

	/**
	 * Builds one alert line of the form "endTime host machine[:port] sitename [level] [result]
	 * title :: misc" and passes it to sendData. AdHocReportHandler passes the threat title as
	 * level, the XRef link as title, and a null port, so no ":port" part appears.
	 */
	protected void sendAlert(String machine, String port, String title, String level, String result, String misc)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(curSS.endTime);
		sb.append(" " + _host);
		sb.append(" " + machine);
		if (port != null)
		{
			sb.append(":" + port);
		}
		sb.append(" " + sitename);
		sb.append(" [" + level + "]");
		sb.append(" [" + result + "] ");
		if (title != null)
		{
			sb.append(title);
		}
		sb.append(" :: " + misc);
		sendData(sb.toString());
		sb.delete(0, sb.length());
	}
	
	/**
	 * Trims the line and always sends it to the raw data handler; it also forwards it to
	 * fastcenter when _sendAlert is set and appends it to the debug file when one is open. Debug
	 * write errors are ignored and a null line is dropped.
	 */
	public void sendData(String s)
	{
		if(s !=null)
		{
			s = s.trim();
			_rawDataHandler.send(s);
			
			if(_sendAlert)
			{
				fastcenter.processToolData(_patternToolId, _readerName, s);
			}
			
			try
			{
				if (_debugWriter != null)
				{
					_debugWriter.write(s + "\n");
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * A null path or a missing file is ignored.
	 */
	protected void deleteReport(String report)
	{
		if (report == null)
		{
			return;
		}
		File f = new File(report);
		if (f.exists())
		{
			f.delete();
		}
	}

	/**
	 * Applies value1 and then value2, each to the first placeholder kind found in genCmnd's fixed
	 * order, so value1's placeholder must come earlier in that order than value2's.
	 */
	private String genCmnd(String command, String value1, String value2)
	{
		return genCmnd(genCmnd(command, value1), value2);
	}

	/**
	 * Checks placeholders in the order type, id, site-id, scan-id, template-id, format, user,
	 * pass, and replaces every occurrence of only the first kind found. The value is escaped
	 * first, so a password like a"b is sent as a&quot;b. Sync and session ids are filled
	 * afterwards.
	 */
	private String genCmnd(String command, String value)
	{
		String cmnd = command;
		String escaped = escapeXml(value);

		if (command.contains("[type]"))
		{
			cmnd = cmnd.replace("[type]", escaped);
		}
		else if (command.contains("[id]"))
		{
			cmnd = cmnd.replace("[id]", escaped);
		}
		else if (command.contains("[site-id]"))
		{
			cmnd = cmnd.replace("[site-id]", escaped);
		}
		else if (command.contains("[scan-id]"))
		{
			cmnd = cmnd.replace("[scan-id]", escaped);
		}
		else if (command.contains("[template-id]"))
		{
			cmnd = cmnd.replace("[template-id]", escaped);
		}
		else if (command.contains("[format]"))
		{
			cmnd = cmnd.replace("[format]", escaped);
		}
		else if (command.contains("[user]"))
		{
			cmnd = cmnd.replace("[user]", escaped);
		}
		else if (command.contains("[pass]"))
		{
			cmnd = cmnd.replace("[pass]", escaped);
		}

		return genCmnd(cmnd);
	}

	/**
	 * Fills the sync and session ids from the fields, so requests use the values stored by the
	 * latest login.
	 */
	private String genCmnd(String command)
	{
		String cmnd = command;
		if (command.contains("[sync-id]"))
		{
			cmnd = cmnd.replace("[sync-id]", _syncId);
		}
		if (command.contains("[session-id]"))
		{
			cmnd = cmnd.replace("[session-id]", _sessionId);
		}

		return cmnd;
	}

	// base64 alphabet character or whitespace, without the padding character
	private static boolean isBase64Char(char c)
	{
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/'
				|| Character.isWhitespace(c);
	}

	// escape a value for use inside a double-quoted XML attribute
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Logs the prefix followed by the Message texts collected from the reply's Failure and
	 * Exception elements.
	 */
	private void reportFailure(MsgData data, String msg)
	{
		String error = data.getFailure();
		Log.error("NeXposeReader", msg + error);
	}

	// ===================== DECRYPTION OF AD HOC REPORTS
	public static String decrypt64(CharSequence secure_data, String charset)
	{
		String result = null;

		try
		{
			if (secure_data != null)
			{
				Base64 b = new Base64();

				byte[] input = b.decode(secure_data.toString().getBytes());

				result = new String(input, charset).trim();
			}
		}
		catch (Exception e)
		{

		}

		return result;
	}

	/**
	 * Delegates the certificate check to CertStorage for the configured host and port; on false or
	 * any exception it clears _running and _ready and returns false.
	 */
	private boolean checkCert(String passphrase)
	{
		boolean passed = false;
		try
		{
			if (!CertStorage.getAndStoreCerts(_host, _port))
			{
				_running = false;
				_ready = false;
			}
			else
			{
				passed = true;
			}
		}
		catch (Exception e)
		{
			_running = false;
			_ready = false;
		}
		return passed;
	}

	@SuppressWarnings("deprecation")
	public boolean setConfiguration(Udl config)
	{
		if (config == null)
		{
			ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
			return false;
		}
		_config = config.clone();

		Udl attr = _config.getAttribute("patternToolId");
		_patternToolId = attr == null ? null : attr.getDataAsString();
		if (_patternToolId == null || _patternToolId.length() == 0)
		{
			// toolId is the fallback when patternToolId is missing or empty.
			attr = _config.getAttribute("toolId");
			_patternToolId = attr == null ? null : attr.getDataAsString();
			if (_patternToolId == null || _patternToolId.length() == 0)
			{
				ErrorCenter.getInstance().postError("patternToolId is null or zero length: " + _patternToolId);
				return false;
			}
		}
		attr = _config.getAttribute("readerName");
		_readerName = attr == null ? null : attr.getDataAsString();
		if(_readerName == null || _readerName.length() == 0)
		{
			ErrorCenter.getInstance().postError("readerName is null or zero length: " + _readerName);
			return false;
		}

		long timestamp = System.currentTimeMillis();
		try
		{
			attr = _config.getAttribute("logStartPoint");
			// -1 marks an unset start point, which leaves the start at the current time.
			if(attr != null && attr.getDataAsLong() != -1)
			{
				timestamp = attr.getDataAsLong();
			}
		}
		catch(NumberFormatException nfe)
		{
			Log.error("NeXposeReader", "Cannot decipher log start point as timestamp: "+nfe.getMessage());
		}
		_timestamp.setTimeInMillis(timestamp);

		try
		{
			_sleepTime = DEFAULT_SLEEP_DELAY;
			attr = _config.getAttribute("logInterval");
			if (attr != null)
			{
				// logInterval is in minutes: 5 gives 300000 ms. 36000 gives 2160000000, which
				// overflows int to a negative value and is rejected below. A non-numeric value
				// keeps the one-hour default.
				_sleepTime = attr.getDataAsInt() * 60 * 1000;
			}
		}
		catch (NumberFormatException e)
		{
		}
		// Anything under one minute is rejected, including zero and overflowed values.
		if(_sleepTime < 60000)
		{
			ErrorCenter.getInstance().postError("logInterval out of range: "+_sleepTime);
			return false;
		}

		// Throws NullPointerException if setFastCenter has not been called.
		_rawDataHandler = fastcenter.getDataHandler(config);

		attr = _config.getAttribute("readerOutput");
		// A missing readerOutput enables alerts; when present, it must contain "Alert".
		_sendAlert = (attr == null || attr.getDataAsString().indexOf("Alert") >= 0);
		
		// If the host, port, user or password is missing, the default is added to the config copy,
		// and the field takes the default as well.
		attr = _config.getAttribute(R7_HOST);
		_host = attr == null ? null : attr.getDataAsString();
		if (_host == null)
		{
			_host = DEFAULT_HOST;
			_config.addAttribute(R7_HOST, DEFAULT_HOST);
		}
		attr = _config.getAttribute(R7_PORT);
		_port = attr == null ? -1 : attr.getDataAsInt();
		if (_port <= 0)
		{
			_port = DEFAULT_PORT;
			_config.addAttribute(R7_PORT, DEFAULT_PORT);
		}
		attr = _config.getAttribute(R7_USER);
		_user = attr == null ? null : attr.getDataAsString();
		if (_user == null)
		{
			_user = DEFAULT_USER;
			_config.addAttribute(R7_USER, DEFAULT_USER);
		}
		attr = _config.getAttribute(R7_PASS);
		_pass = attr == null ? null : attr.getDataAsString();
		if (_pass == null)
		{
			_pass = DEFAULT_PASS;
			_config.addAttribute(R7_PASS, DEFAULT_PASS);
		}
		try
		{
			// url2 is built the same way with the other version segment; on a malformed URL both
			// keep their previous values.
			url1 = new URL("https://" + _host + ":" + _port + "/api/" + _api1 + "/xml");
			url2 = new URL("https://" + _host + ":" + _port + "/api/" + _api2 + "/xml");
		}
		catch (MalformedURLException murle)
		{

		}
		// The host and port given here are only stored; requests go to whatever URL is passed to
		// the send methods.
		sslconn = new SSLConn(_host, _port);
		
		_ready = true;

		if (_ready)
		{
			// The reader is ready only if certificate retrieval succeeds.
			_ready = checkCert(DEFAULT_PASSPHRASE);
		}
		
		try // for debugging force an optional output for the stream
		{
			attr = _config.getAttribute(R7_DEBUG);
			// The debug file is opened only once per instance and is truncated when opened; later
			// calls keep the existing writer.
			if(attr !=null && _debugWriter == null)
			{
				_debugFilename = attr.getDataAsString();
				if (_debugFilename != null && _debugFilename.length() > 0)
				{
					_debugFile = new File(_debugFilename);
					
					if (_debugFile != null)
					{
						_debugWriter = new FileWriter(_debugFile);
					}
				}
			}
		}
		catch (IOException ioe)
		{
			_debugWriter = null;
		}

		return _ready;
	}

	/**
	 * Starts the worker thread only when configured and not already running; a failure to start
	 * the raw data handler is logged but does not stop the thread from starting. Returns whether
	 * the reader is running.
	 */
	public boolean startReading()
	{
		if (_ready && !_running)
		{
			try
			{
				_rawDataHandler.startReading(null);
			}
			catch (IOException ioe)
			{
				Log.error("NeXposeReader", ioe.getMessage());
			}
			_thread = new Thread(this, _patternToolId + "-" + _readerName);
			_running = true;

			_thread.start();
		}
		return _running;
	}

	/**
	 * Returns false when not running; otherwise it stops the thread, waits for it, stops the raw
	 * handler and returns true.
	 */
	public boolean stopReading(boolean unloadReader)
	{
		boolean stopped = false;
		if (_running)
		{
			try
			{
				// The flag is cleared before the interrupt, so a sleep cut short by the interrupt
				// leads straight to the loop test, which then exits.
				_running = false;
				_thread.interrupt();
				_thread.join();
			}
			catch (InterruptedException ie)
			{
			}
			finally
			{
				_thread = null;
			}
			_rawDataHandler.stopReading();
			stopped = true;
		}
		return stopped;
	}

	public Udl getConfiguration()
	{
		return _config;
	}

	public String getToolId()
	{
		return _patternToolId;
	}

	public String getPatternToolId()
	{
		return _patternToolId;
	}

	public boolean isRunning()
	{
		return _running;
	}

	/**
	 * Polls until _running is cleared; an exception from one poll is logged and does not end the
	 * loop.
	 */
	public void run()
	{
		int syncId = 1138;
		while (_running)
		{
			try
			{
				readNeXpose(syncId);
			}
			catch (Exception e)
			{
				Log.error("NeXpose", "Error: " + e.getMessage());
			}
			try
			{
				Thread.sleep(_sleepTime);
			}
			catch (InterruptedException ie)
			{

			}
			// Each poll sends a new sync id, one higher than the last.
			syncId++;
		}
	}

	// =========================== NeXposeAPI =======================//
	public class SSLConn
	{
		private String	_host;
		private int		_port;

		public String	_debugResponse;

		// Nexpose Exception Class
		public class NeXposeException extends Exception
		{
			private static final long	serialVersionUID	= 1566262974184842497L;
			private String				errorNeXpose		= null;

			public NeXposeException(String error)
			{
				errorNeXpose = error;
			}

			public String getNeXposeError()
			{
				return errorNeXpose;
			}
		}

		/**
		 * SecureProtocolSocketFactory that opens SSL sockets from an SSLContext built with this
		 * object's key and trust managers; km is set by its field initializer before the
		 * constructor body sets tm.
		 */
		protected class NeXposeSocketFactory implements SecureProtocolSocketFactory
		{
			protected TrustManager[]	tm;
			protected KeyManager[]		km	= getKeyManager();

			public NeXposeSocketFactory()
			{
				tm = getTrustManager();
			}

			protected KeyManager[] getKeyManager()
			{
				KeyManager[] keyMgr = null;

				try
				{
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
					keyMgr = kmf.getKeyManagers();
				}
				catch (Exception e)
				{
					Log.error("NeXposeReader", e.getMessage());
				}
				return keyMgr;
			}

			protected TrustManager[] getTrustManager()
			{
				// trust managers backed by the default trust store
				TrustManager[] trustMgr = null;

				try
				{
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// A null KeyStore makes the factory use the JVM's default trust store.
					tmf.init((KeyStore) null);
					trustMgr = tmf.getTrustManagers();
				}
				catch (Exception e)
				{
					Log.error("NeXposeReader", e.getMessage());
				}
				return trustMgr;
			}

			public Socket createSocket(String host, int port) throws IOException, UnknownHostException
			{
				return createSocket(null, host, port, false);
			}

			public Socket createSocket(String host, int port, InetAddress client, int cport) throws IOException, UnknownHostException
			{
				return createSocket(host, port, client, cport, null);
			}

			/**
			 * The passed socket is closed unless flag is true, and a fresh SSL socket is always
			 * returned rather than one layered on it.
			 */
			public Socket createSocket(Socket sock, String host, int port, boolean flag) throws IOException, UnknownHostException
			{
				if (sock != null && flag == false)
				{
					sock.close();
				}
				return createSSLSocket(host, port, null, 0);
			}

			public Socket createSocket(String host, int port, InetAddress client, int cport, HttpConnectionParams params) throws IOException, UnknownHostException,
				ConnectTimeoutException
			{
				return createSSLSocket(host, port, client, cport);
			}

			// ========== helper methods ========== //
			// create SSL socket
			private SSLSocket createSSLSocket(String host, int port, InetAddress client, int cport) throws IOException, UnknownHostException, ConnectTimeoutException
			{
				SSLSocket ssl_sock = null;

				try
				{
					SSLContext context = SSLContext.getInstance("SSL");

					context.init(km, tm, new java.security.SecureRandom());
					// Each call replaces the process-wide default factory used by
					// HttpsURLConnection, not only this factory's sockets.
					HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

					SocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

					if (client != null && cport > 0)
					{
						ssl_sock = (SSLSocket) socketFactory.createSocket(host, port);
					}
					else
					{
						ssl_sock = (SSLSocket) socketFactory.createSocket(host, port, client, cport);
					}
				}
				catch (Exception e)
				{
					// Errors are logged and a null socket is returned.
					Log.error("NeXposeReader", e.getMessage());
				}
				return ssl_sock;
			}
		}

		// =============== aux api for digital signature ================ //
		// convert bytes to hex
		protected String bytesToHex(byte[] bytes)
		{
			String s = new String();
			BigInteger bi = new BigInteger(1, bytes);
			s = bi.toString(16);

			// if the number of hex chars is odd, we need to interpret the string accordingly
			if (s.length() % 2 != 0)
			{
				s = "0" + s;
			}

			return s;
		}

		// generate digital signature
		public String getSignature(String data, String key)
		{
			String signature = null;

			try
			{
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				signature = bytesToHex(md5.digest(bytesToHex(md5.digest((data + key).getBytes())).concat(key).getBytes()));
			}
			catch (Exception ex)
			{
			}

			return signature;
		}

		// ===================== constructor for SSL CONN ==========================
		public SSLConn(String host, int port)
		{
			_host = host;
			_port = port;
		}

		// in case there is available digital signature
		public SSLConn(String host, int port, String id, String key)
		{
			_host = host;
			_port = port;
		}

		// -------------Nexpose Current API Command Set----------//
		public String sendStringRequest(URL url, String data) throws IOException, NeXposeException
		{
			return sendStringRequest(url, data, null, null);
		}

		/**
		 * Joins the reply lines without line terminators; a read error stops reading and returns
		 * the text read so far, and a null stream gives an empty string.
		 */
		public String sendStringRequest(URL url, String data, String id, String key) throws IOException, NeXposeException
		{
			InputStream is = sendStreamRequest(url, data, id, key);

			StringBuilder sb = new StringBuilder();

			if (is != null)
			{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr);

				try
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						sb.append(line);
					}
				}
				catch (Exception e)
				{
				}
			}
			return sb.toString();
		}

		public InputStream sendStreamRequest(URL url, String data) throws IOException, NeXposeException
		{
			return sendStreamRequest(url, data, null, null);
		}

		/**
		 * Posts data to url with a fresh HttpClient. The signature and username headers are added
		 * only when both id and key are given, and Content-Length counts characters of data.
		 */
		public InputStream sendStreamRequest(URL url, String data, String id, String key) throws IOException,
				NeXposeException
		{
			// send a HTTPS request, encoded every thing as XML and add whatever additional user-defined parameters
			int code = 0;
			InputStream response = null;

			PostMethod postRequest = new PostMethod(url.toString());

			postRequest.addRequestHeader("Content-type", "text/xml; charset=ISO-8859-1");
			postRequest.addRequestHeader("Content-Length", String.valueOf(data.length()));
			postRequest.setRequestEntity(new StringRequestEntity(data, null, null));
			if (id != null && key != null)
			{
				postRequest.addRequestHeader("X-Signature", getSignature(data, key));
				postRequest.addRequestHeader("X-Username", id);
			}

			HttpClient client = new HttpClient();
			code = client.executeMethod(postRequest);

			if (code != 200)
			{
				throw new NeXposeException(postRequest.getResponseBodyAsString());
			}
			response = postRequest.getResponseBodyAsStream();

			return response;
		}

		public String getHost()
		{
			return _host;
		}

		public void setHost(String host)
		{
			_host = host;
		}

		public int getPort()
		{
			return _port;
		}

		public void setPort(int port)
		{
			_port = port;
		}
	}

	// ============================= MessageData =========================//
	public static class MsgData
	{
		private MsgData				_parent;

		private ArrayList<MsgData>	_elements;
		private HashMap<String, String>	_attributes;

		private String				_name;
		private String				_data;

		private MsgData()
		{
			_parent = null;
			_elements = new ArrayList<MsgData>();
			_attributes = new HashMap<String, String>();
			_data = new String();
			_name = new String();
		}

		// child constructor for parser
		private MsgData(MsgData element)
		{
			_parent = element;
			_elements = new ArrayList<MsgData>();
			_attributes = new HashMap<String, String>();
			_data = new String();
			_name = new String();
		}

		// parser
		public static MsgData parse(String s) throws XMLStreamException, FactoryConfigurationError
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
			return parse(bais);
		}

		/**
		 * Builds the tree with StAX, moving cur down on each start tag and back up on each end
		 * tag. Returns the single top element, or the synthetic head when there is more than one;
		 * with no element at all, get(0) throws.
		 */
		public static MsgData parse(InputStream stream) throws XMLStreamException, FactoryConfigurationError
		{
			MsgData head = new MsgData();
			MsgData cur = head;

			// no DTDs or external entities in responses
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// DTDs and external entities are disabled for reply parsing.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader stax = factory.createXMLStreamReader(stream);

			while (stax.hasNext())
			{
				switch (stax.next())
				{
					// the element
					case XMLStreamConstants.START_ELEMENT:
					{
						MsgData e = new MsgData(cur);
						cur._elements.add(e);
						e._name = stax.getLocalName();

						for (int index = 0; index < stax.getAttributeCount(); index++)
						{
							e._attributes.put(stax.getAttributeLocalName(index), stax.getAttributeValue(index));
						}
						cur = e;
						break;
					}
					case XMLStreamConstants.END_ELEMENT:
					{
						cur = cur._parent;
						break;
					}
					case XMLStreamConstants.CHARACTERS:
					{
						String chars = stax.getText();
						// Text arriving in several events is concatenated, including whitespace
						// between child elements.
						cur._data = cur._data + chars;
						break;
					}

					default:
						break;
				}
			}
			if (head._elements.size() > 1)
			{
				Log.debug("NeXposeReader", "WARNING - RESPONCE XML HAS MORE THAN 1 HEAD", 7);
			}
			else
			{
				head = head._elements.get(0);
			}
			return head;
		}

		/**
		 * True only for "1" or "true" in any case; a missing attribute gives false.
		 */
		public boolean getValueBoolean(String attribute)
		{
			boolean b = false;
			if (attribute != null)
			{
				String obj = _attributes.get(attribute);
				try
				{
					if ("1".equalsIgnoreCase(obj) || "true".equalsIgnoreCase(obj))
					{
						b = true;
					}
				}
				catch (NumberFormatException nfe)
				{
				}
			}
			return b;
		}

		/**
		 * Returns -1 when the attribute is missing or not a long: "1" gives 1, "yes" gives -1.
		 */
		public long getValueLong(String attribute)
		{
			long l = -1;
			if (attribute != null)
			{
				String obj = _attributes.get(attribute);
				try
				{
					l = Long.valueOf(obj);
				}
				catch (NumberFormatException nfe)
				{
				}
			}
			return l;
		}

		public String getValueString(String attribute)
		{
			return _attributes.get(attribute);
		}

		/**
		 * Returns the text of the last direct child named message in any case, or null.
		 */
		public String getMessage()
		{
			String message = null;
			for (MsgData e : _elements)
			{
				if (e != null && e._name != null && e._name.equalsIgnoreCase("message"))
				{
					message = e._data;
				}
			}
			return message;
		}

		/**
		 * Matches direct children only, ignoring case, and returns an empty array rather than null
		 * when none match.
		 */
		public MsgData[] getDataList(String type)
		{
			ArrayList<MsgData> alist = new ArrayList<MsgData>();

			if (type != null)
			{
				for (MsgData e : _elements)
				{
					if (e != null && type.equalsIgnoreCase(e._name))
					{
						alist.add(e);
					}
				}
			}
			return alist.toArray(new MsgData[alist.size()]);
		}

		/**
		 * Attribute order follows HashMap iteration and is not fixed.
		 */
		public String printAttributes()
		{
			StringBuilder attb = new StringBuilder();
			for (String key : _attributes.keySet())
			{
				String value = _attributes.get(key);
				attb.append(key + "=" + value + "  ");
			}

			return attb.toString();
		}

		/**
		 * Collects the Message text of each Failure element and of the Exception found after it,
		 * one per line. Each round searches onward from the last Failure found, and the loop stops
		 * when neither is found.
		 */
		public String getFailure()
		{
			StringBuilder message = new StringBuilder();

			MsgData mdFail = this;
			MsgData mdXcpt = null;

			do
			{
				{
					mdFail = findNext(mdFail, "Failure");
					mdXcpt = findNext(mdFail, "Exception");

					String s;

					if (mdFail != null && null != (s = getMessage(mdFail)))
					{
						message.append("\n" + s);
					}

					String s1;

					if (mdXcpt != null && null != (s1 = getMessage(mdXcpt)))
					{
						message.append("\n" + s1);
					}
				}
			}
			while (mdFail != null || mdXcpt != null);

			return message.toString();
		}

		/**
		 * Returns the text of the first direct child named Message, or null.
		 */
		private static String getMessage(MsgData md)
		{
			if (md == null)
			{
				return null;
			}

			for (MsgData m : md._elements)
			{
				if ("Message".equalsIgnoreCase(m._name))
				{
					return m._data;
				}
			}
			return null;
		}

		/**
		 * Follows the chain one level per name, taking the first matching child at each level; for
		 * example, {"A","B"} finds the first A child and then its first B child. Returns null if
		 * any step has no match.
		 */
		private static MsgData traverse(MsgData md, String[] eChain)
		{
			if (md == null || eChain == null || eChain.length == 0)
			{
				return null;
			}

			String target = eChain[0];

			for (int index = 0; index < md._elements.size(); index++)
			{
				MsgData next = md._elements.get(index);

				if (next._name.equalsIgnoreCase(target))
				{
					if (eChain.length == 1)
					{
						return next;
					}

					String[] chain = new String[eChain.length - 1];

					for (int i = 0; i < eChain.length - 1; i++)
					{
						chain[i] = eChain[i + 1];
					}

					return traverse(next, chain);
				}
			}

			return null;
		}

		/**
		 * Searches md's children depth-first and then the siblings that follow md under its
		 * parent, returning the first node with the given name in any case. It does not climb
		 * above the parent.
		 */
		private static MsgData findNext(MsgData md, String element)
		{
			MsgData target = null;

			if (md == null || element == null || element.length() == 0)
			{
				return null;
			}

			for (int index = 0; index < md._elements.size(); index++)
			{
				MsgData next = md._elements.get(index);

				if (next != null)
				{
					if (next._name.equalsIgnoreCase(element))
					{
						return next;
					}

					target = findNext(next, element);
					if (target != null)
					{
						return target;
					}
				}
			}

			MsgData parent = md._parent;

			if (parent != null)
			{
				int loc = 0;

				// md is located among its parent's children by identity.
				for (loc = 0; loc < parent._elements.size(); loc++)
				{
					if (parent._elements.get(loc) == md)
					{
						break;
					}
				}
				for (int p = loc + 1; p < parent._elements.size(); p++)
				{
					target = findNext(parent._elements.get(p), element);
					if (target != null)
					{
						return target;
					}
				}
			}

			return target;
		}
	}

 	/**
 	 * SAX handler for the report: a level-2 Section title becomes machine and a level-3 title
 	 * becomes threat. Each TableRow resets the row fields, XRef supplies reference and link, and
 	 * attribute-free paragraphs inside a TableCell supply the text. When a row ends, capture
 	 * decides whether sendAlert is called.
 	 */
 	private class AdHocReportHandler extends DefaultHandler
	{
 		String machine;
 		String threat;
 		String reference;
 		String link;
 		String result;
 		StringBuilder extra = new StringBuilder();

 		boolean canReadParagraphs = false;
 		boolean readChars = false;

 		@Override
 		public void startElement(String namespaceURL, String localName, String qname, Attributes attributes)
 		{
 			if ("Section".equalsIgnoreCase(qname))
 			{
 				String title = null;
 				int level = 0;
 				try
 				{
 					// A missing SectionLevel gives index -1, getValue returns null and parseInt
 					// throws; the exception is swallowed and machine and threat keep their earlier
 					// values.
 					level = Integer.parseInt(attributes.getValue(attributes.getIndex("SectionLevel")));
 					title = attributes.getValue(attributes.getIndex("SectionTitle"));
 					if (level == 2) //then host
 					{
 						machine = title;
 					}
 					else if (level == 3)
 					{
 						threat = title;
 					}
 				}
 				catch (Exception e)
 				{

 				}
 			}
 			else if ("TableRow".equalsIgnoreCase(qname))
 			{
 				reference = null;
 				link = null;
 				result = null;
 				extra.delete(0, extra.length());
 			}
 			else if ("XRef".equalsIgnoreCase(qname))
 			{
 				reference = attributes.getValue(attributes.getIndex("RefID"));
 				link = attributes.getValue(attributes.getIndex("LinkTitle"));
 			}
 			else if ("TableCell".equalsIgnoreCase(qname))
 			{
 				canReadParagraphs = true;
 			}
 			else if ("Paragraph".equalsIgnoreCase(qname) && canReadParagraphs && attributes.getLength() == 0)
 			{
 				readChars = true;
 			}
 		}

 		@Override
 		public void characters(char[] buffer, int start, int length)
 		{
 			if (readChars)
 			{
 				String s = new String(buffer, start, length).trim();
 				// The first chunk becomes result even when it is empty after trimming. Because SAX
 				// may split one text node across several calls, later chunks of the same paragraph
 				// go to extra.
 				if(result == null )
 				{
 					result = s;
 				}
 				else if (s.length() > 0)
 				{
 					// Each extra piece is prefixed with a tab.
 					extra.append("\t"+s);
 				}
 			}

 		}

 		@Override
 		public void endElement(String namespaceURL, String localName, String qname)
 		{
 			if ("TableRow".equalsIgnoreCase(qname))
 			{
 				if (result != null && capture(threat, result))
 				{
 					// Line breaks left inside extra are turned into tabs so the alert stays on one
 					// line.
 					sendAlert(machine, null, link, threat, result, extra.toString().replaceAll("\n", "\t"));
 				}
 			}
 			else if ("TableCell".equalsIgnoreCase(qname))
 			{
 				canReadParagraphs = false;
 			}
 			else if ("Paragraph".equalsIgnoreCase(qname))
 			{
 				readChars = false;
 			}
 		}

 		/**
 		 * Case-sensitive filter on the row result: it rejects null values, a threat containing
 		 * "Solution", and results with any of the listed reference markers. It then accepts only
 		 * results containing "Unknown" or "Confirmed"; for example, "Vulnerable Confirmed" passes,
 		 * but "Confirmed CVE" fails because the CVE check comes first.
 		 */
 		private boolean capture(String threat, String res)
 		{
 			if (res == null)
 			{
 				return false;
 			}

 			if (threat == null)
 			{
 				return false;
 			}

 			if (threat.contains("Solution"))
 			{
 				return false;
 			}

 			if (res.contains("Solution"))
 			{
 				return false;
 			}

 			if (res.contains("Not Vulnerable"))
 			{
 				return false;
 			}

 			if (res.contains("URL"))
 			{
 				return false;
 			}

 			if (res.contains("CVSS"))
 			{
 				return false;
 			}

 			if (res.contains("Published"))
 			{
 				return false;
 			}

 			if (res.contains("CVE"))
 			{
 				return false;
 			}

 			if (res.contains("SECUNIA"))
 			{
 				return false;
 			}

 			if (res.contains("Unknown"))
 			{
 				return true;
 			}

 			if (res.contains("Confirmed"))
 			{
 				return true;
 			}

 			return false;
 		}
	}

	/**
	 * Must be called before setConfiguration; always returns true.
	 */
	public boolean setFastCenter(IFastCenter fastcenter)
	{
		this.fastcenter = fastcenter;
		return true;
	}
}
