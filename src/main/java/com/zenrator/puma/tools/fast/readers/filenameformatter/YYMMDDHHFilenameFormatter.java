package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

/**
 * This is a Calendar based filenames format object implementation to support
 * YYMMDDHH type filenames. So a filename with a YYMMDDHH filename
 * less than another YYMMDDHH filename when it is at an earlier date relative to
 * the other filename.
 */
final class YYMMDDHHFilenameFormatter extends AbstractCalendarFilenameFormatter {
  private final int YEAR_START = 0;
  private final int YEAR_END = 2;
  private final int MONTH_START = 2;
  private final int MONTH_END = 4;
  private final int DAY_START = 4;
  private final int DAY_END = 6;
  private final int HOUR_START = 6;
  private final int HOUR_END = 8;
  private final String DATE_FORMAT = "yyMMddHH";

  /**
   * Returns a new instance of a YYMMDDHHFilenameFormatter object with the given prefix and suffix
   * values.  The internal dates used will refer to GMT time if the <code>useGMT</code> value is
   * <code>true</code>, otherwise the internal dates will be relative to the standard
   * java default locale.
   *
   * @param prefix the non-changing portion of the filename at the beginning
   * @param postfix the non-changing portion of the filename at the end
   * @param useGMT set to <code>true</code> if GMT is the relative time for this filename
   *        <code>false</code> if the default local time zone is the relative time.
   */
  public YYMMDDHHFilenameFormatter(String prefix, String postfix, boolean useGMT) {
    super(prefix, postfix, useGMT);
  }

  /* *
   * This implements the parent's method to give the next increment to the calendar object passed
   * in.  This rolls the hour of day field and if that wraps around, then does a <code>roll()</code> 
   * on the day of month field of the date, and if that wraps around, then does a <code>roll()</code>
   * on the month field, and if that wraps around, then does a <code>roll()</code> on the year field
   * of the date.
   *
   * @param cal a Calendar to be incremented
   */
  void increment(Calendar cal)
  {
    if (cal != null) {
      // need to record the value before roll
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      int day = cal.get(Calendar.DAY_OF_MONTH);
      int month = cal.get(Calendar.MONTH);

      // roll the hour of the day
      cal.roll(Calendar.HOUR_OF_DAY, true);
      
      // compare to original date.
      // if hour decreased add 1 to the day
      if (cal.get(Calendar.HOUR_OF_DAY) < hour) cal.roll(Calendar.DAY_OF_MONTH, true);

      // compare to original date.
      // if day decreased add 1 to the month
      if (cal.get(Calendar.DAY_OF_MONTH) < day) cal.roll(Calendar.MONTH, true);

      // compare to original date.
      // if month decreased add 1 to the year
      if (cal.get(Calendar.MONTH) < month) cal.roll(Calendar.YEAR, true);

    } // if

  } // increment

  /**
   * This implements the parent's method to get the format of the YYMMDDHH filenames.
   * @return the format of YYMMDDHH filenames
   */
  String getCalendarFormat() {
    return DATE_FORMAT;
  } // getCalendarFormat
  
  /**
   * This implements the parent's abstract method to convert a string representation of the YYMMDDHH
   * filename to a Calendar object representation.  Checks to see if a valid numeric only String
   * and that it's the right size.  Null is returned if this is a bad YYMMDDHH String.
   *
   * @param base a String assumed to have an YYMMDDHH format
   * @return the date for the given <code>base</code> filename as a Calendar object
   * representation
   */
  Calendar convertStringToDate(String base) {
    Calendar result = null;
    
    Integer test = null;
    if (base != null) {
      try {
        // This rejects non-numeric text. The length check below then requires exactly eight
        // characters.
        test = new Integer(base);
      }
      catch (NumberFormatException nfe) {
        // just catch and leave test null.
      }
      
      if ((test != null) && (base.length() == DATE_FORMAT.length())) {
        result = getBlankTimeCalendar();
        // For example, "24031507" gives hour 7, day 15, month 3 and a two-digit year of 24.
        int hourOfDay = Integer.parseInt(base.substring(HOUR_START, HOUR_END));
        int dayOfMonth = Integer.parseInt(base.substring(DAY_START, DAY_END));
        int month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
        int year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
        year = computeYear(result.get(Calendar.YEAR), year);

        result.set(Calendar.YEAR, year);
        // Calendar months count from zero, so the month is stored as month - 1.
        result.set(Calendar.MONTH, month-1);
        result.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        result.set(Calendar.HOUR_OF_DAY, hourOfDay);
      } // if
    } // if
    
    return result;
  } // convertStringToDate

  /**
   * This implements the parent's abstract method to convert the given calendar reference to the date string
   * representation.  This will return a string of: 
   * <pre>
   * two digits of the last two digit of the year
   * then two digits include a leading zero for the month value
   * then two digits including a leading zero for the day of month value
   * then two digits including a leading zero for the hour of calendar date
   * </pre>
   * If the <code>cal</code> object passed in is null then null is returned.
   *
   * @param cal the calendar object to get the date value from
   * @return a YYMMDDHH formatted string for the given <code>cal</code> object
   */
  String convertDateToString(Calendar cal) {
    String result = null;
    
    if (cal != null) {
      String year = getLastDigits(2, cal.get(Calendar.YEAR));
      String month = ensureDigits(2, cal.get(Calendar.MONTH)+1);
      String day = ensureDigits(2, cal.get(Calendar.DAY_OF_MONTH)); 
      // The hour is the 24-hour value padded to two digits, so 7 in the morning becomes "07".
      String hour = ensureDigits(2, cal.get(Calendar.HOUR_OF_DAY)); 
      result = year + month + day + hour;
    } // if
    
    return result;
  } // convertDateToString

} // class YYMMDDHHFilenameFormatter
