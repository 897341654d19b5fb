package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.Time;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * A reader to collect events via RDEP over HTTPS.
 *
 * The reader is configured with the following attributes:
 *
 * <center>
 * <table border="border"
 * ><colgroup><col /><col /></colgroup><tbody><tr><th
 * >Attribute</th><th>Definition</th></tr
 * ><tr
 * ><td><code>(*)events</code></td
 * ><td>The list of events the reader should receive. The list of valid event
 * names is different on different devices.</td 
 * ></tr><tr
 * ><td><code>(*)maxNbrOfEvents</code></td
 * ><td>The maximum events to request from the device. This defaults to 60.</td 
 * ></tr><tr
 * ><td><code>(*)timeout</code></td
 * ><td>The time in seconds to wait for events to occur. Default is 30 seconds.</td 
 * ></tr><tr
 * ><td><code>(*)logStartPoint</code></td
 * ><td>From which point in the logs to start. A negative value means start with present data. Anything else will be interpreted as a timestamp in nanoseconds from the epoch.</td 
 * ></tr><tr
 * ><td><code>(*)logLocation</code></td
 * ><td>The host-relative path location of the streamlog. <i>e.g., /pdp/streamlog.malformed-rdep</i></td 
 * ></tr><tr
 * ><td><code>(*)convertTZ</code></td
 * ><td>This setting defaults to "true". When this attribute is set to true, the device's time, as given, is converted to the local time on the server.</td 
 * ></tr><tr
 * ><td><code>(*)formatTime</code></td
 * ><td>This setting defaults to "true". When this attribute is set to false, the reader will pass on the time as a number of nanoseconds, otherwise the time is converted to a string representation on the server.</td 
 * ></tr><tr
 * ><td><code>(*)highmem</code></td
 * ><td>This setting defaults to "false". When this attribute is set to true, the reader will allocate larger buffers for the received logs.</td 
 * ></tr></tbody
 * ></table>
 * </center>
 */
public class RdepReader extends HttpReader implements CvsVersionInterface {

    /** The cvs version information for this module */
    public static final CvsInfo VERSION = new CvsInfo("$Id: RdepReader.java 23872 2011-03-14 18:39:19Z devuser $");

    /**
     * retrieves the cvs version information for the current module
     * @return the cvs version information for the module
     */
    @Override
    public CvsInfo version() {return VERSION; }

    private String _module = "RdepReader:?";
    @Override
    public String module() { return _module; }

    /**
     * Matches the opening events tag with its attributes; at least one character must follow
     * "events", so a bare "<events>" with no attributes is not matched.
     */
    private static final Pattern _eventsTag = Pattern.compile("<events[^>]+>", Pattern.DOTALL);
    /**
     * Matches one whole record from an opening tag whose name starts with "ev" through the closing
     * tag of the same name; the lazy body stops at the first matching close, so a record never
     * spans two events.
     */
    private static final Pattern _recordStart = Pattern.compile("<(ev\\S+).*?</\\1>", Pattern.DOTALL);
    /**
     * Closes each response body; once seen, the state becomes STATE_END and no further records are
     * parsed until the next connection sets STATE_START.
     */
    private static final Pattern _bodyEnd = Pattern.compile("</events>", Pattern.DOTALL);
    /**
     * This is the pattern for matching the time entry of an event.
     * Group 1 = time offset
     * Group 2 = timezone for time offset
     * Group 3 = time, in nanoseconds from the epoch
     */
    private static final Pattern _timeTag = Pattern.compile(
            "<time\\s(?:offset=\"(-?\\d+)\"\\s*|timeZone=\"([^\"]*)\"\\s*)+>(\\d+)</time>",
            Pattern.DOTALL);

    /**
     * Boolean configuration parameter to ensure that we convert the
     * time to local.         
     */
    public static final String CONFIG_convertTZ = "convertTZ";

    /**
     * Boolean configuration parameter to ensure that we convert the
     * time to its string value.
     */
    public static final String CONFIG_formatTime = "formatTime";

    /**
     * Boolean configuration parameter to run this reader in high memory mode
     */
    public static final String CONFIG_highmem = "highmem";
    
    /**
     * Name of configuration parameter identifying the events requested from
     * some RDEP server.
     */
    public static final String CONFIG_POST_events = "events";

    /**
     * Name of configuration parameter identifying how many events to ask the
     * server for after each requests.
     */
    public static final String CONFIG_POST_maxNbrOfEvents = "maxNbrOfEvents";

