package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p>Super helper class for implementing a FilenameFormatterInterface that involves manipulating of calendar objects.</p>
 * <p>Changing the Calendar Format must be done by changing the
 * DATE_FORMAT constant and fields in the subclass and by using the increment() to
 * set the incrementing calendar behavior to match the new format.  Do not rely on
 * this super class to offer all of the behavior for you.
 *
 */
public abstract class AbstractCalendarFilenameFormatter implements FilenameFormatterInterface {
    /**
     * Subclasses must keep increment, convertStringToDate and convertDateToString in agreement so
     * that parsing a name, incrementing it and formatting it again yields the next name in the
     * same layout.
     */
    abstract void increment( Calendar cal );
    abstract String getCalendarFormat();
    /**
     * Implementations return null for a date string they cannot read; isBeforeFilename relies on
     * that null to report -1.
     */
    abstract Calendar convertStringToDate(String base);
    abstract String convertDateToString(Calendar cal);
    
    protected String _prefix = null;
    protected String _postfix = null;
    private boolean _useGMT = false;
    
    /**
     * Constructor which creates a AbstractCalendarFilenameFormatter.  Uses Local time.
     * 
     * @param prefix the String which is prefixed to the date part of the filename
     * @param postfix the String which is postfixed to the date part of the filename.
     */
    public AbstractCalendarFilenameFormatter(String prefix, String postfix) {
        this( prefix, postfix, false );
    }
    
    /**
     * Constructor which creates a AbstractCalendarFilenameFormatter
     * 
     * @param prefix the String which is prefixed to the date part of the filename
     * @param postfix the String which is postfixed to the date part of the filename.
     * @param useGMT if true, use GMT rather than the Local Time
     */
    public AbstractCalendarFilenameFormatter(String prefix, String postfix, boolean useGMT) {
        _prefix = prefix;
        _postfix = postfix;
        _useGMT = useGMT;        
    }
    
    /**
     * <p>Get a calendar with the time of day set to noon.</p>
     * @return Calendar
     */
    protected Calendar getBlankTimeCalendar(){
        Calendar cal = getCalendar();
        // Noon rather than midnight leaves a twelve hour margin, so a daylight saving shift does
        // not move the date onto a neighbouring day.
        cal.set( Calendar.HOUR_OF_DAY, 12 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MILLISECOND, 0 );
        return cal;
    }
    
    /**
     * <p>Get the current Filename.</p>
     * @return String
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#createNewFilename()
     */
    public String createNewFilename() {
        return getNowFilename();
    }

    
    /**
     * <p>This method ensures that the integer passed has the number of specified
     * digits.  This is done by taking the String value of the integer and pre-pending
     * 0's to get the number of digits exactly.  Will not truncate any digits (for this see 
     * getLastDigits() and getFirstDigits()</p>
     * 
     * <p><b>Package Protected</b></p>
     * 
     * @param digits int the number of digits required in output
     * @param source int the source information
     * @return String the number with the exact amount of digits
     */
    static final String ensureDigits( int digits, int source ) {
        String returnVal = null;
        
        // For digits of zero or less the result is null, not the unpadded number.
        if ( digits > 0 ) {
            returnVal = Integer.toString( source );
            // Pads only and never truncates, so ensureDigits(2, 5) gives "05" while
            // ensureDigits(2, 123) stays "123".
            while ( returnVal.length() < digits ) {
                // A negative source is padded in front of its sign, so ensureDigits(4, -5) gives
                // "00-5".
                returnVal = "0" + returnVal;
            }
        }
        
        return returnVal;
    }
    
    /**
     * <p>This method returns the last few digits in the source.  If digits is greater 
     * than the number of digits in the source, the entire source is used.</p>
     * 
     * <p><b>Package Protected</b></p>
     * 
     * @param digits int the number of digits requested
     * @param source int this is the raw integer source
     * @return String the last few digits as a String
     */
    static final String getLastDigits( int digits, int source ) {
        String returnVal = Integer.toString( source );
        // For getLastDigits(2, 2024) the start index is 4 - 2 = 2, which yields "24".
        if ( returnVal.length() >= digits ) {
            int len = returnVal.length() - digits;
            returnVal = returnVal.substring( len );
        }
        
        return returnVal;
    }
    
    /**
     * <p>This method returns the firstdigits in the source.  If digits is greater 
     * than the number of digits in the source, the entire source is used.</p>
     * 
     * <p><b>Package Protected</b></p>
     * 
     * @param digits 
     * @param source
     * @return String
     */
    static final String getFirstDigits( int digits, int source ) {
        String returnVal = Integer.toString( source );
        if ( returnVal.length() >= digits ) {
            // For getFirstDigits(2, 2024) this yields "20"; the sign of a negative source counts
            // as one of the characters.
            returnVal = returnVal.substring( 0, digits );
        }
        
        return returnVal;
    }

