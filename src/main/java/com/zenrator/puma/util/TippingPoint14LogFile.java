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
 * Read TippingPoint Logs data from TippingPoint 14
 *
 */
public class TippingPoint14LogFile extends SimpleLogFile implements LogFile { //TippingPoint Log 14 format
	private static final String MODULE = "TippingPoint14LogFile";	
	/**
	 * One shared factory serves all instances; it keeps no state of its own.
	 */
	private static final TippingPoint14LogFileFactory _factory = new TippingPoint14LogFileFactory(); //singleton
	private static final String SPACER = "\t";
	// ORO Pattern Matching Constants
	public static final int COMPILE_MASK = 16;

	//ORO Patterns & objects
	private Vector _patternList = new Vector();
	private PatternMatcher _patternMatcher = null;

	//logic variables
	private boolean _messageRepeated = false;
	private int _repeatedLines = 0;
	private String _lastMessage = "";
	private String _messageDate = ""; 

	/**
	 * Default Constructor
	 */
	public TippingPoint14LogFile() 
    {  
        initialize();
    }

	/**
	 * Constructor
	 * @param logfile the tipping point log file
	 */
	public TippingPoint14LogFile(File logfile) throws IOException
	{
		super(logfile);
        initialize();
	}

	/**
	 * Constructor
	 * @param configuration the log file configuration
	 */
	public TippingPoint14LogFile(Udl configuration) throws IllegalArgumentException, IOException
	{
		super(configuration);
        initialize();
	}

	/**
	 *	read a TippingPoint record from the log file
	 *
	 *	@return the next converted record from the source file
	 *	@exception IOException when there is trouble with the file
	 */
	@Override
	public String readLine() throws IOException
	{		
		String retVal = null;// the line to return
		String temp = null;		
		// read the next line
		if ( ! _messageRepeated )			
		{
			String line = super.readLine();
			// if the factory typed this correctly we should get TippingPointSMS
			if ( line != null )
			{				
                retVal = convertToTippingPointSMS( line );
			}
		}
		else
		{
			// Replay mode: each call returns the stored date plus last message again without
			// reading the file; the flag clears once this call uses up the last pending copy.
			if ( 2 > _repeatedLines )
				_messageRepeated = false;			
			// The date and message are joined with a space, as the converters do.
			retVal = _messageDate + " " + _lastMessage;
			_repeatedLines--;
		}
		if( retVal != null )
			retVal = retVal.trim();
		
		// retVal is null at end of file or when a line matches no pattern.
		Log.debug(MODULE, retVal,  5);
		return retVal;
	}

	/**
	 * Returns the factory for this log file type
	 */
	@Override
	public LogFileFactory getFactory()
	{
		return _factory;
	}		

