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

/**
 * FastReader that reads log lines from InterScan log files. It uses the reader
 * configuration UDL to determine where to read from and sends the data to the
 * DataHandler. The log source rotates daily; files are named
 * iscan.log.YYYY.MM.DD and the reader moves on to the next day's file.
 *
 *  Supported configurations (*Required):
 *      toolId (String used when sending data to FastCenter)*
 *      readerName (String name attached to the reader)*
 *      logInterval (Number of seconds between log reads, default:1)
 *      logLocation (Full path to log file or log file directory. Examples: D:\MYFILE.TXT /var/log/)*
 *      logStartPoint(File position to start reading, default: 0)
 */

public class InterScanDirectoryReader implements FastReader, Runnable
{
    static final String _defaultReaderName = "InterScanDirectoryReader";
    static final Udl _defaultConfiguration;
    private static final String _DefaultLogLocation = "C:\\InterScan\\";
    private static int _defaultLogInterval = 1;
    static
    {
        _defaultConfiguration = new Udl("ReaderConfiguration");
        _defaultConfiguration.addAttribute("logType",_defaultReaderName);
        _defaultConfiguration.addAttribute("toolId","toolId required");
        _defaultConfiguration.addAttribute("readerName", _defaultReaderName);
        _defaultConfiguration.addAttribute("logLocation", _DefaultLogLocation);
        _defaultConfiguration.addAttribute("logInterval",_defaultLogInterval);
        _defaultConfiguration.addAttribute("logStartPoint",0L);
        
    }
    private String _logLocationPrefix = _DefaultLogLocation;

    private Udl _config = null;

    private Thread _thread = null;
    private String _toolId = null;
    protected String _patternToolId = null;
    private String _readerName = _defaultReaderName;
    private LogFile _logfile = null;
    private int _sleepTime = 0;
    private LogFileFactory _factory = (new SimpleLogFile()).getFactory();
    private int _logInterval = _defaultLogInterval;
    private Date _rightNow = new Date();

    protected boolean _running = false;
    protected DataHandler _rawDataHandler;
    protected boolean  _sendAlert = true;

    protected IFastCenter fastcenter;
        
    public boolean setFastCenter(IFastCenter fastcenter) {
        this.fastcenter = fastcenter;
        return true;
    }

    public InterScanDirectoryReader()
    {
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }
    
    /**
     * Makes sure the logfile is properly set. It takes the Udl _config
     * and changes logLocation if it is a directory to something that works
     * with this class.
     *
     * If the filename is something usable already, the class leaves it
     * unchanged.
     *
     * @return true if the file was set to something usable, false otherwise
     */
    private boolean ensureProperLogFile() {
        String fullFileName = getFileNameFromConfig();
        // A path that is neither a directory nor an existing file falls through to return true, so
        // a missing day's file is not an error here.
        File f = new File(fullFileName);
        if (f.isDirectory()) {
            // A directory path becomes the prefix and today's file inside it is opened, keeping
            // the configured start point (-1).
            _logLocationPrefix = fullFileName;
            if (!_logLocationPrefix.endsWith(File.separator) &&
                    !_logLocationPrefix.endsWith("/")) {
                _logLocationPrefix += File.separator;
            }
            return changeLogFile(new Date(), -1);
        }
        if (f.isFile()) {
            String fileName = fullFileName.substring(indexOfFileName(fullFileName));
            try {
                // Fixed offsets match "iscan.log.YYYY.MM.DD": year at 10-14, month at 15-17, day
                // at 18-20, e.g. "iscan.log.2004.03.07" is exactly 20 characters.
                Integer.parseInt(fileName.substring(10,14));
                Integer.parseInt(fileName.substring(15,17));
                Integer.parseInt(fileName.substring(18,20));
                // Parsing runs first so a short or non-numeric name lands in the catches and is
                // reported as malformed below.
                if (fileName.substring(0,10).equals("iscan.log.") &&
                        fileName.length() == 20)
                {
                    _logLocationPrefix = fullFileName.substring(0,indexOfFileName(fullFileName));
                    return true;
                }
            }
            catch(NumberFormatException nfe)
            {
                // nothing
            }
            catch(IndexOutOfBoundsException ioobe)
            {
                // nothing
            }
            ErrorCenter.getInstance().postError("Malformed filename: " + fileName);
            return false;
        }
        return true;
    }

