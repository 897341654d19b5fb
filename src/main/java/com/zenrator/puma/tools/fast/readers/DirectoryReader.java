package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.puma.util.LogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.SimpleDirectoryLogFile;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.DisableRedirect64;
import com.zenrator.util.Log;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This reader is responsible for reading the contents of a directory.  It uses a filename
 * formatter to determine the filenames of the files it will read.
 * <p>
 * The reader requires input in the form of a UDL configuration.  The following outlines the main
 * configuration elements with a brief description of each.
 * <p>
 * Under the main Reader node:
 * 
 * <pre>
 *  toolId - the ID for this reader
 *  readerName - the name for this reader (Used as configuration name)
 *  readerOutput - specifies whether the reader provides Alerts, Reports or both (raw alerts are
 *                 only sent if it contains 'Alert' or is missing)
 * </pre>
 * <p>
 * Under the logfile node - These elements are required for the DirectoryReader
 * 
 * <pre>
 *  logLocation - The path of the directory (or file) where the log files reside
 *  fileFormatterType - Defines the algorithm to be used for generating the file names
 *  logInterval - Specifies, in seconds, how frequently the reader checks for new data and files.
 *  logStartPoint - The position within the current logfile to start reading from (the reader
 *                  updates it in the configuration as it switches files).
 *  logPrefix && logPostfix - Used by certain formatters to identify specific parts of the
 *                            filesnames associated with this log.
 *                            (For Example: 'C:\temp\MyLogs\MyLog_080922.log.Z' the logPrefix
 *                            would be 'MyLog_' and the logPostfix would be '.log.Z')
 *  timeZone - Whether the time (in the file name and record) is local server time or GMT
 * </pre>
 */
public class DirectoryReader implements Runnable, FastReader {
    
    //*********** CONSTANTS ***********
    
    /** Identifies the name of the configuration that stores the initial configuration */
    protected static final String CONFIG_firstLogLocation = "firstLogLocation";
    
    /** Identifies the name of the configuration that stores the current logfile name */
    public static final String CONFIG_currentLogLocation = "currentLogLocation";
    
    /** Identifies a NULL character. */
    private static final char NULL_CHAR = '\u0000';
    
    /** The number of milliseconds in a single second.  */
    private static final int MILLI_TO_SECONDS = 1000;
    
    /** Flags if a file position is at the end of the file. */
    protected static final long EOF_LOGPOSITION = -1;
    
    /** Flags if a file position is at the beginning of the file. */
    private static final long FILEHEAD_LOGPOSITION = 0;
    
    /** Flags an error condition.*/
    protected static final int ERROR_CODE = -1;
    
    /** Flags a success condition.*/
    protected static final int SUCCESS_CODE = 1;
    
    /** Flags that this configuration is marked as invalid. */
    protected static final int INVALID_CONFIG = -1;
    
    /** Flags that this configuration is marked as valid. */
    private static final int VALID_CONFIG = 1;
    
    // META DATA
    
    /**
     * Whether or not the times in log/data records
     * should be based on GMT (or local server) time
     */
    protected boolean _useGMT = false;
    
    // GENERAL
    
    /** Used to control the reading and stopping of this reader. */
    protected boolean _isAlive               = false;
    
    // FILENAME
    
    /** The prefix of this log file */
    protected String                            _filenamePrefix = null;
    /** The postfix of this log file */
    protected String                            _filenamePostfix = null;
    /** The seperator of this log file */
    protected char                              _filenameSeperator = NULL_CHAR;
    /** Stores the file path of the file to be read, may have changed since the config. */
    protected String                            _filePath = null;
    /** Formatting type (according to {@link FormatType}) of the names of files to be read. */ 
    private FilenameFormatterInterfaceFactory.FormatType _fileFormatterType = null;
    /** The formatter, based on the data of the current config. */
    protected FilenameFormatterInterface              _fnFormatter = null;
    /** Determines if the configuration is valid. */
    protected int                               _configStatus = INVALID_CONFIG;
    
    
     // ****** LOG FILE Config Tags **********
    
