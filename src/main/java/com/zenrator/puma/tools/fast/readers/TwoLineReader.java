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
 * An adaptation of FileReader where the data spans 2 consecutive lines in the log
 */

public class TwoLineReader 
implements FastReader, Runnable {
    /**
     * Tool configuration
     */
    protected Udl _config = new Udl("ReaderConfiguration");
	
    /**
     * Background thread
     */
    protected Thread _thread = null;
	
    /**
     * This reader's parent tool's unique id
     */
    protected String _toolId = null;
	
    /**
     * This reader's parent tool's pattern id
     */
    protected String _patternToolId = null;
	
    /**
     * This reader's unique id
     */
    protected String _readerName = null;
	
    /**
     * The log file being read
     */
    protected LogFile _logfile = null;
	
    /**
     * Time between reads of log file, in milliseconds
     */
    protected int _sleepTime = 0;

    /**
     * Factory for finding the log location and
     * for creating the appropriate LogFile based on the udl file
     */
    protected LogFileFactory _factory = new SimpleLogFile().getFactory();
	
    /**
     * A replaceable "raw data" handler
     */
    protected DataHandler _rawDataHandler;

    /**
     * If set to false we do no process.
     */
    protected boolean _sendAlert = true;

    /**
     * Is running flag
     */
    protected boolean _running = false;

    /**
     * Our main interface with the outside world
     */
    protected IFastCenter fastcenter;

    /**
     * Set the FastCenter for this reader. This must
     * be done prior to running the setConfiguration function or
     * any function that starts/stops this reader.
     *
     * @param newFc an IFastCenter to set
     * @return true on success, false on failure
     */
    public boolean setFastCenter(IFastCenter newFc){
        // Must be set before setConfiguration, which calls getDataHandler on it.
        fastcenter = newFc;
        return true;
    }
	
    /**
     * Default constructor
     */
    public TwoLineReader(){
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }	

    //------------------------------------------------------------------------------------------
    /**
     * Sets the internal configuration for the reader.
     *
     * @param config - a Udl containing the configuration
     * @return true on success, false on failure
     */
    public boolean setConfiguration(Udl config){
        // Can't set the configuration while logging active
        if (_thread != null){
            return false;
        }
        if (config == null){
            ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
            return false;
        }
		
        // cleanup unnecessary logfile handler
        if (_logfile != null){
            // Closing an open log file first means a reconfigured reader never keeps a handle to
            // the old file.
            stopReading(true);
        }
		
        // get configuration elements
        _config = config.clone();
		
        Udl u = _config.getAttribute("toolId");
        // toolId, readerName and logInterval are required; any missing one makes the configuration
        // fail.
        _toolId = (u == null ? null : u.getDataAsString());
        if (_toolId == null || _toolId.length() == 0){
            ErrorCenter.getInstance().postError("toolId is null or zero length: " + _toolId);
            return false;
        }

        /* Look to see if we were provided a patternToolId. If so, use
         * it instead of the toolId.
         */
        _patternToolId = _toolId;
        Udl temp = config.getAttribute("patternToolId");
        String patternToolId = null;
        if(temp != null) { patternToolId = temp.getDataAsString(); }
        // When patternToolId is present it replaces toolId as the id sent with data.
        if(patternToolId != null) { _patternToolId = patternToolId; }
		
        u = _config.getAttribute("readerName");
        _readerName = (u == null ? null : u.getDataAsString());
        if (_readerName == null || _readerName.length() == 0){
            ErrorCenter.getInstance().postError("readerName is null or zero length: " + _readerName);
            return false;
        }
		
        u = _config.getAttribute("logInterval");
        try{
            // logInterval is in seconds and stored in milliseconds, so 5 becomes 5000; a missing
            // or unparsable value leaves it below 1000 and fails.
            _sleepTime = (u == null ? 0 : u.getDataAsInt()) * 1000;
        }catch (NumberFormatException ne) {
            Log.exception(getModule(), ne);
        }
        if (_sleepTime < 1 * 1000){
            ErrorCenter.getInstance().postError("logInterval out of range: " + _sleepTime);
            return false;
        }
		
        // Get the specific DataHandler
        _rawDataHandler = fastcenter.getDataHandler(_config);

        // readerOutput
        u = _config.getAttribute("readerOutput");
        // Data is sent unless readerOutput is present and lacks "Alert".
        _sendAlert = (u == null ||
                      u.getDataAsString().indexOf("Alert") >= 0);

        return true;
    }
	
    /**
     * Tell the Reader to start logging.
     *
     * @return true on success, false on failure.
     */
    public boolean startReading(){
		
        // Re-applies the stored configuration, which also checks the fastcenter and the required
        // attributes before opening anything.
        if (!setConfiguration(_config)){
            return false;
        }
		
        // initialize logging
        try {
            // retrieve file stream
            _logfile = _factory.getInstance(fastcenter, _config);
			
            // Let the DataHandler know about any new file
            try {
                // A data handler failing to start does not stop the reader; only failing to open
                // the log file does.
                _rawDataHandler.startReading(_logfile);
            } catch (IOException ioe) {
                // ignore, do not care
                Log.exception(getModule(),ioe);
            } catch (IllegalArgumentException iae) {
                // ignore, do not care
                Log.exception(getModule(),iae);
            }
        } catch (IOException ie){
            Log.exception(getModule(), ie);
            return false;
        }
		
        // Create our background thread
        _thread = new Thread(this, _toolId + "-" + _readerName);
        _thread.start();
		
        return true;
    }
	
    /**
     * Interrupt logging
     *
     * @param unloadReader Unload configuration
     * @return true on success, false on failure
     */
    public boolean stopReading(boolean unloadReader){
		
        // stop thread
        _thread = null;

        // cleanup logfiles streams and handlers
        if (_logfile != null){
            // Clearing _thread is what ends the run loop; it exits on its next check.
            try {
                _logfile.close();
                _logfile = null;
            } catch (IOException ioe ) {
                ErrorCenter.getInstance().postError(ioe);			
                return false;
            } finally {
                // Let the DataHandler know for any further handling
                _rawDataHandler.stopReading();
            }
        }
		
		
        // unload configuration
        if (unloadReader){
            // After unloading, _config is null, so getConfiguration or startReading would fail
            // until a new configuration is set.
            _config = null;
        }
        return true;
    }

    /**
     * Get all the configuration parameters for this tool
     * 
     * @return a Udl containing the tool configuration
     */
    public Udl getConfiguration(){
		
        // report any last known information
        _config.addAttribute("isReading", _thread != null);
        if (_logfile != null && _thread != null){
            _config.addAttribute("logStartPoint", _logfile.getPosition());
        }
		
        return _config.clone();
    }

    /**
     * This method is used by the ToolHandler to
     * recover the tool ID from this reader.
     *
     * @return the tool's internal ID
     */
    public String getToolId() {
        return _toolId;
    }

    /**
     * This method is used by the ToolHandler to
     * recover the tool's pattern ID from this reader.
     *
     * @return the tool's pattern ID
     */
    public String getPatternToolId() {
        return _patternToolId;
    }
	
    /**
     * The background thread responsible for logging
     */
    public void run(){
        try {
            _running = true;
			
            // some refs up front
            IFastCenter fc = fastcenter;
			
            String firstLine;
            String secondLine;
            // create some temp buffers; they outlast a polling cycle, so a first line read
            // without its continuation before the file runs out waits for it
            StringBuffer data = null;
            boolean firstPass = true;
	    
            // start logging
            while (Thread.currentThread() == _thread){

                // The file can be closed by stopReading a few loops before the thread notices, so
                // this ends the thread quietly.
                if (_logfile == null){
                    // there can be a few extra loops after
                    // the _logfile is closed before the
                    // stopReading call from the HB gets there
                    stopReading(false);
                    return;
                }

                // wait
                try {
                    Thread.sleep(_sleepTime);
                } catch (InterruptedException ie){
                }

                // read logfile
                if (_logfile != null && _logfile.isModified()){
                    try {
                        do {
                            if (_logfile == null){
                                break;
                            }
                            if (firstPass) {
                                data = new StringBuffer();
                                firstLine = _logfile.readLine();
								
                                if (firstLine != null) {
                                    data.append((firstLine.trim()));
                                    firstPass = false;
                                    firstLine = null;
                                }
                            } else {
                                secondLine = _logfile.readLine();
								
                                if (secondLine != null) {
                                    // check for the two alert prefixes we support
                                    if (secondLine.length() == 0 ||
                                        (secondLine.charAt(0) != ' ' &&
                                         secondLine.charAt(0) != '-')){
                                        // doesn't match -- reset everything
                                        // also, we may be reading a recovered file mid-line
										
                                        data = new StringBuffer();
                                        data.append(secondLine.trim());
                                    } else {
                                        // by now, have entire data set
                                        data.append(secondLine);
									
                                        // send data
                                        if (_sendAlert){
                                            fc.processToolData(_patternToolId,
                                                               _readerName,
                                                               (data.toString()));
                                        }
                                        // After sending, the next line read is treated as a new
                                        // first line.
                                        firstPass = true;
                                    }
                                    secondLine = null;
                                }
                            }
							
                        } while (!_logfile.isFinishedReading());
					
                    } catch (IOException ioe){
                        Log.exception(getModule(), ioe);
                        fc.postError(_readerName,"IOException while reading",ioe,false);
                        // Any read error stops the reader for good; no reopen is tried.
                        stopReading(false);
                    }
                }
            }
        }finally{
            // Runs however the loop ends, so the fast center always learns the reader stopped.
            _running = false;
            fastcenter.toolStopped(_readerName);
        }
	
    }

    /**
     * Is this FastReader currently running
     */
    public boolean isRunning(){
        return _running;
    }

    /**
     * @return the module name to use in logging
     */
    private String getModule(){
        return "FAST:" + _readerName;
    }
}
