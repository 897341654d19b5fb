package com.zenrator.puma.util;

import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * CyberGuardLogFile reads a Cyber Guard firewall log file and converts each
 * line's date and address fields to the required format.
 */
public class CyberGuardLogFile extends SimpleLogFile implements LogFile {
  private static final String MODULE = "CyberGuardLogFile";
  private static final CyberGuardLogFileFactory _factory =
    new CyberGuardLogFileFactory();

  public static final int COMPILE_MASK = 16;
  private static final int MILLIS = 0;
  private static final String DOT = ".";

  /**
   * For initial matching of the contents before trying to find a match.
   */
  private PatternMatcher _correctTypePatternMatcher = null;

  /**
   * A list of Patterns to be used for matching.
   */
  private Vector _patternList = new Vector();

  /**
   * For trying to find a match.
   */
  private PatternMatcher _patternMatcher = null;

  /**
   * Whether to flip the source address byte order.
   */
  private boolean _alwaysFlipSource = true;

  /**
   * Whether to flip the destination address byte order.
   */
  private boolean _alwaysFlipDestination = true;

  /**
   * Default constructor.
   */
  public CyberGuardLogFile() {
    initialize();
  }

  /**
   * Constructor for a given file.
   *
   * @param logfile The file to open and read.
   * @throws IOException If there is a problem with the file.
   */
  public CyberGuardLogFile(File logfile) throws IOException {
    super(logfile);
    initialize();
  }

  /**
   * Constructor from a reader configuration.
   *
   * @param configuration The reader configuration.
   */
  public CyberGuardLogFile(Udl configuration)
    throws IllegalArgumentException, IOException {
    super(configuration);
    getSpecialConfig(configuration);
    initialize();
  }

  /** Reads the flipSrc and flipDst settings from a reader configuration. */
  private void getSpecialConfig(Udl configuration) {
    // flipSrc and flipDst are read only from a node named ReaderConfiguration; any other node
    // keeps both flips on.
    if (configuration.getName().equals("ReaderConfiguration")) {
      Udl temp = configuration.getAttribute("flipSrc");

      if (temp != null) {
        boolean val = temp.getDataAsBoolean();

        _alwaysFlipSource = val;
      }

      temp = configuration.getAttribute("flipDst");

      if (temp != null) {
        boolean val = temp.getDataAsBoolean();

        _alwaysFlipDestination = val;
      }
    }
  }

  /**
   * Reads the next line from the file and converts it into the correct
   * format.
   *
   * @return The next line in the file in the required format.
   * @throws IOException If there is a problem reading from the file.
   */
  @Override
  public String readLine()
    throws IOException {
    String retVal = null;
    String line = super.readLine();

    while ((line != null) && (retVal == null)) {
      retVal = convertToRequiredFormat(line);

      if (retVal == null) {
        line = super.readLine();
      }
    }

    return retVal;
  }

  /**
   * @return The {@link LogFileFactory} that returns an instance of this class
   */
  @Override
  public LogFileFactory getFactory() {
    return _factory;
  }

  /**
   * Initializes the matcher and compiled patterns.
   */
  private void initialize() {
    try {
      _correctTypePatternMatcher = new Perl5Matcher();
    } catch (Exception ex) {
      Log.exception(MODULE, ex);
    }

    try {
      _patternMatcher = new Perl5Matcher();

      // pattern 1
      Pattern pattern = compile(
        "(\\w\\w\\w)\\s+(\\d+)\\s+(\\d\\d):(\\d\\d):(\\d\\d)"
        + "(.*src=)(\\d+)(\\sdst=)(\\d+)(.*oper=)(\\d).*"
      );

      if (pattern != null) {
        // The index each pattern is added at is the number matchPattern attaches, which
        // convertVectorToRequiredFormat then uses to pick the converter.
        _patternList.add(0, pattern);
      }

      // pattern 2
      pattern = compile("(\\d+)(.*src=)(\\d+)(\\sdst=)(\\d+)(.*oper=)(\\d).*");

      if (pattern != null) {
        // If pattern 1 fails to compile, this add is skipped and pattern 2 lands at index 0, where
        // it would be sent to the wrong converter.
        _patternList.add(1, pattern);
      }
    } catch (Exception ex) {
      Log.exception(MODULE, ex);
    }
  }

  /**
   * Compile the pattern.
   *
   * @param pattern The pattern to compile.
   * @return A representation of the <code>pattern</code>.
   * @throws MalformedPatternException If the <code>pattern</code> is malformed.
   */
  private static Pattern compile(String pattern)
    throws MalformedPatternException {
    PatternCompiler p5c = new Perl5Compiler();
    return p5c.compile(pattern, COMPILE_MASK);
  }

