/*
 * Turns Nessus XML vulnerability reports found in a watched directory into one text line per
 * reported item. readLine picks the oldest report file that ends with the configured postfix and
 * is newer than a modification-time watermark. A SAX handler parses that file and queues one
 * record per ReportItem, and readLine then hands the records out one string at a time. The
 * watermark is shared between the directory filter in getNextFile and readLine, which moves it
 * forward after each parse so a report is read once. isModified reports whether an unread report
 * is waiting, and isFinishedReading reports whether the queue is drained.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A LogFile to read Nessus XML reports.
 */
public class NessusXmlReportLogFile extends BufferedLogFile
    implements CvsVersionInterface {
    public static final CvsInfo VERSION = new CvsInfo(
        "$Id: NessusXmlReportLogFile.java 23993 2011-04-19 22:36:07Z asmith $");

    /** @see com.zenrator.util.CvsVersionInterface#version() */
    public CvsInfo version() {
        return VERSION;
    }

    /** @see com.zenrator.util.CvsVersionInterface#module() */
    public String module() {
        return null;
    }

    // LIST OF REPORTS TO BE PROCESSED
    private List<NessusVulnReport> _reportList = new ArrayList<NessusVulnReport>();

    /**
     * Configuration key for the starting watermark; a saved value lets reading resume after files
     * already processed.
     */
    private static final String CONFIG_lastReadFileMod = "lastReadFileModTime";
    private static final String CONFIG_logPostFix = "logPostfix";
    /**
     * Watermark: only files whose modification time is strictly greater than this are candidates
     * for reading.
     */
    private long    _lastReadFileModTime = 0;
    /**
     * Taken from logLocation; it may name the directory itself or a file inside it, in which case
     * the file's parent directory is scanned.
     */
    private String  _filePath;
    /**
     * The report most recently chosen by readLine; it is null until the first report is picked,
     * and getFile returns it.
     */
    private File    _currentFile;
    /**
     * Matched with endsWith against each file name in the scanned directory.
     */
    private String  _logPostFix;

    public NessusXmlReportLogFile(PropertyMap configuration)
        throws IOException, FileNotFoundException, IllegalArgumentException {
        super(configuration);

        // The cast requires a SimplePropertyMap; any other PropertyMap type fails here with
        // ClassCastException, and FACTORY always supplies one.
        SimplePropertyMap smp = (SimplePropertyMap) configuration;

        _filePath           = smp.getProperty("logLocation");
        _lastReadFileModTime =  smp.getPropertyLong(CONFIG_lastReadFileMod);
        // A stored value of 1 or less counts as unset and is replaced by the current time, so only
        // reports modified after construction are read.
        if (_lastReadFileModTime <= 1) {
            _lastReadFileModTime = System.currentTimeMillis();
        }
        _logPostFix = smp.getProperty(CONFIG_logPostFix);
    }

    /**
     * @see com.zenrator.puma.util.LogFile#getFactory()
     */
    public LogFileFactory getFactory() {
        return FACTORY;
    }

    /**
     * Copies the Udl settings into a fresh SimplePropertyMap, which meets the constructor's cast,
     * then attaches the fast center to the new instance.
     */
    public static final LogFileFactory FACTORY = new LogFileFactory() {
        public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
            throws IOException, FileNotFoundException,
                   IllegalArgumentException {
            SimplePropertyMap settings =
                    new SimplePropertyMap(new HashMap());
            UdlMap.putAll(settings, configuration);
            LogFile lf = new NessusXmlReportLogFile(settings);
            lf.setFastCenter(fastcenter);
            return lf;
        }
    };

    @Override
    public File getFile() {
        return _currentFile;
    }

    /**
     * Nothing is released here because readLine opens and closes each report stream itself.
     */
    @Override
    protected void doneReading(FileChannel readFile, ByteBuffer readBuff,
            Throwable error) throws IOException { }

    @Override
    public boolean isFinishedReading() {
        // True as soon as the queue is empty, even if newer reports already exist on disk;
        // isModified is the check for those.
        if (_reportList.isEmpty()) {
            return true;
        }
        else  {
            return false;
        }
    }

    @Override
    public boolean isModified() {
        // Rescans the directory on every call, so it is true whenever an unread matching report
        // newer than the watermark exists.
        if (getNextFile() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns one vulnerability entry per call. When none are queued, it parses the oldest unread
     * report and fills the queue, then returns null once nothing is left. On a parse error it
     * returns null; a malformed report is skipped by moving the last read time past it.
     */
    @Override
    public String readLine() throws IOException {
        // Read in the next report and append it to the reportList.
        if (_reportList.isEmpty()) {
            File nextFile = getNextFile();
            if (nextFile == null) {
                return null;
            }
            _currentFile = nextFile;
            // The stream is closed in the finally block whether parsing succeeds or fails.
            InputStream reportStream = new FileInputStream(nextFile);

            // Get a SAX Parser Factory
            SAXParserFactory parserfactory = SAXParserFactory.newInstance();

            try {
                // Do not resolve external entities from the report
                parserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = parserfactory.newSAXParser();
                NessusReportHandler nessusReportHandler = new NessusReportHandler();
                parser.parse(new InputSource(reportStream), nessusReportHandler);
            } catch (SAXException spe) {
                Log.err(this, "SAXException parsing nessus report," +
                                            " " + spe.getMessage());
                Log.debug(this, spe);
                // Items queued before the error stay in _reportList and are returned by later
                // calls, even though this call returns null.
                _lastReadFileModTime = nextFile.lastModified();
                return null;
            } catch (ParserConfigurationException pce) {
                Log.err(this,
                        "ParserConfigurationException parsing nessus report," +
                            " " + pce.getMessage());
                // The watermark is left unchanged here, so the same report is tried again on the
                // next call.
                Log.debug(this, pce);
                return null;
            } finally {
                reportStream.close();
            }
            // Moves the watermark forward after a parse, so the next getNextFile
            // skips this report and anything with the same or an older modification time.
            _lastReadFileModTime = nextFile.lastModified();
        }
        // Pull off the top report and return it as the next line or
        // return null
        // if nothing is left.
        if (_reportList.isEmpty()) {
            // Reached when a parsed report held no ReportItem; the watermark has still moved past
            // it.
            return null;
        } else {
            // Items come off the end of the list, so they are returned in reverse document order:
            // items queued as A, B, C are returned as C, B, A.
            return _reportList.remove(_reportList.size() - 1).toString();
        }
    }

    private File getNextFile() {
        File file = new File(_filePath);
        // The empty branch keeps a directory path as it is; any other path, including one that
        // does not exist, is replaced by its absolute parent.
        if (file.isDirectory()) {
        } else {
            file = file.getAbsoluteFile().getParentFile();
        }

        File[] files = file.listFiles(new FileFilter() {

            public boolean accept(File f) {
                if (f.getName().endsWith(_logPostFix) &&
                    f.lastModified() > _lastReadFileModTime) {
                    return true;
                }
                    return false;
            }
        });

        // listFiles gives null when the directory cannot be listed, and an empty array when
        // nothing passes the filter.
        if (files == null || files.length == 0) {
            return null;
        }

        // Sort the list of files based on lastModifiedTime
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File o1, File o2) {
                return new Long(o1.lastModified()).compareTo(
                        new Long(o2.lastModified()));
            }
        });

        // Returns the oldest candidate. Because the filter uses a strict greater-than, other
        // reports with exactly the same modification time as the one read are skipped after the
        // watermark reaches that time.
        return files[0];
    }

    /**
     * SAX handler to pull useful information out of a nessus report.
     * Creates NessusVulnReport object for each vulnerabilty and adds it
     * to the reportList.
     */
    private class NessusReportHandler extends DefaultHandler {
        /**
         * Element names are compared with qName, so a prefixed element name would not match these
         * constants.
         */
        private static final String REPORTITEM = "ReportItem";
        private static final String REPORTHOST = "ReportHost";
        private static final String RISKFACTOR = "risk_factor";
        private static final String SOLUTION   = "solution";
        private static final String CVE        = "cve";
        private static final String BID        = "bid";

        // ATTRIBUTES
        private static final String SEVERITY   = "severity";
        private static final String NAME       = "name";
        private static final String PORT       = "port";
        private static final String PROTOCOL   = "protocol";
        private static final String SVCNAME    = "svc_name";

        /**
         * The ReportItem being built; all collected text and cve or bid references attach to it
         * until the next ReportItem starts.
         */
        private NessusVulnReport _currentReport;
        /**
         * Taken from the name attribute of the enclosing ReportHost and copied into every item
         * under that host.
         */
        private String _currenthostname;
        /**
         * Chooses which field characters() appends to; collectNone means text is ignored.
         */
        private short _charCollect = 0;
        private static final short collectNone = 0;
        private static final short collectRiskFactor = 1;
        private static final short collectSolution = 2;
        private static final short collectCve = 3;
        private static final short collectBid = 4;
        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (qName.equals(REPORTHOST)) {
                _currenthostname = attributes.getValue(NAME);
            } else if (qName.equals(REPORTITEM)) {
                _currentReport = new NessusVulnReport();
                _currentReport._hostname = _currenthostname;
                // Severity and port must be present as integer attributes; Integer.parseInt
                // rejects a missing or non-numeric value.
                _currentReport._severity = Integer.parseInt(attributes
                                            .getValue(SEVERITY));
                _currentReport._port    = Integer.parseInt(attributes
                                            .getValue(PORT));
                _currentReport._protocol = attributes.getValue(PROTOCOL);
                _currentReport._service  = attributes.getValue(SVCNAME);
            } else if (qName.equals(RISKFACTOR)) {
                _charCollect = collectRiskFactor;
            } else if (qName.equals(SOLUTION)) {
                _charCollect = collectSolution;
            } else if (qName.equals(CVE)) {
                _charCollect = collectCve;
                // A second or later cve element in the same item gets a space before its text; the
                // first one creates the builder in characters().
                if (_currentReport._cve != null) {
                    _currentReport._cve.append(' ');
                }
            } else if (qName.equals(BID)) {
                _charCollect = collectBid;
                if (_currentReport._bid != null) {
                    _currentReport._bid.append(' ');
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // Closing risk_factor, solution, cve or bid stops collection.
            if (qName.equals(RISKFACTOR) || qName.equals(SOLUTION)
                    || qName.equals(CVE) || qName.equals(BID)) {
                // The end of any other element leaves the collection mode unchanged.
                _charCollect = collectNone;
            } else if (qName.equals(REPORTITEM)) {
                // An item is queued only at its closing tag, after all of its child text has been
                // collected.
                _reportList.add(_currentReport);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
            throws SAXException {
            // SAX may deliver one element's text in several chunks. All chunks are appended;
            // repeated cve or bid elements are kept apart by a space.
            if (_charCollect == collectRiskFactor) {
                // _riskFactor and _solution start as empty strings, so appending never produces a
                // leading "null".
                _currentReport._riskFactor += new String(ch, start, length);
            } else if (_charCollect == collectSolution) {
                _currentReport._solution += new String(ch, start, length);
            } else if (_charCollect == collectCve) {
                if (_currentReport._cve == null) {
                    _currentReport._cve = new StringBuilder();
                }
                _currentReport._cve.append(ch, start, length);
            } else if (_charCollect == collectBid) {
                if (_currentReport._bid == null) {
                    _currentReport._bid = new StringBuilder();
                }
                _currentReport._bid.append(ch, start, length);
            }
        }
    }

    /**
     * Plain record for one ReportItem, filled by the handler and rendered by toString as the line
     * that readLine returns.
     */
    private class NessusVulnReport {
        String _hostname;
        int    _severity;
        String _description;
        int    _port;
        String _protocol;
        String _service;
        String _solution = "";
        String _riskFactor = "";
        StringBuilder _cve;
        StringBuilder _bid;

        /**
         * Produces a line such as "h1 : Description:Warning found on port www (80/tcp) Risk
         * factor: Medium Solution: Patch CVE: c1 c2 BID: b1 Other references: ". Severity 0 is
         * information, 1 is a warning, and any other value is a vulnerability; null name fields
         * print as "null".
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(_hostname).append(" : Description:");
            if (_severity == 0) {
                sb.append("Information found on port ");
            } else if (_severity == 1) {
                sb.append("Warning found on port ");
            } else {
                sb.append("Vulnerability found on port ");
            }
            sb.append(_service).append(" ");
            sb.append("(").append(_port).append("/").append(_protocol).append(") ");
            sb.append("Risk factor: ").append(_riskFactor).append(" ");
            sb.append("Solution: ").append(_solution);
            sb.append(" CVE: ");
            if (_cve != null) {
                sb.append(_cve);
            }
            sb.append(" BID: ");
            if (_bid != null) {
                sb.append(_bid);
            }
            sb.append(" Other references: ");

            return sb.toString();
        }
    }
}
