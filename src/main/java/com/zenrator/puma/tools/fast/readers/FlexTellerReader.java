/*
 * Tails a teller log file chosen from a directory by its name, turns each line's leading timestamp
 * into epoch milliseconds followed by the branch id, and passes the line to the fast center. File
 * names have the form branch-teller-midfix and end in the configured postfix; setPrefixAndLocation
 * picks one and writes logPrefix, logMidfix and logLocation into the configuration. A read
 * position per prefix is kept in _idPosition; saveLogPosts stores it in the configuration as
 * logPosts text, loadLogPosts rebuilds it, and it is cleared when the day changes. The run loop
 * reopens the file whenever it moves, disappears or fails to read.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.BufferedLogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

public class FlexTellerReader extends UnknownFilenameReader {
    /**
     * Configuration attribute that holds saved positions as "prefix,position;" pairs.
     */
    protected static final String CONFIG_logPosts = "logPosts";
    protected static final String CONFIG_branchID = "branchID";
    protected static final String FILE_PART_SEP = "-";

    /**
     * These hide the inherited _factory and _rawDataHandler fields; resetLogFile uses them, so
     * reopened files are buffered log files and soft restarts go to this class's handler field.
     */
    protected final LogFileFactory _factory = BufferedLogFile.FACTORY;
    protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;

    public final static CvsInfo VERSION = new CvsInfo("$Id: FlexTellerReader.java 23872 2011-03-14 18:39:19Z builder $");
    public CvsInfo version() {
        return VERSION;
    }

    public String module() {
        return null;
    }
    public String _localTeller = null;
    /**
     * Read position for each log prefix; a prefix stands for one branch and teller.
     */
    public Hashtable<String, Long> _idPosition;
    /**
     * The day the stored positions belong to; setPrefixAndLocation checks it.
     */
    public Calendar _todaysDate;
    public String _logFilePath;
    /**
     * Empty means the branch is taken from the first matching file name.
     */
    public String _branchID = "";

    public FlexTellerReader() {
        super();
        _idPosition = new Hashtable<String, Long>();
        _todaysDate = Calendar.getInstance();
    }

    @Override
    public void sendData(String s) {
        // replace the leading timestamp with milliseconds and insert the branch id
        String line = constructLineEntry("MMddyyyyHH:mm:ss", s);
        // Records the position after each line under the current prefix, so a reopen resumes after
        // it.
        if (_logfile != null) {
            _idPosition.put(_logPrefix, _logfile.getPosition());
        }
        _fc.processToolData(_patternToolId, _readerName, line);
    }

    /**
     * Example: "<stamp> DEP 100", with the stamp in timeFormat, becomes "<millis> <branchID> DEP
     * 100", and a line holding only the stamp becomes "<millis> <branchID>". Null or empty input,
     * and any parse failure, return the line unchanged.
     */
    protected String constructLineEntry(String timeFormat, String line) {
        String modLine = line;
        if (line == null || line.length() == 0) {
            return modLine;
        }

        String[] data = line.split(" ");

        long milliTime = 0;

        try {
            DateFormat df = new SimpleDateFormat(timeFormat);
            // Only the first space-separated token is parsed as the time.
            milliTime = df.parse(data[0]).getTime();
            if (data.length > 1) {
                modLine = String.valueOf(milliTime) + " " + _branchID + " " + line.substring(line.indexOf(" ") + 1);
            } else {
                modLine = String.valueOf(milliTime) + " " + _branchID;
            }
        } catch (Exception e) {
        }

        return modLine;
    }

    @Override
    public boolean startReading() {
        // Positions are reloaded and the file chosen after the superclass start; the start result
        // is returned whatever they do.
        boolean result = super.startReading();
        loadLogPosts();
        setPrefixAndLocation();
        return result;
    }

    @Override
    public boolean stopReading(boolean unloadReader) {
        // Saved before the superclass stops, while the open file still reports the current
        // position.
        saveLogPosts();
        return super.stopReading(unloadReader);
    }

    @Override
    public Udl getConfiguration() {
        // Updates the live configuration in place and then returns a copy; position, branch and
        // name parts are refreshed only while a file is open and a thread exists.
        _config.addAttribute("isReading", _thread != null);
        if (_logfile != null) {
            if (_thread != null) {
                _config.addAttribute("logStartPoint", _logfile.getPosition());
                _config.addAttribute(CONFIG_branchID, _branchID);
                _config.addAttribute("logPrefix", _logPrefix);
                _config.addAttribute("logMidfix", _logMidfix);
                // assert that our logPosts list is up to date
                saveLogPosts();
            }
        }
        return _config.clone();
    }

    @Override
    public boolean setConfiguration(Udl config) {
        // The branch id and postfix are read after the superclass has handled the configuration; a
        // missing branchID becomes "", so the first file found sets it.
        boolean result = super.setConfiguration(config);
        Udl u = _config.getAttribute(CONFIG_branchID);
        _branchID = ((u == null) ? "" : u.getDataAsString());
        u = _config.getAttribute("logPostfix");
        _logPostfix = ((u == null) ? null : u.getDataAsString());
        loadLogPosts();
        setPrefixAndLocation();
        return result;
    }

    @Override
    public void setLogLocation() {
        setPrefixAndLocation();
    }

    @Override
    public void run() {
        try {
            _running = true;
            boolean bNewFile = false;

            Log.mode_debug(this, "starting");
            Log.task_debug(this, "logfile tracker created");

            // Loops while the current thread is still the registered reader thread, so clearing or
            // replacing _thread ends the loop.
            while (Thread.currentThread() == _thread) {
                try {
                    // An interrupt only cuts the sleep short.
                    Thread.sleep(_sleepTime);
                } catch (InterruptedException ite) {
                }

                // we have a log file available
                if (_logfile != null) {
                    // A moved or deleted file triggers a reopen, which may pick a different file.
                    if (_logfile.hasMoved() || !_logfile.getFile().exists()) {
                        resetLogFile();
                    }
                }

                Log.task_debug(this, "begin read");

                // we find new data
                if (_logfile != null
                        && (_logfile.isModified() || !_logfile.isFinishedReading())) {
                    Log.event_debug(this, "log modified");

                    try {
                        // Reads every available line; a null line from a moved file forces a
                        // reopen and ends this pass.
                        while (_logfile != null && !_logfile.isFinishedReading()) {
                            String s = _logfile.readLine();

                            if (s != null && _sendAlert) {
                                s = s.trim();
                                sendData(s);
                                bNewFile = false;
                            } else {
                                if (_logfile.hasMoved()) {
                                    resetLogFile();
                                    break;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // there is a file but no connection, try to reset it
                        resetLogFile();
                    }
                }          // no data read
                // else keep trying (log may come back online)
            }
            Log.mode_debug(this, "stopping");
        }//endtry
        finally {
            _running = false;
            _fc.toolStopped(_readerName);
        }

    }

    /**
     * Picks the file again, closes the old one, restores the saved position for the prefix as
     * logStartPoint, then opens a new file and soft-restarts the handler; with no file open, only
     * the new pick happens. Any failure stops reading without unloading and posts an error without
     * an alert.
     */
    private void resetLogFile() {
        setLogLocation();

        if (_logfile != null) {
            try {
                _logfile.close();
            } catch (IOException e2) {
            }
            try {
                if (_config != null && _localTeller != null && _idPosition.containsKey(_logPrefix)) {
                    _config.addAttribute("logStartPoint", _idPosition.get(_logPrefix));
                }
                _logfile = _factory.getInstance(_fc, _config);
                _rawDataHandler.softRestart(_logfile);
            } catch (Exception e3) {
                stopReading(false);
                _fc.postError(_readerName, "Unrecoverable Exception", e3, /*sendAlert*/ false);
            }
        }
    }

    /**
     * Picks the first file in the directory with the postfix whose name splits on "-" into branch,
     * teller and midfix; other files with the postfix are not teller logs. Files from another
     * branch are ignored.
     */
    protected void setPrefixAndLocation() {
        // logLocation may name a file or a directory; for a file, its parent directory is
        // searched.
        Udl u = _config.getAttribute("logLocation");
        File tmpFile = ((u == null) ? null : new File(u.getDataAsString()));
        if (tmpFile == null) {
            return;
        }
        if (!tmpFile.isDirectory()) {
            this._logFilePath = tmpFile.getParent();
        } else {
            this._logFilePath = tmpFile.getPath();
        }
        tmpFile = new File(this._logFilePath);

        // only teller files: the log postfix and at least branch, teller and midfix parts
        FilenameFilter filter = (dir, name) -> name.endsWith(this._logPostfix) && name.split(FILE_PART_SEP).length >= 3;

        // list the files
        String s[] = tmpFile.list(filter);

        // Example: "B1-T7-X.log" splits into branch B1, teller T7 and midfix "X.log", giving the
        // prefix "B1-T7-". File.list does not promise any order, so which file is first depends on
        // the platform.
        if (s != null && s.length > 0) {
            String[] data = s[0].split(FILE_PART_SEP);

            if (_branchID.equals("")) {
                _branchID = data[0];
            } else if (!_branchID.equals(data[0])) {
                // A file from another branch leaves every field and the configuration unchanged.
                return;
            }

            _localTeller = data[1];
            _logMidfix = data[2];
            _logPrefix = _branchID + FILE_PART_SEP + _localTeller + FILE_PART_SEP;
            _config.addAttribute("logMidfix", _logMidfix);
            _config.addAttribute("logPrefix", _logPrefix);
            _config.addAttribute(CONFIG_branchID, _branchID);

            this._logLocation = this._logFilePath + File.separator + s[0];
            _config.addAttribute("logLocation", _logLocation);

            //check day
            if (!isSameDay(this._todaysDate, Calendar.getInstance())) {
                // A new calendar day throws away every stored position.
                _idPosition.clear();
                // the saved positions are yesterday's too; loadLogPosts must not bring them back
                _config.addAttribute(CONFIG_logPosts, "");
                this._todaysDate = Calendar.getInstance();
            }

            // first time branch: logpost is empty at beginning
            long lPos = 0;
            // Resumes at the saved position for this prefix, or else starts at 0.
            if (_idPosition.isEmpty()) {
                lPos = 0;
            } else if (_idPosition.containsKey(_logPrefix)) {
                lPos = _idPosition.get(_logPrefix);
            } else {
                lPos = 0;
            }
            _idPosition.put(_logPrefix, lPos);
            _config.addAttribute("logStartPoint", lPos);
        } // endif file(s)
    }

    /**
     * Example: a map holding "B1-T7-" with 420 is stored as "B1-T7-,420;", and an empty map is
     * stored as ""; Hashtable gives the pairs in no set order.
     */
    protected void saveLogPosts() {
        if (_config != null) {
            String logPosts = "";

            // A position is recorded only when the teller is known and the position is positive.
            if (_logfile != null && _localTeller != null && _logfile.getPosition() > 0) {
                _idPosition.put(_logPrefix, _logfile.getPosition());
            }

            if (_idPosition.size() > 0) {
                Enumeration<String> e = _idPosition.keys();
                String s;
                Long l;
                // iterate (serialize) through the Hashtable
                while (e.hasMoreElements()) {
                    s = e.nextElement();
                    l = _idPosition.get(s);
                    logPosts += (s + "," + l.toString() + ";");
                }
            }

            _config.addAttribute(CONFIG_logPosts, logPosts);
        }//endif (_config != null)
    }

    /**
     * Reverses saveLogPosts, so "B1-T7-,420;" restores "B1-T7-" with 420; the map is cleared
     * first, so any position missing from the text is lost.
     */
    protected void loadLogPosts() {
        if (_config != null) {
            _idPosition.clear();
            Udl u = _config.getAttribute(CONFIG_logPosts);
            String s = ((u == null) ? "" : u.getDataAsString());
            if (s.length() > 0) {
                String[] logpairs = s.split(";");
                for (int i = 0; i < logpairs.length; i++) {
                    String[] keyvalue = logpairs[i].split(",");
                    _idPosition.put(keyvalue[0], Long.valueOf(keyvalue[1]));
                }
            }
        }//endif (_config != null)
    }

    /**
     * <p>Checks if two calendars represent the same day ignoring time.</p>
     * @param cal1 the first calendar, not altered, not null
     * @param cal2 the second calendar, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        // Year and era are compared as well, so the same day of the year in different years does
        // not count as the same day.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
}
