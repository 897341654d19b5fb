package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The Class ReopenOnReadLogFile supports tailing files. The file is
 * reopened with a RandomAccessFile in "r" mode on every read.
 *
 * By default sending blank lines (an empty string) is disabled. This can
 * be changed by setting the configuration option logSendBlankLines to true.
 *
 */
public class ReopenOnReadLogFile implements LogFile, CvsVersionInterface {
    public static final CvsInfo VERSION = new CvsInfo("$Id: ReopenOnReadLogFile.java 24340 2011-06-17 16:46:36Z jsmith $");
    public CvsInfo version() {
        return VERSION;
    }
    public String module() {return "ReopenOnReadLogFile"; }
    
    public static final String CONFIG_logSendBlankLines = "logSendBlankLines";

	protected File _file;
	protected String _name; // original file name
    protected long _length = 0;
    protected long _lastModified = 0;
    protected volatile long _offset = -1;
    private boolean _exists = false;
	protected boolean _sendBlankLines = false;
	
	protected DataHandler _dataHandler = IFastCenter.NOP_DATA_HANDLER;
	

	
	/**
	 * Load or reload the log from its current location and offset.
	 */
	protected void init(File logfile,long startOffset) throws IOException {
        _name = logfile.getCanonicalPath();
		_file = new File(_name);
        _exists = _file.exists();
        _file.length();
		fixMovedFile();
        if(startOffset < 0) {
            seekToEnd();
        } else {
            setState(startOffset);
        }
		// Setting the length to -1 means the first isFinishedReading call returns false.
		forceRead();
	}
	
	/**
	 * Clears the remembered length so the file is treated as unread.
	 */
	@Override
	public void forceRead() {
		// Any negative length makes isFinishedReading report false until the next read.
		_length = -1;
	}
	
	protected void setState(long offset) {
    	_offset = offset;
        _length = _file.length();
        _lastModified = _file.lastModified();
	}

