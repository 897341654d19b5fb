package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

/**
 * <p>This is an implementation of FilenameFormatterInterface which implements
 * the first three characters of the day name produced by new SimpleDateFormat("E").</p>
 * 
 */
public class EFilenameFormatter implements FilenameFormatterInterface {
    private final int DAY_START = 0;
    private final int DAY_END = 3;
    private final String DATE_FORMAT = "E";
    
    private String _prefix = null;
    private String _postfix = null;
    
    private static final String MON = "Mon";
    private static final String TUE = "Tue";
    private static final String WED = "Wed";
    private static final String THU = "Thu";
    private static final String FRI = "Fri";
    private static final String SAT = "Sat";
    private static final String SUN = "Sun";
    
    
    /**
     * <p>Construct a Filename Formatter for the day of the week.</p>
     * 
     * @param prefix the prefix to the filename
     * @param postfix the postfix to the filename
     */
    public EFilenameFormatter(String prefix, String postfix) {
        _prefix = prefix;
        _postfix = postfix;
    }
    
    /**
     * <p>Get the current Filename.</p>
     * 
     * @return String
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getNowFilename()
     */
    public final String getNowFilename() {
        // Uses local time only; this formatter has no GMT option.
        return _prefix + convertDateToString( Calendar.getInstance() ) + _postfix;
    }

    /**
     * Override from FilenameFormatterInterface
     */
    public String createNewFilename(){
        return getNowFilename();
    }
    
    /**
     * Get the next file name, given the current filename
     * 
     * @param base String
     * @return String the next filename
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getNextFilename(java.lang.String)
     */
    public final String getNextFilename(String base) {
        String result = null;
        String date   = getDateString(base);
        
        if ( date != null ) {
        	// An unrecognised day name gives null here, so the result is the prefix and postfix
        	// around the text "null", not a null result.
        	String newFilename = increment( date );
            result = _prefix + newFilename + _postfix;
        }
        
        return result;
    }
    
    /**
     * <p>Test if one filename is before another.  Base on the ordering implemented
     * in getNextFilename</p>
     *  
     * @param String base the base file to test against
     * @param String test the file to test
     * @return 1 if test falls within the three days following base, 0 if not, -1 if either name is invalid
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#isBeforeFilename(java.lang.String, java.lang.String)
     */
    public final int isBeforeFilename(String base, String test) {
        int retVal = 0;
    	int b = getDayFromName( getDateString( base ) );
        int t = getDayFromName( getDateString( test ) );
        
        if ( b == -1 || t == -1 ) {
        	retVal = -1;
        }
        else {
            // The day names form a cycle with no fixed first day, so "before" means that test lies
            // one to three days after base. For Friday, this is Saturday, Sunday and Monday.
            switch ( b ) {
            case Calendar.MONDAY:
                if ( t == Calendar.TUESDAY || t == Calendar.WEDNESDAY || t == Calendar.THURSDAY ) {
                	retVal = 1;
                }
                break;
            case Calendar.TUESDAY:
                if ( t == Calendar.WEDNESDAY || t == Calendar.THURSDAY || t == Calendar.FRIDAY ) {
                	retVal = 1;
                }
                break;
            case Calendar.WEDNESDAY:
                if ( t == Calendar.THURSDAY || t == Calendar.FRIDAY || t == Calendar.SATURDAY ) {
                	retVal = 1;
                }
                break;
            case Calendar.THURSDAY:
                if ( t == Calendar.FRIDAY || t == Calendar.SATURDAY || t == Calendar.SUNDAY ) {
                	retVal = 1;
                }
                break;
            case Calendar.FRIDAY:
                if ( t == Calendar.SATURDAY || t == Calendar.SUNDAY || t == Calendar.MONDAY ) {
                	retVal = 1;
                }
                break;
            case Calendar.SATURDAY:
                if ( t == Calendar.SUNDAY || t == Calendar.MONDAY || t == Calendar.TUESDAY ) {
                	retVal = 1;
                }
                break;
            case Calendar.SUNDAY:
                if ( t == Calendar.MONDAY || t == Calendar.TUESDAY || t == Calendar.WEDNESDAY ) {
                	retVal = 1;
                }
                break;
            default:
                retVal = -1;
                break;
            }
        }
        
    	return retVal;
    }
    
