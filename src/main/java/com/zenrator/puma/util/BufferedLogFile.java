package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;


/**
 * LogFile implementation that reads from a file in a buffered manner, splitting
 * the data into records by configurable delimiters.
 *
 * This class is designed to be compatible with the offset and position values
 * used by RandomAccessFile.
 */
public class BufferedLogFile implements LogFile, CvsVersionInterface {

  public static final CvsInfo VERSION = new CvsInfo("$Id: BufferedLogFile.java 23872 2011-03-14 18:39:19Z devuser $");

  public CvsInfo version() {
    return VERSION;
  }

  public String module() {
    return null;
  }

  public static final String CONFIG_bufferSize = "bufferSize";
  public static final String CONFIG_reopenOnRead = "reopenOnRead";
  public static final String CONFIG_recordDelim = "recordDelim";
  public static final String CONFIG_eofDelim = "eofDelim";
  public static final String CONFIG_charset = "charset";
  public static final String CONFIG_debug = "debug";
  public static final String CONFIGTYPE_byteArray = "[B";

  private static final java.util.Base64.Decoder BASE64 = java.util.Base64.getMimeDecoder();
  private static final java.util.Base64.Encoder unBASE64 = java.util.Base64.getMimeEncoder();
  /**
   * Delimiter byte that matches any byte.
   */
  public static final byte WILDCARD = Byte.MIN_VALUE;

  private final File _file;
  /**
   * If true, then the file will be closed after each read.
   */
  private final boolean _reopening;
  /**
   * Charset used to encode text data
   */
  protected final String _charset;
  /**
   * _length is the length of the file as seen through the open channel.
   */
  private long _length = -1;
  /**
   * _fsLength is the actual length of the file as returned by the FileSystem.
   * It is used to determine changes in file length for automatic file change
   * detection.  It CANNOT be used to determine the end of readable data for a
   * fully open file.
   */
  private long _fsLength = -1;
  /**
   * Signals that the file existed at last.  If that changes, then the file is
   * treated as having moved.
   */
  private boolean _exists = false;
  private boolean _debug = false;
  /**
   * Last modification time of the file that was seen.
   */
  private long _lastModified = -1;
  /**
   * Receives the raw data of each record read.
   */
  protected DataHandler _dataHandler;
  /**
   * Set when no complete record could be read.
   */
  protected boolean _waitingOnFile = false;
  /**
   * _buff is a ByteBuffer that is treated as a streaming buffer.
   *
   * Buffer Limit = EOF (given block read)
   */
  private ByteBuffer _buff;
  /**
   * _buffOffset contains the buffer actual offset within the file.
   */
  private long _buffOffset;
  /**
   * _position contains the buffer "seek" position within the file.
   */
  private long _position;
  /**
   * _recordDelim is an array of delimiters that end a record.
   */
  private byte[][] _recordDelim;
  /**
   * _eofDelim is an array of end-of-file marks; data after a mark found in a
   * read block is not read.
   */
  private byte[][] _eofDelim;
  /**
   * _readFile is used to read the opened instance of _file.
   */
  protected FileChannel _readFile = null;
  /**
   * _lastEOFSize caches the size of the file at the last attempt to read an
   * EOF mark.  If this is >=0 and equal to _readFile.size(), the file is
   * closed after attempting to find the EOF.
   */
  private long _lastEOFSize = -1;

  public boolean setFastCenter(IFastCenter fastcenter) {
    return false;
  }

  /**
   * Hiding the default Constructor.  The LogFile implementation requires
   * configuration properties.
   */
  private BufferedLogFile() {
    throw new UnsupportedOperationException();
  }

  /**
   * Constructor that takes the log file from the configuration.
   *
   * @param configuration
   * @throws IOException
   * @throws FileNotFoundException
   * @throws IllegalArgumentException
   */
  public BufferedLogFile(final PropertyMap configuration) throws IOException, FileNotFoundException, IllegalArgumentException {
    this(configuration, null);
  }