    /**
     * Changes the log file given the set date. Config contains logLocation
     * which is the filename to read from. All of the files should already exist
     *
     * @param date date of the new file
     * @param startPoint the place in the log to start reading in, set to -1 if you don't
     *   want to change the start point
     * @return true if everything went fine, false otherwise
     */
    private boolean changeLogFile(Date date, long startPoint)
    {
        if (_config == null) {
            ErrorCenter.getInstance().postError(
                    new NullPointerException("_config null"));
            return false;
        }
        // Changes go into a copy so _config stays on the old file if the factory or the handler
        // restart throws.
        Udl copiedConfig = _config.clone();
        String newLogFile = getNewLogFileLocation(date);

        copiedConfig.addAttribute("logLocation",newLogFile);
        // A negative start point leaves the configured logStartPoint as it was.
        if (startPoint >= 0)
            copiedConfig.addAttribute("logStartPoint",startPoint);

        try {
            _logfile = _factory.getInstance(fastcenter, copiedConfig);
            // softRestart hands the new file to the handler that already holds the old one, rather
            // than a full start.
            _rawDataHandler.softRestart(_logfile);
        }
        catch(IOException e)
        {
            ErrorCenter.getInstance().postError(e);
            return false;
        }
        catch(IllegalArgumentException e)
        {
            ErrorCenter.getInstance().postError(e);
            return false;
        }
        // Only reached after the new log file opened, so _config always names the file being read.
        _config = copiedConfig.clone();
        return true;
    }
    
    /**
     * Move to the next logFile. If directory/date format is not correct,
     * this will abort. Otherwise, the next day's log file is set in the config.
     *
     * @return true is everything went fine, false otherwise
     */
    private boolean incrementLogFileDay()
    {
        String fullFileName = getFileNameFromConfig();
        // Never true, since indexOfFileName returns at most the string length; bad names are
        // caught by the parse exceptions below.
        if (fullFileName.length() < indexOfFileName(fullFileName))
            return false;
        String fileName = fullFileName.substring(indexOfFileName(fullFileName));
        try
        {
            // Day+1 relies on GregorianCalendar being lenient: day 32 of month 0 rolls over to
            // February 1.
            GregorianCalendar gc = new GregorianCalendar(
                getFileYear(fileName),
                getFileMonth(fileName)-1,
                getFileDay(fileName)+1);

            // A new day's file is read from position 0.
            return changeLogFile(gc.getTime(),0);
        }
        catch(StringIndexOutOfBoundsException sioobe)
        {
            // nothing
        }
        catch(NumberFormatException nfe)
        {
            // nothing
        }
        return false;
    }
    
    /**
     * Return the filename that we want to use for given date. This is dependant
     * on the location prefix.
     *
     * @param dateForFile the date we want to get
     * @return the file-name
     */
    private String getNewLogFileLocation(Date dateForFile)
    {
        String newLogFileLocation = "iscan.log.";
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(dateForFile);
        newLogFileLocation +=
            gc.get(Calendar.YEAR) + "." +
            leadingZero(gc.get(Calendar.MONTH)+1) + "." +
            leadingZero(gc.get(Calendar.DAY_OF_MONTH));

        newLogFileLocation = _logLocationPrefix+newLogFileLocation;
        return newLogFileLocation;
    }

    /**
     * If the filename is structured currently, and it is the previous file,
     * this will compare the filename with today's date, and return true if
     * 24 hours have passed. Otherwise, return false.
     *
     * @return true is the file is structured properly and it is the previous
     *          day's file
     */
    private boolean fileIsPreviousDay()
    {
        String fullFileName = getFileNameFromConfig();
        String fileName = fullFileName.substring(indexOfFileName(fullFileName));
        GregorianCalendar gc = new GregorianCalendar();
        try
        {
            // True once midnight after the file's date has passed, e.g. file 2004.03.07 becomes
            // "previous" from 2004-03-08 00:00 local time.
            if (new GregorianCalendar(
               getFileYear(fileName),
               getFileMonth(fileName)-1,
               getFileDay(fileName)+1).before(gc))
            {
                return true;
            }
        }
        catch(StringIndexOutOfBoundsException sioobe)
        {
            // nothing
        }
        catch(NumberFormatException nfe)
        {
            // nothing
        }
        return false;
    }
    
