package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <p>Represents an append-only log file.  A monitored log file is having
 * its end read out as change occur.</p>
 *
 * <p><code>SimpleLogFile</code> will monitor the file on the disk for change.
 * It will automatically adjust its internal offset pointer as the log shrinks
 * or is moved.</p>
 * 
 * <p>Reading a line follows this sequence:</p>
 * <ol type="1" > 
 * <li>Reopen and rewind if the file has moved.</li>
 * <li>Adjust to file shrinking.</li>
 * <li>Read a single non-empty line (as "message").</li>
 * <li>Transmit the line to the registered <code>DataHandler</code>.</li>
 * </ol>
 */
public class SimpleLogFile
	implements LogFile, CvsVersionInterface
{
	/*
	 * CVS info
	 */
    /** CVS info */
	public static final CvsInfo VERSION = new CvsInfo("$Id: SimpleLogFile.java 23872 2011-03-14 18:39:19Z devuser $");

    /** CVS info */
	public CvsInfo version() { return VERSION; }
	
    /** CVS info */
	public String module() { return null; }

	private final static String MODULE = "SimpleLogFile";

    /** The singleton LogFileFactory for SimpleLogFiles */
	private static final LogFileFactory _factory = new SimpleLogFileFactory();
	
   /*
	* Class Variables
	*/
    /** Active file handle */
    protected RandomAccessFile _readFile = null;
    /** The File object of the source log file */
    protected File _file;

    /** The canonical path name of the source log file */
    protected String _name;
	
    /** The size of the file the last time it was read (0 if never), as reported
     * by File.length() */
    protected long _length = 0;
    /** The last modification of the file the last time it was read (0 if never),
     * as reported by <code>File.lastModified()</code> */
    protected long _lastModified = 0;
    /** The location to start reading, whether or not the file has changed */
    protected volatile long _offset = -1;
    /** The sizeCheck method to use when detecting moves: 0=compare the open
     *  handle's length with File.length(), 1=compare it with the length of a
     *  separately opened RandomAccessFile
     */
    public static final int OPT_fastSizeCheck = 0;
    /**
     * Any value other than 1 behaves like the fast check, since hasMoved only tests for 1.
     */
    public static final int OPT_slowSizeCheck = 1;
    protected int _sizeCheckMethod = OPT_fastSizeCheck;

    /**
     * Starts as a do-nothing handler so readLine can always call send without a null check.
     */
    protected DataHandler _dataHandler = IFastCenter.NOP_DATA_HANDLER;

    /*
     * Additional survival
     */
    /**
     * Initialize this class member variables and open the file.  During
     * initialization, the working file descriptor is opened and the
     * offset pointer is set.
     * 
     * <ul>
     *     <li>Open file descriptor</li>
     *     <li>Set the offset pointer to the start offset, or to the end of
     *     the file if the start offset is negative.</li>
     * </ul>
     * 
     * @param logfile source log file
     * @param startOffset offset to start reading at, negative for end of file
     * @throws IOException thrown on file access error
     */
    protected void init(File logfile, long startOffset)
            throws IOException
    {
        // The canonical path is kept so a later move can be detected by reopening the same name.
        _name = logfile.getCanonicalPath();
        _file = new File(_name);

        // Opens the file when it exists; if it is missing the handle stays null and readLine
        // retries later.
        fixMovedFile();

        if (startOffset < 0) {
            seekToEnd();
        } else {
            setState(startOffset);
        }

        // Done last because setState just stored the real length; -1 makes the first isModified
        // and isFinishedReading report unread data.
        forceRead();
    } 

    /** Force a read on the files next isModified() */
    public void forceRead()
    {
        // No real file length is negative, so -1 differs from File.length() even for an empty or
        // missing file.
        _length = -1;
    }

    /** Set the internal state of the file */
    protected void setState(long offset)
    {
        _offset = offset;
        // File.length() returns 0 for a missing file, so the stored state is also 0 then.
        _length = _file.length();
        _lastModified = _file.lastModified();
    }

    /** If the underlying file has moved, reopen it */
    private final boolean fixMovedFile()
        throws IOException
    {
        // Works on a local copy of the volatile-free handle so the checks below see one consistent
        // value.
        RandomAccessFile readFile = _readFile;

        // Check for a move
        if (hasMoved()) {
            Log.info(this,_file.getName()," - Log moved, reopening and rewinding.");
            _file = new File(_name);
            if (readFile != null) {
                readFile.close();
            }
            readFile = null;
            _readFile = readFile;
        }

        // If we've disappeared, try to recover gracefully
        if (!_file.exists()) {
               // We've disappeared
               if (readFile != null) {
                       readFile.close();
                    readFile = null;
                    _readFile = readFile;
                    // Returns true so the caller rewinds; a recreated file will then be read from
                    // the start.
                    return true;
               }
               readFile = null;
               _readFile = readFile;
               return false;
        }

        // Open if not already
        if (readFile == null) {
            // True means a fresh handle was opened, which readLine takes as the cue to rewind to
            // offset 0.
            _readFile = readFile = new RandomAccessFile(_file, "r");
            return true;
        }
        return false;

    }

    /** Determine if this thing appears to have moved from underneath us */
    public final boolean hasMoved() 
    {
        RandomAccessFile readFile = _readFile;

        // Not open: treat an existing file with a read position as moved
        if (readFile == null) {
            // With no open handle, a file that exists while a nonzero offset is held counts as
            // moved, so reading restarts from the start.
            if (_file.exists() && (_offset > 0)) {
                return true;           
            } else {
                return false;
            }
        }
        RandomAccessFile dcFile = null;
        long oldSize = 0;
        long newSize = 0;
        try {
            if (_sizeCheckMethod == OPT_slowSizeCheck) {
                // check size of file using a disconnected File handle
                dcFile = new RandomAccessFile(_file,"r");
                // Compares the open handle's length with the length seen through a new open; they
                // differ when the name now points to another file.
                oldSize = readFile.length(); 
                newSize = dcFile.length(); 
            } else {
                oldSize = readFile.length();
                newSize = _file.length();
            }

            // Unused; only the sign comparison below matters.
            long delta = newSize - oldSize;

            // A size difference may be transient, so when the file appears to
            // have grown we pause a bit and check again to eliminate a false
            // positive about a file move happening.
            if ( oldSize != newSize ) {
                // A larger size on the name may just be an append racing with the handle's view,
                // so it is rechecked once; a smaller one is taken as a move at once.
                if ( newSize > oldSize ) {
                    // pause for 200ms
                    try { Thread.sleep(200); } catch (InterruptedException ie) {}
                    long recheckOldSize = 0;
                    long recheckNewSize = 0;
                    // check size of file using a disconnected File handle
                    if (_sizeCheckMethod == OPT_slowSizeCheck) {
                        recheckOldSize = readFile.length(); 
                        recheckNewSize = dcFile.length(); 
                    } else {
                        recheckOldSize = readFile.length();
                        recheckNewSize = _file.length();
                    }
                    // give up if the open file changed size or both sizes now agree
                    if ( (recheckOldSize != oldSize ) ||
                        (recheckOldSize == recheckNewSize) ) {
                        Log.task_debug(this,_file.getName()," - Log size hiccup: old ",oldSize,"->",recheckOldSize," new ",newSize,"->",recheckNewSize);
                        if ( dcFile != null ) { 
                            dcFile.close();
                        }
                        return false;
                    }

                    // Adjust local vars to most recent reality
                    oldSize = recheckOldSize;
                    newSize = recheckNewSize;
                }

                // Treat it as moved
                Log.debug(this,_file.getName()," - Log ",_name," move detected. Old size ", oldSize,", new size ",newSize);
                if ( dcFile != null ) { 
                    dcFile.close();
                }
                // An IOException on any length call falls through to "not moved".
                return true;
           }
        } catch (IOException ioe) {
            // nothing to do
        }

        // close openned disconnected RandomAccessFile
        if ( dcFile != null ) { 
            try {
                dcFile.close();
            } catch (IOException e) {
                // nothing to do
            } 
        }
        // no apparent change was detected
        return false;
    }

    /** if the log file has been truncated below the current offset, rewind
     * to the beginning
     */
    protected void fixShrunkFile()
    {
        RandomAccessFile readFile = _readFile;

        // No open file, don't bother
        if (readFile == null) {
            return;
        }

        try {
            // Check for truncation
            if ( _offset > readFile.length() ) {
                Log.info(this,_file.getName()," - Log shrunk, rewinding. offset: ",_offset," size: ",readFile.length());
                rewind();
            }
        } catch (IOException ioe) {
            // dont really expect to hit this
            Log.err(this,_file.getName()," - ",ioe);
        }
    }

    /**
     * @return the position of the next read
     */
    public long getPosition()
    {
        return _offset;
    }
    /*
     * *********************************************
     * CONSTRUCTORS
     * *********************************************
     */

    /**
     * <p>Hands the IFastCenter to the instance.</p>
     * 
     * <p>May be overridden by implementations that need the fast center.</p>
     * @param fastcenter the fast center
     * @return true if the fast center was taken; always false here
     */
    public boolean setFastCenter(IFastCenter fastcenter)
    {
        return false;
    } 

    /**
     * <p>Constructor that allows for creation of an IFastCenter-less
     * SimpleLogFile.</p>
     */
    public SimpleLogFile()
    {
        // Placeholder root path with no file opened; this instance reads nothing until a subclass
        // or caller sets a file.
        _name = "/";
        _file = new File(_name);
    }

    /**
     * <p>Constructs a new <code>SimpleLogFile</code>, given the log file.</p>
     * @param logfile    the source log file
     * 
     * @throws IOException thrown by init call
     */
    public SimpleLogFile(File logfile)
        throws IOException
    {
        init(logfile, 0); // tail from the beginning
    } 

    /**
     * <p> Retrieves its log file name and state from attributes in the passed
     * UDL block:
     * <ul>
     * <li> "logLocation": This value will be the log file name </li>
     * <li> "logStartPoint" (optional): This value will be used to set the start
     * offset for reading.  Otherwise, the file will be tailed from the current EOF.
     * </li>
     * <li> "sizeCheckMethod" (optional): The size check method used to detect
     * moved files.
     * </li>
     * </ul></p>
     *
     * @param configuration    the configuration block
     * 
     * @throws IllegalArgumentException if "logLocation" is missing
     * @throws IOException thrown by init call
     */
    public SimpleLogFile(Udl configuration)
        throws IllegalArgumentException, IOException
    {
        // Defaults
        File   logfile = null;
        long   offset  = 0; // tail from the beginning

        // Get local copy for modification
        configuration = configuration.clone();

        // Get the log file location
        logfile = getConfigLogFile(configuration);
       
        // Try to read in log start point
        Udl u = configuration.getAttribute("logStartPoint");
        if ( u == null ) {
            // A missing start point means tail from the current end of file, unlike the File
            // constructor which starts at 0.
            offset = -1;
        } else {
            try {
                offset = u.getDataAsLong();
            } catch ( NumberFormatException nfe ) {
                // An unparsable start point falls back to the beginning instead of failing.
                offset = 0;
            }
        }

        // Get the sizeCheckMethod
        u = configuration.getAttribute("sizeCheckMethod");
        if ( u != null ) {
            // Not guarded: a non-numeric value here is not caught, unlike logStartPoint.
            _sizeCheckMethod = u.getDataAsInt();
            Log.debug(this,logfile," - Set sizeCheckMethod to ",_sizeCheckMethod);
        }

        // Run the initialization 
        init(logfile, offset);
    }
    
    /**
     * Throws IllegalArgumentException when "logLocation" is absent; the path is not checked for
     * existence here.
     */
    protected File getConfigLogFile(Udl configuration)
    {
        File   logfile = null;

        Udl u = configuration.getAttribute("logLocation");
        if (u == null) {
            throw new IllegalArgumentException("LogLocation Udl attribute must exist");
        }
        logfile = new File(u.getDataAsString());
        
        return logfile;
    }

    /**
     * <p> Reads a line for a transcription.</p>
     * 
     * <ul>
     * <li> Open file descriptor if not open </li>
     * <li> Read line at the offset location </li>
     * <li> Adjust the offset pointer </li>
     * <li> Return the log line </li>
     * </ul>
     * 
     * @return The next line in the logfile or null
     * @exception IOException thrown on file access error
     */
    public String readLine() throws IOException
    {
        String buffer;
        buffer = null;

        // Storing the length here clears a pending forceRead (-1) before isFinishedReading runs.
        _length = _file.length();

        if ( isFinishedReading() ) { // from read (current offset) to eof
            // Move checks happen only once all known data is read, so lines already in the old
            // file are not skipped.
            if ( fixMovedFile() ) { // File moved, reset to beginning
                rewind();
            }
        }

        // Check for possibility file is truncated after a readline invocation
        fixShrunkFile();

        // return nothing if it's a directory
        if (_file.isDirectory()) {
            return null;
        }

        // return nothing if we can't read it
        if (!_file.canRead()) {
            return null;
        }

        // read the new data, perhaps first time
        RandomAccessFile readFile = _readFile;
        if (readFile == null) {
            // We don't worry about failure: it will be rethrown
            _readFile = readFile = new RandomAccessFile(_file, "r"); 
        }

        // read a line, skipping empty lines
        long offset = _offset;
        // Always seeks to the stored offset, so a rewind or seekToEnd called between reads takes
        // effect.
        readFile.seek(offset); // reposition
        buffer = rawReadLine();
        // Empty lines are skipped; reaching end of file yields null and the offset still advances
        // past any blank lines read.
        while ( (buffer == null) || (buffer.length() == 0) ) {
           buffer = rawReadLine();
           if ( buffer == null ) {
              break;
           }
        }
        // Records the new offset plus the current length and modification time for isModified.
        setState(readFile.getFilePointer());

        if (buffer != null) {
            // transmit
            _dataHandler.send(buffer);
        }
        return buffer; // pass out the line
    }

    /** Read a line out of the underlying file */
    protected String rawReadLine()  throws IOException
    {
        RandomAccessFile readFile = _readFile;
        // RandomAccessFile.readLine decodes bytes as Latin-1, not the platform charset.
        return ((readFile==null)?(null):(readFile.readLine()));
    }

    /**
     * <p>Commands the instance to <em>rewind</em>, to go to the beginning of
     * the file</p>
     * 
     * <ul>
     *     <li> Reset the offset pointer to zero. </li>
     * </ul>
     */
    public void rewind()
    {
        setState(0);
    } 


    /** Commands the instance to seek to the end of the file. */
    public void seekToEnd()
    {
        // A missing or unreadable file has no end to tail from yet, so it is read from the start
        // once it can be read.
        if (_file.canRead()) {
            setState(_file.length());
        } else {
            rewind();
        }
    }

    /**
     * <p>
     * Determines whether the file has been modified since it was last read using <code>readLine()</code>
     * </p>
     *
     * @return true if this file changed in size or modification time, or has moved
     */
    public boolean isModified()
    {
        if ( _length != _file.length() ) {
            return true;
        }
        if ( _lastModified != _file.lastModified() ) {
            return true;
        }

        // Only reached when size and time look unchanged; forceRead makes the next
        // isFinishedReading return false so readLine runs its checks.
        if ( hasMoved() ) {
            forceRead();
            return true;
        }
 
       return false;
    }

    /**
     * <p>Determine whether the file is done.  The criteria include:</p>
     * <ul>
     *   <li>The underlying file is not open and does not exist, or can not be read</li>
     *   <li>The offset is at or past the file size</li>
     * </ul>
     *
     * @return true if offset location is at or past the file end
     */
    public boolean isFinishedReading()
    {
        // forceRead() was invoked, so we are not done
        if ( _length < 0 ) {
            return false;
        }

        // No file, no read
        RandomAccessFile readFile = _readFile;
        if (readFile == null) {
            // A missing or unreadable file with no handle counts as finished.
            if ((!_file.exists() || !_file.canRead())) {
                return true;
            }
        }

        // We have a file open
        try {
            // An open handle with the offset at or past its length means no new data; no handle
            // but a readable file is not finished.
            return (readFile!=null) && (_offset >= readFile.length());
        } catch (IOException ioe) {
            // A length error is treated as finished so callers stop polling for this round.
            return true;
        } 
    }

    /** Close this thang */
    public void close() throws IOException
    {
        RandomAccessFile file = _readFile;
        if (file == null) {
            return;
        }
        file.close();
        // Keeps the offset and refreshes size and time so a later read resumes where it stopped.
        setState(_offset);
        _readFile = null;
    }

    /** Return the SimpleLogFile factory */
    public LogFileFactory getFactory()
    {
        return _factory;
    }

    /** Return the file that this is all about */
    public File getFile()
    {
        return _file;
    }

    /** Set the data handler for this file */
    public void setDataHandler(DataHandler dataHandler)
    {
        _dataHandler = dataHandler;
    }
}
