package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.puma.util.NovellNetwareLogFile;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;

/**
 * Reads log files from Novell Netware.
 */
public class NetwareFileReader extends NovellDirectoryReader implements CvsVersionInterface
{
    /**The version information for this file.*/
    public static final CvsInfo CVSVERSION = new CvsInfo("$Id: NetwareFileReader.java 23988 2011-04-14 21:36:54Z devuser $");
    
    /**
     * Used for determining what version of the tool is currently running.
     * 
     * @return CvsInfo contains the CVS information.
     */
    public CvsInfo version()
    {
        return CVSVERSION;
    }
    /**
     * Used for determining what tool is currently running.
     * 
     * @return null
     */
    public String module()
    {
        return null;
    }
    
    /*UDL element indicator keys*/
    protected static final String UDL_FILE_FORMATTER_TYPE_2 = "secondFileFormatterType";
    protected static final String UDL_LOG_INT_LEN = "integer_length";
    protected static final String UDL_LOG_MIDFIX = "logMidfix";
    
    /*FileNameFormatterInterface references*/
    private FilenameFormatterInterface _firstfnformatter = null;
    private FilenameFormatterInterface _secondfnformatter = null;
    /*Filename formatter types*/
    private FilenameFormatterInterfaceFactory.FormatType _filenameformattype1 = null;
    private FilenameFormatterInterfaceFactory.FormatType _filenameformattype2 = null;
    /*Filename components*/
    private String _filenameMidfix = null;
    private int _integer_length = -1;
    
    private boolean _doPaddedInc = true;
            
    /**
     * Constructor for Novell Netware Files.
     */
    public NetwareFileReader()
    {
        _factory = new NovellNetwareLogFile().getFactory();
    }
    
    /**
     * Last log file is used for comparison when the next log files are parsed.
     * 
     * @param currentfilename
     *            String current log file name.
     * @return String
     */
    @Override
    protected String incNewFilenameIfNeeded(String currentfilename)
    {
        String firstpart = "";
        String secondpart = "";
        String now_firstpart = "";
        String retval = "";
        int endoffirstpart = -1;
        int isbefore = -1;
        
        /*retrieving the first and second part of the current filename*/
        endoffirstpart = currentfilename.indexOf(_filenameMidfix)+_filenameMidfix.length();
        // The name is split just after the first occurrence of the midfix. If the midfix is
        // missing, indexOf returns -1, so the split falls at midfix length minus one.
        firstpart = currentfilename.substring(0, (endoffirstpart));
        secondpart = currentfilename.substring(endoffirstpart, currentfilename.length());        
        
        /*checking whether the first part of the current filename is before now's first part*/
        now_firstpart = _firstfnformatter.getNowFilename();
        // A result of 1 means the date part is older than now, 0 means it is current, and anything
        // else is treated as an invalid comparison.
        isbefore = _firstfnformatter.isBeforeFilename(firstpart, now_firstpart);
        if (isbefore== 1)
            {
                // When the date part is old, first try the next sequence number under the same
                // date. Only when that file doesn't exist yet does the name move on to the next
                // date.
                if(_doPaddedInc)
                {
                    retval = getNextFilename(firstpart,secondpart);
                    Log.debug(getModule()," retval: "+ retval, 8);
                    Log.debug(getModule(),"current: " + currentfilename, 8);
                    if(retval.equals(currentfilename))
                    {
                        // No newer sequence file exists, so the next call advances the date part
                        // instead.
                        _doPaddedInc=false;
                    }
                }
                else
                {
                    retval =_firstfnformatter.getNextFilename(firstpart)
                    +_secondfnformatter.getNowFilename();
                    _doPaddedInc = true;
                }
            }
        /*normal case: the current first part is still at now_firstpart, so do the normal inc of the second part*/
        else if (isbefore==0)
        {
            _doPaddedInc = true;
            retval = getNextFilename(firstpart,secondpart);
            
        }
        else 
        {
            _doPaddedInc = true;
            fastcenter.postError(getModule(),"Invalid test.  Cannot determine if " +
                    firstpart+" is before " + now_firstpart,null,true);
            // If the comparison fails, the current name is kept, so the same file is retried.
            retval = currentfilename;
        }
        Log.debug(getModule(),"ifneeded retval: " + retval, 8);
        return retval;
    }
    /**
     * Gets the next Log file in the series from the parameters passed in.
     *
     * If the next log file does not exist yet, the current name is returned.
     * 
     * @param firstpart first part of the current log file name.
     * @param secondpart second part of the current log file name.
     * @return String next log file name.
     */
    private String getNextFilename(String firstpart, String secondpart)
    {
        File fp = new File (_filePath);
        File logfile = null;
        String retval = "";
        // _filePath may name a file, a directory, or a file that doesn't exist yet but has the
        // configured postfix; each case chooses where to look for the next file.
        if (fp.isFile())
        {
            logfile = new File(fp.getParentFile(), firstpart
                    + _secondfnformatter.getNextFilename(secondpart));
        }
        else if (fp.isDirectory())
        {
            logfile = new File(fp, firstpart
                    + _secondfnformatter.getNextFilename(secondpart));
        }
        else if (fp.getName().endsWith(_filenamePostfix))
        {
            logfile = new File(fp.getParentFile(), firstpart
                    + _secondfnformatter.getNextFilename(secondpart));
        }
        else
        {
            fastcenter.postError(getModule(), "Cannot determine the log directory: "
                    + logfile, null, true);
        }
        if (Log.test(this.getClass(), 8))
        {
            Log.debug(CVSVERSION.getFilename(),"firstpart: "+ firstpart+ " secondpart: "+secondpart
                    ,8);
            Log.debug(CVSVERSION.getFilename(),"possible fname: "+ (logfile != null ? logfile.getName() : null),8);
        }
        if (logfile != null)
        {
            // The name advances only when the next file already exists on disk; otherwise the
            // current name is returned so tailing continues.
            if (logfile.exists())
            {
                retval = firstpart+_secondfnformatter.getNextFilename(secondpart);
            }
            else
            {
                retval = firstpart+secondpart;
            }
        }
        else
        {
            retval = firstpart+secondpart;
        }
        Log.debug(getModule(),"getnext.retval: "+retval,8);
        return retval;
    }