    /**
     * Name of configuration parameter identifying how long to ask the
     * server to spend waiting for events to fill the response.
     */
    public static final String CONFIG_POST_timeout = "timeout";
    
    /**
     * Name of GET parameter identifying what type of connection to establish.
     */
    public static final String POST_action = "action";
    /**
     * Name of GET parameter identifying that an established connection
     * should continue over a new response pipe.
     */
    public static final String POST_confirm = "confirm";
    /**
     * Name of GET parameter identifying what point in server history events
     * should start streaming.
     */
    public static final String POST_startTime = "startTime";
    
    /**
     * The name of the HTTP header receiving the RDEP parameters.
     */
    public static final String HTTP_rdepParam = "X-Cisco-Rdep-Parameters";

    // Tags surrounding a converted time value
    private static final String _openTag = "<time>";
    /**
     * The converted time tag is written in place over the original, so the open and close tags
     * plus the value must fit in the original tag's length.
     */
    private static final String _closeTag = "</time>";

    /**
     * Last timestamp that was written successfully; it stands in when a device time cannot be
     * converted, so later events never go out without a time.
     */
    private Timestamp _lastValidTimestamp = null;

    /** The list of the RDEP events to retrieve */
    private String _events = null;
    /** The maximum number of events to retrieve from RDEP server. */
    private int _maxNbrOfEvents = 60;
    /** The time to ask the server to wait at most for new events */
    private int _serverTimeout = 30;
    
    /** The reader converts device times to local time zone if set to true */
    private boolean _convertTimezones = true;
    /** The reader converts device times to String format if set to true */
    private boolean _convertTimeFormat = true;

    /** The URL where the server script responds to RDEP requests. */
    private URL _baseUrl = null;
    /**
     * RDEP adds a parameter to the response which the client must include with
     * each request. This is that parameter.
     */
    private List<String> _rdepParameters = null;
    /**
     * The time, in nanoseconds from the epoch, from which to request events
     */
    private long _logStartPoint = -1;
    /**
     * The path of the RDEP script on the server
     */
    private String _scriptLocation = null;
    
    /** 
     * Whether to use RDEP to retrieve events via a subscription/publication
     * architecture. If <code>false</code>, use RDEP only to export log files.
     */
    private boolean _subscribe = true;
    /** If the reader currently has nothing else to read, this should be true */
    private volatile boolean _doneReading = true;
    /** # of events received */
    private int _eventCount = 0;

    /** The reader is not receiving events from server */
    private static final byte STATE_DISCONNECTED = (byte)0;
    /** The reader is looking for the start of the body */
    private static final byte STATE_START = (byte)1;
    /** The reader is looking for the start of the next event */
    private static final byte STATE_IN_BODY = (byte)2;
    /** The body end tag has been discovered. */
    private static final byte STATE_END = (byte)4;

    /** The current state of the reader */
    private byte _state = STATE_DISCONNECTED;

    /** The fastcenter passed to the event processing */
    private IFastCenter _fc = null;

    /**
     * Holds no value in the code here; being transient, it is not kept if the reader is
     * serialized.
     */
    private transient String _lastTimeString = null;
    
    /**
     * Prepares the reader.
     * @throws NoSuchAlgorithmException     if no Provider supports a SSLSocketFactorySpi
               implementation for the specified protocol.
     * @throws KeyManagementException       if initialization fails.
     */
    public RdepReader() throws NoSuchAlgorithmException, KeyManagementException {
        // Passes 5 to the HttpReader constructor; what it controls lies in the base class.
        super(5);
    }
    
    /**
     * Starting position for reads.
     * @return the log start point
     */
    @Override
    protected long getLogStartPoint() {
        // Always in nanoseconds from the epoch; after configuration a negative setting has already
        // been replaced by the present time, and each processed event advances it.
        return _logStartPoint;
    }
    
