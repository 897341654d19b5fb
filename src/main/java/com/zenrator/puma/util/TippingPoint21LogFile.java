/*
 * Turns each line of a version 2.1 event log into a tab-separated record that starts with a date
 * field, or into null when no pattern fits the line. initialize compiles five Perl5 patterns into
 * a list in which each pattern's position matters. readLine hands each raw line to matchPattern,
 * which tries the patterns in order, turns the first match into a vector of groups and appends
 * that pattern's index; the handler chosen by that index then builds the record. A "last message
 * repeated N times" line replays the previous record N times, so readLine, isFinishedReading and
 * the handlers share the repeat state fields, and the replays come out before any further input is
 * read.
 */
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
 * Log file for TippingPoint version 2.1.
 */
public class TippingPoint21LogFile extends SimpleLogFile implements LogFile {
	
	private static final String MODULE = "TippingPoint21LogFile";
	
	/**
	 * One factory shared by every instance; getFactory returns it.
	 */
	private static final TippingPoint21LogFileFactory _factory = new TippingPoint21LogFileFactory();
	/**
	 * Separates the columns of a converted record.
	 */
	private static final String SPACER = "\t";
	
	/**
	* Value of the COMPILE_MASK
	*/
	public static final int COMPILE_MASK = 0x10;
   
	/**
	 * Compiled patterns; a pattern's position in this list is the index the dispatch switch uses
	 * to pick its handler.
	 */
	private Vector _patternList = new Vector();
	/**
	 * One matcher reused for every line and pattern, so matchPattern reads each result before it
	 * tries the next match.
	 */
	private PatternMatcher _patternMatcher = null;
	/**
	 * True while replays of a repeated message are still owed; readLine then returns those replays
	 * instead of reading input.
	 */
	private boolean _messageRepeated = false;
	/**
	 * Copies still owed after the one just returned.
	 */
	private int _repeatedLines = 0;
	/**
	 * The most recent event record without its date, replayed by repeat lines.
	 */
	private String _lastMessage = "";
	/**
	 * Date string of the most recent converted line, written in front of every replay.
	 */
	private String _messageDate = "";

	/**
	 * Builds the patterns without opening a file; the other constructors pass the file or the
	 * configuration to the parent first.
	 */
	public TippingPoint21LogFile() {
		initialize();
	}
	
	public TippingPoint21LogFile(File logfile) throws IOException {
		super(logfile);
		initialize();
	}
	
	public TippingPoint21LogFile(Udl configuration)
	throws IllegalArgumentException, IOException {
		super(configuration);
		initialize();
	}
   
	/**
	 * This reads and returns a single line. The returned
	 * line must be in the Tipping Point SMS 1.0 format.
	 * This is the default parsing converter.  This method reads the TippingPoint
	 * Event file for Version 2.1  and converts this into TippingPoint 1.0
	 * format.  If the line does not match any known pattern, null is returned.
	 *
	 * @return the next line of this log file translated into a TippingPoint 1.0 format.
	 * @throws IOException if there was a failure to read the next line.
	 */
	public String readLine()
	throws IOException
	{
		String retVal = null;
		String temp = null;

		// While replays are owed the parent reader is not called; each call returns one more copy
		// of the stored message under the repeat line's date.
		if (!_messageRepeated) {
			String line = super.readLine();
			if (line != null) {
				retVal = convertToTippingPointSMS(line);
			}
		}
		else {
			// Clears the flag on the last owed copy: for a count of 3, the repeat line itself
			// yields one copy and sets _repeatedLines to 2; the next call sees 2, keeps the flag
			// and drops the count to 1; the call after that sees 1, clears the flag and drops it
			// to 0, giving three copies in all.
			if (2 > _repeatedLines) {
				_messageRepeated = false;
			}
			// A space separates date and message here, as in the converters; the
			// trim below does not change that.
			retVal = _messageDate + " " + _lastMessage;
			_repeatedLines--;
		}

		// Null here means either that the parent returned no line or that no pattern fitted the
		// line.
		if (retVal != null) {
			retVal = retVal.trim();
		}
		
		Log.debug(MODULE, "readLine is: " + retVal, 9);
		return retVal;
	}
	
