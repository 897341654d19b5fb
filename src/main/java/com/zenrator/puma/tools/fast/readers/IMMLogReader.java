package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMMLogReader extends UnknownFilenameReader {

  public static final String CONFIG_timezone = "timeZone";

  public static final String CONFIG_usingDaylightSavings = "useDaylightSavings";

  protected SimpleDateFormat _sdf = new SimpleDateFormat("MM/dd/yyyy\tHH:mm:ss");

  /**
   * Groups: 1 is the first two comma-separated fields including the trailing comma, 2-7 are month,
   * day, year, hour, minute, second, and 8 is the rest of the line starting with its comma.
   */
  protected Pattern _datetimepat = Pattern
      .compile("^(.+,.+,)(\\d\\d)/(\\d\\d)/(\\d\\d\\d\\d)\\s(\\d\\d):(\\d\\d):(\\d\\d)(,.*)");

  // Default subtracts local offset.
  protected Boolean _useUTC = true;

  protected Boolean _usingDaylightSavings = false;

  /**
   * Method to set the configuration.
   * 
   * @param config
   *          A Udl containing configuration elements
   * 
   * @return Whether the configuration was set.
   */
  @Override
  public boolean setConfiguration(Udl config) {
    Boolean bResult = true;

    // A missing useDaylightSavings sets bResult to false, but the super call below overwrites it, so only the
    // base configuration result is returned.
    Udl u = config.getAttribute(CONFIG_usingDaylightSavings);
    if (null != u) {
      this._usingDaylightSavings = u.getDataAsBoolean();
    } else {
      bResult = false;
    }

    // _useUTC defaults to true! Don't default to false.
    u = config.getAttribute(CONFIG_timezone);
    if (null != u) {
      // If config file contains a time zone then use it to override
      // the default value of true.
      String timeZone = u.getDataAsString();
      if (null != timeZone) {
        // Only the exact string "UTC" keeps the correction; any other value turns it off, and a
        // missing attribute leaves the default true.
        if (timeZone.equals("UTC")) {
          this._useUTC = true;
        } else {
          // Already defaulted _useUTC to true. Override it here.
          this._useUTC = false;
        }
      }
    }
    bResult = super.setConfiguration(config);

    return bResult;
  }

  /**
   * Sleeps, then reads the new lines of the log file if it has been modified
   * and sends them. If the log file can no longer be found or has moved, the
   * log location is determined again and a new log file tracker is created.
   */
  @Override
  public void run() {
    // No matter how the thread exits (either via this
    // thread's interrupt or an exception being thrown)
    // we want the _running flag to reset, and we need
    // to tell the fastCenter that this tool has stopped.
    try {
      this._running = true;
      boolean bNewFile = false;
      _nextWarning = System.currentTimeMillis() + _warnTime;
      Log.mode_debug(this, "starting");

      IFastCenter fc = _fc;
      while (Thread.currentThread() == this._thread) {
        try {
          Thread.sleep(_sleepTime);
        } catch (InterruptedException e) {
        }

        Log.task_debug(this, "begin read");
        if ((this._logfile != null)) {
          if ((_logfile.isModified() || !_logfile.isFinishedReading())) {
            Log.event_debug(this, "log modified");
            try {
              String s = null;
              do {
                if (this._logfile == null) { // instead of reading lines,
                  // if logFile is null
                  throw new IOException();
                }
                // Read lines until entirely done
                s = _logfile.readLine();
                // Hitting the end of input or having alerts turned off leads to a check for a
                // moved or missing file instead of sending the line.
                if (s == null || !_sendAlert) {
                  // Checks to see if the file is a file or if the file has
                  // moved. If either are true then it will cause the
                  // catch block to check the log location to see if it
                  // needs to
                  // update the log data.
                  File f = new File(this._logLocation);
                  if (_logfile.hasMoved()) {
                    // A moved file restarts from offset 0, so the replacement file is read from
                    // its beginning.
                    _config.addAttribute("logStartPoint", 0);
                    _nextWarning = System.currentTimeMillis() + _warnTime;
                    bNewFile = true;
                    throw new IOException();

                  } else if (bNewFile || !f.isFile()) {
                    // Just a regular non existant file
                    throw new IOException();

                  }
                } else {
                  s = constructLineEntry(s.trim());

                  sendData(s);
                  bNewFile = false;
                }
              } while (this._logfile != null && !_logfile.isFinishedReading());
            } catch (IOException e) {
              long curtime = System.currentTimeMillis();
              // The "Unable to find log file" error is posted at most once per _warnTime, so a
              // missing file does not flood errors on every pass.
              if (curtime >= _nextWarning) {
                fc.postError(this._readerName, "Unable to find log file", e, true);
                _nextWarning = System.currentTimeMillis() + _warnTime;
              }
              setLogLocation();
              if (this._logfile != null) {
                try {
                  this._logfile.close();
                } catch (IOException e2) {
                }

                try {
                  Log.task_debug(this, "logfile tracker created");
                  this._logfile = _factory.getInstance(_fc, _config);
                  _rawDataHandler.softRestart(_logfile);
                } catch (Exception e3) {
                  // in case there are problems opening the log file, treat
                  // this as a fatal error
                  this.stopReading(false);
                  fc.postError(this._readerName, "Unrecoverable Exception", e3, false);
                }
              }

            }
          }
        }
      }

      Log.mode_debug(this, "stopping");
    } finally {// No matter what happens, set the running flag to false
      this._running = false;
      this._fc.toolStopped(_readerName);
    }
  }

  protected String constructLineEntry(String s) {
    String retVal = (s); // default in case there are parsing errors...
    boolean parsedCorrectly = false;

    String tail = null;
    String head = null;

    if (null != s) {
      GregorianCalendar gcFromFile = null;

      try {
        Matcher datetimematcher = _datetimepat.matcher(s);
        if (datetimematcher.matches()) {
          head = datetimematcher.group(1);
          tail = datetimematcher.group(8);

          int month = Integer.parseInt(datetimematcher.group(2)) - 1; // -1
          // so
          // that
          // Jan=0
          int day = Integer.parseInt(datetimematcher.group(3));
          int year = Integer.parseInt(datetimematcher.group(4));
          int hour = Integer.parseInt(datetimematcher.group(5));
          int minute = Integer.parseInt(datetimematcher.group(6));
          int second = Integer.parseInt(datetimematcher.group(7));
          parsedCorrectly = true;
          gcFromFile = new GregorianCalendar(year, month, day, hour, minute, second);

        } else {
          retVal = s;
        }

      } catch (NumberFormatException nfe) {
        Log.err(this, "NumberFormatException in parsing date correctly. " + nfe.getMessage());
        if (Log.test(this, 11)) {
          Log.exception(this.module(), nfe);
        }

      } catch (ArrayIndexOutOfBoundsException aioobe) {
        Log.err(this, "ArrayIndexOutOfBoundsException in parsing date correctly. "
            + aioobe.getMessage());
        if (Log.test(this, 11)) {
          Log.exception(this.module(), aioobe);
        }
      }

      if (parsedCorrectly) {
        // else format seems to have changed so there's a parsing error.
        long timeInMillis = gcFromFile.getTime().getTime();

        if (this._useUTC) {
          TimeZone tz = TimeZone.getDefault();
          if (this._usingDaylightSavings) {
            // Neither localtime nor gmtime: Any changes made to
            // the file were made with daylight savings time in effect.
            timeInMillis += tz.getOffset(timeInMillis);

          } else {
            // Defaults to GMT.
            timeInMillis += tz.getRawOffset();

          }
        }

        // Puts time back into short format. This expects
        // that originating servers will presume the component
        // GMT offset.
        StringBuffer sb = new StringBuffer();
        sb.append(head);
        // The shifted time is written back in the same MM/dd/yyyy<tab>HH:mm:ss form, so a line
        // keeps its layout and only the time value changes.
        sb.append(_sdf.format(new Date(timeInMillis)));
        sb.append(tail);
        retVal = sb.toString();
      }
    }
    Log.method_debug(this, "returning line from contructlineentry: " + retVal);
    return retVal;
  }

}
