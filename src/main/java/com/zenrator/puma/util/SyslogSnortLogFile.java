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

/********************************************************************************************************************
 * Reads Snort alerts logged through syslog and converts them into Snort format.
 */
public class SyslogSnortLogFile extends SimpleLogFile implements LogFile
	{
	private static final String MODULE = "SyslogSnortLogFile";

	private static final SyslogSnortLogFileFactory _factory = new SyslogSnortLogFileFactory();
  
    private static final String SPACER = "[**]";
 
    /**
     * Passed to Perl5Compiler.compile as the option flags for every conversion pattern.
     */
    public static final int COMPILE_MASK
        = 16;
                                                  
	private Pattern _correctTypePattern = null;
	private PatternMatcher _correctTypePatternMatcher = null;
    
	/*
	 * This Vector stores the compiled patterns for conversion.  They are tried in order,
	 * the first match wins.
	 */
	private Vector _patternList = new Vector();
	private PatternMatcher _patternMatcher = null;
	
    /*
     * A syslog normally does not repeat log entries exactly.  If a message is repeated several times,
     * syslog will normally store the message once, then insert a line notifying that the same message
     * is being repeated so many times.
     * If this happens during conversion, rather than storing the subsequent lines, the conversion code
     * will repeat the lines according to the message.
     */		
    private boolean _messageRepeated = false;
    private int _repeatedLines = 0;
    /**
     * Text of the last converted alert, reused when a "last message repeated" line is expanded.
     */
    private String _lastMessage = "";
    /**
     * Date prefix of the last converted line; either epoch milliseconds or the leading number from
     * the log line.
     */
    private String _messageDate = "";
    
	/** constructor*/
	public SyslogSnortLogFile()
		{
		super();
		initialize();
		}

	/** constructor*/
	public SyslogSnortLogFile(File logfile) throws IOException
		{
		super(logfile);
		initialize();
		}
	

	/** constructor*/
	public SyslogSnortLogFile(Udl configuration ) throws IllegalArgumentException, IOException
		{
		super(configuration);
		initialize();
		}

    /**
     * Reads a single line from the log file and converts it if necessary
     */
    public String readLine() throws IOException
    	{
        String retVal = null;
        String temp = null;
        
        // if the message is being repeated, just use the last message
		if (!_messageRepeated)
            {
            // read the next line in the file
            String line = super.readLine();

            if (line != null) 
            	{
                try 
                	{
                	// DEBUG and ERROR logging is done in the conversion method.
                	retVal = convertToSnortFormat(line);
                	// Lines that match no pattern are passed through unchanged.
                	if(retVal == null)
                		return line;
                	return retVal;
                  }
                catch (Exception e)
                  {
                  Log.exception(MODULE, e);
                  // Any conversion failure also falls back to returning the raw line.
                  return line;
                  }
                }
	        }
		else
		    {
            // Converting a repeated log entry, simply return the last message
            // with the date of the repeat notice.
	        if(2 > _repeatedLines)
                _messageRepeated = false;

            retVal =  _messageDate + _lastMessage;
	        _repeatedLines--;
		    }
        
        if(retVal != null)
        	retVal = retVal.trim();
        Log.debug(MODULE, retVal, 5);
		return retVal;
    	}

    /**
     * Gets an instance of the factory object for this class
     */
	public LogFileFactory getFactory()
		{
		return _factory;
		}

	/*
	 * Initializes the matchers and the conversion patterns.
	 */	
	private void initialize()
		{
		try
			{
			_correctTypePatternMatcher = new Perl5Matcher();
			}
		catch (Exception ex)
			{
			Log.exception(MODULE, ex);
			}
	
		try
    		{
    		// pattern matcher shared by the list of patterns
    		_patternMatcher = new Perl5Matcher();
    									
    		// Index 0 must stay first: a repeat notice would otherwise also fit the looser
    		// patterns below. Group 1 is a numeric date; groups 2-4 are month, day and time.
    		Pattern pattern = compile("(?:(\\d+)|(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d)).*last message repeated (\\d+).*");
			if (pattern != null)
				{
				// index 0
				_patternList.add(0, pattern);
				}

    		// Index 1 handles lines whose message starts with "[**]"; group 5 is the text after
    		// that marker.
    		pattern = compile("(?:(\\d+)|(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d))\\s+[^:]+:\\s+\\[\\*\\*\\](.*)");
			if (pattern != null)
				{
				// index 1
				_patternList.add(1, pattern);
				}

			// Index 2 splits out the [gid:sid:rev] tag, message, Impact, Classification, Priority
			// and the rest as groups 5 to 10.
			pattern = compile("(?:(\\d+)|(\\w{3})\\s+(\\d+)\\s+(\\d+:\\d+:\\d+)).*(\\[\\d+:\\d+:\\d+\\]\\s+)\\\"?([^\"]+)\\\"?\\s+(\\[Impact:\\s+[\\w\\s]+\\]).*(\\[Classification:\\s+[\\w\\s]+\\])\\s+(\\[Priority:\\s+\\d+\\])\\s+(.*)");
			if (pattern != null)
				{
				// index 2
				_patternList.add(2, pattern);
				}

			// Index 3 captures the rule tag, the Classification/Priority block and the trailing
			// text as groups 5 to 7.
			pattern = compile("(?:(\\d+)|(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d))\\s+[^:]+:.*(\\[\\d+:\\d+:\\d+\\].*)( \\[Classification.*\\] \\[Priority.*\\]):?( .*)");
			if (pattern != null)
				{
				// index 3
				_patternList.add(3, pattern);
				}

			// Index 4 expects a Priority tag followed by a colon and a "{"-led protocol field.
			pattern = compile("(?:(\\d+)|(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d))\\s+[^:]+:( \\[\\d+:\\d+:\\d+\\][^\\[]+)(\\[Priority:\\s+\\d+\\]):(\\s+{.*)");
			if (pattern != null)
				{
				// index 4
				_patternList.add(4, pattern);
				}

			// Index 5 takes any message containing "{" and splits it at the first brace.
			pattern = compile("(?:(\\d+)|(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d))\\s+[^:]+:( [^{]+)({.*)");
			if (pattern != null)
				{
				// index 5
				_patternList.add(5, pattern);
				}
				
			// Index 6 is the catch-all for any line with a [gid:sid:rev] tag, so it must stay
			// last.
			pattern = compile("(?:(\\d+)|(\\w+)\\s+(\\d+)\\s+(\\d\\d:\\d\\d:\\d\\d))(.*\\[\\d+:\\d+:\\d+\\].*)");
			if (pattern != null)
				{
				// index 6
				_patternList.add(6, pattern);
				}
				
			}
		catch (Exception ex)
			{
			Log.exception(MODULE, ex);
			}

		}

	/**
	 * This method compiles a pattern using the Perl5 compiler.  And masks it with the compile mask.
	 */
	private static Pattern compile(String pattern) throws MalformedPatternException
		{
		//----------------------------------------
		// compile the pattern with the mask
		// since Perl5Compiler Object is not MT-Safe
		// create a local copy
		//----------------------------------------
		PatternCompiler perl5Compiler = new Perl5Compiler();
		return perl5Compiler.compile(pattern, COMPILE_MASK);
		}
    
    /**
     * This method converts a non-Snort log entry into Snort format.
     */
    private String convertToSnortFormat(String line)
        {
        String retVal = null;
		
		// try to match the given line with one of the patterns, returns a Vector
		// containing the results
		Vector matchingPattern = matchPattern(line);
		
		if (matchingPattern != null) 
			{
            // convert the Vector to a line
            retVal = convertVectorToSnortFormat(matchingPattern);
			}
        return retVal;
        } 

	/*
	 * This method will take a given line and try to match it with the patterns
	 * stored in the pattern list.  It will return a Vector of matching patterns or
	 * null if none are found.
	 */
	private Vector matchPattern(String line)
		{
		Vector retVal = null;
		Vector patternResult = null;
		boolean matchFound = false;

		// Patterns are tried in list order and only the first match is used, so the order of
		// additions in initialize matters.
		for (int i=0; i < _patternList.size() && matchFound == false; i++)
			{
			Pattern pattern = (Pattern) _patternList.get(i);
			if (pattern != null)
				{
				// attempt to match the log line with the given pattern
				_patternMatcher.matches(line, pattern);
                
				// store the result
				MatchResult matchResult = _patternMatcher.getMatch();
                
				// if this matched, we can exit the loop
				if (matchResult != null)
					{
					patternResult = convertMatchResultToVector(matchResult);
					matchFound = true;
					retVal = patternResult;
                    
                    // add the pattern number so we know what one we used
					retVal.add(new Integer(i));
					}
				}
			}

		if (matchFound == false)
			{
			Log.debug(MODULE, "Could not match this line with a converter pattern: " + line, 4);
			}
		
		return retVal;
		}

	/*
	 * Converts a MatchResult Object to a Vector of its groups.
	 */
	private static Vector convertMatchResultToVector(MatchResult old_mr)
		{
		Vector mr = null;

		if (old_mr != null)
			{
			mr = new Vector();
			// Group 0, the whole match, is kept so that group n sits at index n.
			for (int i = 0; i < old_mr.groups(); i++)
				{
				mr.add(old_mr.group(i));
				}
			}

		return mr;
		}

    /**
     * This method performs the actual conversion to Snort format.
     * @return a converted line, or null if the line could not be converted
     */
    private String convertVectorToSnortFormat(Vector matchingPattern)
        {
        String retVal = null;

		if (matchingPattern != null)
            {
            // when we add our pattern number at the end, this becomes
            // the last element, and its the only Integer in the Vector
            int patternIndex = ((Integer)matchingPattern.lastElement()).intValue();
            
            /*
             *  depending on the pattern type, get the necessary
             * groups from the Vector and form the output line
             */
		    switch(patternIndex)
                {
                case 0:
                     retVal = lastMessageRepeatedPattern(matchingPattern);
                	 break;
                case 1:	
                    retVal = convertPattern1_RegSyslog(matchingPattern);
                    break;
                case 2:
                    retVal = convertPattern2(matchingPattern);
                    break;
                case 3:
                    retVal = convertPattern3(matchingPattern);
                    break;
				case 4:
					retVal = convertPattern4_Preprocessor(matchingPattern);
					break;
				case 5:
					retVal = convertPattern5_Preprocessor(matchingPattern);
					break;
				case 6:
					retVal = convertPattern6_Default(matchingPattern);
					break;
                default:
                	break;
                }
            }
        return retVal;
        } 
    
    private String lastMessageRepeatedPattern(Vector matchingPattern)
        {
        String retVal = null;
        String dateValue = (String) matchingPattern.get(1);

        // Group 1 is null when the line starts with a month name rather than a number.
        if (dateValue == null)
            {
            dateValue = getLongDate((String) matchingPattern.get(2),
                                    (String) matchingPattern.get(3),
                                    (String) matchingPattern.get(4));
            }

        if (dateValue != null)
            {
            _messageDate = dateValue;
            // The repeat notice itself returns the first copy, so one fewer is left to spool.
            retVal = _messageDate + _lastMessage;

            try 
            	{
                // Example: "repeated 3 times" leaves 2 further copies to return from readLine.
                _repeatedLines = Integer.parseInt((String) matchingPattern.get(5)) -1;
                if(1 <= _repeatedLines)
                    _messageRepeated = true;
                } 
            catch (NumberFormatException nfe) 
            	{
               }
            }
        return retVal;
        }
   
    private String convertPattern1_RegSyslog(Vector matchingPattern)
        {
        String retVal = null;
        
        String dateValue = (String) matchingPattern.get(1);
        if (dateValue == null)
            {
            dateValue = getLongDate((String) matchingPattern.get(2),
                                    (String) matchingPattern.get(3),
                                    (String) matchingPattern.get(4));
            }

        if (dateValue != null)
            {
			_messageDate = dateValue;
			_lastMessage = (String) matchingPattern.get(5);
            retVal = _messageDate + _lastMessage;
            }
        return retVal;
        }
   
    private String convertPattern2(Vector matchingPattern)
        {
        String retVal = null;
        
        String dateValue = (String) matchingPattern.get(1);
        if (dateValue == null)
            {
            dateValue = getLongDate((String) matchingPattern.get(2),
                                    (String) matchingPattern.get(3),
                                    (String) matchingPattern.get(4));
            }   
           
        if (dateValue != null)
            {
			_messageDate = dateValue;
			_lastMessage 
				= ((String)matchingPattern.get(5)
				+ (String)matchingPattern.get(6) + " " 
				+ SPACER + " " 
				+ (String)matchingPattern.get(8) + " " 
				+ (String)matchingPattern.get(9) + " " 
				+ (String)matchingPattern.get(7) + " " 
				+ (String)matchingPattern.get(10));

            // A leading space on the message keeps it apart from the date, also in repeated copies.
            _lastMessage = " " + _lastMessage;
            retVal = _messageDate + _lastMessage;
            }
        return retVal;
        }
   
    private String convertPattern3(Vector matchingPattern)
        {
        String retVal = null;

        String dateValue = (String) matchingPattern.get(1);

        if (dateValue == null) 
            {
            dateValue = getLongDate((String) matchingPattern.get(2),
                                    (String) matchingPattern.get(3),
                                    (String) matchingPattern.get(4));
            }
        if (dateValue != null) 
            {
			_messageDate = dateValue;
			_lastMessage = " " + (String) matchingPattern.get(5)
						   + " " + SPACER + (String) matchingPattern.get(6)
						   + (String) matchingPattern.get(7);

            retVal = _messageDate + _lastMessage;
            }
        return retVal;
        }

	/**
     * This method converts the 5th pattern in our list which are of the type likely
     * coming from syslog preprocessors.</br>
     *
     * @param matchingPattern the Vector of data matching a given pattern
     * @return a properly formated Date + Message
     */
    private String convertPattern4_Preprocessor(Vector matchingPattern)
        {
        String retVal = null;
           
        String dateValue = (String) matchingPattern.get(1);
        if (dateValue == null)
       	{
           dateValue = getLongDate((String) matchingPattern.get(2),
                                   (String) matchingPattern.get(3),
                                   (String) matchingPattern.get(4));
		}
           
        if (dateValue != null)
       	{
			_messageDate = dateValue;
			_lastMessage 
				= ((String)matchingPattern.get(5)
				+ " " + SPACER + " "
				+ (String)matchingPattern.get(6)
				+ (String)matchingPattern.get(7));
	                                                                                                                    
           retVal = _messageDate + _lastMessage;
           }
        return retVal;
        }

	/**
	 * This method converts the 6th pattern in our list which are of the type likely
	 * coming from syslog preprocessors.</br>
	 *
	 * @param matchingPattern the Vector of data matching a given pattern
	 * @return a properly formated Date + Message
	 */
	private String convertPattern5_Preprocessor(Vector matchingPattern)
		{
		String retVal = null;
		   
		String dateValue = (String) matchingPattern.get(1);
		if (dateValue == null)
			{
			dateValue = getLongDate((String) matchingPattern.get(2),
								(String) matchingPattern.get(3),
								(String) matchingPattern.get(4));
			}
		   
		if (dateValue != null)
			{
			_messageDate = dateValue;
			_lastMessage 
				= ((String)matchingPattern.get(5)
				+ SPACER + " "
				+ (String)matchingPattern.get(6));
																										    
			retVal = _messageDate + _lastMessage;
			}
		return retVal;
		}
                                                                                                                                                  
	/**
	 * This method is the default conversion for lines containing a [gid:sid:rev] tag.
	 * The rest of the line after the date is kept as the message.
	 *
	 * @param matchingPattern the Vector of data matching a given pattern
	 * @return a properly formated Date + Message
	 */
	private String convertPattern6_Default(Vector matchingPattern)
		{
		String retVal = null;
		   
		String dateValue = (String) matchingPattern.get(1);
		if (dateValue == null)
			{
			dateValue = getLongDate((String) matchingPattern.get(2),
								(String) matchingPattern.get(3),
								(String) matchingPattern.get(4));
			}
		   
		if (dateValue != null)
			{
			_messageDate = dateValue;
			// The leading space keeps the date and message apart in the output.
			_lastMessage = " " + (String) matchingPattern.get(5);
                                                                                                                
			retVal = _messageDate + _lastMessage;
			}
		return retVal;
		}
                                                                                                                                                  
    private String getLongDate(String month, String day, String time)
        {
        String retVal = null;
        // Only exact-case names such as "Dec" are recognised; anything else leaves the date null.
        int imonth = getMonthInt(month);
        int millis = 0;
        GregorianCalendar gc = null;

        if (imonth > -1)
            {
            gc = calcYear(imonth,
                          Integer.parseInt(day),
                          Integer.parseInt(time.substring(0,2)),
                          Integer.parseInt(time.substring(3,5)),
                          Integer.parseInt(time.substring(6,8)),
                          millis);
            }

        if (gc != null)
            {
    		// The date is given as epoch milliseconds in the default time zone.
    		retVal = Long.toString(gc.getTime().getTime());
            }
        return retVal;
        }
        
    private int getMonthInt(String month)
        {
        int retVal = -1;
        
        if (month.equals("Jan"))
            {
            retVal = 0;
            }
        else if (month.equals("Feb"))
            {
            retVal = 1;
            }
        else if (month.equals("Mar"))
            {
            retVal = 2;
            }
        else if (month.equals("Apr"))
            {
            retVal = 3;
            }
        else if (month.equals("May"))
            {
            retVal = 4;
            }
        else if (month.equals("Jun"))
            {
            retVal = 5;
            }
        else if (month.equals("Jul"))
            {
            retVal = 6;
            }
        else if (month.equals("Aug"))
            {
            retVal = 7;
            }
        else if (month.equals("Sep"))
            {
            retVal = 8;
            }
        else if (month.equals("Oct"))
            {
            retVal = 9;
            }
        else if (month.equals("Nov"))
            {
            retVal = 10;
            }
        else if (month.equals("Dec"))
            {
            retVal = 11;
            }
        return retVal;
        }
    
    private GregorianCalendar calcYear(int month, int day, int hour, int minute, int second, int milli)
        {
        // The current time sets the year; log lines carry none.
        GregorianCalendar gcMonthBuffer = new GregorianCalendar();
        int year = gcMonthBuffer.get(Calendar.YEAR);
        
        GregorianCalendar gcLog = new GregorianCalendar(year,
                                                        month,
                                                        day,
                                                        hour,
                                                        minute,
                                                        second);
        gcLog.set(Calendar.MILLISECOND, milli);
        // roll moves to next month without changing the year, so December rolls to January of the
        // same year.
        gcMonthBuffer.roll(Calendar.MONTH, true);
        
        // Rolling into January means "one month ahead" lies in next year, so the year is raised to
        // match.
        if (gcMonthBuffer.get(Calendar.MONTH) == 0)
            {
            year++;
            }
        // A timestamp earlier than one month from now is taken as this year, anything later as
        // last year. Example: a December entry read in January falls in the previous year.
        if (gcLog.before(gcMonthBuffer))
            {
            gcLog.set(Calendar.YEAR, year);
            }
        else
            {
            gcLog.set(Calendar.YEAR, year - 1);
            }
        return gcLog;
        }
        
    /**
     * This overrides the default isFinishedReading() method.  It is important that even though
     * the base LogFile class has been told that it finished reading, we need to keep track of
     * whether a message is being spooled.
     */
    public boolean isFinishedReading()
    	{
		boolean retVal = false;
		
		// While repeated copies remain, the file is never reported as finished even at end of
		// file.
		if (!_messageRepeated)
			{
			retVal = super.isFinishedReading();
			}
		
    	return retVal;	
    	}	
	}