	public LogFileFactory getFactory() {
		return _factory;
	}

	/**
	* Method to perform the initialization once construction is finished.
	*/
	private void initialize() {
      // Patterns are added at fixed positions 0 to 4 because the dispatch switch maps those
      // indexes to handlers; the repeat-notice pattern sits at 0 so it is tried first.
      try {
         _patternMatcher = new Perl5Matcher();
         /**
         * Parse "last message repeated * times"
         **/
         Pattern pattern = compile("(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d)" +
        	 ".*last message repeated (\\d+).*");
         if (pattern != null) {
         	_patternList.add(0, pattern);
         }
         
         /**
         * Pattern finds a message with | , ; and tab separators
         **/
         pattern = compile("(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d)" +
        	 "\\s+([-\\w\\.]+)\\s+(?:[-\\w\\.]+\\s+)?(?:ALT|BLK|P2P)[\\|,;\\t]\\w+[\\|,;\\t]" +
			 "(\\w+[+-]\\w+)[\\|,;\\t]\"?([-\\w\\.]+)\"?/[-\\w\\.]+[\\|,;\\t]\\d+[\\|,;\\t]" +
			 "\\d+[\\|,;\\t](\\w+)[\\|,;\\t](\\w+)[\\|,;\\t]((?:\\w|\\-)+)[\\|,;\\t]\"(?:[^\"]+)\"[" +
			 "\\|,;\\t]\"((\\w+):[^\"]+)\"[\\|,;\\t](\\w+)[\\|,;\\t]([-\\w+\\.]+)[\\|,:;\\t]" +
			 "(\\d+)[\\|,;\\t]([-\\w+\\.]+)[\\|,:;\\t](\\d+)[\\|,;\\t]\\w+[+-]\\w+[\\|,;\\t]" +
			 "(\\d+)[\\|,;\\t][^\\|,;\\t].*[\\|,;\\t]\\d+[\\|,;\\t](\\w+)[:-](\\w+)(.*)");
			if (pattern != null) {
				_patternList.add(1, pattern);
			}

         /**
         * Pattern finds a message with ^I and ^I separators
         **/
         pattern = compile("(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d)" +
        	 "\\s+([-\\w\\.]+)\\s+(?:[-\\w\\.]+\\s+)?(?:ALT|BLK|P2P)\\^I\\w+\\^I" +
			 "(\\w+[+-]\\w+)\\^I\"?([-\\w\\.]+)\"?/[-\\w\\.]+\\^I\\d+\\^I\\d+" +
			 "\\^I(\\w+)\\^I(\\w+)\\^I((?:\\w|\\-)+)\\^I\"(?:[^\"]+)\"\\^I\"" +
			 "((\\w+):[^\"]+)\"\\^I(\\w+)\\^I([-\\w+\\.]+)(?:\\^I|\\:)(\\d+)\\^I([-\\w+\\.]+)" +
			 "(?:\\^I|\\:)(\\d+)\\^I\\w+[+-]\\w+\\^I(\\d+)\\^I[^\\^I].*\\^I\\d+\\^I(\\w+)" +
			 "[:-](\\w+)(.*)");
			if (pattern != null) {
				_patternList.add(2, pattern);
			}
         /**
         * Pattern finds a message with | , ; and tab separators
         * and 13 digit time stamp
         **/
		  pattern = compile("(\\d{13})\\s+([-\\w\\.]+)\\s+(?:[-\\w\\.]+\\s+)?(?:ALT|BLK|P2P)" +
        	 "[\\|,;\\t]\\w+[\\|,;\\t](\\w+[+-]\\w+)[\\|,;\\t]\"?([-\\w\\.]+)\"?/[-\\w\\.]+" +
			 "[\\|,;\\t]\\d+[\\|,;\\t]\\d+[\\|,;\\t](\\w+)[\\|,;\\t](\\w+)[\\|,;\\t]((?:\\w|\\-)+)" +
			 "[\\|,;\\t]\"(?:[^\"]+)\"[\\|,;\\t]\"((\\w+):[^\"]+)\"[\\|,;\\t](\\w+)[\\|,;\\t]" +
			 "\"[\\w\\s]+\"[\\|,;\\t]([-\\w+\\.]+)[\\|,:;\\t](\\d+)[\\|,;\\t]([-\\w+\\.]+)[\\|,:;\\t]" +
			 "(\\d+)[\\|,;\\t]\\w+[+-]\\w+[\\|,;\\t](\\d+)[\\|,;\\t][^\\|,;\\t].*[\\|,;\\t]" +
			 "\\d+[\\|,;\\t](\\w+)[:-]+(\\w+)(.*)");
		 if (pattern != null) {
		 	_patternList.add(3, pattern);
		 }
         /**
         * Pattern finds a message with ^I and ^I separators
         * and 13 digit timestamp
         **/
         pattern = compile("(\\d{13})\\s+([-\\w\\.]+)\\s+(?:[-\\w\\.]+\\s+)?(?:ALT|BLK|P2P)\\^I\\w+\\^I" +
			 "(\\w+[+-]\\w+)\\^I\"?([-\\w\\.]+)\"?/[-\\w\\.]+\\^I\\d+\\^I\\d+\\^I(\\w+)" +
			 "\\^I(\\w+)\\^I((?:\\w|\\-)+)\\^I\"(?:[^\"]+)\"\\^I\"((\\w+):[^\"]+)\"\\^I(\\w+)" +
			 "\\^I\"[\\w\\s]+\"\\^I([-\\w+\\.]+)(?:\\^I|\\:)(\\d+)\\^I([-\\w+\\.]+)(?:\\^I|\\:)" +
			 "(\\d+)\\^I\\w+[+-]\\w+\\^I(\\d+)\\^I[^\\^I].*\\^I\\d+\\^I(\\w+)[:-]+(\\w+)(.*)");
		 if (pattern != null) {
		 	_patternList.add(4, pattern);
		 }
      } catch (Exception ex) {
         // A compile failure skips every later pattern, so the list ends up shorter and those line
         // formats then go unmatched.
         Log.exception(MODULE, ex);
      }
   }
   