    /**
     * <p>This returns the String representation of the Date within the filename.</p>
     * 
     * <p>NOTE:  The assumption here is that the filename can be split up into three
     * peices:  The prefix, the date, and the postfix.  The prefix and postfix
     * lengths are known.</p>
     *  
     * @param base
     * @return String
     */
    protected String getDateString(String base)
    {
    	String result         = null;
        int    dateStart      = _prefix.length();
        // The prefix and postfix are cut by length only; the text at either end is never compared
        // with them.
        int    dateEnd        = base.length() - _postfix.length();
        
        // The date must be at least one character long; otherwise the result is null, which
        // getNextFilename turns into a null next name.
        if ( dateStart < dateEnd ) {
        	result = base.substring( dateStart, dateEnd );
        }
        
        return result;
    }
    
    /**
     * <p>Returns a String which represents the format for this Filename.</p>
     * 
     * @return String
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getFilenameFormat()
     */
    public String getFilenameFormat() {
        return _prefix + "[" + getCalendarFormat() + "]" + _postfix;
    }
    
    /**
     * <p>Get a timestamp filename for right now.</p>
     * 
     * @return String
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getNowFilename()
     */
    public String getNowFilename() {
        return _prefix + convertDateToString( getCalendar() ) + _postfix;
    }
    
    /**
     * Get a timestamp filename for the next Date
     * 
     * @param String base the current filename
     * @return String the next filename
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getNextFilename(java.lang.String)
     */
    public final String getNextFilename(String base) {
        String result = null;
        String date   = getDateString(base);
        
        if ( date != null ) {
            // When the subclass cannot parse the date, cal is null. The shown subclasses then skip
            // the increment and format null, so the result is the prefix and postfix around the
            // text "null".
            Calendar cal = convertStringToDate( date );
            increment( cal );            
            
            result = _prefix + convertDateToString( cal ) + _postfix;
        }
        
        return result;
    }
    
    /**
     * <p>Test if one filename is before another.  Base on the ordering implemented
     * in getNextFilename</p>
     * 
     * @param String base the base format
     * @param String test the potential new filename
     * @return int 1 if base is before test, 0 if not, -1 if either date cannot be read.
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#isBeforeFilename(java.lang.String, java.lang.String)
     */
    public final int isBeforeFilename(String base, String test) {
        int result = 0;
        // getDateString can return null, so every convertStringToDate implementation has to accept
        // a null argument.
        Calendar baseC = convertStringToDate( getDateString( base ) );
        Calendar testC = convertStringToDate( getDateString( test ) );
        
        if ( baseC != null && testC != null ) {
            // Equal dates count as not before and return 0.
            result = ( baseC.before( testC ) ? 1 : 0 );
        }
        else {
            result = -1;
        }
        
        return result;
    }
    
    /**
     * <p>Test if the filename format matches the format required by an implementation of
     * FilenameFormatterInterface.</p>
     * 
     * @param String test the potential new filename
     * @return boolean true if test is a valid name, false if not.
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#isFilenameFormat(java.lang.String)
     */
    public boolean isFilenameFormat(String test) {
        String format = getCalendarFormat();
        boolean retVal = true;
        
        String dateString = getDateString(test);
        if (null != dateString) {
            SimpleDateFormat sdf = new SimpleDateFormat( format );
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            sdf.setLenient(false);
            try {
                // SimpleDateFormat.parse stops once the pattern is matched, so text left over
                // after the date still passes this check.
                sdf.parse( dateString );
            }
            catch ( ParseException pe ) {
                retVal = false;
            }
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Expands a two digit year into the century of curCalYear, moving it back one century when it
     * would lie more than 70 years ahead.
     */
    protected final int computeYear( int curCalYear, int dateYear ) {
        // simulate Java Date class conversion to year
        // since Calendar gives us year as yyyy
        final int cent = 100;
        final int limit = 70;  // should probably be 50 since it's possible to lose data from outlier dates
        int curYear = curCalYear % cent;
        int result = curCalYear - curYear + dateYear;
        // With curCalYear 2024 (curYear 24), dateYear 99 gives 99 - 24 = 75 > 70, so the result is
        // 2099 - 100 = 1999. dateYear 90 gives 66, so it stays 2090.
        if ( dateYear - curYear > limit ) {  
            result -= cent;  // switch to previous century
        }
        return result;
    }
    
    /**
     * <p>Get a Calendar with either GMT or Local time.</p>
     * @return a Calendar appropriate for this filter
     */
    protected Calendar getCalendar(){
       
        Calendar cal;
        if ( _useGMT ) {
            // Every call returns a new instance, so callers may change the Calendar freely.
            cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
        }
        else {
            cal = Calendar.getInstance();
        }        
        
        return cal;
    }
}