  /**
   * Converts the <code>line</code> to the required format.
   *
   * @param line The line to convert.
   * @return The line in required format.
   */
  private String convertToRequiredFormat(String line) {
    try {
      String retVal = null;
      Vector matchingPattern = matchPattern(line);

      if (matchingPattern != null) {
        retVal = convertVectorToRequiredFormat(matchingPattern);
      }

      return retVal;
    } catch (Exception e) {
      Log.error(MODULE, "Unable to parse line: " + line);
      Log.exception(MODULE, e);

      return null;
    }
  }

  /**
   * Find the pattern this line matches.
   *
   * @param line The line to match a pattern to.
   * @return The Vector representation of the line, null if no match is found.
   */
  private Vector matchPattern(String line) {
    Vector retVal = null;
    Vector patternResult = null;
    boolean matchFound = false;
    int i = 0;

    for (int i_len = _patternList.size(); (i < i_len) && !matchFound; ++i) {
      Pattern pattern = (Pattern) _patternList.get(i);

      if (pattern != null) {
        // The pattern must match the whole line, and getMatch is read on the next line to see
        // whether it did.
        _patternMatcher.matches(line, pattern);

        MatchResult matchResult = _patternMatcher.getMatch();

        if (matchResult != null) {
          patternResult = convertMatchResultToVector(matchResult);
          matchFound = true;
          retVal = patternResult;
          // The pattern index is added after the groups, so group indexes stay the same and
          // lastElement gives the index.
          retVal.add(new Integer(i));
        }
      }
    }

    if (matchFound == false) {
      Log.error(
        MODULE,
        "Could not match this cyberguard line with a converter pattern: " +
        line
      );
    }

    return retVal;
  }

  /**
   * Converts a MatchResult to a vector.
   *
   * @param old_mr The <code>MatchResult</code> to convert.
   * @return A vector representing <code>old_mr</code>.
   */
  private static Vector convertMatchResultToVector(MatchResult old_mr) {
    Vector mr = null;

    if (old_mr != null) {
      mr = new Vector();

      for (int i = 0; i < old_mr.groups(); ++i) {
        mr.add(old_mr.group(i));
      }
    }

    return mr;
  }

  /**
   * Converts a vector comprising a match to the required format for the pattern
   * matched.
   *
   * @param matchingPattern The match information.
   * @return The required format.
   */
  private String convertVectorToRequiredFormat(Vector matchingPattern) {
    String retVal = null;

    if (matchingPattern != null) {
      int patternIndex = ((Integer) matchingPattern.lastElement()).intValue();

      switch (patternIndex) {
        case 0:
          retVal = convertPattern0_Default(matchingPattern);

          break;

        // Any index other than 0 takes the Unix time form.
        default: // case 1 actually
          retVal = convertPattern1_UnixTime(matchingPattern);
      }
    }

    return retVal;
  }

  /**
   * Conversion for pattern 0.
   *
   * @param matchingPattern The pattern matched.
   * @return The pattern in the required format.
   */
  private String convertPattern0_Default(Vector matchingPattern) {
    // Group 11 is the oper digit of pattern 1; group 0 is the whole line and is never copied.
    int oper = Integer.parseInt((String) matchingPattern.get(11));
    StringBuffer buf = new StringBuffer();

    buf.append(
      getLongDate(
        (String) matchingPattern.get(1),
        (String) matchingPattern.get(2),
        Integer.parseInt((String) matchingPattern.get(3)),
        Integer.parseInt((String) matchingPattern.get(4)),
        Integer.parseInt((String) matchingPattern.get(5))
      )
    );

    buf.append((String) matchingPattern.get(6));
    buf.append(
      fixAddress(
        Long.parseLong((String) matchingPattern.get(7)), oper, true
      )
    );

    buf.append((String) matchingPattern.get(8));
    buf.append(
      fixAddress(
        Long.parseLong((String) matchingPattern.get(9)), oper, false
      )
    );

    buf.append((String) matchingPattern.get(10));
    buf.append(oper);

    return buf.toString();
  }

  /**
   * Conversion for pattern 1. This format is the unix time so no real date
   * conversion is required, just the address conversion.
   *
   * @param matchingPattern The pattern matched.
   * @return The pattern in the required format.
   */
  private String convertPattern1_UnixTime(Vector matchingPattern) {
    int oper = Integer.parseInt((String) matchingPattern.get(7));
    StringBuffer buf = new StringBuffer();

    // Parsing and appending the number drops leading zeros, so "0012" becomes "12".
    buf.append(Long.parseLong((String) matchingPattern.get(1)));
    buf.append((String) matchingPattern.get(2));
    buf.append(
      fixAddress(
        Long.parseLong((String) matchingPattern.get(3)), oper, true
      )
    );

    buf.append((String) matchingPattern.get(4));
    buf.append(
      fixAddress(
        Long.parseLong((String) matchingPattern.get(5)), oper, false
      )
    );

    buf.append((String) matchingPattern.get(6));
    buf.append(oper);

    return buf.toString();
  }

