package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

/**
 * This is a Calendar based filenames format object implementation to support
 * YYMMW type filenames. So a filename with a YYMMW filename less 
 * than another YYMMW filename when it is at an earlier date relative to
 * the other filename.  Note that the W is for the week of month (1-5) 
 * magic number, so this is not a W for the day of the week.
 */
final class YYMMWFilenameFormatter extends AbstractCalendarFilenameFormatter {
  /**
   * The week position is a single character, so the week of month must be one digit.
   */
  private final int YEAR_START = 0;
  private final int YEAR_END = 2;
  private final int MONTH_START = 2;
  private final int MONTH_END = 4;
  private final int WEEK_START = 4;
  private final int WEEK_END = 5;
  private final String DATE_FORMAT = "yyMMW";

  /**
   * Returns a new instance of a YYMMWFilenameFormatter object with the given prefix and suffix
   * values.  The internal dates used will refer to GMT time if the <code>useGMT</code> value is
   * <code>true</code>, otherwise the internal dates will be relative to the standard
   * java default locale.
   *
   * @param prefix the non-changing portion of the filename at the beginning
   * @param postfix the non-changing portion of the filename at the end
   * @param useGMT set to <code>true</code> if GMT is the relative time for this filename
   *        <code>false</code> if the default local time zone is the relative time.
   */
  public YYMMWFilenameFormatter(String prefix, String postfix, boolean useGMT) {
    super(prefix, postfix, useGMT);
  }

  /* *
   * This implements the parent's method to give the next increment to the calendar object passed
   * in.  This does a <code>roll()</code> on the week of month field of the date and rolls the
   * month and year when they wrap around.
   *
   * @param cal a Calendar to be incremented
   */
  void increment(Calendar cal)
  {
    if (cal != null) {
      // need to record the value before roll
      int month = cal.get(Calendar.MONTH);
      // The week and month are captured before any roll, so the compares below catch a wrap in the
      // field rolled just before each one.
      int week = cal.get(Calendar.WEEK_OF_MONTH);

      // roll the week of the month
      cal.roll(Calendar.WEEK_OF_MONTH, true);
      
      // compare to original date.
      // if week decreased add 1 to the month
      if (cal.get(Calendar.WEEK_OF_MONTH) < week) cal.roll(Calendar.MONTH, true);
      
      // compare to original date.
      // if month decreased add 1 to the year
      if (cal.get(Calendar.MONTH) < month) cal.roll(Calendar.YEAR, true);

    } // if

  } // increment

  /**
   * This implements the parent's method to get the format of the YYMMW filenames.
   * @return the format of YYMMW filenames
   */
  String getCalendarFormat() {
    return DATE_FORMAT;
  } // getCalendarFormat
  
  /**
   * This implements the parent's abstract method to convert a string representation of the YYMMW
   * filename to a Calendar object representation.  Checks to see if a valid numeric only String
   * and that it's the right size.  Null is returned if this is a bad YYMMW String.
   *
   * @param base a String assumed to have an YYMMW format
   * @return the date for the given <code>base</code> filename as a Calendar object
   * representation
   */
  Calendar convertStringToDate(String base) {
    Calendar result = null;
    
    Integer test = null;
    if (base != null) {
      // see if it's a number oddball.
      try {
        // This rejects non-numeric text. The length check below then requires exactly five
        // characters.
        test = new Integer(base);
      }
      catch (NumberFormatException nfe) {
        // just catch and leave test null.
      }

      if ((test != null) && (base.length() == DATE_FORMAT.length())) {
        result = getBlankTimeCalendar();
        // For example, "24032" gives week 2 of month 3, with a two-digit year of 24.
        int weekOfMonth = Integer.parseInt(base.substring(WEEK_START, WEEK_END));
        int month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
        int year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
        year = computeYear(result.get(Calendar.YEAR), year);
        
        result.set(Calendar.YEAR, year);
        result.set(Calendar.MONTH, month-1);
        result.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
        // 1 is Calendar.SUNDAY. This pins the result to the Sunday of the chosen week, or to the
        // first of the month when that Sunday falls in the previous month, so the date inside the
        // week is fixed and not left to whatever the blank calendar held.
        result.set(Calendar.DAY_OF_WEEK, 1);
        if (result.get(Calendar.MONTH) != month-1) result.set(year, month-1, 1);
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
   * then one digit for the week of the month value
   * </pre>
   * If the <code>cal</code> object passed in is null then null is returned.
   *
   * @param cal the calendar object to get the date value from
   * @return a YYMMW formatted string for the given <code>cal</code> object
   */
  String convertDateToString(Calendar cal) {
    String result = null;
    
    if (cal != null) {
      String year = getLastDigits(2, cal.get(Calendar.YEAR));
      String month = ensureDigits(2, cal.get(Calendar.MONTH)+1);
      // The week of month is written as one digit to fill the single W position.
      String week = ensureDigits(1, cal.get(Calendar.WEEK_OF_MONTH)); 
      result = year + month + week;
    } // if
    
    return result;
  } // convertDateToString

} // class YYMMWFilenameFormatter