    /**
     * Sets the configuration parameters for this reader. 
     * @param settings  the configuration parameters
     * @return true when the all of the configuration parameters have been validated
     * @throws IllegalArgumentException when a required parameter can't be found as a property
     */
    @Override
    protected boolean setConfiguration(PropertyMap settings) throws IllegalArgumentException {
        // The module name carries the reader name, so it is set before anything that might log.
        _module = "RdepReader:" + getReaderName();
        boolean isvalid = true;
        _events = settings.getProperty(CONFIG_POST_events, null);
        if (_events != null )
            _events = _events.replace( ';', ' ');
        // Zero or a negative value leaves maxNbrOfEvents out of the request URL entirely.
        _maxNbrOfEvents = settings.getPropertyInt(CONFIG_POST_maxNbrOfEvents, 60);
        _serverTimeout = settings.getPropertyInt(CONFIG_POST_timeout, 30);
        _convertTimezones = settings.getPropertyBool(CONFIG_convertTZ, true);
        _convertTimeFormat = settings.getPropertyBool(CONFIG_formatTime, true);
        
        boolean highmem = settings.getPropertyBool(CONFIG_highmem, false);
        
        // High memory mode uses 8 times the normal sizes: 131072 and 1048576 against 16384 and
        // 65536.
        if (highmem)
            setBufferSizes(131072, 1048576);
        else
            setBufferSizes(16384, 65536);
        
        // a negative start point means start at the present time
        String temp = settings.requireProperty("logStartPoint");
        try {
          // A non-numeric value becomes an IllegalArgumentException naming logStartPoint, so a bad
          // setting fails configuration rather than defaulting.
          _logStartPoint = Long.parseLong(temp);
          // Milliseconds times 1000 times 1000 gives nanoseconds; for example 1300000000000 ms
          // becomes 1300000000000000000 ns, 19 digits, matching the time check in processEvent.
          if (_logStartPoint < 0)
              _logStartPoint = System.currentTimeMillis()*1000*1000;
        } catch (NumberFormatException nfe) {
          throw new IllegalArgumentException("logStartPoint", nfe);
        }
        
        // Required; requireProperty throws when it is missing, so a reader never configures
        // without a script path.
        _scriptLocation = settings.requireProperty("logLocation");
        
        // Always true when reached; invalid settings throw instead.
        return isvalid;
    }

    /**
     * Clears all persisting parameters used for RDEP negotiations ending a
     * prior connection.
     */
    @Override
    public void clear() {
        super.clear();
        // Dropping the base URL makes nextUrl return null until reset builds it again.
        _baseUrl = null;
    }
    
    /**
     * Prepares the reader for negotiations with an RDEP server on the server
     * and port defined in the configuration.
     */
    @Override
    public void reset() {
        super.reset();
        // Forgetting the RDEP parameters forces the next request to be a fresh "open" with
        // authentication.
        _rdepParameters = null;
        Integer port = getPort();
        URL baseUrl = null;
        try {
            InetAddress server = getServer();
            if (server != null) {
                // Without a configured port the URL uses the https default.
                if(port == null)
                    baseUrl = new URL("https", server.getHostAddress(), _scriptLocation);
                else
                    baseUrl = new URL("https", server.getHostAddress(), port, _scriptLocation);
            }
        } catch (MalformedURLException ex) {
            // should not occur
        } catch (UnknownHostException ex) {
            // An unresolvable server leaves no base URL, so nextUrl returns null and no request is
            // made.
            baseUrl = null;
        }
        _baseUrl = baseUrl;
        // The next body is parsed only after handleConnection moves the state to STATE_START.
        _state = STATE_DISCONNECTED;
    }

