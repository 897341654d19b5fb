/*
 * Reads event log records through a native library loaded when the class initializes, and passes
 * each record on as one line of XML. The caller first calls setFastCenter, then setConfiguration,
 * then startReading, and finally stopReading. After a start, receiveEvent takes filled records and
 * writes each one into the shared _buffer. The raw bytes go to the data handler. If alerts are on
 * and the event id passes the filter, the text also goes to the fast center for pattern
 * processing. receiveError handles status codes, and _nextRecordToRead keeps the point where a
 * later start resumes.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.Base64;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.StringReplacer;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.io.ByteBufferOutputStream;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlXML;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

public class NtReader implements FastReader, CvsVersionInterface {


  /** cvsVariable */
  public static final CvsInfo VERSION = new CvsInfo("$Id: NtReader.java 24657 2011-09-06 20:18:03Z rtriebwasser $");

  /** if a reader calls this method, it should return an Info with that readers version number, e.g. return VERSION */
  @Override
  public CvsInfo version() {
    return VERSION;
  }

  /** returns the module name of this reader */
  @Override
  public String module() {
    return MODULE;
  }

  /** module name */
  private static final String MODULE = NtReader.class.getSimpleName();

  /**
   * Config key holding decimal event ids separated by commas or spaces, or the literal all to turn
   * filtering off.
   */
  public static final String CONFIG_eventIds = "eventIds";

  private static final String DLL_NAME = "EventLogReader";

  /**
   * Placeholder value in the defaults that attributeValid rejects, so readerName and toolId must
   * be supplied.
   */
  private static final String ATTRIB_required = "attribute required";

  /**
   * Returned by getConfiguration until a configuration is set; logInterval is passed to the native
   * reader as its sleep interval.
   */
  private static final Udl CONFIG_DEFAULT = new Udl("ReaderConfiguration");
  static {
    CONFIG_DEFAULT.addAttribute("logLocation", "Security");
    CONFIG_DEFAULT.addAttribute("logInterval", 1);
    CONFIG_DEFAULT.addAttribute("eventIds", "528, 540, 672, 673, 674, 678, 680, 682");
    CONFIG_DEFAULT.addAttribute("logStartPoint", 0);
    CONFIG_DEFAULT.addAttribute("logType", MODULE);
    CONFIG_DEFAULT.addAttribute("readerName", ATTRIB_required);
    CONFIG_DEFAULT.addAttribute("toolId", ATTRIB_required);
  }

  /**
   * Set once by the static loader below. When false, startReading returns false and the public
   * constructor skips the native stop.
   */
  static boolean _libraryValid = false; // DLL working
  static {
    try {
      // Any Throwable, UnsatisfiedLinkError included, is caught and only logged at debug level, so
      // the class still loads without the library.
      System.loadLibrary(DLL_NAME);
      _libraryValid = true;
    } catch (Throwable t) {
      _libraryValid = false;
      Log.debug(VERSION, MODULE, NtReader.class, t);
    }
  }

  // <editor-fold defaultstate="collapsed" desc="Classes">
  class NTEventPrimitive {
    int eventID;

    public NTEventPrimitive() {
      eventID = 0;
    }

    public NTEventPrimitive(int id) {
      eventID = id;
    }

    @Override
    public int hashCode() {
      return eventID;
    }

    @Override
    public boolean equals(Object obj) {
      // Compares only hash codes, that is eventID, so an NTEventLogRecord equals a configured
      // NTEventPrimitive with the same id; _validEventIds lookups depend on this.
      return hashCode() == obj.hashCode();
    }

  }

  /**
   * A single event log record.
   */
  class NTEventLogRecord extends NTEventPrimitive implements StorableUdl {

    /**
     * Element and Udl name shared by the XML form and the Udl form of a record.
     */
    static final String TAG = "WinEvent";
    long reserved;
    long recordNumber;
    long timeGenerated;
    long timeWritten;

    String logName;
    int eventIDHigh;
    // eventID defined in parent class
    int eventType;

    int eventCategory; // category as defined in the message file
    int reservedFlags; // (WORD): flags for the event
    String source;
    String computer;
    String account;
    String domain;
    int acctType;

    byte[] data;
    /**
     * Insertion strings in arrival order, emitted as child elements String1, String2 and so on,
     * numbered from 1.
     */
    Vector Strings = new Vector(32);

    NTEventLogRecord() {
      super();
    }

    public void addString(String str) {
      Strings.add(str);
    }

    @Override
    public String toString() {
      // Serializes into a private 8192-byte buffer through writeTo, then decodes the written bytes
      // with the platform default charset.
      ByteBuffer buff = ByteBuffer.allocate(8192);
      this.writeTo(buff);
      buff.flip();
      return new String(buff.array(), buff.arrayOffset() + buff.position(), buff.limit());
    }

    /**
     * Writes the record as one XML element at the buffer's current position and returns the bytes
     * written, as a position difference. Exceptions are logged rather than thrown, and the count
     * then covers whatever reached the buffer.
     */
    public int writeTo(ByteBuffer buff) {
      int start = buff.position();

      OutputStream os = new ByteBufferOutputStream(buff);

      try {
        // _xmlfactory belongs to the enclosing NtReader, so records must be created through a
        // reader instance, as newRecord does.
        XMLStreamWriter xmlwr = _xmlfactory.createXMLStreamWriter(os);
        xmlwr.writeStartElement(TAG);

        // Null strings become empty attribute values; numeric fields are written in decimal.
        xmlwr.writeAttribute("account", account == null ? "" : account);
        xmlwr.writeAttribute("accountType", Integer.toString(acctType));
        xmlwr.writeAttribute("computer", computer == null ? "" : computer);
        xmlwr.writeAttribute("data", Base64.encode(data));
        xmlwr.writeAttribute("domain", domain == null ? "" : domain);
        xmlwr.writeAttribute("eventCategory", Integer.toString(eventCategory));
        xmlwr.writeAttribute("eventId", Integer.toString(eventID));
        xmlwr.writeAttribute("eventIdHigh", Integer.toString(eventIDHigh));
        xmlwr.writeAttribute("eventType", Integer.toString(eventType));
        xmlwr.writeAttribute("recordNumber", Long.toString(recordNumber));
        xmlwr.writeAttribute("reserved", Long.toString(reserved));
        xmlwr.writeAttribute("reservedFlags", Integer.toString(reservedFlags));
        xmlwr.writeAttribute("source", source == null ? "" : source);
        xmlwr.writeAttribute("timeGenerated", Long.toString(timeGenerated));
        xmlwr.writeAttribute("timeWritten", Long.toString(timeWritten));

        for (int i = 0; i < Strings.size(); i++) {
          xmlwr.writeStartElement("String" + (i + 1));
          // Line breaks and tabs become spaces, so each record's XML has no line breaks and the
          // LINE_SEPARATOR added in receiveEvent marks its end.
          xmlwr.writeCharacters(STR_CLEANER.replace((String) Strings.get(i), STR_CLEAN_MAP));
          xmlwr.writeEndElement();
        }

        xmlwr.writeEndElement(); // event
        xmlwr.close();
        os.close();
      } catch (Exception e) {
        Log.err(NtReader.this, e);
      }

      return buff.position() - start;
    }

    @Override
    public Udl toUdl() {
      // Carries the same fields as writeTo, but keeps native types and raw data bytes and does not
      // clean the strings.
      Udl u = new Udl(TAG);
      u.addAttribute("account", account);
      u.addAttribute("accountType", acctType);
      u.addAttribute("computer", computer);
      u.addAttribute("data", data);
      u.addAttribute("domain", domain);
      u.addAttribute("eventCategory", eventCategory);
      u.addAttribute("eventId", eventID);
      u.addAttribute("eventIdHigh", eventIDHigh);
      u.addAttribute("eventType", eventType);
      u.addAttribute("recordNumber", recordNumber);
      u.addAttribute("reserved", reserved);
      u.addAttribute("reservedFlags", reservedFlags);
      u.addAttribute("source", source);
      u.addAttribute("timeGenerated", timeGenerated);
      u.addAttribute("timeWritten", timeWritten);

      for (int i = 0; i < Strings.size(); i++) {
        u.addElement(new Udl("String" + (i + 1), Strings.get(i)));
      }

      return u;
    }

  }
  /** line-ending and tab sequences that are replaced by a single space */
  private static final String[] CHARS_TO_SPACE = {"\r\n", "\r", "\n", "\t"};
  private static final StringReplacer STR_CLEANER = new StringReplacer(CHARS_TO_SPACE);
  private static final SortedMap STR_CLEAN_MAP;
  static {
    // Fills the replacer's own variable map so each of the four sequences maps to a single space;
    // for example, a tab in a\tb gives a b.
    SortedMap sm = STR_CLEANER.getVariableMap();
    String sp = " ";
    for (int i = 0; i < CHARS_TO_SPACE.length; i++) {
      sm.put(CHARS_TO_SPACE[i], sp);
    }
    STR_CLEAN_MAP = sm;
  }
  private static final boolean CLEAN_NEWLINES = true;

  /**
   * StringWriter whose overridden write methods pass the text through STR_CLEANER before storing
   * it.
   */
  class NoNewlinesWriter extends java.io.StringWriter {

    public NoNewlinesWriter() {}

    @Override
    public void write(String str) {
      super.write(STR_CLEANER.replace(str, STR_CLEAN_MAP));
    }

    @Override
    public void write(char[] chars) {
      super.write(STR_CLEANER.replace(new String(chars), STR_CLEAN_MAP));
    }

    @Override
    public void write(char[] chars, int off, int len) {
      super.write(STR_CLEANER.replace(new String(chars, off, len), STR_CLEAN_MAP));
    }

    @Override
    public void write(String str, int off, int len) {
      // Converts the offset and length to substring's begin and end; offset 2 and length 3 take
      // chars 2 to 4.
      super.write(STR_CLEANER.replace(str.substring(off, len + off), STR_CLEAN_MAP));
    }
  }
