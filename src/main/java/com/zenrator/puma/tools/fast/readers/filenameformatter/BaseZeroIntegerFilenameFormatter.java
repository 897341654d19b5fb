package com.zenrator.puma.tools.fast.readers.filenameformatter;

/**
 * <p>This is an implementation of FilenameFormatterInterface which implements
 * Base zero filenames.  The filenames generated are given in the format 
 * <prefix>number<postfix>.  No padding is done on the number field and there
 * is no standard for position in the filename</p> 
 * 
 */
public final class BaseZeroIntegerFilenameFormatter implements FilenameFormatterInterface {

    private String _prefix = null;
    private String _postfix = null;
    
    /**
     * <p>Construct a Base Zero Integer Filename.</p>
     * 
     * @param prefix the static filename prefix
     * @param postfix the static filename postfix
     */
    public BaseZeroIntegerFilenameFormatter( String prefix, String postfix ) {
        _prefix = prefix;
        _postfix = postfix;
    }
    
    /**
     * <p>Get the number portion of the Filename.  This method assumes nothing
     * other than a file in the known format.</p>
     * 
     * @param String the filename to retrieve the number from
     * @return Integer the number or null
     */
    private Integer getNumber( String base ) {
        Integer result = null;
        int start = _prefix.length();
        int finish = base.length() - _postfix.length();
        
        if ( start < finish ) {
            String ordinal = base.substring( start, finish );
            try {
                result = new Integer( ordinal );
            }
            catch ( NumberFormatException nfe ) {
                // not a number, leave result null
            }
        }        
        
        return result;
    }
    
    /**
     * <p>Form a String, given a number.</p>
     * 
     * @param int number the number to be used
     * @return String the formatted String
     */
    private String formString( int number ) {
        return _prefix + number + _postfix;
    }
    
    /**
     * <p>This filename formatter will always return a String with the format
     * <prefix>0<postfix></p>
     * 
     * @return String the static formatted String
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getNowFilename()
     */
    public String getNowFilename() {
        return formString( 0 );
    }
    
    /**
     * <p>This filename formatter will always return a String with the format
     * <prefix>0<postfix></p>
     * 
     * @return String the static formatted String
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#createNewFilename()
     */
    public String createNewFilename() {
        return formString( 0 );
    }
    
    /**
     * <p>Get the Filename Format that this implementation uses.</p>
     * 
     * @return String the format for the filename
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getFilenameFormat()
     */
    public String getFilenameFormat() {
        return _prefix + "[number]" + _postfix;
    }
    
    /**
     * Get the next filename, given the current filename
     * 
     * @param String base the base filename which complies with the format
     * @return String the next filename
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#getNextFilename(java.lang.String)
     */
    public String getNextFilename( String base ) {
        String result = null;
        
        if ( this.isFilenameFormat( base ) ) {
            // Unboxing is safe here because isFilenameFormat has already confirmed that getNumber
            // returns a value.
            int i = this.getNumber( base );
            
            // Stopping at Integer.MAX_VALUE keeps i++ from wrapping to a negative number; at the
            // maximum, the result stays null.
            if ( i < Integer.MAX_VALUE ) {
                i++;
                result = formString( i );
            }
        }
        
        return result;
    }
    
    /**
     * <p>Compare to see if base filename comes before test filename</p>
     * 
     * @param base String the base filename
     * @param test String the test filename
     * @return 1 if base < test, 0 if not, and -1 if test or base formats are wrong
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#isBeforeFilename(java.lang.String, java.lang.String)
     */
    public int isBeforeFilename( String base, String test ) {
        // Both numbers must be valid before unboxing, because getNumber returns null for a
        // non-numeric middle.
        if ( this.isFilenameFormat( base ) && this.isFilenameFormat( test ) ) {
            Integer baseInt = this.getNumber( base );
            Integer testInt = this.getNumber( test );
            
            return ( baseInt.intValue() < testInt.intValue() ? 1 : 0 );
        }
        else {
            return -1;
        }
    }
    
    /**
     * <p>Test if the filename format matches the format required by an implementation of
     * FilenameFormatterInterface.</p>
     * 
     * @param String test the potential new filename
     * @return boolean true if test is a valid name, false if not.
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterface#isFilenameFormat(java.lang.String)
     */
    public boolean isFilenameFormat( String test ) {
        // Unlike getNumber, this checks the actual prefix and postfix text, not just their
        // lengths.
        if ( !test.startsWith( _prefix ) ) {
            return false;
        }
        
        if ( !test.endsWith( _postfix ) ) {
            return false;
        }
        
        Integer ordinal = this.getNumber( test );
        
        if ( ordinal == null ) {
            return false;
        }
        
        // Integer parsing accepts a leading sign, so "+5" is accepted and "-1" is rejected here.
        return ( 0 <= ordinal.intValue() );
    }
}