	// INTERNAL Methods
    /** 
     *  Initialize the object
     */
	private void initialize()
	{
		try
		{
			_patternMatcher = new Perl5Matcher();
			Pattern pattern = null;

			// Pattern 0 must stay first: a "last message repeated" syslog line would otherwise be
			// tried against the event patterns. Its list index drives the switch in
			// convertVectorToTippingPointSMSFormat.
			pattern = compile( "(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d).*last message repeated (\\d+).*" );
			// Patterns are added at fixed indexes, so if one fails to compile, the exception skips
			// all later adds and the rest of the list stays empty.
			if ( pattern != null )
				_patternList.add( 0, pattern );				
			// syslog line with ^I separated fields
			pattern = compile( "(\\w+)\\s+(\\d+)\\s+([\\d:]+)\\s+([-\\w\\.]+)\\s+(?:[-\\w\\.]+\\s+)?\\w+:\\d+\\s+(\\w+\\s+\\d+\\s+[\\d:]+)\\s(\\w+)\\^I\\w+\\^I\\d+\\^I\\[([-\\w]+)\\]\\^I\\d+\\^I((\\d+):.*)\\^I.*\\^I(\\w+)\\^I([-\\w\\.]+):(\\d+)\\^I([-\\w\\.]+):(\\d+)\\^I(\\d+)\\^I[^\\^I]+\\^I\\d+\\^I(\\d+):(\\d+).*" );
			if ( pattern != null )
				_patternList.add( 1, pattern );				
			// syslog line with | , ; or tab separated fields
			pattern = compile( "(\\w+)\\s+(\\d+)\\s+([\\d:]+)\\s+([-\\w\\.]+)\\s+(?:[-\\w\\.]+\\s+)?\\w+:\\d+\\s+(\\w+\\s+\\d+\\s+[\\d:]+)\\s(\\w+)[\\|,;\\t]\\w+[\\|,;\\t]\\d+[\\|,;\\t]\\[([-\\w]+)\\][\\|,;\\t]\\d+[\\|,;\\t]((\\d+):[^\\|,;\\t]+)[\\|,;\\t][^\\|,;\\t]+[\\|,;\\t](\\w+)[\\|,;\\t]([-\\w\\.]+):(\\d+)[\\|,;\\t]([-\\w\\.]+):(\\d+)[\\|,;\\t](\\d+)[\\|,;\\t][^\\|,;\\t]+[\\|,;\\t]\\d+[\\|,;\\t](\\d+):(\\d+).*" );
			if ( pattern != null )
				_patternList.add( 2, pattern );				
			//
			// HP TIP Format internal pattern for DV
			pattern = compile( "(\\d+)\\s+([-\\w\\.]+)\\s+(?:[-\\w\\.]+\\s+)?\\w+:\\d+\\s+(\\w+\\s+\\d+\\s+[\\d:]+)\\s(\\w+)[\\|,;\\t]\\w+[\\|,;\\t]\\d+[\\|,;\\t]\\[([-\\w]+)\\][\\|,;\\t]\\d+[\\|,;\\t]((\\d+):[^\\|,;\\t]+)[\\|,;\\t][^\\|,;\\t]+[\\|,;\\t](\\w+)[\\|,;\\t]([-\\w\\.]+):(\\d+)[\\|,;\\t]([-\\w\\.]+):(\\d+)[\\|,;\\t](\\d+)[\\|,;\\t][^\\|,;\\t]+[\\|,;\\t]\\d+[\\|,;\\t](\\d+):(\\d+).*" );
			if ( pattern != null )
				_patternList.add( 3, pattern );				
			pattern = compile( "(\\d+)\\s+([-\\w\\.]+)\\s+(?:[-\\w\\.]+\\s+)?\\w+:\\d+\\s+(\\w+\\s+\\d+\\s+[\\d:]+)\\s(\\w+)[\\|,;\\t]\\w+[\\|,;\\t]\\d+[\\|,;\\t]\\[([-\\w]+)\\][\\|,;\\t]\\d+[\\|,;\\t]((\\d+):[^\\|,;\\t]+)[\\|,;\\t][^\\|,;\\t]+[\\|,;\\t](\\w+)[\\|,;\\t]([-\\w\\.]+):(\\d+)[\\|,;\\t]([-\\w\\.]+):(\\d+)[\\|,;\\t](\\d+)[\\|,;\\t][^\\|,;\\t]+[\\|,;\\t]\\d+[\\|,;\\t](\\d+):(\\d+).*" );
			if ( pattern != null )
				_patternList.add( 4, pattern );				

		}
		catch ( Exception ex )
		{
			Log.exception( MODULE, ex );
		}
	}
	/**
	 * utility method to compile a regex into a pattern object
	 * 
	 * @param pattern 
	 * @returns Pattern instance
	 */
	private static Pattern compile( String pattern ) throws MalformedPatternException
	{
		Pattern retVal = null;
		PatternCompiler compiler = new Perl5Compiler();
		retVal = compiler.compile( pattern, COMPILE_MASK );
		return retVal;
	}

	/**
	 * Convert the line to a TippingPoint SMS Record
	 */
	private String convertToTippingPointSMS( String line )
	{
		String retVal = null;
		Vector matchingPattern = matchPattern( line );

		if ( matchingPattern != null )
		{
			retVal = convertVectorToTippingPointSMSFormat( matchingPattern );
		}
		return retVal;
	}