  /**
   * Constructor with both a PropertyMap and a File object argument where the
   * file object initializes a logfile that is not defined by a configuration
   * property.  If file is null, the file is taken from the configuration.
   *
   * @param configuration
   * @param file
   */
  public BufferedLogFile(final PropertyMap configuration, final File file) throws IOException, FileNotFoundException, IllegalArgumentException {
    _dataHandler = IFastCenter.NOP_DATA_HANDLER;

    _charset = configuration.getProperty(CONFIG_charset, "US-ASCII");
    _file = (file != null)? file: getConfigLogFile(configuration);

    _exists = _file.exists();
    _fsLength = _file.length();
    _lastModified = _file.lastModified();

    String temp = configuration.getProperty("logStartPoint");

    try {
      // A missing or non-numeric logStartPoint falls back to 0; a negative value makes the first
      // open seek to the end.
      _position = _buffOffset = Long.parseLong(temp);
    } catch(Exception e) {
      // The configuration parameter field is empty, so setting logging up
      // to start from the beginning of the file
      _buffOffset = 0;
      _position = 0;
    }

    // bufferSize is in KiB; the default 64 gives a 65536-byte buffer.
    _buff = ByteBuffer.allocate(configuration.getPropertyInt(CONFIG_bufferSize, 64) * 1024);
    // Flipping the empty buffer sets limit to 0, so it starts with no unread data.
    _buff.flip();
    _reopening = configuration.getPropertyBool(CONFIG_reopenOnRead, false);

    // Set up the record delimiters
    temp = configuration.getProperty(CONFIG_recordDelim, "[BCg==");
    // Split with limit -1 keeps trailing empty entries; an empty entry becomes an empty delimiter,
    // which find never matches.
    String[] delims = (temp == null) ? new String[0] : temp.split(",", -1);
    _recordDelim = new byte[delims.length][];
    for(int i = 0; i < delims.length; i++) {
      if(delims[i].startsWith(CONFIGTYPE_byteArray)) {
        // Entries starting with "[B" are Base64 after that prefix, which allows raw bytes such as
        // control characters as delimiters.
        _recordDelim[i] = BASE64.decode(delims[i].substring(2));
      } else {
        _recordDelim[i] = delims[i].getBytes(_charset);
      }
    }

    // Set up the end-of-file delimiters
    temp = configuration.getProperty(CONFIG_eofDelim);
    delims = (temp == null) ? new String[0] : temp.split(",", -1);
    _eofDelim = new byte[delims.length][];
    for(int i = 0; i < delims.length; i++) {
      if(delims[i] == null) {
        _eofDelim[i] = null;
      } else if(delims[i].startsWith(CONFIGTYPE_byteArray)) {
        _eofDelim[i] = BASE64.decode(delims[i].substring(2));
      } else {
        _eofDelim[i] = delims[i].getBytes(_charset);
      }
    }

    Log._7_debug(this, new Object[] { "configuration: charset=", _charset, " file=", _file, " position=", _position, " reopening=", _reopening, " numberofrecorddelims=", _recordDelim.length });
  }

  /**
   * Get the configuration log file based on configuration properties.
   *
   * @param configuration
   * @return
   */
  protected File getConfigLogFile(PropertyMap configuration) {
    return new File(configuration.requireProperty("logLocation")).getAbsoluteFile();
  }

  /**
   * Receiving data handler object.
   *
   * @param dataHandler receiving data handler object
   */
  @Override
  public void setDataHandler(DataHandler dataHandler) {
    _dataHandler = dataHandler;
  }

  /**
   * Closes the file and discards the buffered data.
   */
  @Override
  public void close() throws IOException {
    Log.mode_debug(this, new Object[] { "close ", _file });
    closeFile();
    clearBuffer();
  }

  /**
   * Called after each block read.  Closes the file when reopening on read, or
   * when the end of the file is reached twice at the same size.
   */
  protected void doneReading(FileChannel readFile, ByteBuffer readBuff, Throwable error) throws IOException {
    Log.task_debug(this, new Object[] { "doneReading ", _file });
    if(_reopening) {
      closeFile();
    } else if(_readFile.position() >= _readFile.size()) {
      // The file is closed only on the second read that ends at the same channel size, so one more
      // read can pick up data appended in between.
      if(_lastEOFSize == _readFile.size()) {
        closeFile();
      } else {
        _lastEOFSize = _readFile.size();
      }
    }
  }

  /**
   * Closes _readFile.  This should be called on every case that _readFile is
   * no longer used.
   */
  protected final void closeFile() throws IOException {
    Log.task_debug(this, new Object[] { "closeFile ", _file });
    if(_readFile != null) {
      _readFile.close();
      _readFile = null;
      _lastEOFSize = -1;
    }
  }

