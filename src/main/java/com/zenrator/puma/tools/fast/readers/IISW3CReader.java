package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.BufferedNullPadDirectoryLogFile;
import com.zenrator.util.udl.Udl;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class IISW3CReader extends AbstractW3CReader {
  private static final String TIME_ZONE = "timeZone";
  private static final String USE_DAYLIGHT_SAVINGS = "useDaylightSavings";
  public static final String MODULE = "IISW3CReader";

  /* whether the times are in GMT, and whether it needs to be converted */
  private boolean _fixTimeZone = false;
  /* whether daylight savings time needs to be used to correct the time */
  private boolean _usingDaylightSavings = false;

  public IISW3CReader() {
    super._factory = BufferedNullPadDirectoryLogFile.FACTORY;
    super._numW3CElements = 21;
    super._entryDelim = " ";
    super._resultDelim = " ";
  }

  // overriding what super.setW3CEntries() does
  @Override
  protected void setW3CEntries() {
    HashMap localTemp = super._w3cEntries;
    localTemp.clear(); /* make sure that the translation works even if super
                        * did not clear the entries. */

    localTemp.put("date", new Integer(0));
    localTemp.put("time", new Integer(1));
    localTemp.put("c-ip", new Integer(2));
    localTemp.put("cs-username", new Integer(3));
    localTemp.put("s-sitename", new Integer(4));
    localTemp.put("s-computername", new Integer(5));
    localTemp.put("s-ip", new Integer(6));
    localTemp.put("s-port", new Integer(7));
    localTemp.put("cs-method", new Integer(8));
    localTemp.put("cs-uri-stem", new Integer(9));
    localTemp.put("cs-uri-query", new Integer(10));
    localTemp.put("sc-status", new Integer(11));
    localTemp.put("sc-win32-status", new Integer(12));
    localTemp.put("sc-bytes", new Integer(13));
    localTemp.put("cs-bytes", new Integer(14));
    localTemp.put("time-taken", new Integer(15));
    localTemp.put("cs-version", new Integer(16));
    localTemp.put("cs-host", new Integer(17));
    localTemp.put("cs(User-Agent)", new Integer(18));
    localTemp.put("cs(Cookie)", new Integer(19));
    localTemp.put("cs(Referer)", new Integer(20));

    // The substatus column is mapped only when the tool id differs from the pattern tool id,
    // making 22 possible fields against the 21 set in the constructor.
    if (!_patternToolId.equals(_toolId)) {
      localTemp.put("sc-substatus", new Integer(21));
    }
  }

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
    boolean retVal = false;
    _configStatus = -1;
    // Time zone settings are checked first; when they fail, the base configuration is never
    // applied.
    if (setTimeZoneInfo(config)) {
      retVal = super.setConfiguration(config);
    }

    return retVal;
  }

  /**
   * has diff pt of validations than the general reader, so is in a separate
   * method
   */
  private boolean setTimeZoneInfo(Udl config) {
    // The result depends only on timeZone being present; a missing useDaylightSavings is reported,
    // but false is not returned.
    boolean retVal = false;
    if (null != config) {
      Udl u = config.getAttribute(TIME_ZONE);
      if (null != u) {
        String timeZone = u.getDataAsString();
        if (null != timeZone) {
          // Only the exact string "GMT" turns on the correction, and any other non-null value
          // turns it off.
          if (timeZone.equals("GMT")) {
            _fixTimeZone = true;
            retVal = true;
          } else {
            _fixTimeZone = false;
            retVal = true;
          }
        } else {
          fastcenter.postError(getModule(),
              "Missing or invalid attributes: " + TIME_ZONE, null, true);
        }
      }

      u = config.getAttribute(USE_DAYLIGHT_SAVINGS);
      if (null != u) {
        _usingDaylightSavings = u.getDataAsBoolean();
      } else {
        fastcenter.postError(getModule(), "Missing or invalid attributes: "
            + USE_DAYLIGHT_SAVINGS, null, true);
      }
    } else {
      fastcenter.postError(getModule(), "The configuration is null", null, true);
    }
    return retVal;
  }

  @Override
  protected String constructLineEntry(String line) {
    String retVal = line;
    boolean parsedCorrectly = false;

    String s = super.constructLineEntry(line);

    String tail = null;
    if (null != s) {
      GregorianCalendar gcFromFile = null;
      try {
        // The prefix must be "yyyy-MM-dd HH:mm:ss" at fixed offsets; a shorter or non-numeric
        // prefix throws and the line is returned unchanged.
        tail = s.substring(19); /* 19 is the index just past the seconds */

        int year = Integer.parseInt(s.substring(0, 4));
        int month = Integer.parseInt(s.substring(5, 7)) - 1; /* -1 so that Jan=0 */
        int day = Integer.parseInt(s.substring(8, 10));
        int hour = Integer.parseInt(s.substring(11, 13));
        int minute = Integer.parseInt(s.substring(14, 16));
        int second = Integer.parseInt(s.substring(17, 19));

        gcFromFile = new GregorianCalendar(year, month, day, hour, minute,
            second);

        parsedCorrectly = true;
      } catch (NumberFormatException nfe) {
      } catch (IndexOutOfBoundsException aioobe) {
      }

      if (parsedCorrectly) {
        // else format seems to have changed so there's a parsing error.

        long timeInMillis = gcFromFile.getTime().getTime();
        if (_fixTimeZone) {
          TimeZone tz = gcFromFile.getTimeZone();
          // The calendar was built in the default zone, so adding its raw offset turns the GMT
          // wall time from the file into the right instant; for example, at UTC-5 an 08:00 entry
          // gains -18000000 ms.
          timeInMillis += tz.getRawOffset();
          // The daylight check runs on the already shifted time, and one hour is added only when
          // configured and that instant falls in daylight time for the default zone.
          if (_usingDaylightSavings && tz.inDaylightTime(new Date(timeInMillis))) {
            // need to add another 1 hr
            timeInMillis += 3600000;
          }
        }

        StringBuffer sb = new StringBuffer();
        // The output line is epoch milliseconds followed by everything after the seconds, so the
        // date and time text is replaced by one number.
        sb.append(timeInMillis);
        sb.append(tail);
        retVal = sb.toString();
      }
    }

    return retVal;
  }
}
