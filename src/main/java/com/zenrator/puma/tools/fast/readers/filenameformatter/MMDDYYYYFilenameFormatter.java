package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

 /**
 * <p>This is an implementation of AbstractCalendarFilenameFormatter which implements
 * the days format MMDDYYYY, which gives the Month (MM), the Day in month (DD) and the
 * year.</p>
 * <p><strong>THIS CLASS IS PACKAGE PROTECTED - CREATED VIA FACTORY</strong></p>
 * 
 */
final class MMDDYYYYFilenameFormatter extends AbstractCalendarFilenameFormatter {
    private final int DAY_START = 2;
    private final int DAY_END = 4;
    private final int MONTH_START = 0;
    private final int MONTH_END = 2;
    private final int YEAR_START = 4;
    private final int YEAR_END = 8;
    private final String DATE_FORMAT = "MMddyyyy";
    
    /**
     * <p>Constructor.  This will produce a filename with the date before the postfix.</p>
     * 
     * @param prefix the filename prefix
     * @param postfix the filename postfix
     * @param useGMT true to use GMT rather than use local
     */
    public MMDDYYYYFilenameFormatter(String prefix, String postfix, boolean useGMT) {
        super(prefix, postfix, useGMT);
    }
    
    /**
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.AbstractCalendarFilenameFormatter#increment(java.util.Calendar)
     */
    void increment( Calendar cal ) {
        if ( cal != null ) {
            int month  = cal.get(Calendar.MONTH);
            // Rolling DAY_OF_YEAR wraps from 31 Dec to 1 Jan of the same year. A drop in the month
            // shows that wrap, and the year is then advanced separately.
            cal.roll( Calendar.DAY_OF_YEAR, true );
            
            if ( cal.get( Calendar.MONTH ) < month ) {
                // rolled into the next year.  Need to roll year.
                cal.roll( Calendar.YEAR, true );
            }
        }        
    }
    
    /**
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.AbstractCalendarFilenameFormatter#getCalendarFormat()
     */
    String getCalendarFormat() {
        return DATE_FORMAT;
    }
    
    /**
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.AbstractCalendarFilenameFormatter#convertStringToDate(java.lang.String)
     */
    Calendar convertStringToDate(String base) {
        Calendar result = null;
        Integer test = null;
        
        if ( base != null ) {
            try {
                // Only used to check that the text is all digits; with 8 characters it always fits
                // in an int.
                test = new Integer( base );
            }
            catch( NumberFormatException nfe ) {
                // not a number, leave test null
            }
            
            if ( test != null && base.length() == DATE_FORMAT.length() ) {
                result = getBlankTimeCalendar();
                
                int day   = Integer.parseInt( base.substring( DAY_START, DAY_END ) );
                int month = Integer.parseInt( base.substring( MONTH_START, MONTH_END ) );
                int year  = Integer.parseInt( base.substring( YEAR_START, YEAR_END ) );
                
                result.set( Calendar.YEAR, year );
                result.set( Calendar.MONTH, (month - 1) );
                // Out-of-range fields stay lenient here; for example, day 32 of January resolves
                // to 1 February.
                result.set( Calendar.DAY_OF_MONTH, day );
            }
        }
        
        return result;
    }
    
    /**
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.AbstractCalendarFilenameFormatter#convertDateToString(java.util.Calendar)
     */
    String convertDateToString(Calendar cal) {
        String result = null;
        
        if ( cal != null ) {
            String year  = ensureDigits( 4, cal.get( Calendar.YEAR ) );
            String month = ensureDigits( 2, ( cal.get( Calendar.MONTH ) + 1 ) );
            String day   = ensureDigits( 2, cal.get( Calendar.DAY_OF_MONTH ) );
            
            result = month + day + year;
        }
        
        return result;
    }
}