    /**
     * If the filename is structured properly, will return the month of the filename.
     * @param fileName the filename to check the month in
     * @return the value of the month
     * @throws the errors associated with parsing
     */
    private int getFileMonth(String fileName) throws NumberFormatException, StringIndexOutOfBoundsException
    {
        return Integer.parseInt(fileName.substring(15,17));
    }
    /**
     * If the filename is structured properly, will return the day of the filename.
     * @param fileName the filename to check the day in
     * @return the value of the day
     * @throws the errors associated with parsing
     */
    private int getFileDay(String fileName) throws NumberFormatException, StringIndexOutOfBoundsException
    {
        return Integer.parseInt(fileName.substring(18,20));
    }
    
    /**
     * If the filename is structured properly, will return the year of the filename.
     * @param fileName the filename to check the year in
     * @return the value of the year
     * @throws the errors associated with parsing
     */
    private int getFileYear(String fileName) throws NumberFormatException, StringIndexOutOfBoundsException
    {
        return Integer.parseInt(fileName.substring(10,14));
    }

    /**
     * Gets the logLocation out of the _config, because it could
     * return things in various places depending on how the
     * class is configured at the moment
     *
     * @return the logLocation attribute because of the _config
     */
    private String getFileNameFromConfig()
    {
        if (_config == null) return _DefaultLogLocation;
        Udl logLocation = _config.getAttribute("logLocation");
        if (logLocation != null) return logLocation.getDataAsString();
        return _DefaultLogLocation;
    }
    
    /**
     * This will return the beginning location of the file name in
     * a filepath. It technically has other uses
     * @param fullPath full path to the location
     * @return int with the index of the filename
     */
    private int indexOfFileName(String fullPath) 
    {
        // Takes whichever separator occurs last so both Windows and Unix style paths work; with no
        // separator the whole string is the name.
        int index = fullPath.lastIndexOf("/");
        if (index < fullPath.lastIndexOf("\\")) {
            index= fullPath.lastIndexOf("\\");
        }
        if (index < 0 || index >= fullPath.length()) {
            return 0;
        }
        return index+1;
    }

    /**
     * Basically, this corrects the date so it can be read by the date formatter.
     * @param data the input data
     * @returns the output data which is parsed
     */
    private String parseDate(String data)
    {
        if (data == null) return "";

        String theRest = "";
        int dateOffset = 0;
        try
        {
            // Throws IndexOutOfBounds on an empty line, which is handled in the catch below.
            char ch = data.charAt(0);
            if (!Character.isDigit(ch)) // if it starts with the location
            {
                // If the line starts with a non-digit prefix, the timestamp begins after the first
                // backslash; the prefix is kept unchanged.
                dateOffset = data.indexOf("\\")+1; // start at next delimiter
            }
            else dateOffset = 0;

            // get the rest
            theRest = data.substring(dateOffset+19); // guts
            String secs = leadingZero(Integer.parseInt(data.substring(dateOffset+17,dateOffset+19)));
            String mins = leadingZero(Integer.parseInt(data.substring(dateOffset+14,dateOffset+16)));
            String hours = leadingZero(Integer.parseInt(data.substring(dateOffset+11,dateOffset+13)));
            String days = leadingZero(Integer.parseInt(data.substring(dateOffset+3,dateOffset+5)));
            String months = leadingZero(Integer.parseInt(data.substring(dateOffset+0,dateOffset+2)));
            int years = Integer.parseInt(data.substring(dateOffset+6,dateOffset+10));
            // piece it all together
            theRest = data.substring(0,dateOffset)+
            "" +
            years +
            "-" +
            months +
            "-" +
            days +
            " " +
            hours +
            ":" +
            mins +
            ":" +
            secs +
            "." +
            "000000000" + // pad out the zeros that are needed for the nanoseconds, seconds
            theRest;
            return theRest;
        }
        catch(NumberFormatException nfe)
        {
            // don't worry about it, have it put it in the datahandler, will get an error and then act on it properly
            nfe.printStackTrace();
            System.out.println(data);
        }
        catch(IndexOutOfBoundsException ioobe)
        {
            ioobe.printStackTrace();
        }
        // On any parse failure the line is passed on unchanged so the data handler can report it.
        fastcenter.postError(_readerName, "Malformed InterScan file log data: " + data,null,true);
        return data;// if it fails, return the original, and let the datahandler deal with it
    }
    