    /**
     * The tag identifying the configuration element specifying the type-name of the file formatter
     * to use.
     */
    protected static final String UDL_FILE_FORMATTER_TYPE      = "fileFormatterType";
    /**
     * The tag identifying the configuration element specifying what the file name seperator
     * character is.
     */
    protected static final String UDL_FILE_FORMATTER_SEPERATOR = "fileFormatterSeperator";
    /**
     * The tag identifying the configuration element specifying what the new file name prefix value
     * is.
     */
    protected static final String UDL_LOG_PREFIX               = "logPrefix";
    /**
     * The tag identifying the configuration element specifying what the new file name postfix value
     * is.
     */
    protected static final String UDL_LOG_POSTFIX              = "logPostfix";
    
    /**
     * The tag identifying the configuration element specifying whether the timezone associated with
     * this reader is local or GMT.
     */
    protected static final String TIME_ZONE                     = "timeZone";
    
    // OTHER
    
    /** The name of the reader. */
    protected String                      _readerName = null;
    /** The file path of our log. */
    protected String _logLocationDirectory = null;
    /** The configuration of this reader. */
    protected Udl               _config = null;
    /** The tool id of this reader. */
    protected String                      _toolId = "Unknown Tool ID";
    /** The logfile being read. */
    protected LogFile                     _logfile = null;
    /** The time to sleep during log checks in milliseconds. */
    protected int                         _sleepTime = 0;
    /** The factory we use for generating logfiles from config. */
    protected LogFileFactory              _factory = SimpleDirectoryLogFile.getLogFileFactory();
    
    /** The log interval (not used by this reader) */
    protected int                         _logInterval = 1;
    /** Flags that this reader is running. */
    protected volatile boolean            _running = false;
    
    /** A string representation of the GMT time zone */
    private static final String GMT = "GMT";
    
    /**
     * This is the tool id the read log entries are posted under
     */
    protected String             _patternToolId = null;
    
    /**
     * The DataHandler to use to post reports (created by our FastCenter)
     */
    protected DataHandler        _rawDataHandler;
    
    /** A flag defining whether this reader should generate raw point alerts */
    protected boolean            _sendAlert = true;

    /**
     * The Thread this reader is running in, will be null if not running.  Used to determine if this
     * reader is running and and to stop the running reader.
     * 
     * @see #stopReading(boolean)
     */
    protected ZenraTorThread                                _thread = null;

    /** The reader thread last asked to stop; startReading waits for it to finish. */
    private Thread _stoppingThread = null;

    private String _lastError;

    //*********** METHODS ***********
    
    public boolean setFastCenter(IFastCenter fastcenter)
    {
        this.fastcenter = fastcenter;
        return true; // All is well
    }
    protected IFastCenter fastcenter; 
    /**
     * Basic constructor, sets basic variables.
     */
    public DirectoryReader() {
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }
    
