package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.LogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.SimpleLogFile;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.Log;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * Reads log lines from the log file using the LogFile. All log lines are 
 * processed as-is. This reader does not process specific log information
 * only all data.
 *
 * Uses the reader configuration UDL to determine where to read
 * from and sending to the DataHandler with the data configuration UDL.
 *
 *  Supported configurations*:
 *      toolId (String used when sending data to FastCenter)
 *      readerName (String name attached to reader such as "MainLog")
 *      logInterval (Number of seconds between log reads, at least 1)
 */

public class KissReader implements FastReader, Runnable {
    protected Udl _config = new Udl("ReaderConfiguration");

    protected Thread _thread = null;
    protected String _toolId = null;
    protected String _readerName = null;
    protected LogFile _logfile = null;
    protected int _sleepTime = 0;
    protected LogFileFactory _factory = (new SimpleLogFile()).getFactory();
    protected String _patternToolId = null;
    protected DataHandler _rawDataHandler;
    protected boolean  _sendAlert = true;
    private boolean _unloadReader = false;
    private boolean _shouldRun = true;
    protected boolean _running = false;
    
    protected IFastCenter fastcenter;
        
    public boolean setFastCenter(IFastCenter fastcenter) {
        this.fastcenter = fastcenter;
        return true;
    }
        
    public KissReader() {
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }
    
    
    /**
     * Implements a KissReader that allows a different factory to
     * be set.
     *
     * @param factory the factory to use with the Reader
     */
    public KissReader(LogFileFactory factory) {
        _factory = factory;
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }
    
    public String getReaderName() {
        return _readerName;
    }
    

    /**
     * Allows for subclasses to have an extended set of configurations, but return
     * true if the set configuration works. This will handle making sure the current thread
     * is not running so that configuration will work properly.
     * 
     * @param config the UDL to use to configure the KissReader with
     * @return a boolean of whether setting the configuration was successful or not
     */
    public boolean setConfiguration(Udl config) {
        if (_thread != null) {
            return false;
        }
        
        if (config == null) {
            ErrorCenter.getInstance().postError(
                    new NullPointerException("Parameter 1 (Udl config) is null"));
            return false;
        }
        
        // Unlike the InterScan reader, an open log file blocks reconfiguration instead of being
        // stopped.
        if (_logfile != null) {
            ErrorCenter.getInstance().postError(
                    new IllegalStateException("Cannot configure running reader"));
            return false;
        }
        
        _config = config.clone();
        
        Udl u = _config.getAttribute("toolId");
        _toolId = (u == null) ? null
                              : u.getDataAsString();
        if ((_toolId == null) || (_toolId.length() == 0)) {
            ErrorCenter.getInstance().postError(
                    "toolId is null or zero length: " + _toolId);
            return false;
        }
        
        _patternToolId = _toolId;
        u = config.getAttribute("patternToolId");
        String patternToolId = null;
        if (u != null)
        {
          patternToolId = u.getDataAsString();
        }
        if (patternToolId != null)
        {
          _patternToolId = patternToolId;
        }
        u = _config.getAttribute("readerName");
        _readerName = (u == null) ? null
                                 : u.getDataAsString();
        if ((_readerName == null) || (_readerName.length() == 0)) {
            ErrorCenter.getInstance().postError(
                    "readerName is null or zero length: " + _readerName);
            return false;
        }
        
        u = _config.getAttribute("logInterval");
        try {
            // No logInterval gives 0, which the check below rejects, so the interval is
            // effectively required.
            _sleepTime = (u == null) ? 0
                                     : u.getDataAsInt();
            //Don't let the logs file overwhelm the system.
            //Use at least one second intervals for polling.
            _sleepTime *= 1000;
        }
        catch (NumberFormatException e) {
            Log.exception(getModule(), e);
        }

        // Intervals under one second are refused.
        if (_sleepTime < 1000) {
            ErrorCenter.getInstance().postError("logInterval out of range: "
                    + _sleepTime);
            return false;
        }

        _rawDataHandler = fastcenter.getDataHandler(config);
        u = config.getAttribute("readerOutput");
        _sendAlert = ((u == null) || (u.getDataAsString().indexOf("Alert") >= 0));
        
        return true;
    }
    
    
    public boolean startReading() {
        // See if the configuration has been set before starting up.
        if (!setConfiguration(_config)) { return false; }
        
        try {
            Log.debug(getModule(), "logfile tracker created", 5);
            _logfile = _factory.getInstance(fastcenter, _config);
        }
        catch (IOException e) {
            Log.exception(getModule(), e);
            return false;
        }
        
        try {
            _rawDataHandler.startReading(_logfile); }
        catch (IOException ioe) {
            Log.exception(getModule(), ioe);
            closeLogFile();
            return false; }
        catch(IllegalArgumentException iae){
            Log.exception(getModule(), iae);
            closeLogFile();
            return false; }
        
        _shouldRun = true;
        _thread = new Thread(this, _toolId + "-" + _readerName);
        _thread.start();
        return true;
    }
    