  /**
   * Converts the date to milliseconds since the epoch.
   *
   * @param month The month.
   * @param day The day.
   * @param hour The hour.
   * @param minute The minute.
   * @param second The second.
   * @return The long date, or null for an unknown month.
   */
  private String getLongDate(
    String month, String day, int hour, int minute, int second) {
    String retVal = null;
    int imonth = getMonthInt(month);
    GregorianCalendar gc = null;

    if (imonth > -1) {
      gc = calcYear(
        imonth, Integer.parseInt(day), hour, minute, second, MILLIS
      );
    }

    if (gc != null) {
      retVal = Long.toString(gc.getTime().getTime());
    }

    return retVal;
  }

  /**
   * Convert a String representation of a month to an int.
   *
   * @param month The string representation.
   * @return The int representation for <code>month</code>.
   */
  private int getMonthInt(String month) {
    int retVal = -1;

    if (month.equals("Jan")) {
      retVal = Calendar.JANUARY;
    } else if (month.equals("Feb")) {
      retVal = Calendar.FEBRUARY;
    } else if (month.equals("Mar")) {
      retVal = Calendar.MARCH;
    } else if (month.equals("Apr")) {
      retVal = Calendar.APRIL;
    } else if (month.equals("May")) {
      retVal = Calendar.MAY;
    } else if (month.equals("Jun")) {
      retVal = Calendar.JUNE;
    } else if (month.equals("Jul")) {
      retVal = Calendar.JULY;
    } else if (month.equals("Aug")) {
      retVal = Calendar.AUGUST;
    } else if (month.equals("Sep")) {
      retVal = Calendar.SEPTEMBER;
    } else if (month.equals("Oct")) {
      retVal = Calendar.OCTOBER;
    } else if (month.equals("Nov")) {
      retVal = Calendar.NOVEMBER;
    } else if (month.equals("Dec")) {
      retVal = Calendar.DECEMBER;
    }

    return retVal;
  }

  /**
   * Build the date for the given day, month etc., choosing the year so the
   * date is not after next month.
   *
   * @param month The month the date is in.
   * @param day The day of the date.
   * @param hour The hour.
   * @param minute The minute.
   * @param second The second.
   * @param milli The millisecond.
   * @return The calendar for this date.
   */
  private GregorianCalendar calcYear(
    int month, int day, int hour, int minute, int second, int milli) {
    GregorianCalendar gcMonthBuffer = new GregorianCalendar();
    int year = gcMonthBuffer.get(Calendar.YEAR);
    GregorianCalendar gcLog = new GregorianCalendar(
      year, month, day, hour, minute, second
    );

    gcLog.set(Calendar.MILLISECOND, milli);
    // roll moves only the month field and keeps the year, so rolling December gives January of the
    // same year; the check below adds the year.
    gcMonthBuffer.roll(Calendar.MONTH, true);

    if (gcMonthBuffer.get(Calendar.MONTH) == Calendar.JANUARY) {
      ++year;
    }

    // A log date before the first of next month, taken at the current time, keeps this year,
    // otherwise it goes to the year before. With today in March, a Dec 5 line becomes last
    // December.
    if (gcLog.before(gcMonthBuffer)) {
      gcLog.set(Calendar.YEAR, year);
    } else {
      gcLog.set(Calendar.YEAR, --year);
    }

    return gcLog;
  }

  /**
   * Fix an address to the required format.
   *
   * @param address The address to convert.
   * @param oper The oper value.
   * @param isSrc Is this a src or dst address.
   * @return The string representation of the address in the format:
   *         xxx.xxx.xxx.xxx
   */
  private String fixAddress(long address, int oper, boolean isSrc) {
    String hex = Long.toHexString(address);
    int size = hex.length();

    if (size < 8) {
      int padamount = 8 - size;
      String pad = "0";
      int i = 1;

      for (int i_len = padamount; i < i_len; ++i) {
        pad += "0";
      }

      hex = pad + hex;
    }

    int part1 = Integer.parseInt(hex.substring(0, 2), 16);
    int part2 = Integer.parseInt(hex.substring(2, 4), 16);
    int part3 = Integer.parseInt(hex.substring(4, 6), 16);
    int part4 = Integer.parseInt(hex.substring(6, 8), 16);
    StringBuffer sb = new StringBuffer();

    // Byte order is kept only for an address whose flip setting (flipSrc or flipDst) is false
    // when oper is 0; every other case reverses the bytes.
    if (((isSrc ? _alwaysFlipSource : _alwaysFlipDestination) == false)
        && (oper == 0)) { // flipping is done in all other situations
      sb.append(part1);
      sb.append(DOT);
      sb.append(part2);
      sb.append(DOT);
      sb.append(part3);
      sb.append(DOT);
      sb.append(part4);
    } else { // now we flip
      sb.append(part4);
      sb.append(DOT);
      sb.append(part3);
      sb.append(DOT);
      sb.append(part2);
      sb.append(DOT);
      sb.append(part1);
    }

    return sb.toString();
  }
}