    /**
     * @see com.zenrator.tools.fast.FastReader#setConfiguration(com.zenrator.util.udl.Udl)
     */
    public boolean setConfiguration(Udl config)
    {
        boolean retVal = true;
        String MISSING_ATTRIBUTES = "Missing or invalid attributes: ";
        String errorMessage       = "";
        Udl u                     = null;

        if (_isAlive) {
            retVal = false;
        } else {
            _configStatus = INVALID_CONFIG;
        }

        if (retVal && null == config) {
            retVal = false;
            fastcenter.postError(getModule(),
                                "The configuration is null",
                                null, true);
        }

        if (retVal) {
            // Clean up any old references to files
            readerCleanup();
            
            // <toolId>
            u = config.getAttribute("toolId");
            errorMessage += ifNull("toolId", u, errorMessage);
            if (errorMessage.equals("")) {
                _toolId = u.getDataAsString();
            }

            // <readerName>
            u = config.getAttribute("readerName");
            errorMessage += ifNull("readerName", u, errorMessage);
            if (errorMessage.equals("")) {
                _readerName = u.getDataAsString();
            }
            
            // <logInterval>
            u = config.getAttribute("logInterval");
            errorMessage += ifNull("logInterval", u, errorMessage);
            if (errorMessage.equals("")) {
                try {
                    _sleepTime = u.getDataAsInt() * MILLI_TO_SECONDS;
                    if (_sleepTime <= 0){
                        errorMessage += includeComma("logInterval", errorMessage);
                    }
                } catch (NumberFormatException e) {
                    errorMessage += includeComma("logInterval", errorMessage);
                }
            }
            
            // <logLocation>
            u = config.getAttribute("logLocation");
            errorMessage += ifNull("logLocation", u, errorMessage);
            if (u != null) {
                String logLocation = u.getDataAsString();
                
                u = config.getAttribute(CONFIG_firstLogLocation);
                if (null == u || !u.getDataAsString().equals(logLocation)) {
                    config.addAttribute(CONFIG_firstLogLocation, logLocation);
                    config.addAttribute(CONFIG_currentLogLocation, logLocation);
                }
            }
            
            // <fileFormatterType>
            u = config.getAttribute(UDL_FILE_FORMATTER_TYPE);
            errorMessage += ifNull(UDL_FILE_FORMATTER_TYPE, u, errorMessage);
            
            // <logPrefix>
            u = config.getAttribute(UDL_LOG_PREFIX);
            errorMessage += ifNull(UDL_LOG_PREFIX, u, errorMessage);
            // <logPostfix>
            u = config.getAttribute(UDL_LOG_POSTFIX);
            errorMessage += ifNull(UDL_LOG_POSTFIX, u, errorMessage);
            
            // <logPostion>
            u = config.getAttribute("logStartPoint");
            errorMessage += ifNull("logStartPoint", u, errorMessage);

            if (!errorMessage.equals("")) {
                retVal = false;
                fastcenter.postError(getModule(),
                                    MISSING_ATTRIBUTES + errorMessage,
                                    null, true);
            }

        }
        
        if (retVal) {
            // this is AFTER validation so we avoid a clone of an config that might be missing required attributes.
            _config = config.clone(); // Make a copy of the reference and log position to pass to _logfile
            _configStatus = VALID_CONFIG;
        }
        
        if (retVal) {
            _patternToolId = _toolId;
            Udl temp = config.getAttribute("patternToolId");
            String patternToolId = null;
            if (temp != null) {
                patternToolId = temp.getDataAsString();
            }
            if (patternToolId != null) {
                _patternToolId = patternToolId;
            }
        }
        
        if (retVal) {
            _rawDataHandler = fastcenter.getDataHandler(_config);
            u = _config.getAttribute("readerOutput");
            _sendAlert = (u == null || u.getDataAsString().indexOf("Alert") >= 0);
        }
        
        return retVal;
    }
    
    /**
     * @see com.zenrator.tools.fast.FastReader#getConfiguration()
     */
    public Udl getConfiguration()
    {
        Udl retVal = null;
        if (_config != null) {
            _config.addAttribute("isReading", _isAlive);
            if (_isAlive && _logfile != null) {
                _config.addAttribute("logStartPoint", _logfile.getPosition());
            }
            retVal = _config.clone();
        }
        return retVal;
    }
    
    /**
     * @see com.zenrator.tools.fast.FastReader#startReading()
     */
    public boolean startReading()
    {
        // Wait for the previous reader thread to finish so it cannot run alongside a new one
        if (!ZenraTorThread.canJoin(_stoppingThread)) {
            return false;
        }
        _stoppingThread = null;
        if (_configStatus != INVALID_CONFIG && !_isAlive) {
            _thread = new ZenraTorThread(this, getClass().getName());
            _thread.start();
            for (int i = 0; !_running && i < 3; i++) {
                ZenraTorThread.canSleep(1000);
            }
        }
        if (isRunning()) {
            return true;
        } else {
            ErrorCenter.getInstance().postError(_lastError);
            return false;
        }
    }
    
    /**
     * @see com.zenrator.tools.fast.FastReader#stopReading(boolean)
     */
    public boolean stopReading(boolean unloadReader)
    {
        if (_thread != null) {
            _stoppingThread = _thread;
        }
        _thread = null;
        _isAlive = false;
        if (unloadReader) {
            _configStatus = INVALID_CONFIG;
            _config = null;
        }
        return true;
    }
    