	/**
     * Reopens the file if it has moved.
     * @return true if the file has moved or does not exist
	 * @throws IOException 
     *
     */
	protected final boolean fixMovedFile() throws IOException {
		// A missing file also returns true, even when nothing was reopened.
		if(hasMoved()) {
			Log.info(this,_file.getName()," - Log moved, reopening and rewinding.");
			_file = new File(_name);
			_exists = _file.exists();
			return true;
		} else {
			if(!_file.exists()) {
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Determine if the file has moved.
	 * @return True if the file is removed or if we appear to be reading a new log at the previous location
	 */
	public final boolean hasMoved() {
		if(_file.exists() != _exists) {
			return true;
		}
		// A file shorter than the current offset is taken to be a new log at the same path.
		if(_file.length() < _offset) {
			return true;
		}
		return false;
	}
	
	/**
     * Rewinds if the file has shrunk below the current offset.
     */
	protected void fixShrunkFile() {
        long filelength = _file.length();
        if(_offset > filelength) {
        	Log.info(this,_file.getName()," - Log shrunk, rewinding. offset: ",_offset, " size: ",_file.length());
            rewind();
        }
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.zenrator.puma.util.LogFile#getPosition()
	 */
	@Override
	public long getPosition() {
		return _offset;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.zenrator.puma.util.LogFile#setFastCenter(com.zenrator.puma.core.IFastCenter)
	 */
	@Override
	public boolean setFastCenter(IFastCenter fastcenter) {
		return false;
	}

	
	/**
	 * Instantiates a ReopenOnReadLogFile object.
	 *
	 */
    public ReopenOnReadLogFile() {
        // The no-argument form points at the root directory, so readLine returns null until init
        // is called.
        _name="/";
        _file = new File(_name);
        _exists = _file.exists();
    }
	
    /**
     * Constructor which takes a File object.
     * @param logFile
     * @throws IOException
     */
	public ReopenOnReadLogFile(File logFile) throws IOException {
		init(logFile,0);
	}
	

    /**
     * Instantiates a ReopenOnReadLogFile object with the given configuration object.
     *
     * @param configuration
     */
	public ReopenOnReadLogFile(Udl configuration) throws IllegalArgumentException, IOException {
		File logfile = null;
		long offset = 0;
		// The configuration is cloned before it is read.
		configuration = configuration.clone();
		
		logfile = getConfigLogFile(configuration);
		Udl u = configuration.getAttribute("logStartPoint");
		// With no logStartPoint, reading starts at the end of the file. An unparsable value starts
		// at 0.
		if(u==null) {
			offset = -1;
		} else {
			try {
				offset = u.getDataAsLong();
			} catch(NumberFormatException e) {
				offset=0;
			}
		}
		
		u=configuration.getAttribute(CONFIG_logSendBlankLines);
		if(u!=null) {
			_sendBlankLines = u.getDataAsBoolean();
		}

		init(logfile,offset);
	}

	/**
	 * Returns the log file location (as a File object) of this LogFile
	 * given the current configuration.
	 *
	 * @param configuration
	 * @return File
	 */
    protected File getConfigLogFile(Udl configuration) {
    	Udl u = configuration.getAttribute("currentLogLocation");
    	if(u == null) {
    		throw new IllegalArgumentException("LogLocation Udl attribute must exist");
    	}
		return new File(u.getDataAsString());
    }
	
    /**
     * Reads the next line from the log, supports special tailing procedures.
     *
     */
	@Override
	public String readLine() throws IOException {
    	if(_file.isDirectory()) {
    		return null;
    	}    	
        if(!_file.canRead()) {
            return null;
        }		
        
        // Remember the length of the log file in case it is not finished reading
        _length = _file.length();
        
        // The file is rewound only when it was fully read and is now moved or missing.
        if(isFinishedReading() && fixMovedFile()) {
        	rewind();
        }
		fixShrunkFile();

		RandomAccessFile readFile = null;
    	readFile = new RandomAccessFile(_file, "r");
		
		try {
                readFile.seek(_offset);
                String buffer = null;
				buffer = rawReadLine(readFile);
				while((buffer == null || buffer.length() == 0) && !_sendBlankLines) {
    				buffer = rawReadLine(readFile);
    				if( buffer == null ) {
    					break;
    				}
    			}
                // The offset is saved after the consumed line, including any skipped blanks, so a
                // null result at the end does not move it backwards.
                setState(readFile.getFilePointer());

                if(buffer != null) {
                	_dataHandler.send(buffer);
                }
				return buffer;
		} finally {			
			readFile.close();
		}
	}
	
	protected String rawReadLine( RandomAccessFile readFile ) throws IOException {
        return readFile==null?null:readFile.readLine();
	}

	/**
	 * Rewinds to beginning of file.
	 *
	 */
    public void rewind() {
        setState(0);
    }
	
	/**
	 * Seeks to end of file.
	 *
	 */
    public void seekToEnd() {
        if(_file.canRead()) {
            setState(_file.length());
        } else {
            rewind();
        }
    }
	
    /**
     * Reports data changed since last readLine
     *
     */
	@Override
	public boolean isModified() {
        // A forced read (length -1) always counts as modified.
        if(_length != _file.length()) {return true;}
        if(_lastModified != _file.lastModified()) {return true;}
		if(hasMoved()) {
			forceRead();
			return true;
		}		
		return false;
	}
	
	
    /**
     * Returns boolean determining whether LogFile is finished reading.
     *
     */
    @Override
    public boolean isFinishedReading() {
		// A missing or unreadable file counts as finished.
		if(_length < 0) {
			return false;
		}
		if(_file.exists()) {			
			if(_file.canRead()) {
				long length = _file.length();
				return _offset == length;
			}
		}
		return true;
    }
   
    /**
     * Records the current state of the file at the current offset.
     *
     */
    @Override
    public void close() throws IOException {
        setState(_offset);
    }

    /**
     * Returns the file reference of  this LogFile.
     *
     * @return File
     */
	@Override
    public File getFile() {
        return _file;
    }
	
	/**
	 * sets the data handler
	 * @param dataHandler
	 */
	@Override
	public void setDataHandler( DataHandler dataHandler ) {
		_dataHandler = dataHandler;
	}
	

	public LogFileFactory getFactory() {
		return FACTORY;
	}
	
	public static LogFileFactory FACTORY = new LogFileFactory() {
		public LogFile getInstance(IFastCenter fastcenter,Udl configuration) throws IOException, FileNotFoundException, IllegalArgumentException {
			LogFile lf = new ReopenOnReadLogFile(configuration); 
			lf.setFastCenter(fastcenter);
			return lf;
		}
	};
}