    /**
     * Gets the next URL which this device needs to communicate with to receive
     * the next set of service events. Returns the appropriate URL for the
     * RDEP negotiation based on the reader's state.
     *
     *@return URL object to be used for the next request
     */
    @Override
    protected URL nextUrl() {
        // No base URL means reset has not run or the server could not be resolved.
        if (_baseUrl == null) {
            return null;
        }  
        //Create full URL containing all the information for server side
        StringBuffer sb = new StringBuffer(200);
        sb.append(_scriptLocation);
        sb.append("?");
        if (_subscribe) {
            // No session parameters yet: ask the server to open a subscription; its response
            // headers supply the parameters for later "get" requests.
            if (_rdepParameters == null) { // need full authentication
                // this combination will cause _rdepParameters to be set
                sb.append(POST_action);
                sb.append("=open&");
                // only when first connection (or restarting) is there a start time
                if (_logStartPoint > -1) {
                    sb.append(POST_startTime);
                    sb.append('=');
                    sb.append(_logStartPoint);
                    sb.append('&');
                }
            }
            else {
                // this combination always authenticates and manages the pipes
                sb.append(POST_action);
                sb.append("=get&");
                // only when there have been entries in the past should there
                //   be a present confirmation
                if (_eventCount > 0) {
                    sb.append(POST_confirm);
                    sb.append("=yes&");
                }
                sb.append(CONFIG_POST_timeout);
                sb.append('=');
                sb.append(_serverTimeout);
                sb.append('&');
                // Each parameter from the server's header is echoed as given, not encoded.
                for (String param:_rdepParameters) {
                    sb.append(param);
                    sb.append("&");
                }
            }
        }
        else if (_logStartPoint > -1) { // attach to stream at specific point
            sb.append(POST_startTime);
            sb.append('=');
            sb.append(_logStartPoint);
            sb.append('&');
        }
        // optional parameter identifying the desired events
        for (;;) {
            if (_events == null)
                break;
            try {
                String event = URLEncoder.encode(_events,
                        Charset.defaultCharset().name());
                sb.append(CONFIG_POST_events);
                sb.append('=');
                sb.append(event);
                sb.append('&');
            } catch (UnsupportedEncodingException ex) {
                break;
            }
            break;
        }
        if (_maxNbrOfEvents > 0) {
            sb.append(CONFIG_POST_maxNbrOfEvents);
            sb.append('=');
            sb.append(_maxNbrOfEvents);
            sb.append('&');
        }
        // start counting the events received for this request
        _eventCount = 0;
        try {
            // The query is resolved against the base URL, and since it starts with the script path
            // it replaces the path; the trailing "&" is harmless to the server's parser.
            return new URL(_baseUrl, sb.toString());
        } catch (MalformedURLException ue) {
            return null;
        }
    }

    /**
     * Sets up the properties of the already open connection object to prepare
     * it for use.
     * @param connection the connection to setup
     *
     * @return true if the connection is set up and is an HTTPS connection, false otherwise
     */
    @Override
    protected boolean setupConnection(URLConnection connection) {
        if (!super.setupConnection(connection)) {
            return false;
        }

        // Only HTTPS connections are accepted; a plain HTTP connection is refused even if the base
        // class accepted it.
        if (false == (connection instanceof HttpsURLConnection)) {
            return false;
        }
        return true;
    }