	/**
	 * Compiles the specified pattern.
	 * @param pattern the pattern to compile.
	 * @return the new compiled pattern.
	 * @throws MalformedPatternException if the pattern is not properly formatted.
	 **/
	private static Pattern compile(String  pattern)
	throws MalformedPatternException 
	{
		// A new compiler is made for each call; the compiled Pattern is kept in the list and
		// reused for every line.
		PatternCompiler p5c = new Perl5Compiler();
		return p5c.compile(pattern, COMPILE_MASK);
	}
	
	/**
	 * Returns null when no pattern matches; otherwise returns the record built by the handler for
	 * the matching pattern.
	 */
	private String convertToTippingPointSMS(String line) {
		String retVal = null;
		Vector matchingPattern = matchPattern(line);
		if (matchingPattern != null) {
			retVal = convertVectorToTippingPointSMS(matchingPattern);
		}
		return retVal;
	}
	
	private Vector matchPattern(String line) {
		Vector retVal = null;
		Vector patternResult = null;
		
		boolean matchFound = false;
		// Stops at the first pattern that matches, so list order decides which handler runs when
		// more than one could fit.
		for (int i = 0; i < _patternList.size() && !matchFound; i++) {
			Pattern pattern = (Pattern)_patternList.get(i);
			if (pattern != null) {
				// matches() requires the whole line to fit the pattern, not just a part of it; the
				// code then takes a non-null getMatch() as success.
				_patternMatcher.matches(line, pattern);
				MatchResult matchResult = _patternMatcher.getMatch();
				if (matchResult != null) {
					patternResult = convertMatchResultToVector(matchResult);
					matchFound = true;
					retVal = patternResult;
					// The index goes at the end so that handlers can read groups by number while
					// the switch reads the index with lastElement().
					retVal.add(new Integer(i));
				}
			}
		}
		
		if (!matchFound) {
			// Unmatched lines are logged here and come back from readLine as null.
			Log.error(MODULE, "Could not match this line with a converter pattern: "+line);
		}
		
		return retVal;
	}
	
