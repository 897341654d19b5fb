/*
 * Tails a log through SimpleLogFile and rewrites any line whose timestamp fits one of two Snare
 * layouts into yyyy-MM-dd HH:mm:ss.SSS form. readLine takes the raw line from the superclass, and
 * matchPattern tries the compiled patterns in list order. It returns the captured groups with the
 * matching pattern's index appended, and convertVectorToSolaris10Snare switches on that index to
 * pick a converter. Each converter takes the date fields from fixed group numbers, formats them
 * through convertTimeField and puts the result between the text before and after the timestamp.
 * Lines that match neither pattern come back unchanged apart from trimming.
 */
package com.zenrator.puma.util;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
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
 * Log file reader for Solaris 8 and 9 Snare logs; rewrites their timestamps
 * into the Solaris 10 Snare format.
 */
public class SolarisSnareLogFile
	extends SimpleLogFile
	implements LogFile, CvsVersionInterface
{

	/*
	 * CVS info
	 */
    /** CVS info */
	public final static CvsInfo CVSVERSION = new CvsInfo("$Id: SolarisSnareLogFile.java 23861 2011-03-11 01:23:07Z devuser $");

    /** CVS info */
	public CvsInfo version() { return CVSVERSION; }
	
    /** CVS info */
	public String module() { return MODULE; }

	private final static String MODULE = "SolarisSnareLogFile";

	private final static SolarisSnareLogFileFactory _factory = new SolarisSnareLogFileFactory();

	private final static String GMT = "GMT";
	private final static String PM = "PM";

	/**
	 * Compilation mask used when compiling regular expressions.
	 */

    public final static int COMPILE_MASK = 16;

	/**
	 * A pattern's position here is the index that matchPattern appends and the converter switch
	 * relies on, so 0 must stay the Solaris 8 layout and 1 the Solaris 9 layout.
	 */
	private Vector _patternList = new Vector();
	private PatternMatcher _patternMatcher = null;
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public SolarisSnareLogFile()
	{
		super();
        // Runs after super(...) because field initializers such as _patternList run only once the
        // superclass constructor returns.
        initialize();
	}

	public SolarisSnareLogFile(File logfile)
		throws IOException
	{
		super(logfile);
        initialize();
	}

	public SolarisSnareLogFile(Udl configuration)
		throws IllegalArgumentException, IOException
	{
		super(configuration);
        initialize();
	}

	private static Pattern compile(String pattern)
	throws MalformedPatternException
    {
        PatternCompiler p5c = new Perl5Compiler();
        return p5c.compile(pattern,COMPILE_MASK);
    }

	private static Vector convertMatchResultToVector(MatchResult old_mr)
	{
		Vector mr = null;
		if (old_mr != null)
		{
			mr = new Vector();
			// Element 0 is the whole match and later elements are the capture groups, so the
			// converters' field numbers are group numbers.
			for (int i=0; i < old_mr.groups(); i++)
			{
				mr.add(old_mr.group(i));
			}
		}
		return mr;
	}

    private void initialize()
	{
		try
		{
			_patternMatcher = new Perl5Matcher();
			// A three-letter word, then day, month name, year, hh:mm:ss, AM/PM and a three-letter
			// zone, then a comma and "+ N msec". Groups 1 and 11 keep the text around it.
			Pattern pattern = compile("(.*)\\w{3}\\s+(\\d+)\\s+(\\w{3})" +
								 "\\s+(\\d+)\\s+(\\d{2}):(\\d{2}):(\\d{2})" +
								 "\\s+(\\w{2})\\s+(\\w{3}),(\\s\\+\\s\\d+" +
								 "\\smsec)(.*)");
			if (pattern != null) _patternList.add(0,pattern);

			// A three-letter word, then month name, day, 24-hour hh:mm:ss, zone and year, then the
			// comma and msec part. Groups 1 and 10 keep the surrounding text.
			pattern = compile("(.*)\\w{3}\\s+(\\w{3})\\s+(\\d+)" +
							  "\\s+(\\d{2}):(\\d{2}):(\\d{2})" +
							  "\\s+(\\w{3})\\s+(\\d+),(\\s\\+\\s\\d+" +
							  "\\smsec)(.*)");
			if (pattern != null) _patternList.add(1,pattern);

		}
		catch (Exception ex)
		{
			// A compile failure is only logged, and no later pattern is added. Lines that no
			// pattern matches pass through unchanged.
			Log.exception(MODULE,ex);
		}

	}

	/**
	 * Reads the next line and converts its timestamp to the Solaris 10
	 * Snare format.
	 */
	public String readLine() throws IOException
	{
		String retVal = null;
		String temp   = null;
		// SimpleLogFile.readLine has already sent this raw, unconverted line to the data handler,
		// so only the returned value is rewritten.
		String line  = super.readLine();
		if (line != null)
		{
			retVal = convertToSolaris10Snare(line);
		}
		if (retVal != null)
    		retVal = retVal.trim();

		Log.task_debug(this,"readLine is: "+retVal);
		return retVal;
	}


	private String convertToSolaris10Snare(String line)
	{
		String retVal = null;
		Vector matchingPattern= matchPattern(line);
		if (matchingPattern != null)
		{
			retVal = convertVectorToSolaris10Snare(matchingPattern);
		}
		else
		{
			retVal = line;
		}
		return retVal;
	}

	private String convertVectorToSolaris10Snare(Vector matchingPattern)
	{
		String retVal = null;
		if (matchingPattern != null)
		{
			int patternIndex = ((Integer)
					matchingPattern.lastElement()).intValue();
			switch (patternIndex)
			{
				case 0:
				retVal = convertPatternDateFromSolaris8(matchingPattern);
				break;

				case 1:
				retVal = convertPatternDateFromSolaris9(matchingPattern);
				break;

				// Any other index gives null, which readLine returns as if no line were read.
				default:
				retVal = null;
				break;
			}
			Log._9_task_debug(this,"patternmatch: "+patternIndex+" retVal: "+retVal);
		}
		return retVal;
	}

	private String convertPatternDateFromSolaris9(Vector logFields)
	{
		String retVal = "";
		// Pattern 1 groups: 8 is the year, 2 the month name, 3 the day and 4 to 6 the time. A
		// digit run too long for an int makes parseInt throw NumberFormatException out of
		// readLine.
		String convertedDate =
			convertTimeField(
				Integer.parseInt((String) logFields.get(8)),
				getMonthInt((String) logFields.get(2)),
				Integer.parseInt((String) logFields.get(3)),
				Integer.parseInt((String) logFields.get(4)),
				Integer.parseInt((String) logFields.get(5)),
				Integer.parseInt((String) logFields.get(6)),
				(String)logFields.get(8)
			);
		Log.task_debug(this,"converted Timestamp: "+convertedDate);
		// For an unknown month name, group 0 is returned, and it is the whole line because matches
		// must cover all of it.
		if (convertedDate == null)
			return (String)logFields.get(0);
		// The leading three-letter word, the zone, the year and the msec part are dropped.
		retVal = (String)logFields.get(1)+ convertedDate +(String)logFields.get(10);
		return retVal;
	}

	private String convertPatternDateFromSolaris8(Vector logFields)
	{
		String retVal = "";

		// Converts the 12-hour clock to 24-hour time: 01 PM becomes 13, 12 AM becomes 0 and 12 PM
		// stays 12. Any marker other than PM counts as AM.
		int hour = Integer.parseInt((String) logFields.get(5));
		String AMPM = (String)logFields.get(8);
		if ((hour < 12) && (PM.equals(AMPM)))
			hour = hour + 12;
		else if ((hour == 12) && (!PM.equals(AMPM)))
				hour = 0;

		String convertedDate =
			convertTimeField(
				Integer.parseInt((String) logFields.get(4)),
				getMonthInt((String) logFields.get(3)),
				Integer.parseInt((String) logFields.get(2)),
				hour,
				Integer.parseInt((String) logFields.get(6)),
				Integer.parseInt((String) logFields.get(7)),
				(String)logFields.get(9)
			);
		Log.task_debug(this,"converted Timestamp: "+convertedDate);
		if (convertedDate == null)
			return (String)logFields.get(0);
		// Groups 9 and 10 (zone and msec part) and the leading word are dropped, and group 11 is
		// the text after them.
		retVal = (String)logFields.get(1)+ convertedDate +(String)logFields.get(11);
		return retVal;
	}

	private Vector matchPattern(String line)
	{
		Vector retVal = null;
		Vector patternResult = null;
		boolean matchFound = false;

		// Stops at the first pattern that matches, so pattern 0 wins when both fit.
		for (int i=0;(i < _patternList.size()) && (!matchFound) ; i++)
		{
			Pattern pattern = (Pattern) _patternList.get(i);
			if (pattern != null)
			{

				/**
				 *  need to check to see if pattern returns more than one match
				 *  i.e. if the same pattern used match line 1 matches line 2?
				 */
				_patternMatcher.matches(line,pattern);
				MatchResult matchResult = _patternMatcher.getMatch();
				if (matchResult != null)
				{
					patternResult = convertMatchResultToVector(matchResult);
					matchFound = true;
					retVal = patternResult;
					retVal.add(new Integer(i));
				}
			}
		}
		// No match gives null, so convertToSolaris10Snare keeps the line as it is.
		if (!matchFound) Log.err(this,"Could not match this line with a" +
								 " converter pattern: "+line);
		return retVal;
	}

	/**
	 * Formats the given date fields as <code>yyyy-MM-dd HH:mm:ss.SSS</code>, or returns null for
	 * an unknown month.
	 */
	private String convertTimeField(
		int year,
		int month,
		int day,
		int hour,
		int minute,
		int second,
		String tz
	)
	{
		GregorianCalendar gc = null;
		// An unknown month name gives null, so the caller keeps the whole line as it was.
		if (month > -1)
		{
			// The calendar is lenient, so day 30 of Feb 2004 becomes 2004-03-01. Milliseconds are
			// zero, so the output ends in .000.
			gc = new GregorianCalendar(year,month,day,hour,minute,second);
		}
		else
			return null;

		Date date = gc.getTime();

		return _dateFormat.format(date);
	}

	private int getMonthInt(String month)
	{
		int retVal = -1;
		// Case-sensitive English abbreviations map to GregorianCalendar's 0 (Jan) through 11
		// (Dec), and anything else gives -1.
		if(month.equals("Jan"))
			retVal = 0;
		else
		if(month.equals("Feb"))
			retVal = 1;
		else
		if(month.equals("Mar"))
			retVal = 2;
		else
		if(month.equals("Apr"))
			retVal = 3;
		else
		if(month.equals("May"))
			retVal = 4;
		else
		if(month.equals("Jun"))
			retVal = 5;
		else
		if(month.equals("Jul"))
			retVal = 6;
		else
		if(month.equals("Aug"))
			retVal = 7;
		else
		if(month.equals("Sep"))
			retVal = 8;
		else
		if(month.equals("Oct"))
			retVal = 9;
		else
		if(month.equals("Nov"))
			retVal = 10;
		else
		if(month.equals("Dec"))
			retVal = 11;

		return retVal;
	}

    /** Return the SolarisSnareLogFile factory */
    public LogFileFactory getFactory()
    {
        return _factory;
    }



}