    private String leadingZero(int number)
    {
        // Pads single digits to two places, e.g. 7 becomes "07"; negatives are left as they are.
        if (number <=9 && number >=0) return "0"+number;
        return number+"";
    }

    /**
     * Configures the reader for operation. Does not start reading
     * @param config the configuration to use to configure reader
     */
    public boolean setConfiguration(Udl config)
    {
        // Configuration is refused while a reader thread exists.
        if (_thread != null) return false;

        if (config == null) {
            ErrorCenter.getInstance().postError(
                    new NullPointerException("Parameter 1 (Udl config) is null"));
            return false;
        }

        if (_logfile != null) {
            // Passing true also clears _config, but it is reassigned from the argument just below.
            stopReading(true);
        }

        _config = config.clone();

        Udl u = _config.getAttribute("toolId");
        if (u == null) {
            ErrorCenter.getInstance().postError("toolId is not present");
            return false;
        }
        else
            _toolId = u.getDataAsString();
        
        u = _config.getAttribute("readerName");
        if (u == null) {
            ErrorCenter.getInstance().postError("readerName is null");
            return false;
        }
        _patternToolId = _toolId;
        // patternToolId is read from the caller's config, not the clone; without it, the toolId is
        // used.
        Udl temp = config.getAttribute("patternToolId");
        String patternToolId = null;
        if (temp != null) {
            patternToolId = temp.getDataAsString();
        }
        if (patternToolId != null) {
            _patternToolId = patternToolId;
        }
        _readerName = u.getDataAsString();
        
        u = _config.getAttribute("logInterval");
        try {
            // logInterval is in seconds, so 1 becomes 1000 ms; a bad number leaves the previous
            // _sleepTime.
            _sleepTime = (u == null) ? _defaultLogInterval
                                     : u.getDataAsInt();
            _sleepTime *= 1000;
        }
        catch (NumberFormatException e) {
            Log.exception(getModule(), e);
        }
        
        if (_sleepTime <= 0) {
            ErrorCenter.getInstance().postError("logInterval out of range: "
                    + _sleepTime);
            return false;
        }

        u = _config.getAttribute("logLocation");
        if (u == null) {
            ErrorCenter.getInstance().postError("logLocation is not present");
            return false;
        }

        _rawDataHandler = fastcenter.getDataHandler(config);
        
        u = config.getAttribute("readerOutput");
        // Lines are forwarded only when readerOutput is absent or contains "Alert".
        _sendAlert = ((u == null) || (u.getDataAsString().indexOf("Alert") >= 0));

        return true;
    }


    /**
     * Tries to start data retrieval. Before calling startReading() you should
     * set a valid configuration.
     */
    public boolean startReading() {
        // See if the configuration has been set before starting up.
        if (!setConfiguration(_config))
            return false;

        try {
            if (!ensureProperLogFile())  return false;
            
            _logfile = _factory.getInstance(fastcenter, _config);
            _rawDataHandler.startReading(_logfile);
        }
        catch (IOException e) {
            ErrorCenter.getInstance().postError(e);
            return false;
        }
        catch(IllegalArgumentException e)
        {
            ErrorCenter.getInstance().postError(e);
            return false;
        }

        _thread = new Thread(this, _toolId + "-" + _readerName);
        _thread.start();
        return true;
    }