    /**
     * Gathers and initalizes the properties to track filenames.
     * 
     * @return boolean true if initalization was successful.
     */
    @Override
    protected boolean initFilenameProperties()
    {
        boolean retVal = true;
        final String MISSING_ATTRIBUTES = " Missing or invalid attributes: ";
        String error = "";
        
        _filenameformattype1 = getConfigFilenameFormatterType();
        _filenamePrefix      = getConfigPrefix();
        _filenamePostfix     = getConfigPostfix();
        _filePath            = getConfigFilePath();
        _filenameMidfix      = getMidfix();
        _integer_length      = getIntegerLength();
        _filenameformattype2 = getSecondConfigFilenameFormatterType();
        
        
        /*Check for configuration errors*/
        error += ifNull("logPrefix"     ,_filenamePrefix,error);
        error += ifNull("logPostfix"    ,_filenamePostfix,error);
        error += ifNull("logLocation"   ,_filePath,error);
        error += ifNull(UDL_LOG_MIDFIX  ,_filenameMidfix,error);
        // -1 is the marker for an integer_length that was never configured.
        if (_integer_length == -1)
        {
            error+= includeComma(UDL_LOG_INT_LEN,error);           
        }
        if (null == _filenameformattype1)
        {
            error+= includeComma("fileFormatterType",error);
        }
        if (null == _filenameformattype2)
        {
            error+= includeComma(UDL_FILE_FORMATTER_TYPE_2,error);
        }
        IFastCenter fc = fastcenter;
        
        /*checking for error if any*/
        if (error.equals(""))
        {
            _firstfnformatter = FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(
                    _filenameformattype1, _filenamePrefix, _filenameMidfix, false);
            // The second formatter gets no prefix or midfix, since it formats only the part after
            // the midfix, padded to _integer_length.
            _secondfnformatter = FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(
                    _filenameformattype2, "", "", false, _integer_length);
        }
        /*if there is an error, it is logged to FastCenter and retVal is returned as false*/
        else
        {
            fc.postError(getModule(), MISSING_ATTRIBUTES + error, null, false);
            retVal = false;
        }
        
        return retVal;
    }
    
