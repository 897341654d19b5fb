/*
 * Polls a Qualys API on its own thread and turns vulnerability reports into tab-separated rows.
 * Each pass of run calls getChangedAssets, which asks for hosts changed since _lastTimeQueryRan
 * and collects their IPs with a SAX handler into a comma list. processAssetRangeInfo then fetches
 * the asset report for that list, parses it as DOM and emits one row per VULN_INFO to the data
 * handler and, when _sendAlert is set, to the fast center. setFastCenter must come before
 * setConfiguration, which must come before startReading because that re-applies the stored
 * configuration. The reader thread and callers share _running, _thread, _noData, _lastTimeQueryRan
 * and _config.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QualysGuardReader implements FastReader, Runnable, CvsVersionInterface {

    public static final CvsInfo VERSION = new CvsInfo("$Id: QualysGuardReader.java 23872 2011-03-14 18:39:19Z jdoe $");

    /* (non-Javadoc)
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    @Override
    public CvsInfo version() {
	return VERSION;
    }
    /**
     * Used both as the reader thread's name and as the module argument of processToolData.
     */
    private String _module = "QualysGuardReader";

    // UDL keys
    public static final String CONFIG_url = "url";
    public static final String CONFIG_user = "username";
    public static final String CONFIG_pass = "password";
    public static final String CONFIG_changeQuery = "changeQuery";
    public static final String CONFIG_assetQuery = "assetQuery";
    public static final String CONFIG_lastTimeRan = "lastTimeQueryRan";
    public static final String CONFIG_sleepBetweenQuery = "timeBetweenQueries";

    @Override
    public String module() {
	return _module;
    }
    /**
     * Column separator of emitted rows; getCharacterDataFromElement turns tabs inside element text
     * into spaces so they cannot add columns.
     */
    public static String SEP = "\t";
    /**
     * Date and time halves of the since_datetime value in getChangedAssets; all three formats are
     * switched to GMT in setConfiguration, so before that call they use the JVM's default zone.
     */
    protected SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
    protected SimpleDateFormat _stf = new SimpleDateFormat("HH:mm:ss");
    /**
     * Parses LAST_FOUND values in exactly this pattern; any other text makes parse return null,
     * and the current time is used instead.
     */
    protected SimpleDateFormat _sdtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private Udl _config = null;
    private String _readerName = null;
    private String _toolId = null;
    protected String _patternToolId = null;
    private String _hostChangesQuery = "/msp/host_results_changes.php?since_datetime=";
    private String _assetInfoReportQuery = "/msp/asset_range_info.php?target_ips=";
    private String _apiUrl = "https://qualysapi.qualys.com";
    /**
     * Epoch milliseconds where the next change query starts; the default 0 makes it start at the
     * Unix epoch.
     */
    private long _lastTimeQueryRan = 0;
    /**
     * Minutes to sleep between change queries; the default 240 gives 1000 * 60 * 240 = 14,400,000
     * ms, four hours.
     */
    private long _sleepBetweenQueries = 240;
    /**
     * Kept as bytes and turned into a String with the platform charset each time an authenticator
     * is built.
     */
    private byte[] _password = null;
    private String _userName = null;
    private Thread _thread = null;
    private boolean _running = false;
    private boolean _configValid = false;
    /**
     * True when the next pass of run should ask for changed hosts; false while a fetched batch has
     * not been fully processed.
     */
    private boolean _noData = true;
    protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    /**
     * Gates the toolStopped, processToolData and postWarning calls into fastcenter; postError and
     * getDataHandler are called regardless.
     */
    protected boolean _sendAlert = true;
    protected IFastCenter fastcenter;

    @Override
    public boolean setFastCenter(IFastCenter fastcenter) {
	this.fastcenter = fastcenter;
	return true;
    }

    @Override
    public Udl getConfiguration() {
	// The attributes are added to _config itself before cloning, so they stay in the stored
	// configuration; the last query time is added only while a thread exists.
	_config.addAttribute("isReading", _thread != null);
	if (_thread != null) {
	    _config.addAttribute(CONFIG_lastTimeRan, _lastTimeQueryRan);
	}
	return _config.clone();
    }

    @Override
    public String getToolId() {
	return _toolId;
    }

    @Override
    public String getPatternToolId() {
	return _patternToolId;
    }

    @Override
    public boolean isRunning() {
	return _thread != null;
    }

    @Override
    public boolean setConfiguration(Udl config) {
	_config = config.clone();
	if (config != null) {
	    Udl temp = null;
	    // Stays valid unless installing the authenticator throws below; absent attributes leave
	    // the field defaults in place.
	    _configValid = true;
	    temp = config.getAttribute(CONFIG_user);
	    if (temp != null) {
		_userName = temp.getDataAsString();
	    }
	    temp = config.getAttribute(CONFIG_pass);
	    if (temp != null) {
		_password = temp.getDataAsBytes();
	    }
	    temp = config.getAttribute("toolId");
	    if (temp != null) {
		_toolId = temp.getDataAsString();
	    }
	    temp = config.getAttribute("toolId");
	    // _readerName is the name passed to toolStopped; it comes from the same toolId attribute
	    // and falls back to QualysGuard.
	    _readerName = temp != null ? temp.getDataAsString() : "QualysGuard";
	    temp = config.getAttribute(CONFIG_url);
	    if (temp != null) {
		_apiUrl = temp.getDataAsString();
	    }
	    temp = config.getAttribute(CONFIG_changeQuery);
	    if (temp != null) {
		_hostChangesQuery = temp.getDataAsString();
	    }
	    temp = config.getAttribute(CONFIG_assetQuery);
	    if (temp != null) {
		_assetInfoReportQuery = temp.getDataAsString();
	    }
	    temp = config.getAttribute(CONFIG_lastTimeRan);
	    if (temp != null) {
		_lastTimeQueryRan = temp.getDataAsLong();
	    }
	    temp = config.getAttribute(CONFIG_sleepBetweenQuery);
	    if (temp != null) {
		_sleepBetweenQueries = temp.getDataAsLong();
	    }
	    // The pattern tool id defaults to the tool id unless patternToolId is given.
	    _patternToolId = _toolId;
	    temp = config.getAttribute("patternToolId");
	    if (temp != null) {
		_patternToolId = temp.getDataAsString();
	    }
	    try {
		// Authenticator.setDefault is JVM-wide, so this replaces any default authenticator in the
		// process; with no password configured, new String(null) throws and the configuration is
		// marked invalid.
		Authenticator.setDefault(new MyAuthenticator(_userName, new String(_password), _apiUrl));
	    } catch (Exception e) {
		String sUP = _userName == null ? "username empty" : "username okay"; //NOPMD - okay here
		sUP += " and ";
		sUP += _password == null ? "password empty" : "password okay"; //NOPMD - okay here
		fastcenter.postError(_toolId, "Can't set authentication: " + sUP, e, false);
		_configValid = false;
	    }
	}

	// In GMT, the since_datetime built in getChangedAssets and the parsed LAST_FOUND times are UTC
	// values.
	_sdtf.setTimeZone(TimeZone.getTimeZone("GMT"));
	_sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	_stf.setTimeZone(TimeZone.getTimeZone("GMT"));
	// Needs fastcenter from setFastCenter; a NOP handler is only logged and reading still
	// proceeds.
	_rawDataHandler = fastcenter.getDataHandler(config);
	if (_rawDataHandler == IFastCenter.NOP_DATA_HANDLER) {
	    Log.info(this, "No data handler was configured for QualysGuardReader.");
	}
	return _configValid;
    }

    @Override
    public boolean startReading() {
	Log.method_debug(this, "QualysGuard reader is starting to read");
	// Re-runs setConfiguration on the stored copy, so a prior setConfiguration call must have
	// stored one; this rebuilds the authenticator, date formats and data handler.
	if (!setConfiguration(_config)) {
	    ErrorCenter.getInstance().postError("Invalid configuration");
	    return false;
	}
	try {
	    // A failing data handler start is only logged; the reader thread starts regardless.
	    _rawDataHandler.startReading(null);
	} catch (IOException ioe) {
	    Log.err(this, ioe);
	} catch (IllegalArgumentException iae) {
	    Log.err(this, iae);
	}

	// Thread(ThreadGroup, Runnable, String) puts the thread in ThreadCenter's group under the
	// module() name.
	_thread = new Thread(ThreadCenter.getInstance(), this, this.module());
	_running = true;
	_thread.start();
	return true;
    }

    @Override
    public boolean stopReading(boolean unloadReader) {
	Log.method_debug(this, "QualysGuard reader is no longer reading.");
	_rawDataHandler.stopReading();
	_running = false;
	// _thread is cleared before the interrupt so isRunning reports false at once; run sleeps only
	// while _thread is its own thread.
	Thread t = _thread;
	_thread = null;
	if (t != null) {
	    t.interrupt();
	}
	if (_sendAlert) {
	    fastcenter.toolStopped(_readerName);
	}
	return true;
    }

    /**
     * Each pass makes at most one change query, and the next query's start time advances only when
     * a pass ends with _noData true: after an empty result, or after processAssetRangeInfo
     * finished a batch and set _noData back to true. In that case _lastTimeQueryRan becomes this
     * pass's queryTime and the thread sleeps.
     */
    public void run() {
	//
	// We want to process any updated assets
	// to get the latest version.
	boolean reset = false;

	while (_running) {
	    // Taken before the query, so changes that arrive while it and the processing run are
	    // asked for on the next pass.
	    long queryTime = System.currentTimeMillis();
	    if (_noData) {
		String assetIpAddresses = getChangedAssets();
		// Null means a bad URL or a failed request; empty means no changed hosts.
		_noData = null == assetIpAddresses || assetIpAddresses.length() == 0;
		if (null == assetIpAddresses) {
		    // A failed query is asked again from the same time.
		    queryTime = _lastTimeQueryRan;
		}
		if (!_noData) {
		    processAssetRangeInfo(assetIpAddresses);
		    //
		    // Ok, after that has been processed, re-set the time.
		    //
		    if ((_config.getAttribute(CONFIG_lastTimeRan)) != null) {
			_config.getAttribute(CONFIG_lastTimeRan).setData(_lastTimeQueryRan);
		    } else {
			_config.addAttribute(CONFIG_lastTimeRan, _lastTimeQueryRan);
		    }
		} else {
		    Log.debug(this, new Object[]{"No Asset IP Addresses in time range ", new Date(_lastTimeQueryRan), " to ", new Date()});
		}
	    } else {
		// Marks the pass after a failed asset report, so the block below turns _noData back on
		// once the sleep has run.
		reset = true;
	    }
	    // A batch whose asset report failed keeps its time, so its hosts are asked for again.
	    if (_noData) {
		_lastTimeQueryRan = queryTime;
	    }
	    //
	    // Wait the configured number of minutes before
	    // checking for more changed assets.
	    //
	    if (_noData || reset) {
		// With the 240-minute default this waits 14,400,000 ms; an interrupt from stopReading ends
		// it early, and the empty catch lets the loop test _running again.
		try {
		    if (_thread == Thread.currentThread()) {
			// Sleeps only on the thread started by startReading. After a failed asset report the
			// sleep comes one pass later, before the changes are asked for again.
			Thread.sleep(1000 * 60 * _sleepBetweenQueries);
		    }
		} catch (InterruptedException e) {
		}
	    }
	    if (!_noData && reset) {
		_noData = true;
		reset = false;
	    }
	}
    }

    /**
     * Only the first child is read, so an element that is empty or starts with a child element
     * gives "?"; CDATA markers are stripped as literal text and line breaks and tabs become
     * spaces, e.g. "a\tb\n" becomes "a b ".
     */
    public static String getCharacterDataFromElement(Element e) {
	Node child = e.getFirstChild();
	if (child instanceof CharacterData) {
	    CharacterData cd = (CharacterData) child;
	    return cd.getData().replace("<![CDATA[", "").replace("]]>", "").replace('\n', ' ').replace('\t', ' ').replace('\r', ' ');
	}
	return "?";
    }

    private void processAssetRangeInfo(String ipList) {
	String Ip = "", Dns = "", QID = "";
	String Result = "", TicketNumber = "", TicketState = "", VulnStatus = "";
	String Title = "", Severity = "", Category = "";
	long TimeFound = 0;
	URL url = null;
	StringBuffer row = new StringBuffer();
	try {
	    // The IP list from getChangedAssets is appended as is: apiUrl, then the asset query, then
	    // a comma list of IPs.
	    url = new URL(_apiUrl + _assetInfoReportQuery + ipList);
	} catch (MalformedURLException murle) {
	    Log.exception(module(), murle);
	    return;
	}

	try {
	    // Authentication relies on the default authenticator installed in setConfiguration or
	    // getChangedAssets.
	    InputStream content = (InputStream) url.getContent();
	    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	    // Do not resolve external entities or DTDs
	    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    builderFactory.setExpandEntityReferences(false);
	    DocumentBuilder builder = builderFactory.newDocumentBuilder();
	    Document doc = builder.parse(content);
	    NodeList nodes = doc.getElementsByTagName("HOST");
	    doc.getElementsByTagName("VULN_DETAILS");
	    for (int i = 0; i < nodes.getLength(); i++) {
		Element element = (Element) nodes.item(i);
		// getElementsByTagName searches all descendants, so item(0) is the first IP anywhere under
		// this HOST, not only a direct child.
		NodeList childNodes = element.getElementsByTagName("IP");
		Element ip = (Element) childNodes.item(0);
		Ip = getCharacterDataFromElement(ip);
		childNodes = element.getElementsByTagName("DNS");
		Element dns = (Element) childNodes.item(0);
		// A missing DNS stays null and an empty or non-text one gives "?"; either way the row uses
		// the IP.
		Dns = (dns == null) ? null : getCharacterDataFromElement(dns);
		childNodes = element.getElementsByTagName("VULN_INFO_LIST");
		Element vulninfolist = (Element) childNodes.item(0);
		// A host without VULN_INFO_LIST has no VULN_INFO either, so no row goes out for it.
		childNodes = (vulninfolist == null ? element : vulninfolist).getElementsByTagName("VULN_INFO");
		for (int j = 0; j < childNodes.getLength(); j++) {
		    Element vulninfo = (Element) childNodes.item(j);
		    NodeList subChildNodes = vulninfo.getElementsByTagName("QID");
		    Element qid = (Element) subChildNodes.item(0);
		    QID = getCharacterDataFromElement(qid);
		    subChildNodes = vulninfo.getElementsByTagName("RESULT");
		    Element rslt = (Element) subChildNodes.item(0);
		    if (rslt != null) {
			Result = getCharacterDataFromElement(rslt);
		    }
		    subChildNodes = vulninfo.getElementsByTagName("LAST_FOUND");
		    Element time = (Element) subChildNodes.item(0);
		    if (time != null) {
			String s = getCharacterDataFromElement(time);
			// A time that is not plain text ("?") or in another format gives null: the time now.
			Date d = ((s != null) ? _sdtf.parse(s, new ParsePosition(0)) : new Date(System.currentTimeMillis()));
			TimeFound = (d != null) ? d.getTime() : System.currentTimeMillis();
		    } else {
			TimeFound = System.currentTimeMillis();
		    }
		    subChildNodes = vulninfo.getElementsByTagName("TICKET_NUMBER");
		    Element tn = (Element) subChildNodes.item(0);
		    if (tn != null) {
			TicketNumber = getCharacterDataFromElement(tn);
		    }
		    subChildNodes = vulninfo.getElementsByTagName("TICKET_STATE");
		    Element ts = (Element) subChildNodes.item(0);
		    if (ts != null) {
			TicketState = getCharacterDataFromElement(ts);
		    }
		    subChildNodes = vulninfo.getElementsByTagName("VULN_STATUS");
		    Element vs = (Element) subChildNodes.item(0);
		    if (vs != null) {
			VulnStatus = getCharacterDataFromElement(vs);
		    }
		    //
		    // Now from the XPath expression,
		    // get the other stuff.
		    //
		    NodeList xnodes = null;
		    try {
			// Details are looked up across the whole document by their qid_ id, so hosts that
			// share a QID share one title, severity and category; a QID of "?" looks for qid_?.
			String lookfor = "//VULN_DETAILS[@id='qid_" + QID + "']";
			XPath xpath = XPathFactory.newInstance().newXPath();
			xnodes = (NodeList) xpath.evaluate(lookfor, doc, XPathConstants.NODESET);
		    } catch (XPathExpressionException xpe) {
			Log.message_debug(this, new Object[]{xpe});
		    }
		    if (xnodes != null) {
			// An empty node set gives null here: a QID without details goes out without title,
			// severity and category.
			Element attr = (Element) xnodes.item(0);
			if (attr != null && attr.getAttribute("id").equals("qid_" + QID)) {
			    subChildNodes = attr.getElementsByTagName("TITLE");
			    Element title = (Element) subChildNodes.item(0);
			    Title = getCharacterDataFromElement(title);
			    subChildNodes = attr.getElementsByTagName("SEVERITY");
			    Element severity = (Element) subChildNodes.item(0);
			    Severity = getCharacterDataFromElement(severity);
			    subChildNodes = attr.getElementsByTagName("CATEGORY");
			    Element category = (Element) subChildNodes.item(0);
			    Category = getCharacterDataFromElement(category);
			}
		    }
		    //
		    // Ok build all the positions that we have here.
		    //
		    if (Dns == null || Dns.equals("?")) {
			row.append(
				TimeFound + SEP +
				Ip + SEP +
				Title + SEP +
				Category + SEP +
				Severity + SEP +
				TicketNumber + SEP +
				TicketState + SEP +
				VulnStatus + SEP +
				Result);
		    } else {
			row.append(
				TimeFound + SEP +
				Dns + SEP +
				Title + SEP +
				Category + SEP +
				Severity + SEP +
				TicketNumber + SEP +
				TicketState + SEP +
				VulnStatus + SEP +
				Result);
		    }
		    // The handler receives this same buffer, which is emptied below for the next row,
		    // while processToolData gets a String copy.
		    _rawDataHandler.send(row);
		    if (_sendAlert) {
			fastcenter.processToolData(_patternToolId, _module, row.toString());
		    }
		    // Fields are reset per vulnerability so values cannot carry into the next row.
		    row.setLength(0);
		    QID = "";
		    Result = "";
		    TicketNumber = "";
		    TicketState = "";
		    VulnStatus = "";
		    Title = "";
		    Severity = "";
		    Category = "";
		}
		Ip = "";
		Dns = "";
	    }
	    // Reached only when the whole report was handled; any exception skips it and leaves
	    // _noData false, which run treats as a failed batch.
	    _noData = true;
	} catch (Exception e) {
	    Log.exception(module(), e);
	}

    }

    /**
     * Returns the changed IPs as a comma list, "" when none changed, or null when the URL is bad,
     * the request or parse fails, or the server reports an ERROR with no IPs; run keeps the old
     * query time on null.
     */
    private String getChangedAssets() {
	URL url = null;
	List<String> assetsList = null;
	String changedAssets = null;
	String separator = "";

	try {
	    // since_datetime is the last query time in GMT, written as the date, T, the time and Z;
	    // with 0 it asks for changes since midnight at the Unix epoch.
	    String sUrl = _apiUrl + _hostChangesQuery + _sdf.format(_lastTimeQueryRan)
		    + "T" + _stf.format(_lastTimeQueryRan) + "Z";
	    url = new URL(sUrl);
	    Authenticator.setDefault(new MyAuthenticator(_userName, new String(_password), _apiUrl));
	} catch (MalformedURLException murle) {
	    Log.exception(module(), murle);
	    return null;
	}
	Log.debug(this, "Make query to Qualys Server with: " + url.toString());
	try {
	    InputStream content = (InputStream) url.getContent();

	    //
	    // Collect the changed IP addresses and any error message
	    // with a SAX handler.
	    //
	    SAXParserFactory parserfactory = SAXParserFactory.newInstance();
	    // Do not resolve external entities or DTDs
	    parserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    parserfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    SAXParser parser = parserfactory.newSAXParser();
	    final ChangedAssetsHandler changedAssetHandler = new ChangedAssetsHandler();
	    parser.parse(new InputSource(content), changedAssetHandler);
	    assetsList = changedAssetHandler.getChangedIpList();
	    content.close();

	    // changedAssets becomes "" only after a successful parse, so every exception caught below
	    // leaves it null.
	    changedAssets = "";
	    // The separator is empty before the first item, so ["a", "b", "c"] joins to "a,b,c".
	    for (int i = 0; i < assetsList.size(); i++) {
		changedAssets += separator + assetsList.get(i);
		if (separator.length() == 0) {
		    separator = ",";
		}
	    }
	    //
	    // Lastly, lets look at the error message.
	    //
	    String eMsg = changedAssetHandler.getLastError();
	    // An ERROR counts only when no IP came back; if any IPs arrived, the error text is
	    // dropped.
	    if (assetsList.size() == 0 && eMsg.length() > 0) {
		Log.err(this, "Error with Qualys Server: " + eMsg);
		changedAssets = null;
		if (_sendAlert) {
		    fastcenter.postWarning(_toolId, "QualysGuard Server Error", null, eMsg, null, null, false);
		}
	    }
	} catch (ParserConfigurationException pce) {
	    Log.exception(module(), pce);
	} catch (SAXException saxe) {
	    Log.exception(module(), saxe);
	} catch (IOException ioe) {
	    Log.err(this, "Exception in getting data, might be a bad username or password.");
	    Log.exception(module(), ioe);
	    if (_sendAlert) {
		fastcenter.postWarning(_toolId,
			"QualysGuard Server Error",
			null,
			"Exception in getting data, might be a bad username or password.",
			null, null, false);
	    }
	}
	Log.debug(this, "changedassets: " + changedAssets);
	return changedAssets;
    }

    /**
     * Collects the text of IP and ERROR elements during one SAX parse; one instance serves one
     * parse.
     */
    private class ChangedAssetsHandler extends DefaultHandler {

	public ChangedAssetsHandler() {
	}
	private List<String> _ipValues = new ArrayList<String>();
	/**
	 * Each start tag sets both flags afresh, so text is gathered only until another element
	 * begins; the matching end tag clears the flag.
	 */
	private boolean _accumulate = false;
	private boolean _error = false;
	/**
	 * Accumulates text across characters calls, because a parser may deliver one text node in
	 * several pieces.
	 */
	private String sValue = "";
	private String eMessage = "";

	@Override
	public void startElement(String namespaceURL, String localName, String qname, Attributes attributes) {
	    _accumulate = qname.equals("IP");
	    _error = qname.equals("ERROR");

	}

	@Override
	public void characters(char[] buffer, int start, int length) {
	    if (_accumulate || _error) {
		sValue += String.copyValueOf(buffer, start, length);
	    }
	}

	@Override
	public void endElement(String namespaceURL, String localName, String qname) {
	    if (qname.equals("IP")) {
		// Each IP end tag adds one entry, so an empty IP element adds "" and duplicates are kept.
		_ipValues.add(sValue);
		sValue = "";
		_accumulate = false;
	    }
	    if (qname.equals("ERROR")) {
		// Only the last ERROR's text is kept.
		eMessage = sValue;
		sValue = "";
		_error = false;
	    }
	}

	public List<String> getChangedIpList() {
	    return _ipValues;
	}

	/**
	 * Reading the error clears it, so a second call returns "".
	 */
	public String getLastError() {
	    String error = eMessage;
	    eMessage = "";
	    return error;
	}
    }

    /**
     * Set as the JVM's default authenticator, it supplies the configured credentials only to the
     * configured API host; any other host or proxy that asks gets none.
     */
    static class MyAuthenticator extends Authenticator {

	private String username, password, apiUrl;

	public MyAuthenticator(String user, String pass, String url) {
	    username = user;
	    password = pass;
	    apiUrl = url;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
	    try {
		// Only host names are compared, ignoring case, so other ports or schemes on the same host
		// also get the credentials; a null requesting host or a malformed apiUrl gets none.
		if (!new URL(apiUrl).getHost().equalsIgnoreCase(getRequestingHost())) {
		    return null;
		}
	    } catch (MalformedURLException murle) {
		return null;
	    }
	    return new PasswordAuthentication(username, password.toCharArray());
	}
    }
}
