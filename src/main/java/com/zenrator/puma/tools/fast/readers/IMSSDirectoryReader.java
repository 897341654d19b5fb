package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface;
import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;

/**
 * Directory reader for IMSS logs whose file names consist of a prefix, a first
 * formatted part, a midfix, a second numbered part and a postfix. The current
 * file is read completely before switching to the next one.
 */
public class IMSSDirectoryReader extends DirectoryReader {

  protected static final String UDL_LOG_MIDFIX = "logMidfix";

  protected static final String UDL_FILE_FORMATTER_TYPE_2 = "secondFileFormatterType";

  protected static final String UDL_LOG_INT_LEN = "integer_length";

  protected static final String UDL_FIELD_ORDER = "transposeFieldOrder";

  protected static final String UDL_FIELD_LOCATIONS_DELIM = ",";

  private String _entryDelim = ",";

  private String _noValueEntry = "-";

  private FilenameFormatterInterface _firstfnformatter = null;

  private FilenameFormatterInterface _secondfnformatter = null;

  private FilenameFormatterInterfaceFactory.FormatType _filenameformattype1 = null;

  private FilenameFormatterInterfaceFactory.FormatType _filenameformattype2 = null;

  private String _filenameMidfix = null;

  private int _integer_length = -1;

  private boolean _doPaddedInc = true;

  private int _locationarray[] = null;

  private int _prefixLength = 0;

  private int _midfixLength = 0;

  private int _postfixLength = 0;

  /**
   * returns the integer length of the second log part of the filename.
   */
  private int getIntegerLength() {
    int retVal = -1;
    if (_config != null) {
      Udl logPrefix = _config.getAttribute(UDL_LOG_INT_LEN);
      if (logPrefix != null) {
        retVal = logPrefix.getDataAsInt();
      }
    }
    return retVal;
  }

  private String getMidfix() {
    String retVal = null;
    if (_config != null) {
      Udl logPrefix = _config.getAttribute(UDL_LOG_MIDFIX);
      if (logPrefix != null) {
        retVal = logPrefix.getDataAsString();
      }
    }
    return retVal;
  }

  /**
   * gets the 2nd formatter type based on the config.
   * 
   * @return the 2nd FilenameFormatterFactory formatter type
   */
  private FilenameFormatterInterfaceFactory.FormatType getSecondConfigFilenameFormatterType() {
    FilenameFormatterInterfaceFactory.FormatType retVal = null;
    if (_config != null) {
      Udl udlFormatterType = _config.getAttribute(UDL_FILE_FORMATTER_TYPE_2);
      if (udlFormatterType != null) {
        String filenameFormatter = udlFormatterType.getDataAsString();
        retVal = getFilenameFormatterType(filenameFormatter);
      }
    }
    return retVal;
  }

