package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

/**
 * This is a Calendar based filenames format object implementation to support
 * YYMM type filenames. So a filename with a YYMM filename
 * less than another YYMM filename when it is at an earlier date relative to
 * the other filename.
 */
final class YYMMFilenameFormatter extends AbstractCalendarFilenameFormatter {
  private final int YEAR_START = 0;
  private final int YEAR_END = 2;
  private final int MONTH_START = 2;
  private final int MONTH_END = 4;
  private final String DATE_FORMAT = "yyMM";

  /**
   * Returns a new instance of a YYMMFilenameFormatter object with the given prefix and suffix
   * values.  The internal dates used will refer to GMT time if the <code>useGMT</code> value is
   * <code>true</code>, otherwise the internal dates will be relative to the standard
   * java default locale.
   *
   * @param prefix the non-changing portion of the filename at the beginning
   * @param postfix the non-changing portion of the filename at the end
   * @param useGMT set to <code>true</code> if GMT is the relative time for this filename
   *        <code>false</code> if the default local time zone is the relative time.
   */
  public YYMMFilenameFormatter(String prefix, String postfix, boolean useGMT) {
    super(prefix, postfix, useGMT);
  }

  /* *
   * This implements the parent's method to give the next increment to the calendar object passed
   * in.  This does a <code>roll()</code> on the month field of the date and rolls the year
   * when the month wraps around.
   *
   * @param cal a Calendar to be incremented
   */
  void increment(Calendar cal)
  {
    // A null calendar is left as is.
    if (cal != null) {
      // need to record the value before roll
      int month = cal.get(Calendar.MONTH);
      
      // roll the month
      cal.roll(Calendar.MONTH, true);

      // compare to original date.
      // if month decreased add 1 to the year
      if (cal.get(Calendar.MONTH) < month) cal.roll(Calendar.YEAR, true);

    } // if

  } // increment

  /**
   * This implements the parent's method to get the format of the YYMM filenames.
   * @return the format of YYMM filenames
   */
  String getCalendarFormat() {
    return DATE_FORMAT;
  } // getCalendarFormat
  
  /**
   * This implements the parent's abstract method to convert a string representation of the YYMM
   * filename to a Calendar object representation.  Checks to see if a valid numeric only String
   * and that it's the right size.  Null is returned if this is a bad YYMM String.
   *
   * @param base a String assumed to have an YYMM format
   * @return the date for the given <code>base</code> filename as a Calendar object
   * representation
   */
  Calendar convertStringToDate(String base) {
    Calendar result = null;
    
    Integer test = null;
    if (base != null) {
      // see if it's a number oddball.
      try {
        // This rejects non-numeric text. The length check below then requires exactly four
        // characters.
        test = new Integer(base);
      }
      catch (NumberFormatException nfe) {
        // just catch and leave test null.
      }
      
      if ((test != null) && (base.length() == DATE_FORMAT.length())) {
        result = getBlankTimeCalendar();
        // For example, "2403" gives month 3 and a two-digit year of 24. computeYear expands the
        // year using the current year of the blank calendar.
        int month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
        int year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
        year = computeYear(result.get(Calendar.YEAR), year);

        result.set(Calendar.YEAR, year);
        // Calendar months count from zero, so March is stored as 2. Other fields keep the values
        // from getBlankTimeCalendar.
        result.set(Calendar.MONTH, month-1);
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
   * </pre>
   * If the <code>cal</code> object passed in is null then null is returned.
   *
   * @param cal the calendar object to get the date value from
   * @return a YYMM formatted string for the given <code>cal</code> object
   */
  String convertDateToString(Calendar cal) {
    String result = null;
    
    if (cal != null) {
      String year = getLastDigits(2, cal.get(Calendar.YEAR));
      // The month is read back with +1 to undo the zero-based Calendar month, then padded to two
      // digits.
      String month = ensureDigits(2, cal.get(Calendar.MONTH)+1);
      result = year + month;
    } // if
    
    return result;
  } // convertDateToString

} // class YYMMFilenameFormatter