    /**
     * Determines whether or not the base class should establish the
     * connection's authentication.
     * @return true if the reader does not have an established authentication
     */
    @Override
    protected boolean needsAuth() {
        // Authentication is needed only until the server has handed out session parameters.
        return _rdepParameters == null;
    }
    /**
     * Examines and retrieves data from the supplied connection.
     * @return true if the connection was handled, false otherwise
     * @throws IOException  if a connection error occurs
     * @throws SocketTimeoutException   if the timeout for the connection is achieved
     * @param connection supplies data from which to read
     */
    @Override
    public boolean handleConnection(URLConnection connection)
    throws IOException, SocketTimeoutException {
        // The cast throws ClassCastException for a non-HTTP connection before the null test is
        // reached; setupConnection normally ensures HTTPS.
        HttpURLConnection http = (HttpURLConnection) connection;
        // A 401 drops the session so the next request reopens with full authentication, and
        // doneReading false keeps the reader polling.
        if (http != null && http.getResponseCode() == 401) {
            _rdepParameters = null;
            _doneReading = false;
            ErrorCenter.getInstance().postError("Connection requested authentication: " +
                    http.getResponseMessage());
            return false;
        }
        
        if (!super.handleConnection(connection)) {
            return false;
        }
        if (connection != null && _subscribe) {
            // The response to an "open" carries only the session header; the body is not parsed
            // and the reader asks again right away.
            if (_rdepParameters == null) {
                // check headers for RDEP authentication parameter
                List<String> rdepParams
                    = connection.getHeaderFields().get(HTTP_rdepParam);
                Log.debug(this, "Got " + HTTP_rdepParam + ": ", rdepParams);
                // If the header is missing, the parameters stay null and the next request tries
                // "open" again.
                if (rdepParams != null) {
                    _rdepParameters = rdepParams;
                }
                _doneReading = false;
                return true;
            }
        }

        // A data response: parsing starts by looking for the events tag.
        _state = STATE_START;
        // Set true here and back to false by each event processed, so a response with no events
        // lets the reader wait before asking again.
        _doneReading = true; 

        return true;
    }
    /**
     * Processes as much body data as possible from the supplied buffer,
     * advancing the buffer's position past the characters which were
     * processed.
     * <p>
     * This sends the data to the raw data handler while parsing it. The format
     * of the response is as follows in the RdepReader:
     * <code>
     * &lt;events ...> XML-formatted application data &lt;/events>
     * </code>
     * <p>
     * The opening &lt;events> tag must be found before event records are
     * processed. Each event record is sent to the raw data handler and, if
     * alerts are sent, processed for its time.
     * @param outBuffer The buffer of input to be processed.
     * @return boolean representing if any data was able to be processed
     */
    @Override
    protected boolean processCharacters(CharBuffer outBuffer) {
        // An empty buffer cannot contain a tag; returning false asks the caller for more data.
        if (outBuffer.length() < 1)
            return false;
        switch (_state) {
            case STATE_START: {
                Matcher eventsTagMatch = _eventsTag.matcher(outBuffer);
                if (eventsTagMatch.find()) {
                    _state = STATE_IN_BODY;
                    // The matcher works on the buffer relative to its position, so match offsets
                    // are added to the current position.
                    outBuffer.position(outBuffer.position()+eventsTagMatch.end());
                    return true;
                }
                return false;
            }
            case STATE_IN_BODY: {
                Matcher eventMatch = _recordStart.matcher(outBuffer);
                if (eventMatch.find()) {
                    // A record is only taken once its closing tag is in the buffer; a partial
                    // record is left in place until more data arrives.
                    int matchLen = eventMatch.end()-eventMatch.start();
                    outBuffer.position(outBuffer.position()+eventMatch.start());
                    // The slice shares content with outBuffer, so the in-place time rewrite in
                    // processEvent is applied to the same characters.
                    CharBuffer eventBuff = outBuffer.slice();
                    eventBuff.limit(matchLen);
                    // The buffer moves past the record before the record is handled, so it is
                    // never parsed twice.
                    outBuffer.position(outBuffer.position()+matchLen);
                    // A second slice gives the raw handler its own position and limit, independent
                    // of eventBuff, which processEvent moves.
                    CharBuffer rawBuffer = eventBuff.slice(); //Uses outBuffer contents, but own read/writing positions
                    _rawDataHandler.send(rawBuffer);
                    // The time is only rewritten when alerts are sent; the raw handler has already
                    // received the record's original characters.
                    if (_sendAlert)
                        processEvent(eventBuff, _fc);
                    return true;
                }
                // the </events> tag closes each response
                Matcher bodyEndMatch = _bodyEnd.matcher(outBuffer);
                // The end tag is looked for only when no complete record precedes it in the
                // buffer; text between records is skipped along with the tag.
                if (bodyEndMatch.find()) {
                    _state = STATE_END;
                    outBuffer.position(outBuffer.position()+bodyEndMatch.end());
                }
            }
        }
        // Also reached in STATE_END and STATE_DISCONNECTED, where nothing is consumed.
        return false;
    }

    /**
     * True if the reader has nothing left to read from this connection.
     * @return boolean representing if all data was read
     */
    @Override
    public boolean doneReading() {
        return _doneReading;
    }

    /**
     * Converts the time of this event in place and sends the event on.
     *
     * @param eventBuff Buffer containing the XML representation of the event
     * @param fc FastCenter instance
     */
    private void processEvent(CharBuffer eventBuff, IFastCenter fc) {
        // Each event counts toward the confirmation on the next request and marks that more data
        // may be waiting.
        _eventCount++;
        _doneReading = false;
        boolean timeProcessedCorrectly = false;

        // Extracts the time and offset of a record for possible processing.
        Matcher timeMatch = _timeTag.matcher(eventBuff);
        if (timeMatch.find()) {
            try {
                // With no offset attribute, group 1 is null and parseInt throws; the catch then
                // logs it and the event is still sent with its time untouched.
                int offset = Integer.parseInt(timeMatch.group(1));
                
                String timeZone = timeMatch.group(2);
                if (timeZone == null) {
                    timeZone = "UTC";
                    Log.warning(this, "TimeZone matched as null: ", "failing over to UTC");
                }
                String timeString = timeMatch.group(3);
                // a valid time in nanoseconds has at least 19 digits
                if (timeString.length() < 19) {
                    Log.crit(this, "Time skew detected: ", "invalid number of digits: "
                            + "using last valid time", timeString);
                }
                long time = Long.parseLong(timeString);
                // A time more than 1,000,000 ns (1 ms) before the last one is logged as out of
                // order but still used and becomes the new start point.
                if (time < _logStartPoint - 1000000) {
                    Log.crit(this, "Time skew detected: ", "time out of order: "
                            + "attempting to use this time anyway: ", time);
                }
                // Advancing the start point means a reopened subscription resumes from the last
                // event seen.
                _logStartPoint = time;
                int matchLen = timeMatch.end()-timeMatch.start();
                // Both rewrites are padded with spaces to the original length, so offsets of the
                // raw buffer that shares these characters stay valid.
                if (_convertTimeFormat) {
                    // we need to replace the whole time tag with a new string
                    //   of equal length.
                    eventBuff.position(eventBuff.position() + timeMatch.start());
                    CharBuffer convertFormatTimeBuff = eventBuff.slice();
                    convertFormatTimeBuff.limit(matchLen);
                    timeProcessedCorrectly = processTimeAndConvertFormat(
                            convertFormatTimeBuff, offset, timeZone, time);
                }
                else {
                    // replace only the time value and the close tag
                    eventBuff.position(eventBuff.position() + timeMatch.start(3));
                    CharBuffer leaveFormatTimeBuff = eventBuff.slice();
                    leaveFormatTimeBuff.limit(timeMatch.end() - timeMatch.start(3));
                    timeProcessedCorrectly = processTimeAndLeaveFormat(
                            leaveFormatTimeBuff, offset, timeZone, time);
                }
            }
            catch (Exception e) {
                Log.err(this, e);
            }
        }

        // Rewinding returns to the start of the record so the whole event, with its rewritten
        // time, is sent.
        eventBuff.rewind();
        String data = eventBuff.toString();
        if (! timeProcessedCorrectly) {
            Log.crit(this, new String[]{"RDEP record with invalid time: ", data});
        }
        
        // send it everywhere even if there was an error processing, we still
        //   have other events to process.
        sendData(data);
    }
    