  /**
   * initializes the filename properties from the config.
   */
  @Override
  protected boolean initFilenameProperties() {
    boolean retVal = true;
    String MISSING_ATTRIBUTES = " Missing or invalid attributes: ";
    String error = "";
    IFastCenter fc;

    _filenameformattype1 = getConfigFilenameFormatterType();
    _filenamePrefix = getConfigPrefix();
    _filenamePostfix = getConfigPostfix();
    _filePath = getConfigFilePath();

    _filenameMidfix = getMidfix();
    _integer_length = getIntegerLength();
    _filenameformattype2 = getSecondConfigFilenameFormatterType();

    // These lengths are taken before the null checks below, so a missing prefix, midfix or postfix
    // gives a length of 0 here and is reported below.
    _prefixLength = (_filenamePrefix == null) ? 0 : _filenamePrefix.length();
    _midfixLength = (_filenameMidfix == null) ? 0 : _filenameMidfix.length();
    _postfixLength = (_filenamePostfix == null) ? 0 : _filenamePostfix.length();

    // The error list is built up one name at a time, and any entry in it means the formatters are
    // never created and false is returned.
    error += ifNull("logPrefix", _filenamePrefix, error);
    error += ifNull("logPostfix", _filenamePostfix, error);
    error += ifNull("logLocation", _filePath, error);
    error += ifNull(UDL_LOG_MIDFIX, _filenameMidfix, error);

    if (_integer_length == -1) {
      error += includeComma(UDL_LOG_INT_LEN, error);
    }
    if (null == _filenameformattype1) {
      error += includeComma("fileFormatterType", error);
    }
    if (null == _filenameformattype2) {
      error += includeComma(UDL_FILE_FORMATTER_TYPE_2, error);
    }

    fc = fastcenter;
    if (error.equals("")) {
      _firstfnformatter = FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(
          _filenameformattype1, _filenamePrefix, _filenameMidfix, false);

      // The second formatter gets an empty prefix because the first formatter's output already
      // ends with the midfix; the two outputs are joined into one full name.
      _secondfnformatter = FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(
          _filenameformattype2, "", _filenamePostfix, false, _integer_length);
    } else {
      fc.postError(getModule(), MISSING_ATTRIBUTES + error, null, false);
      retVal = false;
    }

    return retVal;
  }

  /**
   * Determines the initial filename from the configured log location. Sets
   * _isAlive to false if no valid filename is found.
   */
  @Override
  protected String initNewFilename(File file) {
    String returnFilename = null;
    IFastCenter fc = fastcenter;
    if (file.isDirectory()) {
      // Get a new filename based on the first filename
      returnFilename = _firstfnformatter.createNewFilename()
          + _secondfnformatter.createNewFilename();
      // This test sees the joined string, so it is null only if that concatenation is.
      if (null == returnFilename) {
        fc.postError(getModule(), "Failed to create new file name", null, true);
      } else {
        if (!storeLogLocationToConfig(
            getDirectoryPath(file) + returnFilename, EOF_LOGPOSITION)) {
          fc.postError(getModule(), "Failed to store new file to config", null, true);
          returnFilename = null;
        }
      }
    } else {
      // Get a new filename based on the configured filename (prefix and
      // postfix)
      if (isValidFile(file)) {
        returnFilename = file.getName();
        if (!isFilenameFormat(returnFilename)) {
          fc.postError(getModule(), "File name '" + returnFilename + "'"
              + " is of wrong format. " + "Expected file format: " + _firstfnformatter
              .getFilenameFormat() + _secondfnformatter.getFilenameFormat(), null, true);
          returnFilename = null;
        }
      } else {
        fc.postError(getModule(), "File path " + "'" + file.getAbsoluteFile() + "'"
            + " does not exsits." + " Expected file format: " + _firstfnformatter.getFilenameFormat()
            + _secondfnformatter.getFilenameFormat(), null, true);
        returnFilename = null;
      }
    }
    if (null == returnFilename) {
      this._isAlive = false;
    }
    return returnFilename;
  }

  /**
   * Checks for valid filename
   * 
   * @return whether the filename matches both filename formatters
   */
  private boolean isFilenameFormat(String returnfilename) {
    String firstpart = "";
    String secondpart = "";

    int endoffirstpart = -1;
    // Lets check for prefix #'s midfix #'s and postfix.
    // assumes first part can already be associated with FN1.
    // Meaning it has #'s in it. and expects the 2nd part
    // to only have a number in it.
    if (returnfilename.matches(_filenamePrefix + "\\d+" + _filenameMidfix + "\\d+" + _filenamePostfix)) {

      String noprefix = returnfilename.substring(_prefixLength);
      // Searching after the prefix finds the first midfix past it; the first part ends just after
      // that midfix.
      endoffirstpart = noprefix.indexOf(_filenameMidfix); // need the pos

      // For example, prefix "a" (1), midfix "_" (1) and name "a20240_3.log" give endoffirstpart 5,
      // so firstpart is "a20240_" and secondpart is "3.log".
      firstpart = returnfilename.substring(0,
          _prefixLength + endoffirstpart + _midfixLength);
      secondpart = returnfilename.substring(_prefixLength + endoffirstpart + _midfixLength,
          returnfilename.length());

      boolean ffnf = _firstfnformatter.isFilenameFormat(firstpart);
      boolean sfnf = _secondfnformatter.isFilenameFormat(secondpart);

      if (ffnf && sfnf) {
        return true;
      }
    }

    return false;
  }