	/**
	 * Match this line to a pattern
	 *
	 * @return the match groups followed by the index of the pattern that matched, null for none
	 */
	private Vector matchPattern( String line )
	{
		Vector retVal = null;
		Vector patternResult = null;
		MatchResult matchResult;
		Pattern pattern;
		boolean matchFound = false;

		// The first matching pattern wins, so order in _patternList decides which converter runs.
		for( int i=0; i<_patternList.size() && ! matchFound; i++ )
		{
			pattern =(Pattern) _patternList.get( i );
			if ( pattern != null )
			{
				_patternMatcher.matches( line,pattern );
				matchResult = _patternMatcher.getMatch();
				if ( matchResult != null )	//found it, stop
				{
					patternResult = convertMatchResultToVector( matchResult );	//fill patternResult
					matchFound = true;
					retVal = patternResult;
					// The pattern index is appended after the groups so the converter can pick its
					// field layout; group 0, the whole line, sits at position 0.
					retVal.add( new Integer( i ) );
				}
			}
		}			
		if ( ! matchFound )
		{
			Log.error( MODULE, "Could not match this line with a converter pattern: " + line );
		}
		return retVal;
	}

	/**
	 * Converts result match to vector
	 */
	private static Vector convertMatchResultToVector( MatchResult sourceResult )
	{
		Vector result = null;

		if ( sourceResult != null )
		{
			result = new Vector();

			for( int i=0; i < sourceResult.groups(); i++ )
			{
				result.add( sourceResult.group( i ) );
			}
		}
		return result;
	}

	/* 
	 * Convert this vector to a TippingPoint type record
	 */
	private String convertVectorToTippingPointSMSFormat( Vector matchingPattern )
	{
		String retVal = null;
		int patternIndex;

		if ( matchingPattern != null )
		{

			// Index 3, 4 and any unknown index share the layout with no leading syslog month and
			// day; group 1 is then a number used directly as the date.
			patternIndex = ((Integer) matchingPattern.lastElement()).intValue();
			switch ( patternIndex )
			{
				case 0:
					retVal = lastMessageRepeatedPattern( matchingPattern );
					break;
				case 1:
				case 2:
					retVal = convertPattern12_TippingPoint14( matchingPattern );
					break;
				case 3:
				case 4:
				default:
					retVal = convertPattern34_TippingPoint14( matchingPattern );
					break;
			}	
		}
		return retVal;
	}

	private String lastMessageRepeatedPattern( Vector matchingPattern )
	{
		String retVal = null;

		String dateValue = getLongDate( (String) matchingPattern.get( 1 ), (String) matchingPattern.get( 2 ), (String) matchingPattern.get( 3 ) );
		if ( dateValue != null )
		{
			_messageDate = dateValue;
			// The repeat reuses the message body from the last converted line but takes the date
			// of the repeat notice; if no line came before, the body is empty.
			retVal = _messageDate + " " + _lastMessage;
			try
			{
				// "repeated 3" yields 2 further copies, because this call already returns one
				// copy; a count of 1 or less turns on no replay.
				_repeatedLines = Integer.parseInt( (String) matchingPattern.get( 4 ) ) - 1;
				if ( 1 <= _repeatedLines )
					_messageRepeated = true;
			} 
			catch ( NumberFormatException nfe ){} 	//ignore if it's not a valid number
		}
		return retVal;
	}
	