    /**
     * Replaces the whole time tag with "<time>" + timestamp + "</time>" padded with spaces;
     * returns false and leaves the tag untouched when the new text does not fit.
     */
    private boolean processTimeAndConvertFormat(CharBuffer timeBuff, int offset,
            String timeZone, long time)
    {
        boolean timeProcessedCorrectly = false;
        Timestamp ts = null;
        String timeString = null;
        
        if (_convertTimezones)
            ts = Time.toLocalTimeTimestamp(offset, timeZone, time);
        else
            ts = Time.toTimestamp(null, offset, timeZone, time);
        
        // When conversion yields null, the last written timestamp or the current time is used
        // instead.
        if (ts == null)
            ts = getLastValidTimestamp();
        timeString = ts.toString();
        
        int slack = timeBuff.remaining();
        
        int timeStringLength = _openTag.length() + timeString.length() + _closeTag.length();
        // The new text must be strictly shorter than the old tag, so there is at least one space
        // of padding; an exact fit is refused.
        if (slack > timeStringLength) {
            timeBuff.put(_openTag);
            timeBuff.put(timeString);
            timeBuff.put(_closeTag);
            slack -= timeStringLength;
            while (slack > 0) {
                timeBuff.put(' ');
                slack--;
            }
            timeProcessedCorrectly = true;
            // Only timestamps actually written become the fallback for later events.
            _lastValidTimestamp = ts;
        }
        
        return timeProcessedCorrectly;
    }
     
    /**
     * Replaces only the digits and close tag with the possibly converted nanosecond value, padded
     * with spaces; it never records a fallback timestamp.
     */
    private boolean processTimeAndLeaveFormat(CharBuffer timeBuff, int offset,
            String timeZone, long time)
    {
        boolean timeProcessedCorrectly = false;
        long t = 0;
        String timeString = null;
        
        if (_convertTimezones)
            t = Time.toLocalTimeNanos(offset, timeZone, time);
        else
            t = time;
        
        timeString = Long.toString(t);
        int slack = timeBuff.remaining();
        
        int timeStringLength = timeString.length() + _closeTag.length();
        // The new text may fill the slot exactly, as a converted value with as many digits as the
        // original does, since the close tag has the same length on both sides.
        if (slack >= timeStringLength) {
            timeBuff.put(timeString);
            timeBuff.put(_closeTag);
            slack -= timeStringLength;
            while (slack > 0) {
                timeBuff.put(' ');
                slack--;
            }
            timeProcessedCorrectly = true;
        }
        
        return timeProcessedCorrectly;
    }
    
    /**
     * Falls back to the current time in milliseconds before any timestamp has been written.
     */
    private Timestamp getLastValidTimestamp()
    {
        if (_lastValidTimestamp == null)
            return new Timestamp(System.currentTimeMillis());
        else 
            return _lastValidTimestamp;
    }

}