  /**
   * Read a line from the current log file
   * 
   * @return the log entry
   */
  @Override
  protected String readLogEntry() {
    String retVal = null;
    try {
      retVal = _logfile.readLine();

    } catch (IOException e) {
      Log.exception(getModule(), e);
      fastcenter.postError(getModule(), e.getMessage(), e, false);
      retVal = null;
    }

    return retVal;
  }

  /**
   * main processing loop
   */
  @Override
  public void run() {

    try {
      this._running = true;
      this._isAlive = true;

      IFastCenter fc = fastcenter;
      File file = null;
      String fileDirectory = null;
      String filename = null;
      String newFilename = null;

      this._isAlive = initFilenameProperties();
      if (this._isAlive) {
        file = new File(_filePath);
        fileDirectory = getDirectoryPath(file);
        filename = initNewFilename(file);
        newFilename = filename;
      }

      if (this._isAlive) {
        _logfile = getConfigLogFile();
        try {
          _rawDataHandler.startReading(_logfile);
        } catch (IOException ioe) {
          Log.exception(getModule(), ioe);

        } catch (IllegalArgumentException iae) {
          Log.exception(getModule(), iae);
        }
      }

      if (this._isAlive) {
        file = new File(fileDirectory + filename);
      }

      // If there's no valid file by now then the _isAlive flag has been set to
      // false and this thread will stop.
      while (this._isAlive) {
        // A file that is missing for now is not read, but the loop keeps polling for the next
        // name.
        if (file.isFile()) {
          readAndPost();
        }
        sleep();

        // A null name is the only thing that ends the loop from here, other than a failed config
        // switch.
        newFilename = incNewFilenameIfNeeded(newFilename);
        if (null == newFilename) { // In this case, we've run into an error
          // and the reader stops.
          _isAlive = false;
        } else {
          if (!newFilename.equals(filename)) {
            String newFilePath = fileDirectory + newFilename;
            // Before switching, the old file is read to its end so the lines written just before
            // the rollover are still sent.
            if (doesFileExist(newFilePath)) {
              // read the old file
              if (file.isFile()) {
                readAndPost();
              }
              // then switch to the new file
              if (!setNewConfig(newFilePath)) {
                _isAlive = false;
              } else {
                filename = newFilename;
                file = new File(newFilePath);
              }
            }
          }
        }
      }

      readerCleanup();

    } finally {// No matter what happens, set the running flag to false
      // and tell the fastCenter
      this._running = false;
      fastcenter.toolStopped(_readerName);
    }
  }

