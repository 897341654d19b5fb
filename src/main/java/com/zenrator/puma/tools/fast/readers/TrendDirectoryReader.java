package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.puma.tools.fast.readers.filenameformatter.YYYYMMDDRotationFilenameFormatter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The TrendReader - reads in TrendDirectoryReader logs from a directory, following file rotation.
 */
public class TrendDirectoryReader extends DirectoryReader
	implements CvsVersionInterface
{
	private static final String MODULE = "TrendDirectoryReader";
    public String module() { return MODULE; }

    public static final CvsInfo VERSION = new CvsInfo( "$Id: TrendDirectoryReader.java 23988 2011-04-14 21:36:54Z devuser $" );
    public CvsInfo version()
	{
		return VERSION;
	}

    protected static final String DOTROTATION_FORMATTER_TYPE = "Daily: ";
    
    /**
     * internal variables
     */
    protected boolean _usesTrendType = false;  /* Does this setup use the Trend type of logName (i.e. logName.xxx.11.10.09.1708 exists )*/
    protected FilenameFormatterInterface _trendFormatter = null;
    protected String _logPrefix;
    protected String _logPostfix;
    protected String _baseDir;
    protected String _fileFormat;
    protected boolean _seekEoF = false;
	
	/**
     * Configures this reader using the UDL and reads the log prefix, postfix,
     * location and file format from it.
     */
    public boolean setConfiguration( Udl config )
    {
        // Configure this object using the verified udl.
		boolean retVal = super.setConfiguration(config);
		
		// A missing attribute gives "" rather than null, so later indexOf and length calls do not
		// throw.
		this._logPrefix = readUdlAttribute(config, "logPrefix");
		this._logPostfix = readUdlAttribute(config, "logPostfix");
		this._baseDir = readUdlAttribute(config, "logLocation");
		this._fileFormat = readUdlAttribute(config, "fileFormatterType");
		
		/* check to see if the file is of the trend style (contains rrrr)
		 * 
		 * trend format will make base dir === dir thats storing the trend files
		 * to find the next one, use getNextExistingFile();
		 * 
		 */
		this._usesTrendType = this._fileFormat.indexOf("rrrr")>=0;

		// Set the pointer to either start of the directory, or end of the file, as
		// opposed to starting that of the oldest file. 
		this._seekEoF = this.configureBaseDir();
		
		return retVal;

    }    
    
    
    protected String readUdlAttribute( Udl config, String attribute ) {
		String retVal = null;
		
		// Returns null for null input, but "" when the attribute is absent.
		if(config == null || attribute == null )
			return retVal;
		
		Udl udl = config.getAttribute(attribute);
		if(udl != null)
			retVal = udl.getDataAsString( );
		else
			retVal = "";
		
		return retVal;
	}
	
	/**
	 * Checks the configured logLocation.  If it is a directory, its canonical path is stored
	 * as _baseDir.  If it is a file, its parent directory becomes _baseDir.
	 * @return false if the config said to traverse a single file line by line
	 */
	protected boolean configureBaseDir() {
		boolean isDirectory = true;
		String file = null;
		
		if(  this._baseDir != null )  {
			File test = new File(this._baseDir);
			
			if ( test.isFile() ) {
				isDirectory = false;
				file = this._baseDir;
				// The file name is dropped here; only its parent directory is kept.
				this._baseDir = test.getParent();
				
			} 
			else if (test.isDirectory())
				try {
					// If the canonical path cannot be resolved, the configured path is kept as is.
					this._baseDir = test.getCanonicalPath();
				} catch ( IOException ioe ) { /*swallow */ }
		}
		
		return isDirectory;
	}
	
	private String getLatestFile(String filename){
		String nextFile = filename;
		String lastFile;
		
		// Follows existing successors until none is found, returning the newest; the start file
		// itself is returned if none exists.
		do {
			lastFile = nextFile;
			nextFile = getNextExistingFile(lastFile);
			
		} while(nextFile != null);
		
		return lastFile;
	}
	
	protected String getLogEntry(){
		return super.readLogEntry();
	}

	/**
	 * Reads in the <tt>String</tt> line / entries of a Trend log file. 
	 * 
	 * <p>A leading date in the format yyyy/MM/dd HH:mm:ss zzzzzzzzz is replaced
	 * by its value in milliseconds.
	 * 
	 *  @return the piece of log data just read
	 * 
	 */
	protected String readLogEntry(){
		String line = super.readLogEntry();
		// The pattern is 29 characters, so a line needs at least that many before a date is tried.
		String dateFormat = "yyyy/MM/dd HH:mm:ss zzzzzzzzz";
		/* pull the date from the front and convert them to milliseconds so that we can read logs in order of time, as opposed to in order of arbitrary filename */
		if(line != null && line.length() >= dateFormat.length()){
			String timestamp = formatDate(line.substring(0, dateFormat.length()), dateFormat);
			
			if(timestamp != null)
				line = timestamp + line.substring(dateFormat.length());
			
			// String.replace returns a new string; the result is not assigned, so line keeps its
			// newlines.
			line.replace('\n', ' ');
		}
		return line;
	}
	
	protected String formatDate(String date, String format){
		try {
			DateFormat df = new SimpleDateFormat(format);
			// A new formatter per call, so no shared SimpleDateFormat state between threads.
			long milliTime = df.parse(date).getTime();
			return String.valueOf(milliTime);
			
		} catch( Exception e) {
			/* bad date - nevermind */	
		}
		
		return null;
	}
	
    /* (non-Javadoc)
     * Creates the Trend rotation formatter for daily formats when the Trend naming is used.
     */
	protected FilenameFormatterInterfaceFactory.FormatType getFilenameFormatterType(String filenameFormatterType) {
		FilenameFormatterInterfaceFactory.FormatType retVal = null;
		// The Trend formatter is only built for types starting with "Daily: " and only when the
		// format contains "rrrr".
		if ( filenameFormatterType.startsWith(TrendDirectoryReader.DOTROTATION_FORMATTER_TYPE) )
		{
			boolean dots = false;
			boolean rotate = false;

			try {
				dots = this._fileFormat.indexOf("yyyy.mm.dd") >= 0;
				rotate = this._fileFormat.indexOf("rrrr") >= 0;
			} catch (Exception e) {}

			if ( this._usesTrendType )
				this._trendFormatter = new YYYYMMDDRotationFilenameFormatter(this._logPrefix, this._logPostfix, dots, rotate);
			
			retVal = super.getFilenameFormatterType(filenameFormatterType);			
		} else {
			retVal = super.getFilenameFormatterType(filenameFormatterType);
		}
		return retVal;
	}   	

    /* (non-Javadoc)
	 * @see com.zenrator.puma.tools.fast.readers.DirectoryReader#incNewFilenameIfNeeded(java.lang.String)
     */
	protected String incNewFilenameIfNeeded(String curFilename) {
		String retVal = null;
		
		if ( this._usesTrendType )
		{
			String next = this.getNextExistingFile(curFilename);
			// Falls back to the parent's rollover when no next Trend file exists yet.
			if (next == null) retVal = super.incNewFilenameIfNeeded(curFilename);
			else retVal = next;
		}
		
		if ( retVal == null ) retVal = super.incNewFilenameIfNeeded(curFilename);
		
		return retVal;
	}
	
	/**
	 * filename must start with _logPrefix and _fnFormatter must be a
	 * YYYYMMDDRotationFilenameFormatter, or this throws.
	 */
	private String getNextExistingFile(String filename){
		/* strip off the extra prefix */
		String testFile = filename.substring(this._logPrefix.length());
		/* look for the same day */
		String file = this._logPrefix + ((YYYYMMDDRotationFilenameFormatter)this._fnFormatter).increment(testFile, false);
		File test = new File(this._baseDir, file); 

		if(test.exists()){
			return file;
		} else {
			/* check for the next day */
			file = this._logPrefix + ((YYYYMMDDRotationFilenameFormatter)this._fnFormatter).increment(testFile, true);
			if(file != null){
				test = new File(this._baseDir, file);
				if(test.exists())
					return file;
			}
		}
		
		/* can't find any logs */
		return null;
	}
	
	
	/**
	 * Figure out what file to start reading now in the directory.  When seeking to the
	 * end, newer Trend files are followed to the newest one and reading starts at its end.
	 * The chosen location is stored to the config.
	 * 
	 * @param file the directory being read.
	 * @return the filename which is appropriate to start reading.
	 */
	@Override
	protected String initNewFilename(File file){
	    String filename = super.initNewFilename(file);
	    int startPoint = 0;
	    
	    /* Do a couple quick tests to see if there are any newer files available */
        if ( this._seekEoF )
        {
            // A start point of -1 asks for reading from the end of the file, not the start.
            startPoint = -1;
    		String nextFile = null;
    
    		// Without Trend naming the parent's choice of file is kept and only the start point
    		// changes.
    		if (this._usesTrendType)
    			do {
    				nextFile = this.getNextExistingFile(filename);
    				if (nextFile != null) filename=nextFile;
    				
    			} while (nextFile != null);
        }

	    // Save the start point to the config
	    this.storeLogLocationToConfig(this.getDirectoryPath(file)+filename, startPoint);
	    
		return filename;
	}		
}