    /**
     * Runs this reader.  This will initialize all file variables then loop until flagged to stop.
     * <p>
     * The methods called by run handle all of the work of reading log lines.  For this reason, if
     * the readAndPost, setNewConfig or initNewFilename methods are overridden or any
     * methods they call, then most likely methods calling those methods will also need to be
     * override as well.  For example, one could inadvertently break a subclass (See
     * DirectoryReaderFileModCheck) in an attempt to correct an issue.
     */
    public void run()
    {
        try {
            DisableRedirect64.disableWow64Redirection();
        
            _isAlive = true;
            IFastCenter fc = fastcenter;
            File                 file               = null;
            String               fileDirectory      = null;
            String               filename           = null;
            String               newFilename        = null;
            
            // Gather basic information about the filename, path, and most recent file found
            _isAlive = initFilenameProperties();
            if (_isAlive) {
                // Get the file (specified by the file path, may be a directory or a specific file)
                file = new File(_filePath);
                
                // Get the directory path (from file, if it is a file, use the parent directory)
                fileDirectory = getDirectoryPath(file);
                
                // Get the starting point (if the current file is alive)
                filename = initNewFilename(file);
                newFilename = filename;
            }
            
            if (_isAlive) {
                // Open the logfile at the position stored in the configuration
                _logfile = getConfigLogFile();
                try {
                    _rawDataHandler.startReading(_logfile);
                } catch (IOException ioe) {
                    Log.exception(getModule(), ioe);
                } catch (IllegalArgumentException iae) {
                    Log.exception(getModule(), iae);
                }
            }
            if (_isAlive) {
                // Get the new file (if one exists)
                file = new File(fileDirectory + filename);
                
                // We are officially running
                _running          = true;
                
                // The file does not exist yet and the position is at the end, so start from the head
                if (!file.exists() && _logfile.getPosition() < 0) {
                    _logfile.rewind();
                }
            }
            
            // Run in a loop until we are told to stop
            while (_isAlive) {
                // Read and post all of the lines in the file
                if (file.isFile()) {
                    readAndPost();
                }
                
                // Sleep for the predefined amount of time (This allows files to be added before
                //  the next check)
                sleep();
                
                // Determine if the current filename is before the newFilename (assumes that NOW is
                //  after the newFilename and increments while no new files are found)
                newFilename = incNewFilenameIfNeeded(newFilename);
                if (null == newFilename) {
                    _isAlive = false;
                    continue;
                } else {
                    // If we are on the right file, jump back to the top of the loop
                    if (newFilename.equals(filename)) {
                        continue;
                    }

                    String newFilePath = fileDirectory + newFilename;
                    // Ensure the file exists, if not, jump back to the top of the loop
                    if (!doesFileExist(newFilePath)) {
                        continue;
                    }

                    // Read all of the remaining lines of the old file
                    if (file.isFile()) {
                        readAndPost();
                    }

                    // Set up the new config
                    if (!setNewConfig(newFilePath)) {
                        _isAlive = false;
                        continue;
                    }

                    // We should now have a new filename, and a file to use for reading
                    filename = newFilename;
                    file = new File(newFilePath);
                }
                
            }
            
            // Clean up files
            readerCleanup();
        
        } // End Try
        finally {
            // Reset the local variables
            _thread = null;
            _running = false;
            fastcenter.toolStopped(_readerName);
        } // End Finally
    }
    
    /**
     * @see com.zenrator.tools.fast.FastReader#isRunning()
     */
    public boolean isRunning()
    {
        return _thread != null;    
    }
    
    /**
     * @see com.zenrator.tools.fast.FastReader#getToolId()
     */
    public String getToolId() {
        return _toolId;
    }
    
    public String getPatternToolId() {
        return _patternToolId;
    }
    
    /**
     * Cleans up the variables, and closes all files in use.
     */
    protected void readerCleanup ()
    {
        // Ensure we are not running
        stopReading(false);
        if (_logfile != null) {
            try {
                _logfile.close();
                _logfile = null;
            } catch (IOException e) {
                fastcenter.postError(getModule(), e.getMessage(), e, false);
            }
        }
        // Close any files we have open
        _rawDataHandler.stopReading();
    }
    
    /**
     * This method will determine if the configuration variable is null, and if so, be appended to
     * the available errorMessage string.
     * 
     * @param configAttribute - The name of the configuration attribute to validate
     * @param configValue - The actual variable to validate
     * @param errorMessage - The current error messages, used to decide whether a comma is needed
     * @return The attribute name (with a leading comma if needed) if the value is null, else an
     *         empty String
     */
    protected String ifNull(String configAttribute, Object configValue, String errorMessage) {
        String additionalMessage = "";
        if (null == configValue) {
            additionalMessage = includeComma(configAttribute, errorMessage);
        }
        return additionalMessage;
    }    
    
