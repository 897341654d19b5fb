package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.BufferedLogFile;
import com.zenrator.puma.util.LogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.DisableRedirect64;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * This class implements the low-level functionality needed to read a log file
 * and send its lines to the IFastCenter instance.
 * <p/>
 * <p>
 * The reader gets its own thread of execution when startReading() is called.
 * That thread periodically checks the log file, obtained from the LogFileFactory,
 * and sends newly-read lines to the IFastCenter instance set with setFastCenter().
 * <p/>
 * <p>
 * If an IOException occurs while reading, the log file is closed and reopened
 * and the DataHandler is soft-restarted; if reopening fails, the reader stops.
 * Other exceptions are logged, and the reader gives up after ten consecutive ones.
 */
public class BufferedReader implements FastReader, Runnable, CvsVersionInterface {
    public static final CvsInfo VERSION = new CvsInfo("$Id: BufferedReader.java 23872 2011-03-14 18:39:19Z jdoe $");
    @Override
    public CvsInfo version() {
        return VERSION;
    }
    @Override
    public String module() {
        return null;
    }

    /**
     * Number of consecutive read failures after which the reading thread gives up.
     */
    private static final int MAX_CONSECUTIVE_FAILURES = 10;
    private int failureCount;

    /**
     * Udl object for this reader. The parent-most level object has
     * an identifer of "ReaderConfiguration".
     */
    protected Udl _config = new Udl("ReaderConfiguration");
    /**
     * Thread of execution for this reader. Becomes null
     * to indicate request for this thread to end.
     */
    protected Thread _thread = null;
    //+-----------------------------------------------------------------
    // Configuration variables...
    //+-----------------------------------------------------------------
    /**
     * Unique ToolId, identifying this tool to the outside world
     */
    protected String _toolId = null;
    /**
     * Name of this reader, taken from the configuration.
     */
    protected String _readerName = null;
    /**
     * LogFileTracker for our log file.
     */
    protected LogFile _logfile = null;
    /**
     * Time (ms) to sleep between read attempts.
     */
    protected int _sleepTime = 0;
    /**
     * LogfileFactory instance - used to generate new LogFile objects.
     */
    protected final LogFileFactory _factory;
    /**
     * This is the FastCenter handler instance for this reader.
     */
    protected DataHandler _rawDataHandler;
    /**
     * Flag that indicates whether the data read by this reader
     * should be sent to the IFastCenter instance for processing.
     */
    protected boolean _sendAlert = true;
    /**
     * Flag that is set while the reading thread is executing run().
     */
    protected boolean _running = false;
    /**
     * patternToolId or toolID to use in the processToolData() method call
     */
    protected String _patternToolId = null;

    protected IFastCenter _fc;

    @Override
    public boolean setFastCenter(IFastCenter fastcenter) {
        _fc = fastcenter;
        return true;
    }

    /**
     * Creates a reader that uses BufferedLogFile instances.
     */
    public BufferedReader() {
        _factory = BufferedLogFile.FACTORY;
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }

    public BufferedReader(LogFileFactory factory) {
        _factory = factory;
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }

    /**
     * Accepts a ReaderConfiguration Udl object and sets object
     * parameters based on the Udl's contents.
     *
     * <p>
     * Attributes of this section are:
     *
     * <ul>
     * 	<li>String toolId (required; name of this reader - should be unique)
     * 	<li>String patternToolId (optional; defaults to toolId)
     * 	<li>String readerName (required)
     * 	<li>int logInterval (Sleep-time for the reading loop - in seconds, at least 1)
     * <li>String readerOutput (data is only sent if absent or containing "Alert")
     * 	<li>int bufferSize = 64
     * 	<li>boolean reopenOnRead = false
     * <li>String recordDelim
     * <li>String eofDelim = null
     * <li>String charset = "US-ASCII" The character set of the input source.
     * 	</ul>
     *
     * <p>
     * Default values are added to the configuration for the attributes that are missing.
     *
     * @param config Udl configuration for this reader.
     * @return true if configuration is successful, false otherwise.
     */
    public boolean setConfiguration(Udl config) {
        // Configuration is refused while a reading thread is assigned, so a live reader never sees
        // its settings replaced mid-read.
        if (_thread != null) {
            return false;
        }

        Udl attribute;
        if (config == null) {
            ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
            return false;
        }
        if (_logfile != null) {
            ErrorCenter.getInstance().postError(new IllegalStateException("Cannot configure running reader"));
            return false;
        }
        // The reader works on a clone, so later changes to the caller's Udl do not reach it;
        // defaults added below also stay out of the caller's copy.
        _config = config.clone();
        // Get the toolId from the configuration...
        attribute = _config.getAttribute("toolId");
        _toolId = (attribute == null) ? null : attribute.getDataAsString();
        if (_toolId == null || _toolId.length() == 0) {
            ErrorCenter.getInstance().postError("toolId is null or zero length: " + _toolId);
            return false;
        }

        //Set default values for patternToolId
        _patternToolId = _toolId;

        //If a patternToolId is found, it overrides the toolId default
        attribute = config.getAttribute("patternToolId");
        String patternToolId = null;
        if (attribute != null) patternToolId = attribute.getDataAsString();

        // An empty patternToolId is accepted here and replaces toolId; only a missing one falls
        // back.
        if (patternToolId != null) {
            _patternToolId = patternToolId;
        }

        // Get the name of this reader from the reader configuration.
        attribute = _config.getAttribute("readerName");
        _readerName = (attribute == null) ? null : attribute.getDataAsString();
        if (_readerName == null || _readerName.length() == 0) {
            ErrorCenter.getInstance().postError("readerName is null or zero length: " + _readerName);
            return false;
        }
        // Get the number of seconds between read attempts...
        attribute = _config.getAttribute("logInterval");
        try {
            // logInterval is in seconds and stored in milliseconds, e.g. 5 becomes 5000. A missing
            // or non-numeric value leaves a sleep time below 1000, which the range check rejects.
            _sleepTime = (attribute == null ? 0 : attribute.getDataAsInt()) * 1000;
        } catch (NumberFormatException e) {
            Log.err(this, e);
        }
        if (_sleepTime < 1000) {
            ErrorCenter.getInstance().postError("logInterval out of range: " + _sleepTime);
            return false;
        }

        // _fc must be set through setFastCenter() before configuring, or this line throws. The
        // handler is chosen from the caller's config, not the clone.
        _rawDataHandler = _fc.getDataHandler(config);

        // Determine if we are to send the read info as alert data...
        attribute = _config.getAttribute("readerOutput");
        // Output is sent when readerOutput is absent or contains "Alert" anywhere, e.g.
        // "SendAlert" passes.
        _sendAlert = attribute == null || attribute.getDataAsString().indexOf("Alert") >= 0;

        // Make sure all of the default attributes are present...
        if (_config.getAttribute("bufferSize") == null) {
            _config.addAttribute("bufferSize", 64);
        }
        if (_config.getAttribute("reopenOnRead") == null) {
            _config.addAttribute("reopenOnRead", false);
        }
        if (_config.getAttribute("recordDelim") == null) {
            _config.addAttribute("recordDelim", "[BCg==");
        }
        if (_config.getAttribute("eofDelim") == null) {
            _config.addAttribute("eofDelim", null);
        }
        if (_config.getAttribute("charset") == null) {
            _config.addAttribute("charset", "US-ASCII");
        }
        return true;
    }

    /**
     * Starts a new thread of execution for this course of action. Calls
     * run()
     */
    public boolean startReading() {
        // startReading() reruns setConfiguration() on the reader's own copy, so every check
        // repeats and a thread is only started from a valid configuration.
        if (!setConfiguration(_config)) {
            return false;
        }

        // The thread name joins toolId and readerName, e.g. "fw1-syslog".
        _thread = new Thread(this, _toolId + "-" + _readerName);
        _thread.start();

        return true;
    }

    /**
     * Stops the reading thread by clearing _thread and closing the
     * logfile tracking instance. If closing succeeds, the _logfile
     * object gets nulled. The DataHandler is always told to stop reading.
     *
     * @param unloadReader if true, the reader configuration is removed; otherwise we can start it again.
     * @return false if the log file could not be closed, true otherwise.
     */
    public boolean stopReading(boolean unloadReader) {
        // Clearing _thread first is what ends the loop in run(), even if closing the log file
        // fails below.
        _thread = null;
        try {
            if (_logfile != null) {
                try {
                    _logfile.close();
                    _logfile = null;
                } catch (IOException e) {
                    ErrorCenter.getInstance().postError(e);
                    return false;
                }
            }
        } finally {
            // The handler is told to stop even when close() throws and the method returns false.
            _rawDataHandler.stopReading();
        }
        if (unloadReader) {
            _config = new Udl("ReaderConfiguration");
        }
        return true;
    }

    @Override
    public Udl getConfiguration() {
        // Reading state and the current file position are written into the stored configuration
        // each call, so they also show up in later clones.
        _config.addAttribute("isReading", _thread != null);
        if (_logfile != null && _thread != null) {
            _config.addAttribute("logStartPoint", _logfile.getPosition());
        }
        return _config.clone();
    }