    /**
     * Signals the reading thread to stop; the thread closes the log file itself.
     */
    public boolean stopReading(boolean unloadReader) {
        // Stop is only a signal; the run thread closes the file and applies the unload flag when
        // it exits.
        _unloadReader = unloadReader;
        _thread = null;
        _shouldRun = false;
        return true;
    }
    
    
    /**
     * Returns a deep copy of the reader configuration. 'isReading' and
     * 'logStartPoint' config values are updated.
     */
    public Udl getConfiguration() {
        _config.addAttribute("isReading", (_thread != null));
        if ((_logfile != null) && (_thread != null))
            _config.addAttribute("logStartPoint", _logfile.getPosition());
        return _config.clone();
    }
    
    
    /**
     * Returns the toolId that uniquely identifies the owner of the reader.
     */
    public String getToolId() {
        return _toolId;
    }
    
    
    /**
     * If using multiple toolIds for identifying where data comes from, use this
     * to get the default toolId for messages.
     *
     * @returns the default toolId
     */
    public String getPatternToolId() {
        return _patternToolId;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            _running = true;
            Log.debug(getModule(), "starting", 5);
            IFastCenter fc = fastcenter;
            String line = "";
            while (Thread.currentThread() == _thread) {
                if (_logfile == null) {
                    stopReading(false);
                    break;
                }
                // Sleeps before each read, so the first lines arrive after one interval.
                try { Thread.sleep(_sleepTime); } catch (InterruptedException e) {}
                Log.debug(getModule(), "begin read", 5);
                
                if ((_logfile != null) && (_logfile.isModified())) {
                    Log.debug(getModule(), "log modified", 5);
                    
                    try {
                        // Reads until the file is drained or a stop is requested, checked after
                        // each line.
                        while ((_logfile != null)) {
                            line = _logfile.readLine();
                            if ((line != null) && _sendAlert) {
                                fc.processToolData(_patternToolId, _readerName, line);
                            }
                            if ((_logfile == null) || (_logfile.isFinishedReading()) ||
                                (!_shouldRun)) { break; }
                        }
                    }
                    catch (IOException e1) {
                        fc.postError(_readerName, 
                                     "Recoverable IOException while reading", e1,
                                     true);
                        // On a read error the file is reopened from the configuration and the
                        // handler soft-restarted; if that fails the reader stops.
                        try {
                            _logfile.close();
                        }
                        catch (IOException e2) {
                            // We tried.
                        }
                        try {
                            Log.debug(getModule(), "logfile tracker created", 5);
                            _logfile = _factory.getInstance(fastcenter, _config);
                            _rawDataHandler.softRestart(_logfile);
                        }
                        catch (Exception e3) {
                            stopReading(false);
                            fc.postError(_readerName, "Unrecoverable Exception", e3, false);
                        }
                    }
                }
            }
            // Cleanup runs on the reader thread so the file is not closed while it is still being
            // read.
            if (_logfile != null) {
                try {
                    _logfile.close();
                    _logfile = null;
                }
                catch (IOException e) {
                    ErrorCenter.getInstance().postError(e);
                }
                finally {
                    _rawDataHandler.stopReading();
                }
            }

            if (_unloadReader) {
                // Unloading resets to an empty configuration, so startReading fails until
                // setConfiguration is called again.
                _config = new Udl("ReaderConfiguration");
            }
            Log.debug(getModule(), "stopping", 5);
        } finally {
            _running = false;
            fastcenter.toolStopped(_readerName);
        }
    }

    public boolean isRunning() {
        return (_thread != null);
    }
    
    private void closeLogFile() {
        try {
            _logfile.close();
        }
        catch (IOException e) {
            Log.exception(getModule(), e);
        }
        _logfile = null;
    }
    
    private String getModule() {
        return "FAST:" + _readerName;
    }
}
