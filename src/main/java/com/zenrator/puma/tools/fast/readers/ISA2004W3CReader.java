package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads tab-delimited ISA 2004 W3C firewall logs whose file names have two parts, split just after
 * the midfix, each part built and checked by its own filename formatter.
 */
public class ISA2004W3CReader extends AbstractW3CReader 
implements CvsVersionInterface {

    //////////////////////
    //  static
    //////////////////////

    /**
     * The UDL tag for log midfix
     */
    protected static final String UDL_LOG_MIDFIX = "logMidfix";

    /**
     * The UDL tag for second file formatter type of the filename
     */
    protected static final String UDL_FILE_FORMATTER_TYPE_2 = "secondFileFormatterType";

    /**
     * The UDL tag for integer length of filename
     */
    protected static final String UDL_LOG_INT_LEN = "integer_length";

    /**
     * The UDL tag for the field order
     */
    protected static final String UDL_FIELD_ORDER = "transposeFieldOrder";

    /**
     * The delimiter of the field order
     */
    protected static final String UDL_FIELD_LOCATIONS_DELIM = ",";

    /**
     * The UDL tag for using daylight savings
     */
    protected static final String USE_DAYLIGHT_SAVINGS = "useDaylightSavings";

    // There are hooks left to allow subclasses to change the date.
    // The substr() indexes include methods are protected, not private
    // so that subclasses can change them.
    private int DATE_INDEX = 1;
    /**
     * Offsets into a yyyy-MM-dd date: "2011-04-14" gives year 0-4, month 5-7, day 8-10.
     */
    protected int YEAR_START = 0;
    protected int YEAR_END = 4;
    protected int MONTH_START = 5;
    protected int MONTH_END = 7;
    protected int DAY_START = 8;
    protected int DAY_END = 10;
    protected String DATE_DELIM = "/";

    /**
     * Assigned here but not read by any code in this class.
     */
    private String _noValueEntry = "-";

    /**
     * The first file name formatter
     */
    private FilenameFormatterInterface _firstfnformatter = null;

    /**
     * The second file name formatter
     */
    private FilenameFormatterInterface _secondfnformatter = null;

    /**
     * The first file name formatter type
     */
    private FilenameFormatterInterfaceFactory.FormatType _filenameformattype1 = null;

    /**
     * The second file name formatter type
     */
    private FilenameFormatterInterfaceFactory.FormatType _filenameformattype2 = null;

    /**
     * The midfix
     */
    private String _filenameMidfix = null;

    /**
     * The integer length
     */
    private int _integer_length = -1;

    /**
     * Flag for weather to use the paddedInc
     */
    private boolean _doPaddedInc = true;

    /**
     * Integer Array of field locations
     */
    private int [] _locationarray = null;

    /**
     * Flag for whether daylight savings is applied
     */
    protected boolean _usingDaylightSavings = false;

    /**
     * The simple date formatter
     */
    protected SimpleDateFormat _sdf = null;

    /**
     * The line date time pattern.
     */
    protected Pattern _datetimepat;
    {
        // Output format matches the date/time layout that _datetimepat reads, so rewritten lines
        // keep the same shape.
        _sdf = new SimpleDateFormat( "MM/dd/yyyy\tHH:mm:ss" );
        // Group 1 is the first field with its tab, groups 2-7 are MM, dd, yyyy, HH, mm, ss, and
        // group 8 is the rest of the line from the next tab on. The date must already be in
        // MM/dd/yyyy form, as modifyEntry produces.
        _datetimepat = Pattern.compile( "^([^\\t]+\\t)(\\d\\d)/(\\d\\d)/(\\d\\d\\d\\d)\\t(\\d\\d):(\\d\\d):(\\d\\d)(\\t.*)" );
    }

    //CVS Version
    public static final CvsInfo CVSVERSION = new CvsInfo("$Id: ISA2004W3CReader.java 23988 2011-04-14 21:36:54Z jdoe $");

    public ISA2004W3CReader() {
        super();
        // Must equal the number of entries put into _w3cEntries by setW3CEntries (indexes 0 to
        // 31).
        super._numW3CElements = 32;
        super._entryDelim = "\t";
        super._resultDelim = "\t";
    }

    /**
     * Return true if data from the configuration was set properly.
     * This method is expected to set fields from the configuration data.
     *
     * It may be overriden by derived classes.
     */
    protected boolean initFilenameProperties()
    {
        // Every missing attribute is gathered into one message, so a single error lists all of
        // them instead of stopping at the first.
        boolean retVal = true;
        final String MISSING_ATTRIBUTES = " Missing or invalid attributes: ";
        String error = "";
        // Do the following:
        // * Get the data from the configuration
        // * If there's no problem with the data from the cfg, create the
        //   two filename formatters.

        _filenameformattype1 = getConfigFilenameFormatterType();

        _filenamePrefix = getConfigPrefix();
        _filenamePostfix = getConfigPostfix();
        _filePath = getConfigFilePath();
        _filenameMidfix = getMidfix();
        _integer_length = getIntegerLength();
        _filenameformattype2 = getSecondConfigFilenameFormatterType();

        // Read before the formatters are built because both of them take it.
        _useGMT = getUseGMT();

        // Capture fields that are blank
        error = error + ifNull("logPrefix", _filenamePrefix, error);
        error = error + ifNull("logPostfix", _filenamePostfix, error);
        error = error + ifNull("logLocation", _filePath, error);
        error = error + ifNull(UDL_LOG_MIDFIX, _filenameMidfix, error);
        // -1 is the value getIntegerLength returns when the attribute is absent.
        if (_integer_length == -1)
        {
            error = error + includeComma(UDL_LOG_INT_LEN, error);
        }
        if (null == _filenameformattype1)
        {
            error = error + includeComma("fileFormatterType", error);
        }
        if (null == _filenameformattype2)
        {
            error = error + includeComma(UDL_FILE_FORMATTER_TYPE_2, error);
        }

        IFastCenter fc = fastcenter;

        // Formatters are only built when every attribute is present, so they stay null after a
        // failed call.
        if (error.equals(""))
        {
            //Creates the formatters for the two parts of the log file name
            _firstfnformatter = FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(
                _filenameformattype1, _filenamePrefix, _filenameMidfix, _useGMT);
            // The second formatter gets an empty prefix because the prefix and midfix already
            // belong to the first part.
            _secondfnformatter = FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(
                _filenameformattype2, "", _filenamePostfix, _useGMT, _integer_length);
        }
        else
        {
            fc.postError(this.getModule(), MISSING_ATTRIBUTES + error, null, false);
            retVal = false;
        }

        return retVal;
    }

    /**
     * This method initializes this reader with a node from a XML config file.  The
     * node from the config file is to be inserted into a udl object to abstract it
     * away from the XML tags.
     *
     * This method sets some additional configyration items in addition to the
     * super class's method.
     *
     * @param config a udl object which represents a node in the xml conf file
     **/
    public boolean setConfiguration(Udl config)
    {
        // If the base configuration fails, daylight savings is not read and the failure is
        // returned unchanged.
        boolean retval = super.setConfiguration(config);
        if (! retval)
        {
            return retval;
        }

        // Read whether daylight savings should be applied
        Udl u = config.getAttribute(USE_DAYLIGHT_SAVINGS);
        if (null != u)
        {
            _usingDaylightSavings = u.getDataAsBoolean();
        }
        else
        {
            // A missing useDaylightSavings attribute is reported but does not fail configuration;
            // _usingDaylightSavings stays false.
            fastcenter.postError(getModule(), "Missing or invalid attributes: useDaylightSavings", null, true );
        }

        return retval;
    }

    /**
     * Initialize a new file and return the name of the new file.
     *
     * If a file for use is not found, or if a new filename is not properly
     * created, the _isAlive field will be set to false.
     *
     * It is assumed that all the filename properties are set, from the
     * configuration data, before this method called.
     *
     * @param file the current file
     * @return the new file name
     */
    protected String initNewFilename( File file )
    {
        String returnFilename = null;
        IFastCenter fc = fastcenter;

        // A directory means no file was named, so a file name is built for the current time and
        // stored as the starting log location.
        if( file.isDirectory() )
        {
            returnFilename = _firstfnformatter.createNewFilename() +
                _secondfnformatter.createNewFilename();
            // The concatenation is never null, so a null from either formatter shows up as the
            // text "null" in the name, not through this check.
            if( null == returnFilename )
            {
                fc.postError(this.getModule(), "Failed to create new file name",
                             null, true);
            }
            else
            {
                //Writes inital log location to config
                if ( ! storeLogLocationToConfig( getDirectoryPath( file )+
                                                 returnFilename, -1 ) )
                {
                    fc.postError(this.getModule(), "Failed to store new file to config",
                                 null, true);
                    returnFilename = null; //Set return filename to null
                }
            }
        }
        else
        {
            // A named file must exist and match the prefix, digits, midfix, digits, postfix
            // pattern; any failure stops the reader.
            if( isValidFile( file ) )
            {
                returnFilename = file.getName();
                if( ! isFilenameFormat( returnFilename ) )
                {
                    fc.postError(this.getModule(), "File name '" +
                                 returnFilename +
                                 "' is of wrong format. Expected file format: " +
                                 _firstfnformatter.getFilenameFormat() +
                                 _secondfnformatter.getFilenameFormat(),
                                 null, true);
                    //Set filename to null to to check for failure
                    returnFilename = null;
                }
            }
            else
            {
                fc.postError(this.getModule(), "File path '" +
                             file.getAbsoluteFile() +
                             "' does not exsits. Expected file format: " +
                             _firstfnformatter.getFilenameFormat() +
                             _secondfnformatter.getFilenameFormat(),
                             null, true);
                //Set filename to null to to check for failure
                returnFilename = null;
            }
        }
        // Any failure path leaves the name null, which stops the run loop.
        if (null == returnFilename)
        {
            _isAlive = false;
        }
        return returnFilename;
    }

    /**
     * This method checks to see if filename was of the correct format
     */
    private boolean isFilenameFormat(String returnfilename)
    {
        String firstpart = "";
        String secondpart = "";
        int endoffirstpart = -1;
        // Prefix, midfix and postfix are used as regular expressions, so any metacharacters in
        // them are not matched literally.
        if (returnfilename.matches(_filenamePrefix + "\\d+" +
                                   _filenameMidfix + "\\d+" +
                                   _filenamePostfix))
        {
            // The split comes after the first occurrence of the midfix. A midfix that also appears
            // inside the prefix would split at the wrong place.
            endoffirstpart = returnfilename.indexOf(_filenameMidfix) +
                _filenameMidfix.length();
            firstpart = returnfilename.substring(0, endoffirstpart);
            secondpart = returnfilename.substring(endoffirstpart,
                                                  returnfilename.length());
            if (_firstfnformatter.isFilenameFormat(firstpart) &&
                _secondfnformatter.isFilenameFormat(secondpart))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets integer length
     */
    private int getIntegerLength()
    {
        int retVal = -1;
        if( _config != null )
        {
            Udl logPrefix = _config.getAttribute(UDL_LOG_INT_LEN);
            if ( logPrefix != null )
            {
                // A value of -1 here means the same as a missing attribute to
                // initFilenameProperties.
                retVal = logPrefix.getDataAsInt();
            }
        }
        return retVal;
    }

    /**
     * Gets midfix
     */
    private String getMidfix()
    {
        String retVal = null;
        if( _config != null )
        {
            Udl logPrefix = _config.getAttribute(UDL_LOG_MIDFIX);
            if ( logPrefix != null )
            {
                retVal = logPrefix.getDataAsString();
            }
        }
        return retVal;
    }

    /**
     * Checks for a newFilename to use. Called after each sleep of the run loop.
     */
    protected String incNewFilenameIfNeeded(String currentfilename)
    {
        String firstpart = "";
        String secondpart = "";
        String now_firstpart = "";
        String retval = "";
        int endoffirstpart = -1;
        int isbefore = -1;
        // The name must contain the midfix. If it does not, indexOf returns -1 and the split point
        // becomes midfix length minus one.
        endoffirstpart = currentfilename.indexOf(_filenameMidfix) + _filenameMidfix.length();
        firstpart = currentfilename.substring(0, endoffirstpart);
        secondpart = currentfilename.substring(endoffirstpart, currentfilename.length());

        now_firstpart = _firstfnformatter.getNowFilename();
        //Test to see if log file is in the past
        isbefore = _firstfnformatter.isBeforeFilename(firstpart, now_firstpart);
        // 1 means the current first part is older than the current time's. The reader first
        // advances the second part. When that yields no change, the next call moves to the next
        // first part and resets the second part to now. The flag alternates so both are tried.
        if (isbefore == 1)
        {
            if (_doPaddedInc)
            {
                //Gets the nextFilename based on second formatter
                retval = getNextFilename(firstpart, secondpart);
                Log.debug(this.getModule(), " retval: " +retval, 8);
                Log.debug(this.getModule(), "current: " +currentfilename, 8);
                //If nothing changed, advance the first part on the next call
                if (retval.equals(currentfilename))
                {
                    _doPaddedInc = false;
                }
            }
            else
            {
                //Advances the first part and uses the current second part
                retval = _firstfnformatter.getNextFilename(firstpart) +
                    _secondfnformatter.getNowFilename();
                _doPaddedInc = true;
            }
        }
        else if (isbefore == 0)
        {
            _doPaddedInc = true;
            retval = getNextFilename(firstpart, secondpart);
        }
        else
        {
            _doPaddedInc = true;
            fastcenter.postError(this.getModule(), "Invalid test.  Cannot determine if " +
                                 firstpart + " is before " + now_firstpart, null, true);
            // The current name is kept so the loop goes on reading the same file after a
            // comparison error.
            retval = currentfilename;
        }

        Log.debug(this.getModule(), "ifneeded retval: "+retval, 8);

        return retval;
    }

    /**
     * This method returns the next filename
     */
    private String getNextFilename(String firstpart, String secondpart)
    {
        File fp = new File(_filePath);
        File logfile = null;
        String retval = "";
        if (fp.isFile())
        {
            // The next name is used only if that file already exists on disk. Otherwise the
            // current name is returned, so the reader never switches to a file that is not there
            // yet.
            logfile = new File(fp.getParentFile(), firstpart + _secondfnformatter.getNextFilename(secondpart));
        }
        else if (fp.isDirectory())
        {
            logfile = new File(fp, firstpart + _secondfnformatter.getNextFilename(secondpart));
        }
        else if (fp.getName().endsWith(_filenamePostfix))
        {
            logfile = new File(fp.getParentFile(), firstpart + _secondfnformatter.getNextFilename(secondpart));
        }
        else
        {
            Log.debug(this.getModule(), "Cannot determine the log directory.", 8);
            // logfile is always null at this point.
            fastcenter.postError(this.getModule(), "Cannot determine the log directory: " + logfile, null, true);

        }
        if (logfile != null)
        {
            if (logfile.exists())
            {
                retval = firstpart + _secondfnformatter.getNextFilename(secondpart);
            }
            else
            {
                retval = firstpart + secondpart;
            }
        }
        else
        {
            retval = firstpart + secondpart;
        }
        Log.debug(this.getModule(), "getnext.retval: " + retval, 8);
        return retval;
    }

    /**
     * This method gets the log second file formatter type.
     */
    private FilenameFormatterInterfaceFactory.FormatType getSecondConfigFilenameFormatterType()
    {
        FilenameFormatterInterfaceFactory.FormatType retVal = null;
        if( _config != null )
        {
            Udl udlFormatterType = _config.getAttribute(UDL_FILE_FORMATTER_TYPE_2);
            if ( udlFormatterType != null )
            {
                String filenameFormatter = udlFormatterType.getDataAsString();
                retVal = getFilenameFormatterType(filenameFormatter);
            }
        }
        return retVal;
    }


    public String module()
    {
        return("ISA2004W3CReader");
    }


    public CvsInfo version()
    {
        return(CVSVERSION);
    }

    /**
     * A setter for the log file standard W3C space delimited field info.
     * This info include both the names of the fields
     * and their line or record index location.
     *
     * W3C is the world wide web consortium
     */
    protected void setW3CEntries()
    {

        // Positions are zero-based field indexes in a line; keys are the field names.
        HashMap localTemp = super._w3cEntries;

        localTemp.clear();

        localTemp.put( "computer", new Integer( 0 ));
        localTemp.put( "date", new Integer( 1 ));
        localTemp.put( "time", new Integer( 2 ));
        localTemp.put( "IP protocol", new Integer( 3 ));
        localTemp.put( "source", new Integer( 4 ));
        localTemp.put( "destination", new Integer( 5 ));
        localTemp.put( "original client IP", new Integer( 6 ));
        localTemp.put( "source network", new Integer( 7 ));
        localTemp.put( "destination network", new Integer( 8 ));
        localTemp.put( "action", new Integer( 9 ));
        localTemp.put( "status", new Integer( 10 ));
        localTemp.put( "rule", new Integer( 11 ));
        localTemp.put( "application protocol", new Integer( 12 ));
        localTemp.put( "bidirectional", new Integer( 13 ));
        localTemp.put( "bytes sent", new Integer( 14 ));
        localTemp.put( "bytes sent intermediate", new Integer( 15 ));
        localTemp.put( "bytes received", new Integer( 16 ));
        localTemp.put( "bytes received intermediate", new Integer( 17 ));
        localTemp.put( "connection time", new Integer( 18 ));
        localTemp.put( "connection time intermediate", new Integer( 19 ));
        localTemp.put( "source proxy", new Integer( 20 ));
        localTemp.put( "destination proxy", new Integer( 21 ));
        localTemp.put( "source name", new Integer( 22 ));
        localTemp.put( "destination name", new Integer( 23 ));
        localTemp.put( "username", new Integer( 24 ));
        localTemp.put( "agent", new Integer( 25 ));
        localTemp.put( "session ID", new Integer( 26 ));
        localTemp.put( "connection ID", new Integer( 27 ));
        localTemp.put( "interface", new Integer( 28 ));
        localTemp.put( "IP header", new Integer( 29 ));
        localTemp.put( "protocol payload", new Integer( 30 ));
        localTemp.put( "GMT time", new Integer( 31 ));
    }

    /**
     * Overridden from W3Creader to return the modified entry.
     */
    protected String modifyEntry(String entry, int position) {
        // DATE_INDEX is private, so subclasses need their own copy and their own override to use
        // another index.
        if (position == DATE_INDEX) {
            // The date is in W3C format (YYYY-mm-dd).  Rearrange it to (MM/dd/YYYY)
            String year = entry.substring(YEAR_START, YEAR_END);
            String month = entry.substring(MONTH_START, MONTH_END);
            String day = entry.substring(DAY_START, DAY_END);
            entry = month + DATE_DELIM + day + DATE_DELIM + year;
        }
        return entry;
    }


    ////////////////////
    //   Runnable
    ///

    /**
     * The thread's run method.
     *
     * First check to see if there is a log file to read and then
     * setup initial log information and start reading.
     */
    public void run()
    {
        try
        {
            _running = true;
            _isAlive = true;

            IFastCenter fc = fastcenter;

            File file = null;
            String fileDirectory = null;
            String filename = null;
            String newFilename = null;

            // Every later step is skipped when configuration fails, and the finally block still
            // reports the stop.
            _isAlive = initFilenameProperties();
            if(_isAlive)
            {
                file = new File( _filePath );
                fileDirectory = getDirectoryPath( file );
                filename = initNewFilename( file );
                newFilename = filename;
            }

            if (_isAlive)
            {
                // Reading starts from the log file recorded in configuration, which can differ
                // from the file name worked out above.
                _logfile = getConfigLogFile();
                //Set up initial raw data file and parameters
                try
                {
                    _rawDataHandler.startReading( _logfile );
                }
                catch (IOException ioe)
                {
                    Log.exception(this.getModule(), ioe);
                }
                catch (java.lang.IllegalArgumentException iae)
                {
                    Log.exception(this.getModule(), iae);
                }
            }


            //////////////////////
            // Main loop
            //////////////////////
            if(_isAlive)
            {
                // fileDirectory comes from getDirectoryPath and must end with a separator, because
                // it is joined to the name directly.
                file = new File( fileDirectory+filename );
            }

            while( _isAlive )
            {
                // Don't go through the file if a new file is available, go
                // straight to that file.
                if( file.isFile() ) {
                    readAndPost();
                }

                sleep();

                // The log may be cycled out and so,
                //  check for new file to read from
                newFilename = incNewFilenameIfNeeded( newFilename );

                // incNewFilenameIfNeeded shown here never returns null; this guards overrides that
                // can.
                if (null == newFilename)
                {
                    // An error has occurred in incNewFileNameIfNeeded
                    // so, shut down.
                    _isAlive = false;
                    continue;
                }

                // filename changes only after a switch succeeds, so this compares against the file
                // being read.
                if ( newFilename.equals( filename ) )
                {
                    // No new file is available
                    continue;
                }

                String newFilePath = fileDirectory + newFilename;
                // the name is "new", but the file exists.
                if( doesFileExist( newFilePath ) )
                {
                    // There is a "new" file to read from.

                    //Read any data remaining on old file
                    if( file.isFile() ) {
                        readAndPost();
                    }

                    //Set up new configuration
                    if(!setNewConfig( newFilePath ) )
                    {
                        _isAlive = false;
                        continue;
                    }

                    filename = newFilename;//Update filename

                    // Set up new file
                    file = new File( newFilePath );

                } //end if file exists

            }// end while loop

            readerCleanup();
        }
        finally
        {
            _running = false;
            // Runs on every exit, including exceptions, so the controller always learns that the
            // reader stopped.
            fastcenter.toolStopped( _readerName );
        }
    }

    /**
     * Construct a line of output for a log entry.
     */
    protected String constructLineEntry( String line )
    {
        String retVal = line;
        boolean parsedCorrectly = false;
        String tail = null;
        String head = null;
        // The base class returns null for empty or whitespace lines, and those lines are returned
        // as given.
        String s = super.constructLineEntry( line );

        if( null != s )
        {
            // The line is not empty or whitespace.
            // Fix the date so that it displays without the
            // W3C constraint
            long timeInMillis = 0;
            GregorianCalendar gcFromFile = null;
            try
            {
                Matcher datetimematcher = _datetimepat.matcher( s );
                if( datetimematcher.matches() )
                {
                    head = datetimematcher.group(1);
                    tail = datetimematcher.group(8);
                    int year = Integer.parseInt(datetimematcher.group(4));
                    // GregorianCalendar months start at zero, so "04" becomes 3.
                    int month = Integer.parseInt(datetimematcher.group(2)) - 1;
                    int day = Integer.parseInt(datetimematcher.group(3));
                    int hour = Integer.parseInt(datetimematcher.group(5));
                    int minute = Integer.parseInt(datetimematcher.group(6));
                    int second = Integer.parseInt(datetimematcher.group(7));
                    // match all or match none, so set this
                    parsedCorrectly = true;
                    // Built in the JVM default time zone, so the line's wall-clock time is read as
                    // local time.
                    gcFromFile = new GregorianCalendar(year, month, day, hour, minute, second);
                }
                else
                {
                    // nothing matched, return the line as is
                    retVal = s;
                }
            }
            catch( NumberFormatException nfe )
            {
                Log.err( this, "NumberFormatException in parsing date correctly. " + nfe.getMessage() );
                if( Log.test( this, 11) )
                {
                    Log.exception( this.module(), nfe );
                }
            }
            catch ( ArrayIndexOutOfBoundsException aioobe )
            {
                Log.err( this, "ArrayIndexOutOfBoundsException in parsing date correctly. " + aioobe.getMessage() );
                if( Log.test( this, 11) )
                {
                    Log.exception( this.module(), aioobe );
                }
            }

            if( parsedCorrectly )
            {
                timeInMillis = gcFromFile.getTime().getTime();
                // Adds the raw zone offset to shift the local reading. For example, at UTC-07:00
                // the time 10:00:00 becomes 03:00:00.
                if( _useGMT )
                {
                    TimeZone tz = gcFromFile.getTimeZone();
                    timeInMillis += tz.getRawOffset();
                    // The extra hour is added only when the flag is set and the shifted instant
                    // falls in daylight time in the default zone.
                    if( _usingDaylightSavings && tz.inDaylightTime(new Date(timeInMillis)))
                    {
                        // add one hour, in milliseconds, for daylight savings
                        timeInMillis += (3600 * 1000);
                    }
                }
                StringBuffer sb = new StringBuffer();
                sb.append( head );
                sb.append( _sdf.format( new Date( timeInMillis ) ) );
                sb.append( tail );
                retVal = sb.toString();
            }
        }
        Log.method_debug( this, "returning line from contructlineentry: " + retVal );
        return retVal;
    }
}