	private static Vector convertMatchResultToVector(MatchResult old_mr) {
		Vector mr = null;
		if (old_mr != null) {
			mr = new Vector();
			// groups() counts group 0, the whole match, so vector index k holds group k.
			for (int i = 0; i < old_mr.groups(); i++) {
				mr.add(old_mr.group(i));
			}
		}
		return mr;
	}
	
	private String convertVectorToTippingPointSMS(Vector matchingPattern) {
		String retVal = null;
		
		if (matchingPattern != null) {
			// Index 0 replays the previous message, 1 and 2 start with a month-day-time date, and
			// 3 and 4 start with a 13-digit number.
			int patternIndex = ((Integer)matchingPattern.lastElement()).intValue();
			switch (patternIndex) {
				case 0:
					retVal = lastMessageRepeatedPattern(matchingPattern);
					break;
				case 1:
				case 2:
					retVal = convertPatternDate_TippingPointSMS(matchingPattern);
					break;
				case 3:
				case 4:
					retVal = convertPatternTS_TippingPointSMS(matchingPattern);
					break;
				default:
					retVal = convertPattern_Default(matchingPattern);
					break;
			}
			
			Log.debug(MODULE, "patternmatch: "+patternIndex+" retVal: "+retVal, 9);
		}
		
		return retVal;
	}
	
	private String lastMessageRepeatedPattern(Vector matchingPattern) {
		String retVal = null;
		// Groups 1 to 3 are month, day and time; an unknown month name makes the date null, so the
		// line yields null and the repeat state is left as it was.
		String dateValue = getLongDate((String)matchingPattern.get(1), 
				(String)matchingPattern.get(2), (String)matchingPattern.get(3));
		if (dateValue != null) {
			_messageDate = dateValue;
			// The repeat line itself returns the first copy, stamped with the repeat line's date;
			// if no event has been converted yet, _lastMessage is empty and only the date survives
			// readLine's trim.
			retVal = _messageDate + " " + _lastMessage;
			try {
				// One copy has just been produced, so the owed count is N - 1: a count of 1 sets
				// it to 0 and leaves the flag false, and a count of 0 gives -1, also with no
				// replays.
				_repeatedLines = Integer.parseInt((String)matchingPattern.get(4)) - 1;
				if (1 <= _repeatedLines) {
					_messageRepeated = true;
				}
			} catch (NumberFormatException nfe) {
			}
		}
		return retVal;
	}
	
	private String convertPattern_Default(Vector matchingPattern) {
		String retVal = null;
		String dateValue = getLongDate((String)matchingPattern.get(1), 
				(String)matchingPattern.get(2), 
				(String)matchingPattern.get(3));
		if (dateValue != null) {
			_messageDate = dateValue;
			_lastMessage = (String)matchingPattern.get(4) + 
			" " + SPACER + 
			(String)matchingPattern.get(5) + 
			(String)matchingPattern.get(6);
			retVal = _messageDate + _lastMessage;
		}
		return retVal;
	}
	
	private String convertPatternDate_TippingPointSMS(Vector matchingPattern) {
		String retVal = null;

		String dateValue = getLongDate((String)matchingPattern.get(1), 
			(String)matchingPattern.get(2), 
			(String)matchingPattern.get(3));
		if (dateValue != null) {
			_messageDate = dateValue;
			// Layout after the host and a space: type code from group 7, severity code from group
			// 8, group 9 in two successive columns, groups 10 to 19, group 6, a literal 0, and
			// group 5 converted to milliseconds, all tab-separated; group 20, the rest of the
			// line, is not used.
			_lastMessage = (String)matchingPattern.get(4) + 
				" " + 
				matchType((String)matchingPattern.get(7)) + 
				SPACER + 
				matchSeverity((String)matchingPattern.get(8)) + 
				SPACER + 
				(String)matchingPattern.get(9) + 
				SPACER + 
				(String)matchingPattern.get(9) + 
				SPACER + 
				(String)matchingPattern.get(10) + 
				SPACER + 
				(String)matchingPattern.get(11) + 
				SPACER + 
				(String)matchingPattern.get(12) + 
				SPACER + 
				(String)matchingPattern.get(13) + 
				SPACER + 
				(String)matchingPattern.get(14) + 
				SPACER + 
				(String)matchingPattern.get(15) + 
				SPACER + 
				(String)matchingPattern.get(16) + 
				SPACER + 
				(String)matchingPattern.get(17) + 
				SPACER + 
				(String)matchingPattern.get(18) + 
				SPACER + 
				(String)matchingPattern.get(19) + 
				SPACER + 
				(String)matchingPattern.get(6) + 
				SPACER + 
				"0" + 
				SPACER + 
				convertTimeStampToMillis((String)matchingPattern.get(5));
			// _lastMessage is kept without the date so that a later repeat line can stamp it with
			// its own date.
			retVal = _messageDate + " " + _lastMessage;
		}
		Log.debug(MODULE, "convertPatfortp21 is: " + retVal, 9);
		return retVal;
	}
	
