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

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NortonDirectoryReader implements FastReader, Runnable {


	final static String _defaultReaderName = "NortonDirectoryReader";
	final static Udl _defaultConfiguration = new Udl("ReaderConfiguration");
	
	private final static String _DefaultLogLocation = "C:\\Documents and Settings\\All Users\\Application Data\\Symantec\\Norton AntiVirus Corporate Edition\\7.5\\";
	private  String _logLocationPrefix = _DefaultLogLocation;//The prefix for the .Log files.
	private static int _defaultLogInterval = 1;
	
	private Udl _config = null;
	private Thread _thread = null;
	private String _toolId = null;
	protected String _patternToolId = null;
	private String _readerName = _defaultReaderName;
	private LogFile _logfile = null;
	private int _sleepTime = 0;
	private LogFileFactory _factory = new SimpleLogFile().getFactory();//Defaults to a SimpleLogFile.
	private int _logInterval = _defaultLogInterval; //In Seconds.
	
	protected boolean _running = false;


	private Date _rightNow = new Date();
	protected DataHandler _rawDataHandler;
	
	
	protected boolean _sendAlert = true; // Send Alert by default
	
	protected IFastCenter fastcenter;
	/**
	 * Provides default configurations for the NortonDirectoryReader.
	 */
	static {
		_defaultConfiguration.addAttribute("logType", _defaultReaderName);
		_defaultConfiguration.addAttribute("toolId", "toolId required");
		_defaultConfiguration.addAttribute("readerName", _defaultReaderName);
		
		_defaultConfiguration.addAttribute("logLocation",_DefaultLogLocation);
		_defaultConfiguration.addAttribute("logInterval", _defaultLogInterval);
		_defaultConfiguration.addAttribute("logStartPoint", 0L);
	}
	/**  Pass in the FastCenter singlton during FastCenter construction
	 * */
	public boolean setFastCenter(IFastCenter fastcenter){
		this.fastcenter = fastcenter;
		return true;
	}
	
	/**
	 * Constructor.
	 */
	public NortonDirectoryReader() {
		_rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	}

	/**
	 * This method makes sure the configured log location points to a proper log file.
	 * @return The method will try to resolve any conflicts and only under rare circumstances be unable to by itself. 
	 * If at all possible, the method will return true indicating that the _logfile is ready to use.
	 * If there are unavoidable errors the method returns false;
	 */
	private boolean ensureProperLogFile(){
		
		String fullFileName = getFileNameFromConfig(); //This is the filename attribute for the new log file 
		File f = new File(fullFileName);
		
		//If no filename is specified, we will assume the default based on todays date:
		if(f.isDirectory()){
			_logLocationPrefix = fullFileName;
			if(!_logLocationPrefix.endsWith(File.separator) && !_logLocationPrefix.endsWith("/")){
				_logLocationPrefix += File.separator;
			}
			return changeLogFile(new Date(), -1);
		}
		//If a complete filename is specified we will try that:
		if(f.isFile()){
			String filename = fullFileName.substring(indexOfFileName(fullFileName)); //The filename portion of the absolute path
			try{
				// A name must be exactly eight digits plus ".Log", such as "07152004.Log";
				// anything else ends up reporting a malformed filename.
				Integer.parseInt(filename.substring(0,8));//Test that the first 8 characters of the filename are all numbers, as expected
				// The length test also rejects extra characters after ".Log", which the suffix
				// comparison alone would let through only if the suffix matched exactly.
				if( (!filename.substring(8).equals(".Log") || (filename.length() != 12)) ){
					throw new NumberFormatException();
				}
				
				// The prefix keeps its trailing separator, so later names can be appended
				// directly.
				_logLocationPrefix = fullFileName.substring(0,indexOfFileName(fullFileName));
				return true;
				
			} catch (NumberFormatException nfe){
			} catch (IndexOutOfBoundsException ioobe){
			}
			ErrorCenter.getInstance().postError("Malformed filename: " + filename);
			return false;
		}	
	
		// A location that is neither a file nor a directory is accepted here; the run loop then
		// waits for it to appear.
		return true;
	}
	
	/**
	 * The is the method that changes the log file.  It is the only one to do that, and its usage decides what to do with the old logfile. 
	 * This sets the logStartPoint, and fixes the location and name of the log file for this date.
	 * @param date - The date for which to change the logfile to.
	 * @param startPoint - The start position for _logfile
	 * @return Returns true if the logFile is ready to have the start position set, otherwise returns false.
	 */
	private boolean changeLogFile(Date date, long startPoint){
		if(_config == null){
			ErrorCenter.getInstance().postError(new NullPointerException("_config null"));
			return false;
		}
		// Works on a copy so that a failed open leaves _config unchanged; the copy is stored only
		// after the new log file has been opened.
		Udl copiedConfig = _config.clone();
		String newLogFile = getNewLogFileLocation(date);
		copiedConfig.addAttribute("logLocation", newLogFile);
		// A negative start point keeps whatever logStartPoint the config already holds; zero
		// starts the new day's file from the beginning.
		if(startPoint >= 0){
			copiedConfig.addAttribute("logStartPoint", startPoint);
		}
		
		try {
			_logfile = _factory.getInstance(fastcenter, copiedConfig);
			try {
				// The handler is told of the new file without a full restart; a rejected argument
				// is logged but does not fail the switch.
				_rawDataHandler.softRestart(_logfile);
			} catch (IllegalArgumentException iae) {
				Log.exception( getModule(), iae);
			}
		} catch (IOException e) {
			ErrorCenter.getInstance().postError(e);
			return false;
		}
		_config = copiedConfig.clone();
		return true;
	}
	
	private boolean incrementLogFileDay(){
		String fullFileName = getFileNameFromConfig(); //This is the filename attribute for the new log file 
		
		// This check cannot succeed, because the index returned by indexOfFileName is never past
		// the end of the string.
		if(fullFileName.length() < indexOfFileName(fullFileName)){
			return false;
		}
		
		String filename = fullFileName.substring(indexOfFileName(fullFileName)); //strip down to just filename

		try{
			// The day is increased by one and GregorianCalendar rolls it over, so the 31st of
			// December 2004 becomes the 1st of January 2005.
			GregorianCalendar gc = new GregorianCalendar(getFileYear(filename), getFileMonth(filename)-1, getFileDay(filename)+1);
			return changeLogFile(gc.getTime(), 0);
		} catch (StringIndexOutOfBoundsException sioobe){
			// do nothing
		} catch (NumberFormatException nfe){
			//do nothing
		}
		return false;
	}
	
    /**
     * This method returns the new log file's filename given a date.
     * @param dateForFile - The Date used to create the new log file name.
     * @return The new log file's filename.
     */
    private String getNewLogFileLocation(Date dateForFile){
    	String newLogFileLocation = "";
    	GregorianCalendar gc = new GregorianCalendar();
    	gc.setTime(dateForFile);
    	// The name is month, day and four-digit year, all zero-padded; for example, 5 March 2004
    	// gives "03052004.Log".
    	newLogFileLocation = leadingZero(gc.get(Calendar.DAY_OF_MONTH)) + gc.get(Calendar.YEAR) + ".Log";
    	newLogFileLocation = leadingZero(gc.get(Calendar.MONTH) + 1) + newLogFileLocation;
    	newLogFileLocation = _logLocationPrefix + newLogFileLocation;
    	return newLogFileLocation;
    }
    /**
     * Helper method to determine if the day to be read is after the day of the file.
     * @return
     */
    private boolean fileIsPreviousDay(){
    	String fullFileName = getFileNameFromConfig(); //This is the filename attribute for the new log file
		String filename = fullFileName.substring(indexOfFileName(fullFileName)); //strip down to just filename
		// filename should be <month><day><year>.Log
		GregorianCalendar gc = new GregorianCalendar();
		
		try{// if the current date is after the date the filename represents, we want to read in from there.
		// This compares the start of the day after the file's date with the current moment, so it
		// is true from midnight after the file's day onward.
		if (new GregorianCalendar(getFileYear(filename), getFileMonth(filename)-1, getFileDay(filename)+1).before(gc)){
			return true;
		}
		} catch (StringIndexOutOfBoundsException sioobe){
		} catch (NumberFormatException nfe){
		}

		// A name that cannot be parsed counts as not being a previous day.
		return false;
    }
    /**
	 * @param fileName - The filename from which to get the month. It is assumed that the filename param follows the MM[DD][YYYY][.Log] format
	 * @return Returns the int representation of the month of the filename. 
	 * @throws the filename fails the MM[DD][YYYY][.Log] format assumption.
	 */
	private int getFileMonth(String fileName) throws NumberFormatException, StringIndexOutOfBoundsException{
			return Integer.parseInt(fileName.substring(0,2));
	}
	/**
	 * @param fileName - The filename from which to get the day of the month.
	 * @return Returns the int representation of the day of the month of the filename.
	 * @throws the filename fails the MM[DD][YYYY][.Log] format assumption.
	 */
	private int getFileDay(String fileName)  throws NumberFormatException, StringIndexOutOfBoundsException{
			return Integer.parseInt(fileName.substring(2,4));
	}
	/**
	 * @param fileName - The filename from which to get the year.
	 * @return Returns the int representation of the year of the filename. 
	 * @throws the filename fails the MM[DD][YYYY][.Log] format assumption.
	 */
	private int getFileYear(String fileName) throws NumberFormatException, StringIndexOutOfBoundsException{
			return Integer.parseInt(fileName.substring(4,8));
	}
	/**
	 * Helper method to put together the location of the log file indicated in the config, or returns the default log location.  This may be a directory or file
	 * @return Returns the location stored in the config, or the default location if no location is present or config is null. This may be a directory or file
	 */
	private String getFileNameFromConfig(){
		if( _config == null){
			return _DefaultLogLocation;
		}
		Udl logLocation = _config.getAttribute("logLocation");
		if(logLocation != null) {
			return logLocation.getDataAsString();
		}
		return _DefaultLogLocation;
	}
	/**
	 * This helper method returns the index of the beginning of the "main" filename.  This is if the location parameter is prefaced by a directory location.
	 * @param fullPath - The location parameter from which the filename will be found.
	 * @return The index where the "main" filename of a location begins, or 0 if there is no directory part.
	 */
	private int indexOfFileName(String fullPath){
		// Both separators are checked, so paths written with either slash style split correctly.
		int index = fullPath.lastIndexOf("/");
		if(index < fullPath.lastIndexOf("\\")){
			index = fullPath.lastIndexOf("\\");
		}
		
		// Returns 0 when there is no separator, so the whole string is treated as the file name.
		if(index < 0  || index >= fullPath.length()){
			return 0;
		}

		return index+1;
	}
	
	/**  Replace the leading hex encoded timestamp of a Norton log line with a readable date.
	 * <br>The first 12 characters hold year (since 1970), month, day, hours, minutes and seconds as hex pairs;
	 * everything from the first comma on is kept.<br>
	 * @param data
	 * @return the line with a readable date, or the line unchanged if it is malformed
	 */
	private String parseDate(String data){
		if(data == null){
			return "";
		}
		String theRest = "";
		try{
			// Text from the first comma on is kept, and a line with no comma is reported as
			// malformed; substring(-1) throws IndexOutOfBoundsException.
			theRest = data.substring(data.indexOf(","));
			String secs = leadingZero(Integer.parseInt(data.substring(10, 12), 16)); 
			String mins = leadingZero(Integer.parseInt(data.substring(8, 10), 16)); 
			String hours = leadingZero(Integer.parseInt(data.substring(6, 8), 16)); 
			String days = leadingZero(Integer.parseInt(data.substring(4, 6), 16)); 
			String months = leadingZero(Integer.parseInt(data.substring(2, 4), 16)); 
			// The two hex characters give the year offset from 1970; for example, "22" gives 34,
			// so the year is 2004.
			int years = Integer.parseInt(data.substring(0, 2), 16) + 1970; //Gregorian years, not unix years
		
			// The fixed nine-digit fraction pads the time to nanosecond form, for example
			// "2004-03-05 14:07:09.000000000,...".
			theRest = "" + years + "-" + months + "-" + days + " " + hours + ":" + mins + ":" + secs + "." + "000000000" + theRest;
			return theRest;
		} catch (NumberFormatException nfe){	
		} catch (IndexOutOfBoundsException ioobe){
		}
		fastcenter.postError(_readerName, "Malformed Norton file log data: " + data, null, true);
		return data;
	}
	
	/**
	 * Will add a leading zero to how a number should be printed, unless it is 10 or more.
	 * @return Returns a String representing the number passed in with a leading zero for numbers in the range 9 >= n >= 0, and normal for other numbers.
	 */
	private String leadingZero(int number){
		// Negative numbers are returned without padding.
		if(number <= 9 && number >= 0){
			return "0" + number;
		} else {
			return "" + number;
		}
	}

	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#setConfiguration(Udl)
	 */
	public boolean setConfiguration(Udl config) {
		// Reconfiguration is refused while a reader thread is assigned.
		if (_thread != null) {
			// Cannot change config while line reader is running.
			return false;
		}
		if (config == null) {
			ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
			return false;
		}
		if (_logfile != null){
			// Any open file is closed first; passing true clears _config, and the clone below
			// restores it.
			stopReading(true);
		}
		_config = config.clone();

		Udl u = _config.getAttribute("toolId");
		if (u == null) {
			ErrorCenter.getInstance().postError("toolId is not present");
			return false;
		}
		_toolId = u.getDataAsString();
		_patternToolId = _toolId;

		//Check if there is a patternToolId, and use that in the ToolAlertEntries instead.
		u = config.getAttribute("patternToolId");
		String patternToolId = null;
		if (u != null) {
			patternToolId = u.getDataAsString();
		}

		if (patternToolId!=null){
			_patternToolId = patternToolId;
		}
		u = _config.getAttribute("readerName");
		if (u == null) {
			ErrorCenter.getInstance().postError("readerName is null");
			return false;
		}
		_readerName = u.getDataAsString();
		u = _config.getAttribute("logInterval");
		try{
			// logInterval is given in seconds; an unparsable value leaves the earlier _sleepTime
			// in place, and that can be 0, which is then rejected.
			_sleepTime = 1000 * ( u == null ? _defaultLogInterval : u.getDataAsInt() );
		} catch (NumberFormatException e){
			Log.exception(getModule(), e);
		}
		if(_sleepTime <= 0){
			ErrorCenter.getInstance().postError("logInterval out of range: " + _sleepTime);
			return false;
		}
		
		u = _config.getAttribute("logLocation");
		if(u == null){
			ErrorCenter.getInstance().postError("logLocation is not present");
			return false;
		}
		_rawDataHandler = fastcenter.getDataHandler(config);
		u = config.getAttribute("readerOutput");
		// Alerts are sent when readerOutput is absent or contains "Alert"; otherwise lines are
		// read but not processed.
		_sendAlert = ( (u == null) || u.getDataAsString().indexOf("Alert") >= 0 );
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#startReading()
	 */
	public boolean startReading() {
		// Runs its own config back through validation, which also closes any file that is still
		// open.
		if (!setConfiguration(_config)) {
			return false;
		}
		try {
			if(!ensureProperLogFile()){
				return false;
			}
			_logfile = _factory.getInstance(fastcenter, _config);
			try {
				_rawDataHandler.startReading(_logfile);
			} catch (IOException ioe) {
				Log.exception(getModule(), ioe);
				// keep going
			} catch (IllegalArgumentException iae) {
				Log.exception( getModule(), iae);
				// keep going
			}
		} catch (IOException e) {
			ErrorCenter.getInstance().postError(e);
			return false;
		}
		
		_thread = new Thread(this, _toolId+"-"+_readerName);
		_thread.start();
		return true;
	}
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#stopReading(boolean)
	 */
	public boolean stopReading(boolean unloadReader) {
		// Clearing _thread is what ends the run loop, because the loop runs only while the current
		// thread equals _thread.
		_thread = null;

		if (_logfile != null){//If the log file is null, we never really started reading.
			try {
				_logfile.close();
				_logfile = null;  // ok to reopen
			} catch (IOException e) {
				ErrorCenter.getInstance().postError(e);
				return false;
			} finally{
				// The handler is stopped even if closing the file fails.
				_rawDataHandler.stopReading();
			}
		}

		if (unloadReader) {
			_config = null;
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#getConfiguration()
	 */
	public Udl getConfiguration() {
		// The config is updated in place with the live state and the read position, so a restart
		// resumes where reading stopped.
		_config.addAttribute("isReading", _thread != null);
		if (_thread != null && _logfile != null) {
			_config.addAttribute("logStartPoint", _logfile.getPosition());
		}
		return _config.clone();
	}
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#getToolId()
	 */
	public String getToolId() {
		return _toolId;
	}
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#getPatternToolId()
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
			
			if(!ensureProperLogFile()){
				postLastError("Cannot open file");
				stopReading(false);
				return;
			}
			
			String data = "";
			IFastCenter fc = fastcenter;
			// Exits when stopReading clears _thread or when another thread replaces it.
			while (Thread.currentThread() == _thread) {
				if(_logfile == null){
					stopReading(false);
					return;
				}
				
				//It is possible that logfile is currently a directory.  If so, we can do nothing else for now.
				if((new File(getFileNameFromConfig())).isFile()){
					try {
						while (_logfile != null && !_logfile.isFinishedReading()) {
							data = _logfile.readLine();
							if (_sendAlert) {
								data = parseDate(data);
								fc.processToolData(_patternToolId, _readerName, data);
							}		
						}
					} catch (IOException e) {
						Log.exception(getModule(), e);
					}
				}
				
				//if we are using daily logs, we need to know if we are reading the last file in the directory so that we can switch logs as needed
				else if (fileIsPreviousDay()) {
					if(!incrementLogFileDay()){ //If the method for switching is called, we need to check if logFile was switched properly
						postLastError("Cannot find new day's file");
						stopReading(false);
						return;
					}
					if(!ensureProperLogFile()){
						postLastError("Cannot open new day's file");
						stopReading(false);
						return;
					}
				}
				else {//Not sure how we would get here, but if we are not true and at the end of the log file, we should check to make sure we are not still processing a file after an error or manipulation
					if(!ensureProperLogFile()){
						postLastError("Cannot open today's file");
						stopReading(false);
						return;
					}
				}

				try {
					Thread.sleep(_sleepTime);
				} catch (InterruptedException e) {
				}
				
				// Daily log file checks now done on every pass. This allows us to skip days
				// if the host computer is not run for a day and the reader is not run on
				// that day, either.
				if (fileIsPreviousDay() && _logfile.isFinishedReading()) {
					if (!incrementLogFileDay()) { // if true we should reach the new file to process.
						postLastError("Cannot find next day's file");
						stopReading(false);
						return;
					}
					if(!ensureProperLogFile()){
						postLastError("Cannot open next day's file");
						stopReading(false);
						return;
					}
				}
			}
		} finally {
			_running = false;
			fastcenter.toolStopped(_readerName);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#isRunning()
	 */
	public boolean isRunning() {
		return _thread != null;
	}

	/**  Report error.
	 * 
	 * @param errorMsg
	 */
	private void postLastError(String errorMsg ){
		// Expects ErrorCenter to hold the error posted by the failed step, and it must not be
		// null, because toString is called on it.
		Object o = ErrorCenter.getInstance().getLastError(); 
		if( o instanceof Throwable){
			fastcenter.postError(_readerName, errorMsg, (Throwable) o, false);
		} else {
			fastcenter.postError(_readerName, errorMsg+": "+ o.toString(), null, false);
		}
		
	}
	/**
	 * Returns the proper module name.
	 * @return
	 */
	private String getModule(){
		return "FAST:" + _readerName;
	}
}