  /**
   * returns the new (or same) filename based on the required prefix, midfix,
   * and postfix.
   */
  @Override
  protected String incNewFilenameIfNeeded(String currentfilename) {
    String firstpart = "";
    String secondpart = "";
    String now_firstpart = "";
    String retval = "";

    int endoffirstpart = -1;
    int isbefore = -1;

    // This assumes the midfix appears after the prefix; otherwise indexOf gives -1 and the split
    // positions are wrong.
    String currentMinusPrefix = currentfilename.substring(_prefixLength);
    endoffirstpart = currentMinusPrefix.indexOf(_filenameMidfix); // need the
    // pos

    firstpart = currentfilename.substring(0,
        _prefixLength + endoffirstpart + _midfixLength);
    secondpart = currentfilename.substring(_prefixLength + endoffirstpart + _midfixLength,
        currentfilename.length());

    now_firstpart = _firstfnformatter.getNowFilename();
    isbefore = _firstfnformatter.isBeforeFilename(firstpart, now_firstpart);

    // A result of 1 means the first part comes before the current time part; 0 is handled next,
    // and anything else is treated as an error that keeps the current name.
    if (isbefore == 1) {
      if (_doPaddedInc) {
        /*
         * At this point firstpart is the current log name and there is a padded
         * next log name in the 2nd part. .. if you call
         * getNextFileName(firstpart); and determine that the log file doesnt
         * exist.. then set the _doPaddedInc to false and only use firstpart. If
         * doPaddedInc is false check if firstpart is found then determine if
         * there is also a padded log with an increment of 1. If so increment by
         * 1. If no padded log exist then reset _doPaddedInc to true and return
         * firstpart appended with the nowfilename;, if padded log is found use
         * that one.
         */
        retval = getNextFilename(firstpart, secondpart);
        Log.debug(getModule(), " retval: " + retval, 8);
        Log.debug(getModule(),
            "current: " + currentfilename, 8);

        // If the padded increment found no new file, the next call switches to the unpadded scheme
        // instead.
        if (retval.equals(currentfilename)) {
          _doPaddedInc = false;
        }
      } else {
        // the padded version must have returned. Somethings is wrong.
        // Lets use and increment the unpadded version from now on.
        retval = _firstfnformatter.getNextFilename(firstpart)
            + _secondfnformatter.getNowFilename();
        // After one unpadded step the padded increment is tried again on the next call.
        _doPaddedInc = true;
      }
    } else if (isbefore == 0) {
      _doPaddedInc = true;
      retval = getNextFilename(firstpart, secondpart);
    } else {
      // isbefore == -1 can just return the same name, or do something else for
      // error reporting.

      _doPaddedInc = true;
      fastcenter.postError(getModule(), "Invalid test.  Cannot determine" + " if "
          + firstpart + " is before " + now_firstpart, null, true);
      retval = currentfilename;
    }
    Log.debug(getModule(), "ifneeded retval: " + retval, 8);
    return retval;
  }

  /**
   * Given an existing filename. Determine the next filename.
   */
  private String getNextFilename(String firstpart, String secondpart) {
    File fp = new File(_filePath);
    File logfile = null;
    String retval = "";

    // Whether the configured path is a file, a directory or a name ending in the postfix decides
    // which directory the next name is looked up in.
    if (fp.isFile()) {
      // should never happen unless the log has changed to a file and was
      // previously a directory
      logfile = new File(fp.getParentFile(), (firstpart + _secondfnformatter
          .getNextFilename(secondpart)));

    } else if (fp.isDirectory()) { // allows logPostfix to be empty
      logfile = new File(fp, (firstpart + _secondfnformatter.getNextFilename(secondpart)));

    } else if (fp.getName().endsWith(_filenamePostfix)) {
      logfile = new File(fp.getParentFile(),
          (firstpart + _secondfnformatter.getNextFilename(secondpart)));

    } else {
      Log.debug(this.getModule(), "Cannot determine the log directory.", 8);
      // When no directory can be determined, logfile is still null here, so the message shows
      // "null".
      fastcenter
          .postError(this.getModule(), "Cannot determine the log directory: " + logfile, null, true);
    }

    Log.debug(getModule(), "possible fname: " + (logfile != null ? logfile.getName() : null), 8);
    if (logfile != null) {
      // The counter moves forward only when the next file already exists; otherwise the same name
      // is returned and the current file keeps being read.
      if (logfile.exists()) {
        retval = firstpart + _secondfnformatter.getNextFilename(secondpart);
      } else {
        retval = firstpart + secondpart;
      }
    } else {
      retval = firstpart + secondpart; // send it back the same old retval
    }
    Log.debug(getModule(), "getnext.retval: " + retval, 8);
    return retval;
  }
}