	private String convertPatternTS_TippingPointSMS(Vector matchingPattern) {
      String retVal = null;

      // The 13-digit leading field is used as the date as it stands, with no conversion, so this
      // handler does not return null.
      _messageDate = (String)matchingPattern.get(1);
      // Same column layout as the month-day form with every group number lowered by two: host is
      // group 2, type 5, severity 6, group 7 twice, groups 8 to 17, group 4, then 0 and group 3 as
      // milliseconds.
      _lastMessage = (String)matchingPattern.get(2) + 
			" " + 
			matchType((String)matchingPattern.get(5)) + 
			SPACER +
			matchSeverity((String)matchingPattern.get(6)) + 
			SPACER + 
			(String)matchingPattern.get(7) + 
			SPACER + 
			(String)matchingPattern.get(7) + 
			SPACER + 
			(String)matchingPattern.get(8) + 
			SPACER + 
			(String)matchingPattern.get(9) + 
			SPACER + 
			(String)matchingPattern.get(10) + 
			SPACER + 
			(String)matchingPattern.get(11) + 
			SPACER + 
			(String)matchingPattern.get(12) + 
			SPACER + 
			(String)matchingPattern.get(13) + 
			SPACER + 
			(String)matchingPattern.get(14) + 
			SPACER + 
			(String)matchingPattern.get(15) + 
			SPACER + 
			(String)matchingPattern.get(16) + 
			SPACER + 
			(String)matchingPattern.get(17) + 
			SPACER + 
			(String)matchingPattern.get(4) + 
			SPACER + 
			"0" + 
			SPACER + 
			convertTimeStampToMillis((String)matchingPattern.get(3));
      retVal = _messageDate + " " + _lastMessage;
      return retVal;
	}
	
	private long convertTimeStampToMillis(String str) {
		// Expects at least 15 characters laid out as yyyyMMdd, one separator character, then
		// HHmmss; a shorter or non-numeric value throws a runtime exception out of readLine.
		int year = Integer.parseInt(str.substring(0,4));
		int month = Integer.parseInt(str.substring(4,6));
		int day = Integer.parseInt(str.substring(6,8));
		//[8] is a separator
		int hour = Integer.parseInt(str.substring(9,11));
		int minute = Integer.parseInt(str.substring(11,13));
		int second = Integer.parseInt(str.substring(13,15));
		//The month number is 0-11 so subtract 1 from month
		GregorianCalendar gc = new GregorianCalendar(year, month - 1, day,
			hour, minute, second);
		return gc.getTimeInMillis();
	}
	
	private String matchType(String str) {
		// Block maps to 8, P2P to 9, and Permit or any other value to 7; the comparison is exact
		// and case-sensitive.
		String retVal = "7";
		if (str.equals("Block")) {
			return "8";
		}
		else if (str.equals("Permit")){
			retVal = "7";
		}
		else if (str.equals("P2P")) {
			retVal = "9";
		}
		return retVal;
	}
	