// </editor-fold>
  /** appended after every record written to the buffer */
  private static final byte[] LINE_SEPARATOR = System.getProperty("line.separator", "\n").getBytes();

  /** _fc calls sets this at some point */
  public boolean setFastCenter(IFastCenter fastcenter) {
    // Must run before setConfiguration and stopReading, which dereference _fc, and before any
    // events arrive.
    this._fc = fastcenter;
    return true;
  }

  /**
   * Non-zero marks an open native reader. setConfiguration refuses to run while it is set,
   * getConfiguration reports isReading, and receiveError resets it to 0.
   */
  private int _readerHandle = 0;
  protected IFastCenter _fc;
  private String _logName;
  /**
   * Record where the next start resumes; it is seeded from logStartPoint and advanced by
   * receiveEvent to the last record number plus 1.
   */
  private int _nextRecordToRead = 0;
  private int _sleepInterval = 1;
  private String _toolId = null;

  /**
   * _toolId identifies this reader.  _patternToolId is the id used
   * when passing data to the pattern processing.  If omitted in
   * the configuration, it equals _toolId.
   */
  protected String _patternToolId = null;
  private String _readerName = null;
  /**
   * Ids whose records go on to pattern processing; null lets every id pass.
   */
  private HashSet _validEventIds = new HashSet();
  private boolean _isBackup = false;
  /**
   * volatile because receiveEvent reads it outside the synchronized start and stop blocks.
   */
  private volatile boolean _running = false;
  /**
   * Reused serialization buffer, guarded by synchronizing on itself in receiveEvent.
   */
  private final ByteBuffer _buffer = ByteBuffer.allocate(1024 * 32);
  /**
   * True unless readerOutput is set and lacks Alert; it gates processToolData only, not the raw
   * send.
   */
  private boolean _sendAlert = true;
  /**
   * Last accepted configuration, null until setConfiguration succeeds; startReading refuses to
   * start while it is null.
   */
  private Udl _conf = null;

  /** DataHandler, used to write to the databucket */
  private DataHandler _rawDataHandler;
  /** XML factory */
  public final XMLOutputFactory _xmlfactory;

  /**
   * Stops any running native reader and sets up the XML factory and a
   * no-op data handler.
   */
  public NtReader() {
    // Native calls without the loaded library would throw UnsatisfiedLinkError, so the stop runs
    // only when it loaded.
    if (_libraryValid) {
      this.stopEventLogReader();
    }
    _xmlfactory = UdlXML.getInstance().getXMLOut();
    _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
  }

  /**
   * Presets the log name and skips the native stop; setConfiguration still overwrites _logName
   * from logLocation.
   */
  protected NtReader(String logName) {
    this._logName = logName;
    _xmlfactory = UdlXML.getInstance().getXMLOut();
    _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
  }

  // <editor-fold defaultstate="collapsed" desc="Get-/Setter goodness">
  public String getToolId() {
    return _toolId;
  }

  /**
   * Gets _patternToolId.  See javadoc for variable for more information.
   * @return the pattern tool id
   */
  public String getPatternToolId() {
    return _patternToolId;
  }

  /**
   * terminate is not used. _running is cleared first so receiveEvent drops later records; then _fc
   * is told the tool stopped and the native stop result is returned.
   */
  public boolean stopReading(boolean terminate) {
    synchronized (this) {
      _running = false;
      _fc.toolStopped(this._readerName);
      return stopEventLogReader();
    }
  }

  public boolean isRunning() {
    return _running;
  }

  void dispose() {
    _rawDataHandler.stopReading();
  }
  // </editor-fold>

  /**
   * Applies a reader configuration. Missing or bad attributes are
   * reported to the ErrorCenter and leave the configuration unchanged.
   */
  @Override
  public boolean setConfiguration(Udl configuration) {
    final String errMissing = "Missing or bad attribute ";

    // Reconfiguring is refused while a native reader handle is open.
    if (this._readerHandle != 0) {
      ErrorCenter.getInstance().postError(null);
      return false;
    }

    if (configuration == null) {
      ErrorCenter.getInstance().postError(new NullPointerException());
      return false;
    }

    // Works on a clone, so _conf stays as it was on rejection. Fields assigned before a later
    // check fails keep their new values.
    Udl newConf = configuration.clone();
    Udl u = newConf.getAttribute("logLocation");

    if (!attributeValid(u)) {
      ErrorCenter.getInstance().postError(errMissing + "logLocation");
      return false;
    }

    _logName = u.getDataAsString();

    File f = new File(_logName);

    // A logLocation naming an existing file is replaced by its canonical path, or by its absolute
    // path if that fails. Other values, such as the default Security, pass unchanged.
    if (f.exists()) {
      try {
        String abs = f.getCanonicalPath();
        Log.info(this, new String[]{"Backup Log ", _logName, " exists, cannonical path: ", abs});
        _logName = abs;
      } catch (IOException e) {
        Log.info(this, new String[]{"Backup Log ", _logName, " exists, but couldn't get cannonical path. Opening ",
                  f.getAbsolutePath()});
        _logName = f.getAbsolutePath();
      }
    }

    u = newConf.getAttribute("logStartPoint");

    if (!attributeValid(u)) {
      ErrorCenter.getInstance().postError(errMissing + "logStartPoint");
      return false;
    }

    _nextRecordToRead = u.getDataAsInt();

    u = newConf.getAttribute("logInterval");

    if (!attributeValid(u)) {
      ErrorCenter.getInstance().postError(errMissing + "logInterval");
      return false;
    }

    _sleepInterval = u.getDataAsInt();

    u = newConf.getAttribute("toolId");

    if (!attributeValid(u)) {
      ErrorCenter.getInstance().postError(errMissing + "toolId");
      return false;
    }
    _toolId = u.getDataAsString();

    // patternToolId is optional and defaults to toolId.
    _patternToolId = _toolId;

    u = newConf.getAttribute("patternToolId");

    String patternToolId = null;

    if (u != null) {
      patternToolId = u.getDataAsString();
    }

    if (patternToolId != null) {
      _patternToolId = patternToolId;
    }

    u = newConf.getAttribute("readerName");

    if (!attributeValid(u)) {
      ErrorCenter.getInstance().postError(errMissing + "readerName");
      return false;
    }
    _readerName = u.getDataAsString();

    u = newConf.getAttribute(CONFIG_eventIds);

    if (!attributeValid(u)) {
      ErrorCenter.getInstance().postError(errMissing + CONFIG_eventIds);
      return false;
    }

    // Compares with the stored configuration, so an unchanged eventIds string keeps the current id
    // set.
    if (willChangeConfig(u)) { // only rebuild the id set when the attribute changed
      // The literal all, matched case-sensitively, sets the filter to null so every record passes.
      if (u.getDataAsString().equals("all")) {
        _validEventIds = null;
      } else {
        // The default value yields eight NTEventPrimitive ids. A non-numeric token throws
        // NumberFormatException out of setConfiguration.
        List l = eventListFromDecimalString(u.getDataAsString(), ", ");

        // A value made only of separators gives an empty list and is rejected.
        if (l.size() < 1) {
          ErrorCenter.getInstance().postError(errMissing + CONFIG_eventIds);
          return false;
        }
        _validEventIds = new HashSet();
        _validEventIds.addAll(l);
      }
    }

    // setup the DataHandler
    _rawDataHandler = _fc.getDataHandler(newConf);

    // send as Alert?
    u = newConf.getAttribute("readerOutput");
    // A case-sensitive substring test: any value containing Alert enables forwarding, and any
    // other value disables it.
    _sendAlert = (u == null) ? true : u.getDataAsString().indexOf("Alert") >= 0;

    // save the new configuration
    this._conf = newConf;

    return true;
  }

  //Get the events from the String
  private List eventListFromDecimalString(String decString, String seperator) {
    // Each separator character is its own delimiter and empty tokens are skipped, so 528,540 and
    // 528, 540 parse the same.
    StringTokenizer toks = new StringTokenizer(decString, seperator);

    Vector b = new Vector();

    while (toks.hasMoreElements()) {
      b.add(new NTEventPrimitive(Integer.parseInt((String) toks.nextElement())));
    }
    return b;
  }

  private boolean attributeValid(Udl u) {
    if (u == null) {
      return false;
    }
    // A value still equal to the default placeholder counts as missing.
    if (u.getDataAsString().equals(ATTRIB_required)) {
      return false;
    }
    return true;
  }

  private boolean willChangeConfig(Udl u) {
    if (_conf == null) {
      // we definitly will be setting it
      return true;
    }

    // _conf always holds this attribute here, because a stored configuration passed the required
    // check for it.
    if (_conf.getAttribute(u.getName()).getDataAsString().equals(u.getDataAsString())) {
      // no will not change
      return false;
    }

    return true;
  }

  /**
   * 
   * pre: setConfiguration has been called.
   * post: running
   */
  public boolean startReading() {
    // Requires a successful setConfiguration.
    if (this._conf == null) {
      return false;
    }

    try {
      // Data handler failures are only logged; native reading still starts.
      _rawDataHandler.startReading(null);
    } catch (IOException ioe) {
      Log.err(this, ioe);
    } catch (IllegalArgumentException iae) {
      Log.err(this, iae);
    }

    boolean retVal = false;

    // Without the native library nothing starts, false is returned and _running stays false.
    if (_libraryValid) {
      synchronized (this) {
        // _running is set before the native start so records arriving at once are not dropped.
        _running = true;
        retVal = startEventLogReader(this._nextRecordToRead, this._logName, this._sleepInterval);
      }
    }
    return retVal;
  }

  /**
   * Returns a copy of the current configuration, or the defaults if
   * no configuration has been set.
   */
  @Override
  public Udl getConfiguration() {
    if (_conf == null) {
      return CONFIG_DEFAULT;
    }
    // Updates the stored configuration itself with live state before cloning, so the copy's
    // logStartPoint is the resume point.
    _conf.addAttribute("isReading", _readerHandle != 0);
    _conf.addAttribute("logStartPoint", _nextRecordToRead);

    return _conf.clone();
  }

  /**
   * Receive an event.
   * @param rec the received record
   */
  public void receiveEvent(NTEventLogRecord rec) {
    try {
      if (!_running) {
        return;
      }
      // Advances the resume point before filtering, so a restart skips this record even if it was
      // filtered out; the number is narrowed to int.
      this._nextRecordToRead = (int) (rec.recordNumber + 1);

      String str = null;
      // Serializes use of the shared buffer so concurrent events cannot interleave their bytes.
      synchronized (_buffer) {
        _buffer.clear();
        rec.writeTo(_buffer);
        _buffer.put(LINE_SEPARATOR);
        _buffer.flip();

        // outgoing raw data
        _rawDataHandler.send(_buffer.slice());

        // contains relies on NTEventPrimitive equality, which matches by eventID alone.
        if (_sendAlert && (this._validEventIds == null || _validEventIds.contains(rec))) {
          // The text is copied inside the lock because the next event reuses the buffer; the
          // pattern call then runs outside the lock.
          str = new String(_buffer.array(), _buffer.arrayOffset() + _buffer.position(), _buffer.limit());
        }
      }
      if (str != null) {
        _fc.processToolData(_patternToolId, _readerName, str);
      }

    } catch (Throwable t) {
      // Every failure is logged here rather than passed back to the caller.
      Log.err(this, t);
    }
  }

  public void receiveError(int errorCode, String description) {
    switch (errorCode) {
      // Code 1503 resets the handle and stops the data handler; other codes below 1000 are posted
      // to _fc, and the rest are ignored.
      case 1503:
        _readerHandle = 0;
        this.dispose();
        break;

      default:
        if (errorCode < 1000) {
          _fc.postError(this._readerName, errorCode + ":" + description, null, true);
        }
        break;
    }
  }

  /**
   * Native methods, synchronized on this like the Java start and stop blocks.
   */
  private synchronized native boolean startEventLogReader(int nextRecord, String logName, int sleepInterval) throws UnsatisfiedLinkError;

  private synchronized native boolean stopEventLogReader() throws UnsatisfiedLinkError;

  /**
   * Creates an empty record bound to this reader, as records need the enclosing instance's XML
   * factory.
   */
  public NTEventLogRecord newRecord() {
    return new NTEventLogRecord();
  }
}