  /**
   * Discards the buffered data while keeping the current read position, so
   * the next read starts at the first unread byte.
   */
  protected final void clearBuffer() {
    Log.task_debug(this, new Object[] { "clearBuffer ", _file });
    // The file position is kept across the clear, so the next read resumes at the first unread
    // byte; position() then sets _buffOffset to it.
    long position = getPosition();
    _buff.clear();
    _buff.flip();
    position(position);
  }

  /**
   * Compacts _buff if forced, if it has no unread data, or if the free space
   * after its limit is < 75% of the buffer's capacity.
   */
  protected final void compactBuffer(boolean force) {
    if(_buff == null) {
      return;
    }
    // The buffer is compacted when less than a quarter of its capacity is free after the limit;
    // e.g. with 65536 bytes, when fewer than 49152 bytes are free.
    int limit = (int)(_buff.capacity() * .75);
    int avail = _buff.capacity()-_buff.limit();
    if(force || _buff.remaining() < 1 || avail < limit) {
    Log.task_debug(this, new Object[] { "compactBuffer pre-compact ", _file, " pos=", _position, " buffer -- offset=", _buffOffset, "pos=", _buff.position(), " lim=", _buff.limit(), " cap=", _buff.capacity() });
      // Shifting unread data to the front changes buffer positions, so _buffOffset is recomputed
      // from _position to keep file offsets consistent.
      long position = _buffOffset + _buff.position();
      _buff.compact();
      _buff.flip();
      buffOffsetToPosition();
      Log.task_debug(this, new Object[] { "compactBuffer post-compact ", _file, " pos=", _position, " buffer -- offset=", _buffOffset, "pos=", _buff.position(), " lim=", _buff.limit(), " cap=", _buff.capacity() });
    }
  }

  /**
   * Resets the known length so the file is not reported as finished reading.
   * Offset and position are not modified.
   */
  @Override
  public void forceRead() {
    Log.task_debug(this, "forceRead");
    _length = -1;
  }

  /**
   * Access to the managed file.
   */
  @Override
  public File getFile() {
    return _file;
  }

  /**
   * Determines the most recent position in the file which has been read.  This
   * value should be treated as the file offset of the open stream.
   *
   * @return the position within the file to assure future reads are not
   * performed from the beginning of the file.
   */
  @Override
  public long getPosition() {
    return _position;
  }

  /**
   * Determines the file offset of the end of the buffered data, which is where
   * the channel continues reading.
   *
   * @return the read position plus the size of the unread buffered data.
   */
  protected long getWritePosition() {
    return (_buff == null) ? getPosition() : getPosition() + _buff.remaining();
  }

  /**
   * Closes the reader if the file has moved or was deleted.
   *
   * @return true if the file no longer exists.
   */
  private final boolean fixMovedFile() throws IOException {
    Log.method_debug(this, "fixMovedFile");
    if (hasMoved()) {
      Log.task_debug(this, "file moved");
      if (_readFile != null) _readFile.close();
      _readFile = null;
    }
    if (_file.exists() == false) {
      Log.task_debug(this, "file deleted");
      if (_readFile != null) _readFile.close();
      _readFile = null;
      return true;
    }
    return false;
  }

  /**
   * Rewinds if the file is open and the read position is past the known
   * length of the file.
   */
  protected void fixShrunkFile() {
    Log.method_debug(this, "fixShrunkFile");
    if (_readFile == null) return;
    long offset = getPosition();

    // A position beyond the known length means the file was truncated, so reading restarts from
    // the beginning.
    if (offset > _length) {
      Log.task_debug(this, new Object[] { "position=" });
      rewind();
    }
  }

  /**
   * Determines if the file has been relocated/recreated recently, judged by a
   * change in its existence or a file system length below the last one seen.
   *
   * @return whether the file has moved.
   */
  public boolean hasMoved() {
    if (_file.exists() != _exists) return true;
    // A shorter file system length than seen last counts as a move, since an appended log only
    // grows.
    if (_file.length() < _fsLength) return true;
    if (_readFile == null) return false;
    return false;
  }