    /**
     * This method determines if the passed in newMessage should have a comma separating it in a
     * list of values.
     * 
     * @param newMessage - The message to be concatenated
     * @param oldMessage - The current message string, in which indicates whether or not this are to
     *                     be separated by a comma
     * @return A String of the new message with an appropriate delimiter for previous messages
     */
    protected String includeComma(String newMessage, String oldMessage) {
        String retMessage;
        if (!oldMessage.equals("")) {
            retMessage = ", " + newMessage;
        } else {
            retMessage = newMessage;
        }
        return retMessage;
    }
    
    /**
     * This method will transform the filename type string from the configuration into a format
     * type that can be used to instantiate the correct formatter for the given configuration.
     * 
     * @param filenameFormatterType - The name of the formatter type to be used to generate
     *                                filenames based on the current time
     * @return The matching format type
     *
     * @see FilenameFormatterInterfaceFactory
     */
    protected FilenameFormatterInterfaceFactory.FormatType getFilenameFormatterType(String filenameFormatterType) {
        return FilenameFormatterInterfaceFactory.FormatType.get(filenameFormatterType);
    }
    
    /**
     * This method parses out the directory that contains the file represented by the passed file
     * (if called with a directory, it will return the canonical path of that directory).
     * 
     * @param file - The file to get the path from
     * @return A String indicating the directory where the file can be found, ending with a
     *         separator
     */
    protected String getDirectoryPath(File file) {
        String dir = "";
        if (file.isDirectory()) {
            try {
                dir = file.getCanonicalPath() + File.separator;
            } catch (IOException ioe) {
                Log.exception(getModule(), ioe);
            }
        } else {
            try {
                dir = file.getParent() + File.separator;
            } catch (NullPointerException npe) {
                Log.exception(getModule(), npe);
            }
        }
        return dir;
    }
    
    /**
     * This method will use the configuration to populate the formatter information.
     * 
     * @return true if the file name properties were populated with no issues, else false
     * 
     * @see FilenameFormatterInterfaceFactory
     */
    protected boolean initFilenameProperties() {
        boolean  retVal = true;
        String MISSING_ATTRIBUTES = " Missing or invalid attributes: ";
        String error = "";
        
        _fileFormatterType = getConfigFilenameFormatterType();
        _filenamePrefix = getConfigPrefix();
        _filenamePostfix = getConfigPostfix();
        _filenameSeperator = getConfigSeperator();
        _filePath = getConfigFilePath();
        _useGMT = getUseGMT();
        
        // Validate the parts
        error += ifNull(UDL_LOG_PREFIX, _filenamePrefix, error);
        error += ifNull(UDL_LOG_POSTFIX, _filenamePostfix, error);
        error += ifNull("logLocation", _filePath, error);
        
        // Create the formatter, with the seperator only if one is configured
        if (null == _fileFormatterType) {
            error += includeComma("fileFormatterType", error);
        } else {
            _fnFormatter = (_filenameSeperator == NULL_CHAR)?
                    FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(_fileFormatterType, _filenamePrefix,
                                                          _filenamePostfix, _useGMT):
                    FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(_fileFormatterType, _filenameSeperator,
                                                    _filenamePrefix, _filenamePostfix, _useGMT);
            error += ifNull(UDL_FILE_FORMATTER_TYPE, _fnFormatter, error);
        }

        if (!error.equals("")) {
            _lastError = MISSING_ATTRIBUTES + error;
            fastcenter.postError(getModule(),
                                 _lastError,
                                 null, false);            
            retVal = false;
        } 
        
        return retVal;
    }
    
    /**
     * Retrieves the filename formatter type from the configuration.
     * 
     * @return The filename formatter type, or null if it is not present in the configuration
     * @see FilenameFormatterInterfaceFactory
     */
    protected FilenameFormatterInterfaceFactory.FormatType getConfigFilenameFormatterType() {
        FilenameFormatterInterfaceFactory.FormatType retVal = null;
        String filenameFormatter;
        if (_config != null) {
            Udl udlFormatterType = _config.getAttribute(UDL_FILE_FORMATTER_TYPE);
            if (udlFormatterType != null) {
                filenameFormatter = udlFormatterType.getDataAsString();
                retVal = getFilenameFormatterType(filenameFormatter);
            }
        }
        return retVal;
    }