	private String convertPattern12_TippingPoint14( Vector matchingPattern )
	{
		String retVal = null;

		// Groups 1 to 3 are the syslog month, day and time; an unknown month name makes the date
		// null and the line is dropped as null.
		String dateValue = getLongDate( (String) matchingPattern.get( 1 ), (String) matchingPattern.get( 2 ), (String) matchingPattern.get( 3 ) );
		
		if ( dateValue != null )
		{
			_messageDate = dateValue;
			//        timestamp/0 sensor service/1 sequence/2 severity/3 facility/4 srcIp/5 srcPort/6 destIp/7 destPort/8 protocol/9 status/10 userdefined/11 category/12 type       /13 stringAsHex/14 appid/15 timeadded/16
			_lastMessage = (String) matchingPattern.get( 4 ) + " " +  matchType((String) matchingPattern.get( 6 ) ) + SPACER + "0" + SPACER +	//text/0, pri/1, rule number/2
				(String) matchingPattern.get( 7 ) + SPACER +											//srcIp/5
				(String) matchingPattern.get( 7 ) + SPACER +											//orig srcIp/5
				(String) matchingPattern.get( 8 ) + SPACER + (String) matchingPattern.get( 9 ) + SPACER +	//dstIp/7, dstPort/8,
				(String) matchingPattern.get( 10 ) + SPACER + (String) matchingPattern.get( 11 ) + SPACER +	//protocol/9, status/10,
				(String) matchingPattern.get( 12 ) + SPACER + (String) matchingPattern.get( 13 ) + SPACER +	//category/12, type/13,
				(String) matchingPattern.get( 14 ) + SPACER + (String) matchingPattern.get( 15 ) + SPACER +	//stringAsHex/14, appid/15
				(String) matchingPattern.get( 16 ) + SPACER + (String) matchingPattern.get( 17 ) + SPACER + "-" + SPACER + "0" + SPACER + 
				convertTimeStampToMillis( (String) matchingPattern.get( 5 ) );
			retVal = _messageDate + " " + _lastMessage;
		}
		return retVal;
	}

	private String convertPattern34_TippingPoint14( Vector matchingPattern )
	{
		String retVal = null;
			
		// Unlike patterns 1 and 2, no calendar conversion is done here: the leading digits are
		// taken as the date, so retVal is never null.
		_messageDate = (String) matchingPattern.get( 1 );
		//        timestamp/0 sensor service/1 sequence/2 srcIp/3 srcPort/4 destIp/5 destPort/6
		_lastMessage = 	(String) matchingPattern.get( 2 ) + " " + matchType((String) matchingPattern.get( 4 ) ) + SPACER + "0" + SPACER +	//text/0, pri/1, rule number/2
		(String) matchingPattern.get( 7 ) + SPACER +											//srcIp/5
			(String) matchingPattern.get( 5 ) + SPACER + (String) matchingPattern.get( 6 ) + SPACER +												//orig srcIp/5
			(String) matchingPattern.get( 7 ) + SPACER + (String) matchingPattern.get( 8 ) + SPACER +	//dstIp/7, dstPort/8,
			(String) matchingPattern.get( 9 ) + SPACER + (String) matchingPattern.get( 10 ) + SPACER +	//protocol/9, status/10,
			(String) matchingPattern.get( 11 ) + SPACER + (String) matchingPattern.get( 12 ) + SPACER +	//category/12, type/13,
			(String) matchingPattern.get( 13 ) + SPACER + (String) matchingPattern.get( 14 ) + SPACER +
			(String) matchingPattern.get( 15 ) + SPACER + "-" + SPACER + "0" + SPACER + 
			convertTimeStampToMillis( (String) matchingPattern.get( 3 ) );
		retVal = _messageDate + " " + _lastMessage;
		return retVal;
	}


	/**
	 *	Convert a month, day and time into a date
	 *
	 *	@param month the abreviated month name (Jan, Feb, Mar, etc.)
	 *	@param day the day of the month
	 *	@param time the hh:mm:ss
	 *
	 *	@return the long date value (millis) 
	 */
	private String getLongDate( String month, String day, String time )
	{
		String retVal = null;
		int imonth, millis;
		GregorianCalendar gc = null;

		imonth = getMonthInt( month );
		millis = 0;
		if ( imonth > -1 )
		{
			// time must be "hh:mm:ss" with two-digit fields, such as "09:05:07", or substring or
			// parseInt throws.
			gc = calcYear( imonth, Integer.parseInt( day ), Integer.parseInt( time.substring( 0,2 ) ), Integer.parseInt( time.substring( 3,5 ) ), Integer.parseInt( time.substring( 6,8 ) ), millis );
		}
		if ( gc != null )
			retVal = Long.toString( gc.getTime().getTime() );
		return retVal;
	}