    /**
     * Tries to stop data retrieval. The reader will be restarted if you call
     * startReading().
     */
    public boolean stopReading(boolean unloadReader) {
        // Clearing _thread makes the run loop exit at its next check.
        _thread = null;
        if (_logfile != null) {
            try {
                _logfile.close();
                _logfile = null;
            }
            catch (IOException e) {
                ErrorCenter.getInstance().postError(e);
                return false;
            }
            finally {
                _rawDataHandler.stopReading();
            }
        }

        if (unloadReader) {
            _config = null;
        }
        return true;
    }


    /**
     * Returns a deep copy of the reader configuration. 'isReading' and
     * 'logStartPoint' config values are updated.
     */
    public Udl getConfiguration() {
        // isReading and the current read position are written into _config itself before the copy
        // is returned.
        _config.addAttribute("isReading", (_thread != null));
        if (_thread != null && _logfile != null) {
            _config.addAttribute("logStartPoint", _logfile.getPosition());
        }
        return _config.clone();
    }


    /**
     * Returns the toolId that uniquely identifies the owner of the reader.
     */
    public String getToolId() {
        return _toolId;
    }


    public String getPatternToolId() {
        return _patternToolId;
    }

    /**
    * The thread body that reads new lines from the log file and sends
    * them to FastCenter.
    */
    public void run() {
        try {
            _running = true;
            if (!ensureProperLogFile()) {
                postLastError("Cannot open file");
                stopReading(false);
                return;
            }
            String data = "";
            IFastCenter fc = fastcenter;
            // Loops until stopReading or another start replaces _thread.
            while (Thread.currentThread() == _thread) {
                if (_logfile == null) {
                    stopReading(false);
                    break;
                }
                // Drains the current file only while it exists; otherwise checks whether the day
                // rolled over.
                if ((new File(getFileNameFromConfig())).isFile()) {
                    try {
                        while ((_logfile != null) && !_logfile.isFinishedReading()) {
                            String line = _logfile.readLine();
                            if (_sendAlert) {
                                // Readlines go through parseDate only when they will be sent.
                                line = parseDate(line);
                                fc.processToolData(_patternToolId, _readerName, line);
                            }
                        }
                    }
                    catch (IOException e) {
                        Log.exception(getModule(), e);
                    }
                }
                else if (fileIsPreviousDay()) {
                    if (!incrementLogFileDay()) {
                        postLastError("Cannot find new day's file");
                        stopReading(false);
                        break;
                    }
                    if (!ensureProperLogFile()) {
                        postLastError("Cannot open new day's file");
                        stopReading(false);
                        break;
                    }
                }
                else {
                    if (!ensureProperLogFile()) { // actually lets us try again to open
                        postLastError("Cannot open today's file");
                        stopReading(false);
                        break;
                    }
                }
                try { Thread.sleep(_sleepTime); } catch (InterruptedException e) {}
                // After the pause, rolls to the next day only when yesterday's file is fully read,
                // so late lines are not lost.
                if (fileIsPreviousDay() && _logfile.isFinishedReading()) {
                    if (!incrementLogFileDay()) {
                        postLastError("Cannot find next day's file");
                        stopReading(false);
                        break;
                    }
                    if (!ensureProperLogFile()) {
                        postLastError("Cannot open next day's file");
                        stopReading(false);
                        break;
                    }
                }
            }
        } finally {
            // Always reports the stop to FastCenter, even when the thread exits on an error.
            _running = false;
            fastcenter.toolStopped(_readerName);
        }
    }

    public boolean isRunning() {
        return (_thread != null);
    }

    /**
     * Post the last error in the ErrorCenter to the FastCenter
     */
    private void postLastError(String errorMsg)
    {
        Object o = ErrorCenter.getInstance().getLastError();
        if (o instanceof Throwable) {
            fastcenter.postError(_readerName, errorMsg, (Throwable) o, false);
        } else {
            // Assumes ErrorCenter has a last error; a null one would throw here.
            fastcenter.postError(_readerName, errorMsg + ": " + o.toString(), null, false);
        }
    }

    private String getModule() {
        return "FAST:" + _readerName;
    }
}
