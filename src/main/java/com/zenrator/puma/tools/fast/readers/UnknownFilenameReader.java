package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.BufferedLogFile;
import com.zenrator.puma.util.LogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.FileListFilter;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Reads data from a log file of unknown filename:
 * some are delimited by \n and some by other characters
 * Similar to FileReader which uses separate thread to read from log file.
 */
public class UnknownFilenameReader
implements FastReader, Runnable, CvsVersionInterface
{
	/**
	 * The configuration parameter:
	 * Prefix of log file name
	 */
	public static final String CONFIG_logPrefix = "logPrefix" ;
	
	/**
	 * The configuration parameter:
	 * Middle part of log file name
	 */
	public static final String CONFIG_logMidfix = "logMidfix" ;
	
	/**
	 * The configuration parameter:
	 * Postfix of log file name
	 */
	public static final String CONFIG_logPostfix = "logPostfix" ;
	
	/**
	 * The configuration parameter:
	 * Wait time in minutes to report logLocation not found
	 */
	public static final String CONFIG_warnTime = "warnTime" ;
	
	/**
	 * CVS ID Tag
	 */
	public static final CvsInfo VERSION = new CvsInfo("$Id: UnknownFilenameReader.java 23872 2011-03-14 18:39:19Z rtriebwasser $");
	
	/**
	 * Reads a log file whose exact name is found at run time by prefix, midfix and postfix, and
	 * switches to a new match when the file moves or vanishes.
	 */
	public CvsInfo version(){
		return VERSION;
	}
	public String module(){
		return null;
	}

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
	 * Factory for creating the appropriate LogFile
	 */
	final protected LogFileFactory _factory;
	
	/**
	 * A replaceable "raw data" handler
	 */
	protected DataHandler _rawDataHandler;

	/**
	 * If set to false we do no process.
	 */
	protected boolean _sendAlert = true;
	
	/**
	 * Configuration parameters
	 */
	protected String _logPrefix = null;
	protected String _logMidfix = null;
	protected String _logPostfix = null;
	protected String _logLocation = null;
	// time to wait before error is reported (defaults to 1 minute)
	protected long _warnTime = 1000 * 60;
	// timestamp of next time to report error
	protected long _nextWarning;
	
	/**
	 * is running flag
	 */
	protected boolean _running = false;
	
	/**
	 * Must be set before setConfiguration, which asks it for the data handler.
	 */
	protected IFastCenter _fc ;
	/**
	 * Set the FastCenter for this reader. This must
	 * be done prior to running the setConfiguration function or
	 * any function that starts/stops this reader.
	 *
	 * @param newFc an IFastCenter to set
	 * @return true on success, false on failure
	 */
	public boolean setFastCenter ( IFastCenter newFc)
	{
		_fc = newFc ;
		return true ;
	}
	
	/**
	 * Default constructor
	 */
	public UnknownFilenameReader()
	{
		_factory = BufferedLogFile.FACTORY;
		_rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	}
	
	/**
	 * Lets a subclass choose the LogFile type; the default constructor uses BufferedLogFile.
	 */
	public UnknownFilenameReader(LogFileFactory factory)
	{
		_factory = factory ;
		_rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	}
	
	//------------------------------------------------------------------------------------------
	/**
	 * Sets the internal configuration for the reader.
	 *
	 * @param config - a Udl containing the configuration
	 * @return true on success, false on failure
	 */
	public boolean setConfiguration(Udl config)
	{
		// Can't set the configuration while logging active
		if (_thread != null) {
			return false;
		}
		if (config == null) {
			ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
			return false;
		}
		// Can't set the configuration while it's running
		if (_logfile != null) {
			// Unlike setConfiguration in TwoLineReader, an open file makes this fail rather than
			// closing it.
			ErrorCenter.getInstance().postError(new IllegalStateException("Cannot configure running reader"));
			return false;
		}
		
		// get configuration elements
		_config = config.clone();
		
		Udl u = _config.getAttribute("toolId");
		_toolId = (u == null ? null : u.getDataAsString());
		if (_toolId == null || _toolId.length() == 0) {
			ErrorCenter.getInstance().postError("toolId is null or zero length: " + _toolId);
			return false;
		}

		/* Look to see if we were provided a patternToolId. If so, use
		 * it instead of the toolId.
		 */
		_patternToolId = _toolId;
		Udl temp = config.getAttribute("patternToolId"); 
		String patternToolId = null;
		if (temp != null) {
			patternToolId = temp.getDataAsString();
		}
		if (patternToolId != null) {
			_patternToolId = patternToolId;
		}
		
		u = _config.getAttribute("readerName");
		_readerName = (u == null ? null : u.getDataAsString());
		if (_readerName == null || _readerName.length() == 0) {
			ErrorCenter.getInstance().postError("readerName is null or zero length: " + _readerName);
			return false;
		}
		
		// Get attribute for log prefix
		u = _config.getAttribute(CONFIG_logPrefix);
		_logPrefix = (u == null ? null : u.getDataAsString());
		if (_logPrefix == null || _logPrefix.length() == 0) {
			ErrorCenter.getInstance().postError(CONFIG_logPrefix + " is null or zero length: " + _logPrefix);
			return false;
		}
		
		// Get attribute for log midfix -- string between logPrefix and logPostfix
		u = _config.getAttribute(CONFIG_logMidfix);
		_logMidfix = (u == null ? null : u.getDataAsString());
		if (_logMidfix == null || _logMidfix.length() == 0) {
			ErrorCenter.getInstance().postError(CONFIG_logMidfix + " is null or zero length: " + _logMidfix);
			return false;
		}
		
		// Get attribute for log postfix
		u = _config.getAttribute(CONFIG_logPostfix);
		_logPostfix = (u == null ? null : u.getDataAsString());
		if (_logPostfix == null || _logPostfix.length() == 0) {
			ErrorCenter.getInstance().postError(CONFIG_logPostfix + " is null or zero length: " + _logPostfix);
			return false;
		}
		
		// Get wait time for warning (in minutes)
		u = _config.getAttribute(CONFIG_warnTime);
		// warnTime is in minutes: 5 gives 5 * 60 * 1000 = 300000 ms; the default is one minute.
		_warnTime = (u == null ? (1000 * 60) : u.getDataAsLong() * 60L * 1000L);
		
		// Determine log location based on configured name
		// can be either full name or just dir -- return if null
		u = _config.getAttribute("logLocation");
		_logLocation = (u == null ? null : u.getDataAsString());
		if (_logLocation == null || _logLocation.length() == 0) {
			ErrorCenter.getInstance().postError("logLocation is null or zero length: " + _logLocation);
			return false;
		}
		// reset logLocation to found name for full name checking
		setLogLocation();
		File f = new File(_logLocation);
		String s = "";
		if(!f.isDirectory()) {
			s = f.getParent();
		}
		else {
			s = _logLocation;
		}
		Log.info("UnknownFilenameReader", "Looking for log file "+s+File.separator+_logPrefix+_logMidfix+"*"+_logPostfix);

		// logInterval
		u = _config.getAttribute("logInterval");
		try {
			// logInterval is in seconds; anything under one second, including missing or
			// unparsable values, fails.
			_sleepTime = (u == null ? 0 : u.getDataAsInt()) * 1000;
		} catch (NumberFormatException ne) {
			Log.err(this, ne);
		}
		if (_sleepTime < 1 * 1000){
			ErrorCenter.getInstance().postError("logInterval out of range: " + _sleepTime);
			return false;
		}
		
		// Get the specific DataHandler
		_rawDataHandler = _fc.getDataHandler(config);
		
		// readerOutput
		u = _config.getAttribute("readerOutput");
		_sendAlert = (u == null ||
				u.getDataAsString().indexOf("Alert") >= 0);

		// Add reader-specific parameters not entered in config file
		// set bufferSize
		if(_config.getAttribute("bufferSize") == null) {
			int bufSize = 64;
			_config.addAttribute("bufferSize", bufSize);
		}
		
		// reopenOnRead
		if(_config.getAttribute("reopenOnRead") == null) {
			boolean bOpen = false;
			_config.addAttribute("reopenOnRead", bOpen);
		}
		
		// recordDelim
		if(_config.getAttribute("recordDelim") == null) {
			String recordDelim = "[BCg==";
			_config.addAttribute("recordDelim", recordDelim);
		}
		
		// eofDelim
		if(_config.getAttribute("eofDelim") == null) {
			String eofDelim = null;
			_config.addAttribute("eofDelim", eofDelim);
		}
		
		// charset
		if(_config.getAttribute("charset") == null) {
			String charset = "US-ASCII";
			_config.addAttribute("charset", charset);
		}
		
		return true;
	}
	
	/**
	 * Tell the Reader to start logging.
	 *
	 * @return true on success, false on failure.
	 */
	public boolean startReading()
	{
		
		// Re-applies the stored configuration; it fails if a file is still open.
		if (!setConfiguration(_config)) {
			return false;
		}
		
			// initialize logging
		try {
			// retrieve file stream
			Log.task_debug(this,"logfile tracker created");
			_logfile = _factory.getInstance(_fc, _config);
			
			// Let the DataHandler know about any new file
			_rawDataHandler.startReading(_logfile);
	
		} catch (IOException ie){
			Log.err(this, ie);
			return false;
		} catch (IllegalArgumentException iae) {
			Log.err(this,iae);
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
	public boolean stopReading(boolean unloadReader)
	{
		
		// stop thread
		_thread = null;

		// The handler is told to stop before the file is closed, even if closing later fails.
		_rawDataHandler.stopReading() ;
	
		// cleanup logfiles streams
		if (_logfile != null){
			try {
				_logfile.close() ;
				_logfile = null ;
			} catch (IOException ioe ) {
				ErrorCenter.getInstance().postError(ioe) ;			
				return false;
			}

		}
		
		
		// unload configuration
		if (unloadReader) {
			// Unloading leaves an empty configuration, so startReading fails until a new one is
			// set.
			_config = new Udl("ReaderConfiguration");
		}
		return true;
	}

	/**
	 * Get all the configuration parameters for this tool
	 * 
	 * @return a Udl containing the tool configuration
	 */
	public Udl getConfiguration()
	{
	
		// report any last known information
		_config.addAttribute("isReading", _thread != null);
		if(_logfile != null && _thread != null) {
			_config.addAttribute("logStartPoint", _logfile.getPosition());
		}
		
		return _config.clone() ;
	}

	/**
	 * Matches files named prefix+midfix+anything+postfix and appends the first match the listing
	 * returns to the directory; with no match _logLocation stays the directory.
	 */
	public void setLogLocation() {
		// Find filename matching config parameters and set config params to filename in use
		// update configuration logLocation
		File f = new File(_logLocation);
		// A file path is cut back to its parent so a rollover to a new name can be found; the
		// listing uses that parent.
		if(!f.isDirectory()) {
			String s = f.getParent();
			if(s != null && s.length() > 0) {
				_logLocation = s;
			}
		}
		FilenameFilter filter = new FileListFilter(_logPrefix+_logMidfix,_logPostfix);
		
		String[] s = new File(_logLocation).list(filter);
		if(s != null && s.length > 0) {
			_logLocation = _logLocation+File.separator+s[0].toString();		
			_config.addAttribute("logLocation", _logLocation);
		}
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
	public void run()
	{
		try
		{
			_running = true;
			boolean bNewFile = false;
			
			// first warning is not due before _warnTime has passed
			_nextWarning = System.currentTimeMillis() + _warnTime;
			Log.mode_debug(this,"starting");
			
			// start logging
			while (Thread.currentThread() == _thread)
			{
				
				// wait
				try {
					Thread.sleep(_sleepTime);
				} catch (InterruptedException ie){
				}
				
				Log.task_debug(this,"begin read");

				// read logfile
				if (_logfile != null &&
						(_logfile.isModified() || !_logfile.isFinishedReading() ))
				{
					
					Log.event_debug(this,"log modified");
					String s;
					try {
						do {
							if (_logfile == null)
							{
								throw (new IOException());
							}
							// read logfile line by line
							s = _logfile.readLine();
							
							// if no line or we can't send data then poll for new file
							if ((s == null)||(!_sendAlert)) {
								File f = new File(_logLocation);
								if (_logfile.hasMoved()) {
									// A moved file restarts from position 0 in the new file and
									// postpones the warning.
									_config.addAttribute("logStartPoint", 0);
									_nextWarning = System.currentTimeMillis() + _warnTime;
									bNewFile = true;
									// The thrown IOException is only a signal to find and reopen
									// the file in the handler below.
									throw(new IOException());
								}
								else if (bNewFile || !f.isFile()) {
									throw(new IOException());
								}
							}else {
								// otherwise we send data only if we have a new line
								s = s.trim();
								sendData(s) ;
								bNewFile = false ;
							}

						} while (_logfile != null && !_logfile.isFinishedReading());
					} catch (IOException ie){
						// report that we haven't found file yet
						long curtime = System.currentTimeMillis();
						// Warnings are limited to one per warnTime.
						if (curtime >= _nextWarning) {
							_fc.postError(_readerName, "Unable to find log file", ie, true);
							_nextWarning = System.currentTimeMillis() + _warnTime;
						}

						// reset filename used -- in case it's changed rollover
						setLogLocation();

						// if something fails, release handler
						if (_logfile != null){
							try {
								_logfile.close() ;
							} catch (IOException ioe){
								// ignore, do not care
							}
							
							// reopen the log file and restart reading
							try {
								
								Log.task_debug(this,"logfile tracker created");
								// Reopens with the updated logLocation and logStartPoint in the
								// configuration.
								_logfile = _factory.getInstance(_fc, _config);
								
								// Let the DataHandler know about any new file
								_rawDataHandler.softRestart(_logfile);
								
								
							} catch (Exception e) {
								// If the file cannot be reopened the reader stops for good.
								stopReading(false);
								_fc.postError(_readerName,"Unrecoverable Exception",e,false);
							}
						}
					}
				}
			}
			Log.mode_debug(this,"stopping");
		}
		finally
		{
			_running = false;
			_fc.toolStopped(_readerName);
		}
	}
	
	/**
	 * This method handles the processing of the represented log data.
	 * A derived class can override this method to parse the incoming 
	 * string differently.  There is no limit to the amount of data that
	 * overriding classes can send.
	 *
	 * @param s the data to send to our FastCenter.
	 */
	public void sendData(String s)
	{
		_fc.processToolData(_patternToolId, _readerName, s);
	}
	
	/**
	 * Is this FastReader currently running
	 */
	 public boolean isRunning()
	 {
		// Reports whether a thread is set, not whether the run loop is still going.
		return isReading();
	}

	/**
	 * @return true while a reader thread is set
	 */
	protected boolean isReading()
	{
 		return _thread != null;		
	}

	//
	// Module name used in logging
	//
	private String getModule() {
		return "FAST:"+_readerName;
	}

}