	private String matchSeverity(String str) {
		// Normal and any unrecognised value give 0; Low, Minor, Major and Critical give 1 to 4.
		String retVal = "0";
		if (str.equals("Normal")){
			retVal = "0";
		}
		else if (str.equals("Low")){
			retVal = "1";
		}
		else if (str.equals("Minor")){
			retVal = "2";
		}
		else if (str.equals("Major")){
			retVal = "3";
		}
		else if (str.equals("Critical")){
			retVal = "4";
		}
		else {
			retVal = "0";
		}
		return retVal;
	}
	
	private String getLongDate(String month, String day, String time) {
		String retVal = null;
		
		// An unknown month gives -1, which leaves gc null, so the method returns null.
		int imonth = getMonthInt(month);
		int millis = 0;
		
		GregorianCalendar gc = null;
		if (imonth > -1) {
			// time must be HH:mm:ss, as the regex groups supply it: characters 0-1, 3-4 and 6-7
			// give the hour, minute and second.
			gc = calcYear(imonth, Integer.parseInt(day), 
					Integer.parseInt(time.substring(0, 2)),
					Integer.parseInt(time.substring(3, 5)), 
					Integer.parseInt(time.substring(6, 8)), millis);
		}
		
		if (gc != null) {
			// The result is epoch milliseconds written as a decimal string.
			retVal = Long.toString(gc.getTime().getTime());
		}
		
		return retVal;
	}
	
	/**
	 * Accepts only exact, case-sensitive English three-letter names and returns the zero-based
	 * Calendar month, or -1 for anything else.
	 */
	private int getMonthInt(String month) {
		int retVal = -1;
		
		if (month.equals("Jan")) {
			retVal = 0;
		}
		else if (month.equals("Feb")) {
			retVal = 1;
		}
		else if (month.equals("Mar")) {
			retVal = 2;
		}
		else if (month.equals("Apr")) {
			retVal = 3;
		}
		else if (month.equals("May")) {
			retVal = 4;
		}
		else if (month.equals("Jun")) {
			retVal = 5;
		}
		else if (month.equals("Jul")) {
			retVal = 6;
		}
		else if (month.equals("Aug")) {
			retVal = 7;
		}
		else if (month.equals("Sep")) {
			retVal = 8;
		}
		else if (month.equals("Oct")) {
			retVal = 9;
		}
		else if (month.equals("Nov")) {
			retVal = 10;
		}
		else if (month.equals("Dec")) {
			retVal = 11;
		}
		
		return retVal;
	}
	
	/**
	 * Chooses a year for a date that has none: in the non-December case, entries up to about one
	 * month after now get the current year and later ones get the previous year. With the clock in
	 * March, a Mar 9 entry keeps this year and a Dec 30 entry moves to last year.
	 */
	private GregorianCalendar calcYear(int month, int day, int hour,
			int minute, int second, int milli) {
		GregorianCalendar gcMonthBuffer = new GregorianCalendar();
		// get the current year
		int year = gcMonthBuffer.get(gcMonthBuffer.YEAR);
		GregorianCalendar gcLog = new GregorianCalendar(year, month , day,
			hour, minute, second);
      gcLog.set(gcLog.MILLISECOND, milli);
		
		//rolls forward one month
		gcMonthBuffer.roll(gcMonthBuffer.MONTH, true);

		//check if we rolled over to a new year
		if (gcMonthBuffer.get(gcMonthBuffer.MONTH) == Calendar.JANUARY) {
			year = year + 1;
		}
		if (gcLog.before(gcMonthBuffer)) {
			gcLog.set(gcLog.YEAR,year);
		} else {
			gcLog.set(gcLog.YEAR, year - 1);
		}
		return gcLog;
	}
	
   /**
   * This method calls the base class's isFinishedReading() method.  <p>
   * This method will always return false if the last log message was 
   * repeated. 
   * @return true if all the information in this object is possible to be 
   * read.  false if we are in the middle of something in this log file.
   */
   public boolean isFinishedReading()
   {
      // Owed replays come from memory rather than the file, so the parent's answer alone could
      // report the end while copies remain.
      boolean retVal = false;
		if (!_messageRepeated) {
			retVal = super.isFinishedReading();
		}
		return retVal;
   }
	
}