    /**
     * Retrieves the filename formatter prefix from the configuration.
     * 
     * @return The filename formatter prefix
     */
    protected String getConfigPrefix() {
        String retVal = null;
        if (_config != null) {
            Udl logPrefix = _config.getAttribute(UDL_LOG_PREFIX);
            if (logPrefix != null) {
                retVal = logPrefix.getDataAsString();
            }
        }
        return retVal;
    }
    
    /**
     * Retrieves the filename formatter postfix from the configuration.
     * 
     * @return The filename formatter postfix
     */
    protected String getConfigPostfix() {
        String retVal = null;
        if (_config != null) {
            Udl logPostfix = _config.getAttribute(UDL_LOG_POSTFIX);
            if (logPostfix != null) {
                retVal = logPostfix.getDataAsString();
            }
        }
        return retVal;
    }
    
    /**
     * Retrieves the optional filename formatter seperator character from the configuration.
     * 
     * @return The filename formatter seperator character or NULL_CHAR if it is not present in the
     *         configuration
     */
    protected char getConfigSeperator() {
        char retVal = NULL_CHAR;
        if (_config != null) {
            Udl logSeperator = _config.getAttribute(UDL_FILE_FORMATTER_SEPERATOR);
            if (logSeperator != null) {
                retVal = logSeperator.getDataAsString().charAt(0);
            }
        }
        return retVal;
    }
    
    /**
     * This method returns the currentLogLocation from the configuration.
     * It is important to understand that this value differs from the logLocation attribute in the UDL.
     *
     */
    protected String getConfigFilePath() {
        String retVal = null;
        if (_config != null) {
            Udl logLocation = _config.getAttribute(CONFIG_currentLogLocation);
            if (logLocation != null) {
                retVal = logLocation.getDataAsString();
            }
        }
        return retVal;
    }

    /**
     * This method returns true if the `timeZone` attribute is set to `GMT`, false for
     * all other values (GMT->true, Time->false).
     */
    protected boolean getUseGMT() {
        boolean retVal = false;
        if (_config != null) {
            Udl timeZone = _config.getAttribute(TIME_ZONE);
            if (timeZone != null) {
                String datavalue = timeZone.getDataAsString();
                if (datavalue.equals(GMT))
                    retVal = true;
                else
                    retVal = false;
             }
         }
         return retVal;
    }

    /**
     * Verifies if a file is a valid system directory by checking whether its canonical path ends
     * with a path separator.
     * 
     * @param f - A file representing the system path to be verified
     * @return True if the canonical file path ends with a separator, else false
     */
    private boolean isValidDirectory(File f) {
        boolean returnvalue = false;
        String name = "";
        try {
            name = f.getCanonicalPath();
        } catch (IOException ioe) {
            // Ignored, the name stays empty
        }
        if (name.endsWith("\\") || name.endsWith("/")) {
            returnvalue = true;
        }
        return returnvalue;
    }
    
    /**
     * NOTE: This method contains system specific handling.
     * <p>
     * Return true if the absolute path of the File passed contains a backslash, or contains a
     * forward slash and does not end with a path separator.
     * 
     * @param f - The File object representing the file to test
     * @return True if the File object's path is considered a file path, else false
     */
    protected boolean isValidFile(File f) {
        boolean returnvalue = false;
        String name = f.getAbsolutePath();
        if (name.indexOf("\\") != -1
                || (name.indexOf("/") != -1 && !name.endsWith("/") && !name.endsWith("\\"))) {
            returnvalue = true;
        }
        return returnvalue;
    }