    /**
     * <p>Get the Filename Format that this implementation uses.</p>
     * 
     * @return String
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getFilenameFormat()
     */
    public String getFilenameFormat() {
        return _prefix + "[" + getCalendarFormat() + "]" + _postfix;
    }
    
    /**
     * <p>Test if the filename format matches the format required by an implementation of
     * FilenameFormatterInterface.</p>
     * 
     * @param String test the potential new filename
     * @return boolean true if test is a valid name, false if not.
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#isFilenameFormat(java.lang.String)
     */
    
    public final boolean isFilenameFormat(String test) {
        boolean retVal = false;
        
        String dateString = this.getDateString(test);

        // Matching ignores case, so "mon" and "MON" are both valid names.
        if ( this.getDayFromName( dateString ) != -1 ) {
            retVal = true;
        }
        
        return retVal;
    }

    /**
     * Package protected the calendar format
     * 
     * @return String
     */
    String getCalendarFormat() {
        return DATE_FORMAT;
    }

    /**
     * Convert a Calendar Date to a String
     * 
     * @param cal The Calendar to convert
     * @return String
     */
    public String convertDateToString(Calendar cal) {
        String retVal = null;
        
        if ( cal != null ) {
            // Returns fixed English abbreviations whatever the default locale, so the written
            // names always match the constants that getDayFromName accepts.
            switch ( cal.get( Calendar.DAY_OF_WEEK ) ) {
            case Calendar.MONDAY:
            	retVal = MON;
            	break;
            case Calendar.TUESDAY:
            	retVal = TUE;
            	break;
            case Calendar.WEDNESDAY:
            	retVal = WED;
            	break;
            case Calendar.THURSDAY:
            	retVal = THU;
            	break;
            case Calendar.FRIDAY:
            	retVal = FRI;
            	break;
            case Calendar.SATURDAY:
            	retVal = SAT;
            	break;
            case Calendar.SUNDAY:
            	retVal = SUN;
            	break;
            default:
            }
        }
        
        return retVal;
    }
    
    private String increment( String base ) {
        String retVal = null;
        
        if ( base != null ) {
            if ( base.equalsIgnoreCase( MON ) ) {
            	retVal = TUE;
            }
            else if ( base.equalsIgnoreCase( TUE ) ) {
            	retVal = WED;
            }
            else if ( base.equalsIgnoreCase( WED ) ) {
            	retVal = THU;
            }
            else if ( base.equalsIgnoreCase( THU ) ) {
            	retVal = FRI;
            }
            else if ( base.equalsIgnoreCase( FRI ) ) {
            	retVal = SAT;
            }
            else if ( base.equalsIgnoreCase( SAT ) ) {
            	retVal = SUN;
            }
            else if ( base.equalsIgnoreCase( SUN ) ) {
            	retVal = MON;
            }
        }
        
        return retVal;
    }
    
    private int getDayFromName( String base ) {
        int retVal = -1;
        
        if ( base != null ) {
            if ( base.equalsIgnoreCase( MON ) ) {
            	retVal = Calendar.MONDAY;
            }
            else if ( base.equalsIgnoreCase( TUE ) ) {
            	retVal = Calendar.TUESDAY;
            }
            else if ( base.equalsIgnoreCase( WED ) ) {
            	retVal = Calendar.WEDNESDAY;
            }
            else if ( base.equalsIgnoreCase( THU ) ) {
            	retVal = Calendar.THURSDAY;
            }
            else if ( base.equalsIgnoreCase( FRI ) ) {
            	retVal = Calendar.FRIDAY;
            }
            else if ( base.equalsIgnoreCase( SAT ) ) {
            	retVal = Calendar.SATURDAY;
            }
            else if ( base.equalsIgnoreCase( SUN ) ) {
            	retVal = Calendar.SUNDAY;
            }
        }
        
        return retVal;
    }
    
    private String getDateString(String base)
    {
    	String result = null;
    	
    	if (base != null && base.startsWith(_prefix) && base.endsWith(_postfix)) {
            int    dateStart      = _prefix.length();
            int    dateEnd        = base.length() - _postfix.length();
            
            try {
                // A date part that is too short makes substring throw; that case is reported as
                // null instead of being thrown.
                result = base.substring( dateStart, dateEnd );
            }
            catch ( IndexOutOfBoundsException e ) {
                result = null;
            }
    	}
    	
    	return result;
    }
}