	/**
	 *	Convert abreviated month names to integer values needed for gregorian calendar objects
	 */
	private int getMonthInt( String month )
	{
		int retVal = -1;

		if ( month.equals( "Jan" ) )
			retVal = 0;
		else if ( month.equals( "Feb" ) )
			retVal = 1;
		else if ( month.equals( "Mar" ) )
			retVal = 2;
		else if ( month.equals( "Apr" ) )
			retVal = 3;
		else if ( month.equals( "May" ) )
			retVal = 4;
		else if ( month.equals( "Jun" ) )
			retVal = 5;
		else if ( month.equals( "Jul" ) )
			retVal = 6;
		else if ( month.equals( "Aug" ) )
			retVal = 7;
		else if ( month.equals( "Sep" ) )
			retVal = 8;
		else if ( month.equals( "Oct" ) )
			retVal = 9;
		else if ( month.equals( "Nov" ) )
			retVal = 10;
		else if ( month.equals( "Dec" ) )
			retVal = 11;

		return retVal;
	}

	/**
	 *	Calculate the year based on current date
	 *
	 *	@param month the month integer value, 0 = January
	 *	@param day the day of the month
	 *	@param hour integer value for the hour of the day
	 *	@param minute integer value for the minute
	 *	@param second integer value
	 *	@param milli integer value for the millisecond field 0-999
	 */
	private GregorianCalendar calcYear( int month, int day, int hour, int minute, int second, int milli )
	{
		GregorianCalendar gcMonthBuffer = new GregorianCalendar();
		int year = gcMonthBuffer.get( Calendar.YEAR );

		// A log line carries no year, so the year is inferred from the current date.
		GregorianCalendar gcLog = new GregorianCalendar( year, month, day, hour, minute, second );
		gcLog.set( Calendar.MILLISECOND, milli );

		// we need to log1 month later in order to create a buffer when determining the year
		// we need a buffer since logs can appear before their actual date and time  (compling or queuing)
		gcMonthBuffer.roll( Calendar.MONTH,true );

		// if the buffer month rolled over to January it belongs to the next year
		if( gcMonthBuffer.get( Calendar.MONTH ) == 0 )
			year++;

		// if log date is before our buffer date we know
		if ( gcLog.before( gcMonthBuffer ) )
			gcLog.set( Calendar.YEAR, year );
		else
			gcLog.set( Calendar.YEAR, year - 1 );

		return gcLog;
	}

	/**
	 * Information when to read the next line
	 * (overrides super class)
	 */
	@Override
	public boolean isFinishedReading()
	{
		boolean retVal = false;
		
		// While repeats are pending the file may be at its end, yet the reader must keep calling
		// readLine to get the copies, so report not finished.
		if ( ! _messageRepeated )
			retVal = super.isFinishedReading();

	return retVal; }

	/**
	 * Converts a "Mmm dd hh:mm:ss" timestamp to millis
	 */
	private String convertTimeStampToMillis( String timeStamp )
	{
		// Splits "Mmm dd hh:mm:ss" at fixed columns: "Jan  5 10:00:00" gives "Jan", "5",
		// "10:00:00"; a shorter string throws.
		return getLongDate( timeStamp.substring( 0,3 ).trim(), timeStamp.substring( 3,6 ).trim(), timeStamp.substring( 6,timeStamp.length() ).trim() );
	}
	private String matchType( String type )
	{
		// Block maps to 8, P2P to 9, and Permit or any other value to 7.
		String retVal = "7";
		if ( type.equals( "Block" ) )
			return "8";
		if ( type.equals( "Permit" ) )
			retVal = "7";
		else if ( type.equals( "P2P" ) )
			retVal = "9";
		return retVal;
	}

}