    /**
     * Finds/creates a filename for this new file.  If the path is a directory a new filename is
     * created by the formatter and stored in the configuration; if it is a file, its name is
     * checked against the filename format.  On failure the reader is flagged to stop.
     * 
     * @param file - The File object representing the current path and or filename of the logfile(s)
     * @return A String representation of the filename which would contain the current log data,
     *         or null on failure
     */
    protected String initNewFilename(File file) {
        String returnFilename = null;
        
        IFastCenter fc = fastcenter;
        
        // Determine the position we want to start at
        
        if (file.isDirectory()) {
            // Look for the next file
            returnFilename = _fnFormatter.createNewFilename();
            if (null == returnFilename) {
                _lastError = "Failed to create new file name";
                fc.postError(getModule(),  
                                     _lastError,
                                     null, true);
            } else if (!storeLogLocationToConfig(getDirectoryPath(file) + returnFilename, EOF_LOGPOSITION)) {
                _lastError = "Failed to store new file to config";
                fc.postError(getModule(), 
                                     _lastError,
                                     null, true);
                returnFilename = null;
                // the filename has not been set in the config
            }
        } else if (isValidFile(file)) {
            returnFilename = file.getName();
            if (!_fnFormatter.isFilenameFormat(returnFilename)) {
                StringBuilder error = new StringBuilder();
                error.append("File name '");
                error.append(returnFilename);
                error.append("' is of wrong format. Expected file format: ");
                error.append(_fnFormatter.getFilenameFormat());
                _lastError = error.toString();
                fc.postError(getModule(), _lastError, null, true);
                returnFilename = null;
            }
        } else {
            // We cannot find the given path
            StringBuilder error = new StringBuilder();
            error.append("File path '");
            error.append(file.getAbsoluteFile());
            error.append("' does not exsits. Expected file format: ");
            error.append(_fnFormatter.getFilenameFormat());
            _lastError = error.toString();
            fc.postError(getModule(),
                    _lastError,
                                 null, true);
            returnFilename = null;
        }
        
        if (null == returnFilename) {
            // Flag the reader to stop
            _isAlive = false;
        }
        return returnFilename;
    }

    /**
     * This method will ONLY store the logfile location and start position in memory
     * by updating the UDL config passed in to the reader.
     * 
     * @param newLogLocation - The value to use for currentLogLocation
     * @param startPoint - The value to start reading from within the file
     * @return true if the configuration element was modified, else false for failure
     */
    protected boolean storeLogLocationToConfig(String newLogLocation, long startPoint) {
        boolean retVal = false;
        if (_config == null) {
            fastcenter.postError(getModule(),
                                 "The configuration is null",
                                 null, true);
        } else {
            _config.addAttribute(CONFIG_currentLogLocation, newLogLocation);
            _config.addAttribute("logStartPoint", startPoint);
            retVal = true;
        }
        return retVal;
    }

    /**
     * This method is responsible for using the factory to generate a new logfile, it may fail due
     * to a missing log file or other error.
     * 
     * @return A LogFile implemented based on the type of logfile or null if there was a file error
     */
    protected LogFile getConfigLogFile() {
        LogFile retVal = null;
        try {
            retVal = _factory.getInstance(fastcenter, _config);
        } catch (FileNotFoundException fnfe) {
            Log.exception(getModule(), fnfe);
            fastcenter.postError(getModule(),
                                 "Unable to locate specified file.",
                                 fnfe, false);
        } catch (IOException e) {
            Log.exception(getModule(), e);
            fastcenter.postError(getModule(),
                                 "Could not retrieve new logfile from config",
                                 e, false);
        } catch (IllegalArgumentException iae) {
            Log.exception(getModule(), iae);
            fastcenter.postError(getModule(),
                                 "Could not retrieve new logfile from config",
                                 iae, false);
                 
        }
        if (null == retVal) {
            // Set the flag to false to exit reading
            _isAlive = false;
        }
                 
        return retVal;
    }
    
    /**
     * Reads from and posts any new alerts into the previously opened stack.  This contains
     * additional checks to ensure we are allowed to continue reading and the log file being read is
     * ready to read from.
     */
    protected void readAndPost () {
        if (_logfile.isModified()) {
            while (_logfile != null && !_logfile.isFinishedReading() &&
                   _isAlive) {
                
                String logEntry = readLogEntry();
                
                // Only post raw alerts if this reader provides them
                if (_sendAlert) {
                    fastcenter.processToolData(_patternToolId, _readerName, logEntry);
                }
            }
        }
    }
    
