package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;
import com.zenrator.util.udl.Udl;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Reads a log line from a directory of TXT files produced by ISA
 *
 */
public class ISAReader extends DirectoryReader {

    private String DATE_DELIM = "/";
    private String COMMA_SPACE_DELIM = ", ";
    private String COMMA_DELIM = ",";
    private String COLON_DELIM = ":";
    private boolean _fixTimeZone = false;
    private boolean _usingDaylightSavings = false;

    private static final String TIME_ZONE = "timeZone";
    private static final String USE_DAYLIGHT_SAVINGS = "useDaylightSavings";

    public ISAReader()
    {
        super(); // Calls the parent constructor.
    }

    @Override
    protected String getConfigPrefix()
    {
        FilenameFormatterInterfaceFactory.FormatType filenameFormatter = getConfigFilenameFormatterType();

        String prefix = super.getConfigPrefix();
        String retVal = null;
        // Each filename formatter type maps to a one-letter suffix on the parent prefix, and any
        // other type gives null.
        switch(filenameFormatter) {
        case YYYY_MM_DD:
            retVal = prefix+"D";
            break;
        case YYYY_MM_W:
            retVal = prefix+"W";
            break;
        case YYYY_MM:
        	retVal = prefix+"M";
            break;
        case YYYY:
        	retVal = prefix+"Y";
            break;
        }
        return retVal;
    }

	@Override
	protected String readLogEntry()
	{
		String line = super.readLogEntry();

		return constructLineEntry(line);
	}
  
	public boolean setConfiguration(Udl config)
	{
		boolean retVal = false;
		// The status is reset before validation, so a failed time zone setup leaves the reader
		// marked unconfigured.
		_configStatus = INVALID_CONFIG;
		// The parent configuration only runs once the time zone attribute has been read, so a
		// missing timeZone aborts the whole setup.
		if(setTimeZoneInfo(config)) {
			retVal = super.setConfiguration(config);
		}
		return retVal;
	}

	private boolean setTimeZoneInfo(Udl config)
	{
		boolean retVal = false;
		if(null != config) {
			Udl u = config.getAttribute(TIME_ZONE);
			if(null != u) {
				String timeZone = u.getDataAsString();
				if(null != timeZone) {
					// If Greenwich Mean Time do the translation, otherwise just assume it's local time
					if(timeZone.equals("GMT")) {
						_fixTimeZone = true;
						retVal = true;
					} else {
						_fixTimeZone = false;
						retVal = true;
					}
				} else {
		            fastcenter.postError(getModule(), "Missing or invalid attributes: "+TIME_ZONE,
		    				null, true);
				}
			}

			// Pick up the daylight savings boolean
			u = config.getAttribute(USE_DAYLIGHT_SAVINGS);
			// A missing daylight savings attribute posts an error but does not make the
			// configuration fail.
			if(null != u) {
				_usingDaylightSavings = u.getDataAsBoolean();				
			} else {
                fastcenter.postError(getModule(), "Missing or invalid attributes: "+USE_DAYLIGHT_SAVINGS,
        				null, true);
			}
		} else {
            fastcenter.postError(getModule(), "The configuration is null",
    				null, true);
		}
		return retVal;
	}

