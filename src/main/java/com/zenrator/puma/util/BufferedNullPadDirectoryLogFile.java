package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * Log file for null padded files, using &quot;[BAA==&quot; as the end of
 * file delimiter.
 * <p>
 * Normal files can be read as well: the end of file marker won't be found
 * and normal line-by-line termination occurs.</p>
 * <p>This is a sub-class of {@link BufferedLogFile} which fixes the end of
 * file pattern to &quot;[BAA==&quot; and provides a factory for its
 * instances.</p>
 */
public class BufferedNullPadDirectoryLogFile extends BufferedLogFile {

  // Attributes
  /**
   * Version and access method.
   */
  public static final CvsInfo VERSION = new CvsInfo("$Id: BufferedNullPadDirectoryLogFile.java 23861 2011-03-11 01:23:07Z devuser $");

  /** {@inheritDoc CvsIdentity#version()} */
  @Override
  public CvsInfo version() {
    return VERSION;
  }

  /** {@inheritDoc CvsIdentity#module()} */
  @Override
  public String module() {
    return null;
  }

  /**
   * The end of file delimiter used for null padded files.
   */
  public static final String NULL_CHAR_DELIM = "[BAA==";

  /** For determining if file had never actually been changed. */
  private final ByteBuffer modCheckBuff = ByteBuffer.allocate(4);

  /** Set when reading stopped on the delimiter before the end of the file. */
  protected boolean _matchedEoF = false;

  /**
   * Constructor - initializes from <b><i>configuration</i></b>
   * parameters.
   *
   * @param configuration the &quot;currentLogLocation&quot; property must be defined
   * @throws IOException upon problems with initializing class structures
   * @throws FileNotFoundException if the file can't be opened
   * @throws IllegalArgumentException upon missing parameters in <b><i>configuration</i></b>
   */
  public BufferedNullPadDirectoryLogFile(PropertyMap configuration) throws IOException, FileNotFoundException, IllegalArgumentException {
    super(configureForNullPad(configuration, false));
  }

  /**
   * Constructor - initializes from <b><i>configuration</i></b>
   * parameters.
   *
   * @param configuration the reader settings
   * @param file a file to read from and not necessarily default location
   * @throws IOException upon problems with initializing class structures
   * @throws FileNotFoundException if the file can't be opened
   * @throws IllegalArgumentException upon missing parameters in <b><i>configuration</i></b>
   */
  public BufferedNullPadDirectoryLogFile(PropertyMap configuration, File file) throws IOException, FileNotFoundException, IllegalArgumentException
  {
    super(configureForNullPad(configuration, false), file);
  }

  /**
   * Returns a {@link File} for the specified {@link PropertyMap}
   * configuration.  Obtains the &quot;currentLogLocation&quot; property
   * and converts it to an absolute {@link File}.
   * @param configuration the reader settings
   * @return a File for <code>configuration</code>
   */
  @Override
  protected File getConfigLogFile(PropertyMap configuration) {
      return new File(configuration.requireProperty("currentLogLocation")).getAbsoluteFile();
  }

  /**
   * Sets the defaults for null padded files in the given configuration -
   * the eofDelim (&quot;[BAA==&quot;), reopenOnRead and charset properties.
   *
   * @param configuration the settings to update
   * @param override when false and an eofDelim property is already present,
   *        the configuration is returned unchanged
   * @return the given <b><i>configuration</i></b>
   */
  public static final PropertyMap configureForNullPad(PropertyMap configuration, boolean override)
  {
    // With override false, an existing eofDelim means the caller's settings are kept whole, so
    // reopenOnRead and charset are not forced either.
    if (configuration.containsKey("eofDelim") && false == override)
      return configuration;

    // DEFAULT
    configuration.put("eofDelim", NULL_CHAR_DELIM);
    // Every key is written once the delimiter is set, so any reopenOnRead or charset already in
    // the map is replaced.
    configuration.put("reopenOnRead", "false");
    configuration.put("charset", "ISO_8859_1");

    return configuration;
  }

  /** Flags a matched delimiter when reading stopped before the end of the file. */
  @Override
  protected void doneReading(FileChannel readFile, ByteBuffer readBuff, Throwable error) throws IOException {
    // The read counts as stopped on the delimiter only when there was no error, bytes remain after
    // the position and the buffer was filled exactly; reaching the real end of the file leaves the
    // flag unset.
    if (error == null && readFile.position() < readFile.size() && readBuff.remaining() == 0) {
      _matchedEoF = true;
    }
    super.doneReading(readFile,readBuff,error);
  }

  @Override
  public boolean isFinishedReading()
  {
    // A finished read also clears _waitingOnFile so the next read does not wait for the file.
    boolean finished = super.isFinishedReading();
    if (finished && _waitingOnFile) { _waitingOnFile = false; }

    // A delimiter match reports finished once and then clears itself, so the following call asks
    // the base class again.
    if (false == finished && _matchedEoF) {
      _matchedEoF = false;
      return true;
    }
    return finished;
  }

  /**
   * Reads a line and strips a trailing line feed or carriage return and
   * line feed from it.
   *
   * @return A line from file or null if none is found
   * @throws IOException upon read problems
   */
  @Override
  public String readLine() throws IOException {
    _waitingOnFile = false;
    int[] b = new int[2];
    byte[] buf = arrayReadLine(b);
    String s = null;

    if (buf != null) {
      // The last byte sits at b[0]+b[1]-1; a line of "ab\r\n" has b[1] of 4, which drops to 2.
      if (buf[b[0]+b[1]-1] == '\n') {
        // The byte before the line feed is checked only when the last byte is a line feed, so a
        // lone carriage return stays in the line.
        if (b[1] > 1 && buf[b[0]+b[1]-2] == '\r') {
          b[1] -= 2;
        } else {
          b[1] --;
        }
      }
      // The string is built from the charset the base class holds, which configureForNullPad sets
      // to ISO_8859_1 unless the caller supplied an eofDelim of its own.
      s = new String(buf,b[0],b[1],_charset);
    }

    return s;
  }

  /**
   * Returns true if the base class reports a modification or no file is
   * open; otherwise returns whether the bytes at the current read position
   * contain non-null data.  The read position is restored afterwards.
   */
  @Override
  public boolean isModified() {
    // With no open file, or a change the base class already sees, the file counts as modified
    // without reading anything.
    if (super.isModified() || _readFile == null) return true;

    try {
      boolean notNull = false;

      // The buffer is reused between calls, so rewinding lets it take up to 4 bytes again.
      modCheckBuff.rewind();
      long p = _readFile.position();
      int r = _readFile.read(modCheckBuff);
      if (r > 0) {
        // The whole backing array is scanned, not just the r bytes read now, so bytes left over
        // from an earlier call can make a short read look modified.
        for (byte b : modCheckBuff.array()) {
          if (b != '\0') { notNull = true; break; }
        }
      }
      // The position goes back to where it was so this check never moves the reader forward.
      _readFile.position(p);
      return notNull;
    } catch (IOException e) {
      Log.err(this,e);
    }

    // An IOException is logged and the file is treated as modified.
    return true;
  }

  /**
   * @return The {@link LogFileFactory} that returns an instance of this class
   */
  @Override
  public LogFileFactory getFactory()
  {
    return FACTORY;
  }

  /** Factory producing instances of this class. */
  public static LogFileFactory FACTORY = new LogFileFactory() {
    public LogFile getInstance( IFastCenter fastcenter, Udl configuration )
        throws IOException, FileNotFoundException, IllegalArgumentException {
      // The Udl settings are copied into a fresh map, which the constructor then fills with the
      // null pad defaults.
      SimplePropertyMap settings = new SimplePropertyMap(new HashMap());
      UdlMap.putAll(settings,configuration);
      LogFile lf = new BufferedNullPadDirectoryLogFile(settings);
      lf.setFastCenter(fastcenter);
      return lf;
    }
  };
}