    /**
     * This method is responsible for reading the next line in the open file represented by
     * _logfile.  This method is meant to wrap the read method of the LogFile
     * implementation(s) to handle exceptions.
     * 
     * @see LogFile
     * @return A String representing the next log record from the current LogFile instance, or
     *         null if reading failed
     */
    protected String readLogEntry() {
        String retVal = null;
        try {
            retVal = _logfile.readLine();
        } catch (IOException e) {
            Log.exception(getModule(), e);
            fastcenter.postError(getModule(),
                                 e.getMessage(),
                                 e, false);
        }
        return retVal;
    }
    
    /**
     * This method sleeps for the number of milliseconds defined by _sleepTime (set during
     * configuration).  This allows the thread to be stopped between checking for new files and
     * reading new data from any open logfile.
     * 
     * @see ZenraTorThread#canSleep(long)
     */
    protected void sleep() {
        ZenraTorThread.canSleep(_sleepTime);
    }
    
    /**
     * Asks the formatter whether currFilename is before the 'now' filename.  If it is, the next
     * filename after currFilename is returned, otherwise currFilename itself is returned.
     * 
     * @param currFilename - The current filename to test.
     * @return The next filename if currFilename is before "now", currFilename otherwise, or null
     *         if the test failed or a filename could not be generated
     *
     * @see FilenameFormatterInterface
     */
    protected String incNewFilenameIfNeeded(String currFilename) {
        String retVal = null;
        String nowFilename = _fnFormatter.getNowFilename();
        
        switch(_fnFormatter.isBeforeFilename(currFilename, nowFilename)) {
        case ERROR_CODE:
            // Invalid Test.  Cannot determine if ..."
            fastcenter.postError(getModule(),
                                 "Invalid test.  Cannot determine if " + currFilename + " is before " + nowFilename,
                                 null, true);
            break;
        case SUCCESS_CODE:
            retVal = incrementNewFile(currFilename);
            break;
        default:
            // The filename has not changed
            retVal = currFilename;
            break;
        }
        
        return retVal;
    }
    
    /**
     * This method increments the passed in filename by using the instance of the
     * {@link FilenameFormatterInterface} associated with this DirectoryReader.  If for some reason
     * the next filename could not be figured out, this method will return null and write a warning
     * to the FAST Error log.
     * 
     * @param newFilename - The filename to increment
     * @return The next filename, or null if it could not be determined
     */
    protected String incrementNewFile(String newFilename)
    {
        // If we are rolling the log, we need to go to the next file
        String retVal = _fnFormatter.getNextFilename(newFilename);
        if (null == retVal) {
            fastcenter.postError(getModule(),
                                 "Failed to get the next file name",
                                 null, true);
            // the filename is not set
            retVal = null;
        }
        return retVal;
    }

    /**
     * This method uses standard Java methods to determine if a file of the given file path exists
     * on the local file system and, if so, returns true, else false.
     * 
     * @param filePath - A String representing the file path
     * @return true if the file exists else false if it does not exist
     */
    protected boolean doesFileExist(String filePath) {
        boolean retVal = false;
        File file = new File(filePath);
        if (file.isFile()) {
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * This method is responsible for taking the new file name and storing it as "current log" in
     * the UDL (in memory).  The method will also store a log starting position of 0, so that when
     * the reader next reads from the UDL it can create a logfile and use it.  This method will also
     * close the old logfile and get a new instance of the LogFile as it is represented in the UDL.
     * 
     * @param newFilePath - A file path that represents the new log file to be opened
     * @return true if the new configuration is stored and the new logfile is opened
     */
    protected boolean setNewConfig(String newFilePath) {
        boolean retVal = true;
        if (!storeLogLocationToConfig(newFilePath, FILEHEAD_LOGPOSITION)) {
            fastcenter.postError(getModule(),
                                 "Failed to store new file config",
                                 null, true);
            retVal = false;
        }
        // Open the next file and start reading at position 0
        if (_logfile != null) {
            try {
                _logfile.close();
            } catch (Exception e) {}
        }
        _logfile = getConfigLogFile();
        try {
            _rawDataHandler.softRestart(_logfile);
        } catch (IllegalArgumentException iae) {
            Log.exception(getModule(), iae);
        }
        if (null == _logfile) {
            retVal = false;
        }
        return retVal;
    }
    
    protected String getModule() { return "FAST:" + _readerName; }
}