	private String constructLineEntry(String line)
	{
		String retVal = line;

		// Lines are only rewritten when the configured zone is GMT, otherwise they pass through
		// unchanged.
		if(_fixTimeZone) {
			boolean parsedCorrectly = false;
			String head = null;
			String date = null;
			String tail = null;

			if(null != line) {
				GregorianCalendar gcFromFile = null;
				try {
					head = getLineHead(line);
					// getDate receives the rest of the line after the head, so this assumes the
					// date field starts right after the fourth comma.
					date = getDate(line.substring(head.length()));
					tail = line.substring(head.length() + date.length());

					// Get the indexes for all of the fields
					int firstdelim = date.indexOf(DATE_DELIM);
					int seconddelim = date.indexOf(DATE_DELIM, firstdelim+1);
					int thirddelim = date.indexOf(COMMA_DELIM, seconddelim+1);
					// The minute search starts two characters past the comma because the date
					// field has the form "M/D/YYYY, H:MM:SS", with a space after the comma.
					int fourthdelim = date.indexOf(COLON_DELIM, thirddelim+2);
					int fifthdelim = date.indexOf(COLON_DELIM, fourthdelim+1);
	
					// Extract the year, month, day, hour, minute and second
					int year = Integer.parseInt(date.substring(seconddelim+1, thirddelim));
					int month = Integer.parseInt(date.substring(0, firstdelim)) - 1;  // Remember in Java month is zero based!!
					int day = Integer.parseInt(date.substring(firstdelim+1, seconddelim));
					int hour = Integer.parseInt(date.substring(thirddelim+2, fourthdelim));
					int minute = Integer.parseInt(date.substring(fourthdelim+1, fifthdelim));
					int second = Integer.parseInt(date.substring(fifthdelim+1));

					// Construct a calendar from what we just retrieved
					gcFromFile = new GregorianCalendar(year, month, day, hour, minute, second);
					
					parsedCorrectly = true;
	
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				} catch (IndexOutOfBoundsException aioobe) {
					aioobe.printStackTrace();
				}
	
				if(parsedCorrectly) {
					// Get the time and the offset of whatever time zone we're in from the calendar
					long timeInMillis = gcFromFile.getTime().getTime();
					TimeZone tz = gcFromFile.getTimeZone();
					// Adding the raw offset turns a wall-clock time read as GMT into the server's
					// local time, e.g. 12:00 GMT with an offset of -5h becomes 07:00.
					timeInMillis +=	tz.getRawOffset();  // This brings the GMT time to the server's time zone	
	
					// If daylight savings is in effect add an hour
					if(_usingDaylightSavings && tz.inDaylightTime(new Date(timeInMillis))) {
						timeInMillis += 3600000L;  // add an hour in milliseconds
					}						
	
					// Now construct a new calendar from the converted time
					GregorianCalendar translatedGC = new GregorianCalendar();
					translatedGC.setTimeInMillis(timeInMillis);
	
					StringBuffer sb = new StringBuffer();
					sb.append(head);
					// Fields are written without zero padding, so 09:05:03 becomes "9:5:3", which
					// differs from the input layout.
					sb.append(translatedGC.get(Calendar.MONTH) + 1);  // back to one based month
					sb.append(DATE_DELIM);
					sb.append(translatedGC.get(Calendar.DAY_OF_MONTH));
					sb.append(DATE_DELIM);
					sb.append(translatedGC.get(Calendar.YEAR));
					sb.append(COMMA_SPACE_DELIM);
					sb.append(translatedGC.get(Calendar.HOUR_OF_DAY));
					sb.append(COLON_DELIM);
					sb.append(translatedGC.get(Calendar.MINUTE));
					sb.append(COLON_DELIM);
					sb.append(translatedGC.get(Calendar.SECOND));
					sb.append(tail);
			
					retVal = sb.toString();
				}
			}
		}

		return retVal;
	}

	/**
	 * 
	 * @param line
	 * @return The beginning of the line up through the fourth comma.
	 */
	private String getLineHead(String line)
	{
		int afterComma = line.indexOf(COMMA_DELIM)+1;
		afterComma = line.indexOf(COMMA_DELIM, afterComma)+1;
		afterComma = line.indexOf(COMMA_DELIM, afterComma)+1;
		afterComma = line.indexOf(COMMA_DELIM, afterComma)+1;
		
		// The extra character keeps the space after the fourth comma in the head, so the date that
		// follows starts with its first digit.
		String head = line.substring(0, afterComma+1);   // Adding one for the space following the comma
		
		return head;
	}
	
	/**
	 * Extracts the date from a line
	 * 
	 * @param line, the line is expected to start with the date
	 * @return The date within the line
	 */
	private String getDate(String line)
	{
		// The date itself holds one comma, so the cut is made at the second comma, which ends the
		// time part.
		int afterComma = line.indexOf(COMMA_DELIM)+1;
		int beforeComma = line.indexOf(COMMA_DELIM, afterComma);
		return line.substring(0, beforeComma);
	}
}