    /**
     * Using the passed in file opens up and retains the information required to track the next filename.
     * 
     * @param file
     *            File object representing the log directory.
     * @return String name of the next file to be read.
     */
    @Override
    protected String initNewFilename(File file)
    {
        String returnFilename = null;
        IFastCenter fc = fastcenter;
        if (file.isDirectory())
        {
            // This concatenation is never null, so the null check below never fires.
            returnFilename = _firstfnformatter.createNewFilename()+_secondfnformatter.createNewFilename();
            if (null == returnFilename)
            {
                fc.postError(getModule(), "Failed to create new file name", null, true);
            }
            else if (!storeLogLocationToConfig(getDirectoryPath(file) + returnFilename, -1L))
            {
                fc.postError(getModule(), "Failed to store new file to config", null, true);
                returnFilename = null;
            }
        }
        else if (isValidFile(file))
        {
            returnFilename = file.getName();
            if (!isFilenameFormat(returnFilename))
            {
                fc.postError(getModule(), "File name '" + returnFilename + "' is of wrong format. Expected file format: "
                        +_firstfnformatter.getFilenameFormat()+_secondfnformatter.getFilenameFormat(), null, true);
                returnFilename = null;
            }
        }
        else 
        {
            fc.postError(getModule(), "File path '" + file.getAbsoluteFile() + "' does not exsits. Expected file format: "
                        +_firstfnformatter.getFilenameFormat()+_secondfnformatter.getFilenameFormat(), null, true);
            returnFilename = null;
        }
        if (null == returnFilename)
        {
            // Any failure here marks the reader as not alive.
            _isAlive = false;
        }
        return returnFilename;
    }
    
    /**
     * returns TRUE if the filename is of the format specified by the reader
     */
    private boolean isFilenameFormat(String returnfilename)
    {
        String firstpart = "";
        String secondpart = "";
        int endoffirstpart = returnfilename.indexOf(_filenameMidfix)+_filenameMidfix.length();
        firstpart = returnfilename.substring(0, (endoffirstpart));
        secondpart = returnfilename.substring(endoffirstpart, returnfilename.length());
        
        /*one check for the first part with the first filenameformatter
         *one check for the second part with the second filenameformatter*/
        if(_firstfnformatter.isFilenameFormat(firstpart) &&
                _secondfnformatter.isFilenameFormat(secondpart))
        {
            return true;
        }
        else return false;
    }

    /**
     * Retrieve the type of format to use from the config object.
     * 
     * @return FilenameFormatterInterfaceFactory.FormatType
     */
    private FilenameFormatterInterfaceFactory.FormatType getSecondConfigFilenameFormatterType()
    {
        FilenameFormatterInterfaceFactory.FormatType retVal = null;
        if (_config != null)
        {
            Udl udlFormatterType = _config.getAttribute(UDL_FILE_FORMATTER_TYPE_2);
            if (udlFormatterType != null)
            {
                String filenameFormatter = udlFormatterType.getDataAsString();
                retVal = getFilenameFormatterType(filenameFormatter);
            }
        }
        return retVal;
    }
    private int getIntegerLength()
    {
        int retVal = -1;
        if (_config != null)
        {
            Udl udlIntegerLength = _config.getAttribute(UDL_LOG_INT_LEN);
            if (udlIntegerLength != null)
            {
                retVal = udlIntegerLength.getDataAsInt();
            }
        }
        return retVal;
    }
    private String getMidfix()
    {
        String retVal = null;
        if (_config != null)
        {
            Udl udlMidfix = _config.getAttribute(UDL_LOG_MIDFIX);
            if (udlMidfix != null)
            {
                retVal = udlMidfix.getDataAsString();
            }
        }
        return retVal;
    }

 

}