  /**
   * Tests to see if the file was finished reading at last read operation and
   * no new data was written to the file.  This method is highly dependent on
   * the reading implementation.
   */
  @Override
  public boolean isFinishedReading() {
    // No complete record could be read at the last attempt.
    if(_waitingOnFile) return true;

    // _length is unknown.
    if(_length < 0) return false;

    // Any remaining data means the buffer next line call won't block
    if(_buff.remaining() > 0) return false;

    // No remaining data
    // If file no longer exists or cannot be read, return true.
    // Test for existence, but avoid changing the file's internal _length or
    // _fsLength values.
    if(!_file.exists() || !_file.canRead()) {
      return true;
    }

    // With no buffered data, reading is finished only when the position has reached the channel
    // length.
    return getPosition() >= _length;
  }

  /**
   * Gets the potential delta between the end of the buffer and EOF.
   *
   * @return
   */
  protected long remaining() {
    // Unread buffered bytes plus the file bytes past the buffer limit; e.g. 10 unread, limit 100
    // and length 500 give 410.
    return _buff.remaining() + _length - _buff.limit();
  }

  /**
   * Tests to see if the file has been modified since the last call to
   * isModified(), by its modification time, its file system length or, if
   * open, the size of the channel.
   *
   * @return true if a change was seen.
   */
  @Override
  public boolean isModified() {
    Log.method_debug(this, "isModified");
    long oldMod = _lastModified;
    // Each check stores the new value before returning, so a change is reported only once.
    _lastModified = _file.lastModified();
    if (_lastModified != oldMod) return true;
    long oldLen = _fsLength;
    _fsLength = _file.length();
    if (_fsLength != oldLen) return true;
    if (_readFile != null) {
      try {
        oldLen = _length;
        _length = _readFile.size();
        if (_length == oldLen) {
          return false;
        }
        return true;
      }
      catch (IOException ioe) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the next line in the log file.
   */
  @Override
  public String readLine() throws IOException {
    _waitingOnFile = false;
    int[] b = new int[2];

    byte buf[] = arrayReadLine(b);
    return (buf == null)? null : new String(buf, b[0], b[1], _charset);
  }

  /**
   * @return the next line in the log file.
   */
  public ByteBuffer bufferReadLine() throws IOException {
    _waitingOnFile = false;
    int[] b = new int[2];

    byte buf[] = arrayReadLine(b);
    return (buf == null)? null : ByteBuffer.wrap(buf, b[0], b[1]);
  }

  /**
   * Reads the next record, including its delimiter, and passes its raw data to
   * the data handler.
   *
   * @param bounds receives the start and the length of the record in the
   * returned array
   * @return the array backing the buffer, or null if no complete record is
   * available
   */
  protected byte[] arrayReadLine(int[] bounds) throws IOException {
    _waitingOnFile = false;
    Log.method_debug(this, new Object[] { "readLine ", _file });
    if (isFinishedReading() && fixMovedFile()) {
      rewind();
    }
    if(_buff.remaining() < 1) {
      readBlock();
      if(_buff.remaining() < 1) {
        return null;
      }
    }
    int start = _buff.position();

    byte[] delim = new byte[0];
    int[] results = new int[_recordDelim.length];
    int best = -1;
    for(int i = 0; i < results.length; i++) {
      delim = _recordDelim[i];
      // A null record delimiter is chosen only when no real delimiter has been chosen yet; its
      // result of -1 then marks no record.
      if(delim == null) {
        results[i] = -1;
        if(best < 0) {
          best = i;
        }
      } else {
        results[i] = find(_buff, delim, start);
        // Among delimiters found, the earliest wins; at equal offset the longer one wins, so
        // "\r\n" beats "\r" when both match at the same byte.
        if(results[i] >= 0 && (best < 0 || results[i] < results[best] || results[i] == results[best] && delim.length >= _recordDelim[best].length)) {
          best = i;
        }
      }
    }

    int end = (best < 0) ? -1 : results[best];
    delim = (best < 0) ? null : _recordDelim[best];

    // No delimiter in the buffered data, so read more and search again.
    if(end < 0) {
      // The second search starts again at the buffer position, since readBlock may have compacted
      // the buffer and moved the data.
      readBlock();
      start = _buff.position();
      for(int i = 0; i < results.length; i++) {
        delim = _recordDelim[i];
        if(delim == null) {
          results[i] = -1;
          if(best < 0) {
            best = i;
          }
        } else {
          results[i] = find(_buff, delim, start);
          if(results[i] >= 0 && (best < 0 || results[i] < results[best] || results[i] == results[best] && delim.length >= _recordDelim[best].length)) {
            best = i;
          }
        }
      }
      end = (best < 0) ? -1 : results[best];
      delim = (best < 0) ? null : _recordDelim[best];
      if(end < 0) {
        _waitingOnFile = true;
        return null;
      }
    }

    // Pass the raw record to the data handler
    end += delim.length;
    ByteBuffer raw = _buff.slice();
    raw.limit(end - start);
    _dataHandler.send(raw);

    // Update the buffer
    _buff.position(end);
    positionToBuffer();
    bounds[0] = start;
    bounds[1] = end - start;

    // The whole backing array is returned; only bounds[0] to bounds[0]+bounds[1] belong to this
    // record, and later reads overwrite it.
    return _buff.array();
  }

  /**
   * Reads a block from the file into the buffer after the buffered data, and
   * cuts the buffer at the first end-of-file mark found.
   */
  private void readBlock() throws IOException {
    try {
      Log.task_debug(this, new Object[] { "readBlock ", _file });
      if (!ensureOpen()) return;
      fixShrunkFile();
      compactBuffer(false);
      int pos = _buff.position();

      // Read block and figure out where EOF is (if available)
      _buff.position(_buff.limit());
      _buff.limit(_buff.capacity());
      try {
        _readFile.read(_buff);
      } finally {
        // The finally restores the read window even on failure: the new limit is the end of data
        // read, the position the first unread byte.
        _buff.limit(_buff.position());
        _buff.position(pos);
      }
      int[] results = new int[_eofDelim.length];
      int best = -1;
      for(int i = 0; i < results.length; i++) {
        byte[] delim = _eofDelim[i];
        if(delim == null || delim.length == 0) {
          results[i] = -1;
          if(best < 0) {
            best = i;
          }
        } else if(delim != null) {
          results[i] = find(_buff, delim, pos);
          if(results[i] > -1 && (best < 0 || results[i] < results[best] || results[i] == results[best] && delim.length >= _eofDelim[best].length)) {
            best = i;
          }
        }
      }
      int lim = (best < 0) ? -1 : results[best];

      // If the eofs was found, we need to resize _buff
      // _buffOffset IS _NOT_ MODIFIED HERE.
      if(lim > -1) {
        // Reset the file's read position to the new data
        int rewind = _buff.limit() - lim;
        _readFile.position(_readFile.position() - rewind);
        // Slice to the limit
        _buff.limit(lim);
      }
      doneReading(_readFile, _buff, null);
    } catch(IOException e) {
      doneReading(_readFile, _buff, e);
      throw e;
    } catch(RuntimeException e) {
      Log._3_err(this, "Non fatal exception : " + e);
      Log._7_debug(this, e);
      doneReading(_readFile, _buff, e);
    }
  }

  /**
   * Ensures the reader is open and length information is current.
   *
   * The reader will be opened only if the file exists and can be read.
   * Otherwise _length is set to 0.
   *
   * @return true if reader is set up for reading, false if file is not readable.
   */
  private boolean ensureOpen() throws IOException {
    if( _readFile == null ) {
      if(!_file.exists() || !_file.canRead()) {
        _length = 0;
        _fsLength = _file.length();
        _lastModified = _file.lastModified();
        Log.task_debug(this, new Object[] { "file doesn't exist or cannot be read ", _file });
        return false;
      }
      Log.task_debug(this, new Object[] { "open ", _file });
      _readFile = new RandomAccessFile(_file, "r").getChannel();
      // A negative start position means start at the end, so only data written after opening is
      // read.
      if(getPosition() < 0) {
        seekToEnd();
      }
      // The channel resumes at the end of buffered data, not at _position, so buffered but unread
      // bytes are not read twice.
      _readFile.position(getWritePosition());
    }
    _length = _readFile.size();
    _fsLength = _file.length();
    _lastModified = _file.lastModified();
    return true;
  }

  /**
   * Searches the buffer for a delimiter; WILDCARD bytes in the delimiter
   * match any byte.
   *
   * @param buff buffer to search
   * @return the offset of the next occurance of delim or -1
   */
  private int find(ByteBuffer buff, byte[] delim, int start) {
    if(delim == null) {
      throw new IllegalArgumentException("Null delimiter");
    }
    if(delim.length == 0) {
      return -1;
    }
    int p = start, lim = buff.limit();
    search:
      for(; p < lim; ) {
        // A WILDCARD first byte skips the scan, so the match is tried at the current byte.
        while(buff.get(p++) != delim[0] && (WILDCARD != delim[0])) {
          if(p >= lim) {
            return -1;
          }
        }
        int end = p - 1;
        for(int i = 1; i < delim.length; p++, i++) {
          if(p >= lim) {
            return -1;
          }
          if((WILDCARD != delim[i]) && delim[i] != buff.get(p)) {
            // On a mismatch the search resumes after the byte that matched first, not after the
            // partial match, so overlapping matches in the bytes read past can be missed.
            continue search;
          } 
        }
        return end;
      }
    return -1;
  }

  /**
   * Resets this scanner's offset to the start of the file, so the file is
   * re-read from the start.
   */
  @Override
  public void rewind() {
    Log.task_debug(this, new Object[] { "rewind ", _file });
    clearBuffer();
    position(0);
    if(_readFile != null) {
      try {
        _readFile.position(0);
      } catch (IOException e) {}
    }
  }

  /**
   * Updates the _position and the _buffOffset so that the correct read position
   * is determined.
   */
  protected void position(long position) {
    _position = position;
    buffOffsetToPosition();
  }

  /**
   * Updates the _position assuming a modification itemized by a relative
   * change to the _buff's position.
   */
  protected long positionToBuffer() {
    return _position = _buffOffset + _buff.position();
  }

  /**
   * Updates _buffOffset assuming a modification itemized by an absolute change
   * to the _position.
   */
  protected long buffOffsetToPosition() {
    if(_buff == null) {
      return (_buffOffset = _position);
    } else {
      return (_buffOffset = _position - _buff.position());
    }
  }

  /**
   * Sets the offset to the end of file.
   */
  @Override
  public void seekToEnd() {
    clearBuffer();
    if (_length <= 0) {
      if (_fsLength <= 0) {
        _fsLength = _file.length();
      }
      position(_fsLength);
    } else {
      position(_length); 
    }
    if(_eofDelim != null && _eofDelim.length > 0 && (_eofDelim[0] != null || _eofDelim.length > 1)) {
      try {
        // Point to approximately one buffer remaining.
        long offset = Math.max(0, _buffOffset - _buff.capacity());
        if(ensureOpen()) {
          _readFile.position(offset);
          int pos = _buff.position();
          _buff.position(_buff.limit());
          _buff.limit(_buff.capacity());
          _readFile.read(_buff);
          _buff.limit(_buff.position());
          _buff.position(pos);
          doneReading(_readFile, _buff, null);
          _buffOffset = offset;
          _position = offset;
          byte[] delim = new byte[0];
          int[] results = new int[_eofDelim.length];
          int best = -1;
          for(int i = 0; i < results.length; i++) {
            delim = _eofDelim[i];
            if(delim == null) {
              results[i] = -1;
              if(best < 0) {
                best = i;
              }
            } else {
              results[i] = find(_buff, delim, 0);
              if(results[i] >= 0 && (best < 0 || results[i] < results[best] || results[i] == results[best] && delim.length >= _eofDelim[best].length)) {
                best = i;
              }
            }
          }
          int eof = (best < 0) ? -1 : results[best];
          if(eof > -1) {
            // Point to the start of the delimiter
            _buff.position(eof);
            positionToBuffer();
            // Set the limit to prevent further readLine() calls
            _buff.limit(eof);
          } else {
            // No mark: reading resumes after the data just read.
            _buff.position(_buff.limit());
            positionToBuffer();
          }
          // The found mark sets the read position and clearBuffer keeps it, so reading resumes at
          // the mark rather than at the end.
          clearBuffer();
        }
      } catch(IOException e) {
      }
    }
    if(_readFile != null) {
      try {
        _readFile.position(getWritePosition());
      } catch (IOException e) {}
    }
  }

  public LogFileFactory getFactory() {
    return FACTORY;
  }

  public static LogFileFactory FACTORY = new LogFileFactory() {
    public LogFile getInstance(IFastCenter fastcenter, Udl configuration) throws IOException, FileNotFoundException, IllegalArgumentException {
      SimplePropertyMap settings = new SimplePropertyMap(new HashMap());
      UdlMap.putAll(settings, configuration);
      LogFile lf = new BufferedLogFile(settings);
      lf.setFastCenter(fastcenter);
      return lf;
    }
  };
}