    /**
     * Returns only the toolId from this reader - in case we are changing
     * that from what the generic definition defines.
     *
     * @return ID of the tool controlled by this reader.
     */
    @Override
    public String getToolId() {
        return _toolId;
    }

    /**
     * Gets the pattern tool identification, which is the patternToolId
     * attribute of the configuration, or the toolId if there is none.
     * It is used when passing read data to the IFastCenter instance.
     *
     * @return The pattern tool ID of the tool currently being run.
     */
    @Override
    public String getPatternToolId() {
        return _patternToolId;
    }

    @Override
    public void run() {
        try {
            _running = true;
            Log.mode_debug(this, "starting");
            // Redirection is switched off on the reading thread before the log file is opened.
            DisableRedirect64.disableWow64Redirection();
            try {
                Log.task_debug(this, "logfile tracker created");
                // A failure to open the log file or start the handler ends the thread; the finally
                // block still reports the tool as stopped.
                _logfile = _factory.getInstance(_fc, _config);
                _rawDataHandler.startReading(_logfile);
            } catch (IOException e) {
                Log.err(this, e);
                return;
            } catch (IllegalArgumentException iae) {
                Log.err(this, iae);
                return;
            }

            // The following loop ends when stopReading() clears _thread.
            while (Thread.currentThread() == _thread) {
                // Always early-out when the object reference is null...
                if (_logfile == null) {
                    this.stopReading(false);
                    return;
                }
                try {
                    // An interrupt only cuts the sleep short; the loop condition decides whether
                    // reading goes on.
                    Thread.sleep(_sleepTime);
                } catch (InterruptedException e) {
                }
                Log.task_debug(this, "begin read");
                // _logfile is copied to a local because stopReading() or the recovery path can set
                // it to null concurrently.
                LogFile logfile = _logfile;
                if (logfile != null && (logfile.isModified() || !logfile.isFinishedReading())) {
                    Log.event_debug(this, "log modified");
                    try {
                        // _logfile is read again on each pass, so the inner loop stops once
                        // another thread clears it.
                        while ((logfile = _logfile) != null) {
                            String s = logfile.readLine();
                            this.sendData(s);
                            //a line was read successfully, so reset the failure count
                            failureCount = 0;
                            if (logfile.isFinishedReading()) {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        // On an IOException the log file is closed and reopened, and the handler
                        // is soft-restarted on the new file. If reopening fails for any reason,
                        // the reader stops.
                        _fc.postError(_readerName, "Recoverable IOException while reading", e, true);
                        if (_logfile != null) {
                            try {
                                _logfile.close();
                            } catch (IOException fooe) {

                            }
                            try {
                                Log.task_debug(this, "logfile tracker created");
                                _logfile = _factory.getInstance(_fc, _config);
                                _rawDataHandler.softRestart(_logfile);
                            } catch (Exception next) { //i dont actually care what the exeption is
                                this.stopReading(false);
                                _fc.postError(_readerName, "Unrecoverable Exception", next, false);
                            }
                        }
                    } catch (Exception e) {
                        Log.err(this, e);
                        // Only non-IO failures count here, and any successful line resets the
                        // count. Ten in a row ends the thread.
                        if (++failureCount == 10) { //give up after too many consecutive failures
                            return;
                        }
                    }
                }
            }
        } finally {
            // This runs on every exit path, including early returns, so the center is always told
            // the tool stopped.
            _running = false;
            _fc.toolStopped(_readerName);
            Log.mode_debug(this, "stopping");
        }
    }

    /**
     * Sends the specified line, trimmed, to the IFastCenter instance
     * for processing.
     *
     * @param data String data to be sent for processing
     */
    public void sendData(String data) {
        // A null line is skipped without trimming. Lines are also dropped when readerOutput
        // excludes "Alert".
        if (data != null && _sendAlert) { //a null line means nothing was read
            data = data.trim();
            _fc.processToolData(_patternToolId, _readerName, data);


        }
    }

    /**
     * Checks if the reader has a thread and whether that thread is still
     * alive. This is a 1st level verification but provides NO absolute
     * guarantee that the reader is functional.
     */
    public boolean isRunning() {
        boolean retVal = false;
        // Stays false once stopReading() clears _thread, even if the old thread has not finished
        // yet.
        if (_thread != null) {
            retVal = _thread.isAlive();
        }
        return retVal;
    }

    private String getModule() {
        return "FAST:" + _readerName;
    }

}
