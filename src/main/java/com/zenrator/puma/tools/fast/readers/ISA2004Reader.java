package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;

public class ISA2004Reader extends DirectoryReader {

	protected static final String UDL_LOG_MIDFIX = "logMidfix";
	protected static final String UDL_FILE_FORMATTER_TYPE_2 = "secondFileFormatterType";
	protected static final String UDL_LOG_INT_LEN = "integer_length";
	protected static final String UDL_FIELD_ORDER = "transposeFieldOrder";
	protected static final String UDL_FIELD_LOCATIONS_DELIM = ",";
	// *****************************************************************************************************************
	// processing defaults
	private String _entryDelim = ",";
	private String _noValueEntry = "-";
	// *****************************************************************************************************************
	private FilenameFormatterInterface _firstfnformatter = null;
	private FilenameFormatterInterface _secondfnformatter = null;
	private FilenameFormatterInterfaceFactory.FormatType _filenameformattype1 = null;
	private FilenameFormatterInterfaceFactory.FormatType _filenameformattype2 = null;
	private String _filenameMidfix = null;
	private int _integer_length = -1;
	private boolean _doPaddedInc = true;
	private int[] _locationarray = null;
	
	
	/**
	 * Utility to Obtain the integer length from the udl
	 * 
	 * @return integer length or -1 if error.
	 */
	private int getIntegerLength() {
		
		int retVal = -1;
		
		if (_config != null) {
			Udl udlIntegerLength = _config.getAttribute(UDL_LOG_INT_LEN);
			
			if (udlIntegerLength != null) {
				retVal = udlIntegerLength.getDataAsInt();
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Utility to obtain the midfix from the udl.
	 * 
	 * @return midfix or null if not set
	 */
	private String getMidfix() {
		String retVal = null;
		
		if (_config != null) {
			Udl udlMidfix = _config.getAttribute(UDL_LOG_MIDFIX);
			
			if (udlMidfix != null) {
				retVal = udlMidfix.getDataAsString();
			}
		}		
		
		return retVal;
	}
	
	
	/**
	 * Utility to obtain the second file formatter type from the udl
	 * 
	 * @return FormatType or null if not set
	 */
	private FilenameFormatterInterfaceFactory.FormatType getSecondConfigFilenameFormatterType() { 
		
		FilenameFormatterInterfaceFactory.FormatType retVal = null;
		
		if (_config != null) {
			Udl udlFormatterType = _config.getAttribute(UDL_FILE_FORMATTER_TYPE_2);
			
			if (udlFormatterType != null) {
				String filenameFormatter = udlFormatterType.getDataAsString();

				retVal = getFilenameFormatterType(filenameFormatter);
			}
		}
		
		return retVal;
	}	
	
		
	/**
	 * Override initFilenameProperties to get second filename formatter.
	 */
	protected boolean initFilenameProperties() {
		
		boolean retVal = true;
		final String MISSING_ATTRIBUTES = " Missing or invalid attributes: ";
		String error = "";
		
		_filenameformattype1 = getConfigFilenameFormatterType();
		_filenamePrefix = getConfigPrefix();
		_filenamePostfix = getConfigPostfix();
		_filePath = getConfigFilePath();
		_filenameMidfix = getMidfix();
		_integer_length = getIntegerLength();
		_filenameformattype2 = getSecondConfigFilenameFormatterType();
		_useGMT = getUseGMT();
		
		error += ifNull("logPrefix", _filenamePrefix, error);
		error += ifNull("logPostfix", _filenamePostfix, error);
		error += ifNull("logLocation", _filePath, error);
		error += ifNull(UDL_LOG_MIDFIX, _filenameMidfix, error);
		// -1 is the value getIntegerLength returns when the attribute is missing, so an explicit
		// -1 in the configuration is also rejected.
		if (_integer_length == -1) {
			error += includeComma(UDL_LOG_INT_LEN, error);
		}
		if (null == _filenameformattype1) {
			error += includeComma("fileFormatterType", error);
		}
		if (null == _filenameformattype2) {
			error += includeComma(UDL_FILE_FORMATTER_TYPE_2, error);
		}

		IFastCenter fc = fastcenter;
		// Both formatters are built only when every attribute is present. Later methods
		// dereference them without null checks.
		if (error.equals("")) {
			_firstfnformatter = FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(_filenameformattype1, _filenamePrefix, _filenameMidfix, _useGMT);
			// The second formatter gets an empty prefix because the first formatter's output
			// already ends with the midfix. The two outputs are concatenated to give a full name.
			_secondfnformatter = FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(_filenameformattype2, "", _filenamePostfix, _useGMT, _integer_length);
		}
		else {
			fc.postError(getModule(), MISSING_ATTRIBUTES + error, null, false);
			retVal = false;
		}
		
		
		return retVal;
	}


	/**
	 * Get initial filename.
	 *        If a Directory is passed in, we will search for the newfile name, 
	 *        based on the FileFormatter interface, else we use it and check for 
	 *        format validity.
	 *        
	 * @param file to build filenames
	 * 
	 * @return Filename, null on error.
	 */
	protected String initNewFilename(File file) { 
		
		String returnFilename = null;
		IFastCenter fc = fastcenter;
	
		// For a directory, a fresh name is built from both formatters and stored back into the
		// configuration with offset -1. For a file, the existing name must already fit the
		// combined format.
		if (file.isDirectory()) {			
			returnFilename = _firstfnformatter.createNewFilename()
			               + _secondfnformatter.createNewFilename();
			
			if (null == returnFilename) {
				fc.postError(getModule(),
					           "Failed to create new file name",
					           null,
					           true);
			}
			else {
				if (!storeLogLocationToConfig(getDirectoryPath(file)
						+ returnFilename, EOF_LOGPOSITION)) {
					fc.postError(getModule(),
						           "Failed to store new file to config",
						           null,
						           true);
					returnFilename = null;
				}
			}
		}
		else if (isValidFile(file)) {
			returnFilename = file.getName();
			
			if (!isFilenameFormat(returnFilename)) {
				fc.postError(getModule(),
					           "File name '" + returnFilename
					           + "' is of wrong format. Expected file format: "
					           + _firstfnformatter.getFilenameFormat()
					           + _secondfnformatter.getFilenameFormat(),
					           null,
					           true);
				returnFilename = null;
			}
		}
		else {
			fc.postError(getModule(),
				           "File path '" + file.getAbsoluteFile()
				           + "' does not exsits. Expected file format: "
				           + _firstfnformatter.getFilenameFormat()
				           + _secondfnformatter.getFilenameFormat(),
				           null,
				           true);
			returnFilename = null;
		}
		
		// Every failure path leaves the name null, which stops the run loop.
		if (null == returnFilename ) {
			_isAlive = false;
		}
		
		return returnFilename;
	}
	
	
	/**
	 * Utility to verify the formatting of the filename passed in.
	 * 
	 * @param returnfilename filename possibly with logdirectory on it
	 * 
	 * @return true if correct format else false.
	 */
	private boolean isFilenameFormat(String returnfilename) {
		
		String firstpart = "";
		String secondpart = "";
		int endoffirstpart = -1;
		
		// Prefix, midfix and postfix are used as regular expressions, so any regex metacharacters
		// in them are interpreted, not matched literally. The shape checked is prefix, digits,
		// midfix, digits, postfix; each formatter then validates its own half.
		if (returnfilename.matches(_filenamePrefix + "\\d+" + _filenameMidfix + "\\d+" + _filenamePostfix)) {	       
			// The split must match the one in incNewFilenameIfNeeded so both formatters see the
			// same parts they produced.
			endoffirstpart = returnfilename.indexOf(_filenameMidfix) + _filenameMidfix.length();
			firstpart = returnfilename.substring(0, endoffirstpart);
			secondpart = returnfilename.substring(endoffirstpart, returnfilename.length());

			if (_firstfnformatter.isFilenameFormat(firstpart)) {

				if (_secondfnformatter.isFilenameFormat(secondpart)) {
					return true;
				}
			}				     
		}
		else {//doesn't match
			return false;
		}	
		
		return false;
	}


	/**
	 * Overriding the readLogEntry method
	 * 
	 * @return LogEntry string, null if eof/error
	 */
	protected String readLogEntry() {
		
		String retVal = null;
		
		try {
			// Null at end of file or after an IOException. The error is posted as non-fatal, so
			// the reader keeps running.
			retVal = _logfile.readLine();
		}
		catch (IOException e) {
			Log.exception(getModule(), e);
			fastcenter.postError(getModule(), e.getMessage(), e, false);
		}
		
		return retVal;  // returns complete line
	}



	/**
	 * The run method with logdirectory/currentlog file/newlog filename processing
	 */
	public void run() {
		
		try {
			_running = true;
			_isAlive = true;
			IFastCenter fc = fastcenter;
			File file = null;
			String fileDirectory = null;
			String filename = null;
			String newFilename = null;
			
			_isAlive = initFilenameProperties();
			
			if (_isAlive) {
				file = new File(_filePath);
		
				fileDirectory = getDirectoryPath(file);
	
				filename = initNewFilename(file);
				newFilename = filename;
			}		
	
			if (_isAlive) {	
				_logfile = getConfigLogFile();
				try {
					_rawDataHandler.startReading(_logfile);
				}
				catch (IOException ioe) {
					Log.exception(getModule(), ioe);
				} 
				catch (IllegalArgumentException iae) {
					Log.exception(getModule(), iae);
				}
			}
	
			if (_isAlive) {				
				// fileDirectory ends with the separator expected by concatenation, because
				// getDirectoryPath is also used that way in initNewFilename.
				file = new File(fileDirectory + filename); // first file for processing
			}	
			
			while (_isAlive) {	
				// processData separated by pause para
				if (file.isFile()) {
					readAndPost();
				}			
							  
				// next processing slot separated by this pause to check for data in file
				sleep();
	
				newFilename = incNewFilenameIfNeeded(newFilename);  // return null on error
	
				if (null == newFilename) { // kill process if error
					_isAlive = false;  // readerCleanup runs after the loop
				}
				else if (newFilename.equals(filename)) {
					// no new filename created, continue processing till config changes
				}
				else {
					String newFilePath = fileDirectory + newFilename;
					// The switch happens only once the next file actually exists. The current file
					// is drained with a final readAndPost before switching, so no trailing lines
					// are lost.
					if (doesFileExist(newFilePath)) { // new file exists
						
						if (file.isFile()) {
							readAndPost();   // this is the last data in the current file
						}			
						
						// If the new location cannot be stored in the configuration, the reader
						// stops rather than reading a file its configuration does not point to.
						if (setNewConfig(newFilePath)) {
							filename = newFilename;  // old filename=new filename (f0=f1)
							file = new File(newFilePath);  // new file for processing f1
						}
						else {
							_isAlive = false;   // readerCleanup runs after the loop
						}
					}
				}
			}
	
			readerCleanup();
		}
		finally {
			_running = false;
			fastcenter.toolStopped(_readerName);
		}
	}

	/**
	 * Overriding the incNewFilenameIfNeeded method for post filenames.  Checks to
	 * see if it is time to increment the current filename or not.  If it is, it 
	 * increments the filename and returns the new filename.  If not, this method
	 * returns the current filename.
	 * 
	 * @param currentfilename currentfilename
	 * @return String return value filename
	 */
	protected String incNewFilenameIfNeeded(String currentfilename) {
		
		String firstpart = "";
		String secondpart = "";
		String now_firstpart = "";
		String retval = "";
		int endoffirstpart = -1;
		int isbefore = -1;
		
		// The midfix splits a name into two parts: everything up to and including the first midfix
		// goes to the first formatter, the rest to the second. A midfix that also occurs in the
		// prefix would split at the wrong place.
		endoffirstpart = currentfilename.indexOf(_filenameMidfix) + _filenameMidfix.length();
		firstpart = currentfilename.substring(0, endoffirstpart);
		secondpart = currentfilename.substring(endoffirstpart, currentfilename.length());
		now_firstpart = _firstfnformatter.getNowFilename();
		isbefore = _firstfnformatter.isBeforeFilename(firstpart, now_firstpart);
		
		// When the first part is older than now, this alternates between two steps. First it tries
		// the next sequence number within the same first part. Once no such file exists, the next
		// pass moves the first part forward and resets the second part from the second formatter.
		if (isbefore == 1) {
			if (_doPaddedInc) {
				//need to see if the padded filename is out there to be processed
				retval = getNextFilename(firstpart, secondpart);
				Log.debug(getModule()," retval: " + retval, 8);
				Log.debug(getModule(), "current: " + currentfilename, 8);
				// getNextFilename returns the current name unchanged when the next sequence file
				// does not exist, so equality means this first part is used up.
				if (retval.equals(currentfilename)) {
					//don't worry about the padded filename because we have caught up to it
					_doPaddedInc = false;
				}
			} else {				
				//need to use just the first filename formatter
				retval = _firstfnformatter.getNextFilename(firstpart) + _secondfnformatter.getNowFilename();
				_doPaddedInc = true;
				
				
			}
		} else if (isbefore == 0) {
			_doPaddedInc = true;
			//need to see if the padded filename is out there to be processed
			retval = getNextFilename(firstpart, secondpart);
		} else {
			_doPaddedInc = true;
			fastcenter.postError(getModule(), "Invalid test.  Cannot determine if " + firstpart + " is before " + now_firstpart, null, true);
			retval = currentfilename;
		}
		Log.debug(getModule(), "ifneeded retval: " + retval, 8);
		
		return retval;
	}
	
	
	/**
	 * Method to determine what the next file will look like.  If the next file
	 * exists, gets that filename.  If not, it returns the current filename.
	 * 
	 * @param firstpart firstpart of current filename
	 * @param secondpart secondpart of current filename
	 * @return next filename
	 */
	private String getNextFilename(String firstpart, String secondpart) {
		
		File fp = new File(_filePath);
		File logfile = null;
		String retval = "";
		
		// The configured path may name a file, a directory, or a not yet existing file ending in
		// the postfix. Each case resolves the directory the next name is checked in.
		if (fp.isFile()) {
			logfile = new File(fp.getParentFile(), firstpart + _secondfnformatter.getNextFilename(secondpart));
		} else if (fp.isDirectory()) {
			logfile = new File(fp, firstpart + _secondfnformatter.getNextFilename(secondpart));				
		} else if (fp.getName().endsWith(_filenamePostfix)) {
			logfile = new File(fp.getParentFile(), firstpart + _secondfnformatter.getNextFilename(secondpart));				
		} else {
			Log.debug(getModule(), "Cannot determine the log directory.", 8);
			fastcenter.postError(getModule(), "Cannot determine the log directory: " + logfile, null, true);		
		}
		Log.debug(getModule(), "possible fname: " + (logfile != null ? logfile.getName() : null), 8);
		
		if (logfile != null) {
			// A name is returned only when the file already exists on disk. Otherwise the current
			// name is returned, which tells the caller nothing changed.
			if (logfile.exists()) {
				retval = firstpart + _secondfnformatter.getNextFilename(secondpart);
			} else {
				retval = firstpart + secondpart;
			}
		} else {
			retval = firstpart + secondpart;
		}
		Log.debug(getModule(), "getnext.retval: " + retval, 8);
		
		return retval;
	}	
	
	
    /**
     * Main function
     * @param args Arguments
     */
    public static void main(String[] args) {
    	new ISA2004Reader();
    }
}
