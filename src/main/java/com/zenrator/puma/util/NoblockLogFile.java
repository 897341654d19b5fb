/*
 * Tails a text log file by byte offset without keeping it open between reads, and notices when the
 * file at the configured path has been replaced, moved or shrunk. The recorded offset, length and
 * modification time are the shared state: readLine reads from the offset and setState refreshes
 * all three. isFinishedReading closes the handle whenever no bytes remain. isModified and hasMoved
 * compare the recorded values, or the open handle, with what the path now shows. A length of -1 is
 * a flag that forces the next isFinishedReading to answer false, so a read is attempted. Every
 * line returned is also passed to the configured DataHandler.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NoblockLogFile implements LogFile {
    private static final String MODULE = "NoblockLogFile";

    private static final LogFileFactory _factory = new NoblockLogFileFactory();

    /**
     * Read handle. It is opened lazily by readLine and set back to null by close or fixMovedFile.
     * All changes to it happen under synchronized(this).
     */
    protected volatile RandomAccessFile _readFile = null;
    protected File _file;
    protected String _name;
    /**
     * File length recorded by the last setState. The value -1 is the flag set by forceRead and
     * means "read again".
     */
    protected long _length = 0;
    protected long _lastModified = 0;
    /**
     * Byte position at which the next readLine starts.
     */
    protected volatile long _offset = 0;
    public static final int OPT_fastSizeCheck = 0;
    public static final int OPT_slowSizeCheck = 1;
    /**
     * Selects how hasMoved measures the file at the path: 0 uses File.length, 1 opens a temporary
     * RandomAccessFile.
     */
    protected int _sizeCheckMethod = OPT_fastSizeCheck; // OPT_fastSizeCheck,
                                                        // OPT_slowSizeCheck
    protected DataHandler _dataHandler = IFastCenter.NOP_DATA_HANDLER;

    /**
     * Canonical path is preferred, and the absolute path is used if resolving it fails. Any stale
     * handle is cleared before the offset is set. A negative startOffset starts at the current
     * end, so only data appended later is read.
     */
    protected void init(File logfile, long startOffset) throws IOException {

        try {
            _name = logfile.getCanonicalPath();
        } catch (IOException e) {
            _name = logfile.getAbsolutePath();
        }
        _file = new File(_name);

        fixMovedFile();
        if (startOffset < 0) {
            seekToEnd();
        } else {
            setState(startOffset);
        }
        // Without this, a file already fully read at the start offset would report finished before
        // anything was tried.
        forceRead();
    }

    public void forceRead() {
        _length = -1;
    }

    /**
     * Snapshots length and modification time together with the offset, which are the values
     * isModified later compares against.
     */
    protected void setState(long offset) {
        _offset = offset;
        _length = _file.length();
        _lastModified = _file.lastModified();
    }

    /**
     * Drops the open handle when hasMoved reports a move or the path no longer exists. It returns
     * true in those cases, when the handle has been cleared, so the caller knows to rewind.
     */
    private final boolean fixMovedFile() throws IOException {

        boolean wasMoved = false;

        if (hasMoved()) {
            Log.debug(MODULE + ":" + _file.getName(), "Log moved, reopening.", 4);
            wasMoved = true;

            // Reopen the file
            _file = new File(_name);
            synchronized (this) {
                if (_readFile != null) {
                    Log.debug(MODULE + ":" + _name, "Closed", 6);
                    _readFile.close();
                }
                _readFile = null;
            }
        }
        if (!_file.exists()) {
            wasMoved = true;
            synchronized (this) {
                if (_readFile != null) {
                    Log.debug(MODULE + ":" + _name, "Closed READ", 6);
                    _readFile.close();
                }
                _readFile = null;

            }

        }

        if (_readFile == null) {
            wasMoved = !wasMoved ? false : true;
            return wasMoved;
        }

        return false;
    }

    /**
     * With no open handle, the file counts as moved if the path is missing or is now shorter than
     * the recorded _length. With a handle, the open handle's length is compared with the path's
     * length: a bigger handle means moved, and a bigger path is re-measured after a pause. An
     * IOException yields false.
     */
    public final boolean hasMoved() {
        boolean returnValue = true;
        if (_readFile == null) {
            if (!_file.exists()) {
                return returnValue;
            }

            if (!_file.canRead()) {
                Log.info(MODULE + ":" + _name, "Cannot read file");
            }

            Log.debug(MODULE + ":" + _name, "test length change method A, old:" + _length + " new:" + _file.length(), 4);

            // A -1 from forceRead never exceeds a real length, so a forced state is not taken as a
            // move here.
            if (_length > _file.length()) {
                return returnValue;
            }
            returnValue = false;
        } else {
            RandomAccessFile dcFile = null;
            try {
                long a1;
                long a2;
                if (_sizeCheckMethod == OPT_slowSizeCheck) {
                    Log.debug(MODULE + ":" + _name, "Opened TEMP", 6);
                    dcFile = new RandomAccessFile(_file, "r");
                    a1 = _readFile.length();
                    a2 = dcFile.length();
                    Log.debug(MODULE + ":" + _name, "test length change method C, old:" + a1 + " new:" + a2, 4);
                } else {
                    a1 = _readFile.length();
                    a2 = _file.length();
                    Log.debug(MODULE + ":" + _name, "test length change method B, old:" + a1 + " new:" + a2, 4);
                }

                long b1;
                long b2;

                long delta = (a2 - a1);

                // Equal lengths mean the handle and the path still show the same contents length.
                if (a1 == a2) {
                    returnValue = false;
                } else if (a2 > a1) {
                    // measure again after a short pause; a transient
                    // difference is treated as a hiccup, not a move
                    try {
                        // Blocks the calling thread for 200 ms. An interruption only ends the
                        // pause early.
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                    }

                    if (_sizeCheckMethod == OPT_slowSizeCheck) {
                        b1 = _readFile.length();
                        b2 = dcFile.length();
                    } else {
                        b1 = _readFile.length();
                        b2 = _file.length();
                    }

                    // Example: if a1=1000 and a2=1200, then b1=1200 and b2=1200 is a hiccup, since
                    // the open file grew. If instead b1=1000 and b2=1200, the handle is stale and
                    // the file counts as moved.
                    if ((b1 != a1) || (b1 == b2)) {
                        Log.debug(MODULE + ":" + _file.getName(), "Log size hiccup: old " + a1 + "->" + b1 + " new " + a2 + "->" + b2, 4);
                        returnValue = false;
                    } else {
                        returnValue = true;
                        a1 = b1;
                        a2 = b2;
                    }
                } else if (a1 > a2) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }

                if (returnValue) {
                    Log.debug(MODULE + ":" + _file.getName(), "Log " + _name + " move detected. Old size " + a1 + ", new size " + a2, 4);
                }
            } catch (IOException e) {
                Log.exception(MODULE + ":" + _name, e);
                returnValue = false;
            }

            if (dcFile != null) {
                try {
                    Log.debug(MODULE + ":" + _name, "Closed TEMP", 6);
                    dcFile.close();
                } catch (IOException e) {
                    Log.exception(MODULE + ":" + _name, e);
                    returnValue = false;
                }
            }

        }

        return returnValue;
    }

    /**
     * A negative bytes-to-EOF means the recorded offset lies past the end. Example: offset 5000
     * with a file of 3000 gives -2000, so the offset is reset to 0. IO errors are only logged.
     */
    protected void fixShrunkFile() {
        long bytesleft = -1;

        try {
            bytesleft = getBytesToEOF();

            if (bytesleft < 0) {
                Log.status(MODULE + ":" + _file.getName(), "Log shrunk, rewinding. offset: " + _offset + " size: " + (_offset + bytesleft));
                rewind();
            }

        } catch (IOException e) {
            Log.debug(MODULE + ":" + _file.getName(), e, 4);
            Log.status(MODULE + ":" + _file.getName(), "Log moved or file not readable. offset: " + _offset);
        }

    }
    
    // Return the current position in this log;
	//@javadoc.comment - return position 
    public long getPosition(){
	return _offset;
    }
    
    /**
     * The argument is ignored. The factories call this right after construction.
     */
    public boolean setFastCenter(IFastCenter fastcenter){
	return false;
    }

    // @init.comment - To be initialised with the current parameters.
    public NoblockLogFile() {
        // Does not call init, so no handle is cleared and no read is forced. The offset stays 0.
        _name = "/";
        _file = new File(_name);
    }

    // @javadoc.comment - Create a LogFile instance with the stated parameters
    // plus defaults.
    /**
     * @pre.comment - Logfile exists & permissions are OK.
     * @post.comment - LogFile created.
     */
    public NoblockLogFile(File logfile) throws IOException {
        // Starts reading at byte 0 rather than at the end.
        init(logfile, 0);
    }

    // @javadoc.comment - Create a LogFile instance with the stated parameters
    // plus defaults.
    /**
     * @pre.comment - Configuration matches requirements of LogFile.
     * @post.comment - LogFile created.
     */
    public NoblockLogFile(Udl configuration) throws IllegalArgumentException,
            IOException {

        File logfile = null;
        long offset = 0;
        configuration = configuration.clone();
        logfile = getConfigLogFile(configuration);

        // If logStartPoint is absent the offset is -1, which makes init start at the end of the
        // file. A value that does not parse falls back to 0, the beginning.
        Udl u = configuration.getAttribute("logStartPoint");
        if (u == null) {
            offset = -1;
        } else {
            try {
                offset = u.getDataAsLong();
            } catch (NumberFormatException e) {
                offset = 0;
            }
        }

        u = configuration.getAttribute("sizeCheckMethod");
        if (u != null) {
            this._sizeCheckMethod = u.getDataAsInt();
            Log.debug(MODULE + ":" + logfile, "Set sizeCheckMethod to " + this._sizeCheckMethod, 4);
        }

        init(logfile, offset);
    }

    /**
     * Overridable, and called from the constructor before any subclass field is set, so overrides
     * must depend only on the configuration passed in.
     */
    protected File getConfigLogFile(Udl configuration) {

        Udl u = configuration.getAttribute("logLocation");
        if (u == null) {
            throw new IllegalArgumentException(
                    "LogLocation Udl attribute must exist");
        }

        return (new File(u.getDataAsString()));
    }

    // @javadoc.comment - return the next line from the input.
    /**
     * @pre.comment - File is open, exists and has data available.
     */
    public String readLine() throws IOException {

        // This replaces a -1 set by forceRead with the real length before the check below.
        _length = _file.length();

        if (isFinishedReading()) {

            // When all bytes are read and the path now names another file or none, reading
            // restarts at byte 0 of whatever file is there.
            if (fixMovedFile()) {
                Log.status(MODULE + ":" + _file.getName(), "Log moved and shrunk, rewinding. offset: " + _offset);
                rewind();
            }
        }

        fixShrunkFile();


        // Returning null here leaves the offset unchanged, so the line is retried later.
        if (_file.isDirectory()) {
            Log.debug(MODULE + ":" + _name, "cannot read directory", 4);
            return null;
        }

        if (!_file.canRead()) {
            Log.debug(MODULE + ":" + _name, "cannot read file", 4);
            return null;
        }

        synchronized (this) {

            if (_readFile == null) {
                Log.debug(MODULE + ":" + _name, "Opened READ", 6);
                _readFile = new RandomAccessFile(_file, "r");
            }

            // Every call seeks to _offset, so rewind and seekToEnd only need to change the
            // recorded offset.
            long offset = _offset;
            String buffer = null;
            _readFile.seek(offset);
            buffer = rawReadLine();

            // Empty lines are skipped and never returned. A null from rawReadLine means end of
            // file and stops the loop.
            while (buffer == null || buffer.length() == 0) {
                buffer = rawReadLine();
                if (buffer == null) {
                    break;
                }
            }

            // The recorded offset moves past every line consumed, including skipped blank ones.
            // The length and modification time are refreshed as well.
            setState(_readFile.getFilePointer());

            if (buffer != null) {
                _dataHandler.send(buffer);
            }

            return buffer;
        }
    }

    // @javadoc.comment - return the line from the input.
    /**
     * @pre.comment - File is open, exists and has data available.
     */
    protected String rawReadLine() throws IOException {
        return _readFile.readLine();
    }

    // @javadoc.comment - Set the objects idea of the input's position to the
    // beginning of the file.
    /**
     * @pre.comment - File is open, exists and has data available.
     */
    public void rewind() {
        // Only the recorded offset changes. The handle seeks to it on the next readLine.
        setState(0);
    }

    // @javadoc.comment - Set the objects idea of the input's position to the
    // end of the file.
    /**
     * @pre.comment - File is open, exists and has data available.
     */
    public void seekToEnd() {
        setState(_file.length());
    }

    // @javadoc.comment - Check the source of the input for new data
    // (appended/whatever).
    /**
     * @pre.comment - File is open & readable.
     * @return.comment - true if there is new data to be read.
     */
    public boolean isModified() {
        // Reports new data when the length or modification time differs from the last setState. A
        // detected move also forces a read, so the next isFinishedReading answers false.
        if (_length != _file.length()) {
            Log.debug(MODULE + ":" + _name, "length change, old: " + _length + " new:" + _file.length(), 4);
            return true;
        }
        if (_lastModified != _file.lastModified()) {
            Log.debug(MODULE + ":" + _name, "date change, old: " + _lastModified + " new:" + _file.lastModified(), 4);
            return true;
        }
        if (hasMoved()) {
            forceRead();
            return true;
        }

        return false;
    }

    // @javadoc.comment - Check the source of the input for data.
    /**
     * @return.comment - the number of unread bytes in the stream.
     */

    protected long getBytesToEOF() throws IOException {
        // Returns file length minus _offset, which is negative when the offset lies past the end.
        // If no handle is open, a temporary one is opened and closed just to measure.
        long length = -1;
        if (_readFile == null) {
            // if the file is not already open, open it in read only mode.
            Log.debug(MODULE + ":" + _name, "Opened TEMP", 6);
            RandomAccessFile f = new RandomAccessFile(_file, "r");
            length = f.length();
            Log.debug(MODULE + ":" + _name, "Closed TEMP", 6);
            f.close();
        } else {
            length = _readFile.length();
        }
        return length - _offset;
    }

    // @javadoc.comment - return true if the object believes it has read all
    // possible data.
    /**
     * @pre.comment - File is open, exists and has data available.
     */
    public boolean isFinishedReading() {

        // Each path that answers "finished" also closes the handle, so the file is not held open
        // between reads.
        if (_length < 0) {
            Log.debug(MODULE + ":" + _name, "force read detected", 4);
            return false;
        }

        try {
            if (_readFile == null) {
                if (!_file.exists() || !_file.canRead()) {
                    Log.debug(MODULE + ":" + _name, "file does not exist or cannot be read", 4);
                    close();
                    return true;
                }
            }

            long bytesleft = getBytesToEOF();
            if (bytesleft == 0) {
                Log.debug(MODULE + ":" + _name, "offset equals file length", 4);
                close();
                return true;
            }

            // This answers false so that readLine goes on to fixShrunkFile, which rewinds the
            // offset.
            if (bytesleft < 0) {
                Log.debug(MODULE + ":" + _name, "offset exceeds file length", 4);
                close();
                return false;
            }

        } catch (IOException e) {
            Log.debug(MODULE + ":" + _name, e, 4);

            synchronized (this) {
                if (_readFile != null) {
                    try {
                        close();
                    } catch (IOException ex) {
                        return true;
                    }
                }
            }

            return true;
        }

        return false;
    }

    // @javadoc.comment - force the object to close it's access to the log file.
    /**
     * @pre.comment - File is open & readable.
     */
    public void close() throws IOException {
        // The snapshot is taken before the field is nulled, and the field is nulled before
        // closing, so other threads stop using the handle first.
        synchronized (this) {
            if (_readFile == null) {
                return;
            }

            setState(_offset);

            RandomAccessFile readFile = _readFile;
            _readFile = null;

            Log.debug(MODULE + ":" + _name, "Closed READ", 6);
            readFile.close();
        }

    }

    public LogFileFactory getFactory() {
        return _factory;
    }

    public File getFile() {
        return _file;
    }

    /**
     * Defaults to IFastCenter.NOP_DATA_HANDLER.
     */
    public void setDataHandler(DataHandler dataHandler) {
        _dataHandler = dataHandler;
    }

}
