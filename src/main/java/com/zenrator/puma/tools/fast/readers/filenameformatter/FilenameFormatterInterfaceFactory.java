package com.zenrator.puma.tools.fast.readers.filenameformatter;

/**
 * <p>This is a factory interface which will return a specific type of
 * FilenameFormatterInterface based on the type which is intended.  The
 * prefix and postfix of the filename are set here, so they are encapsulated
 * into the returned object.  Also whether GMT is used or not and the separator
 * </p>
 * 
 */
public final class FilenameFormatterInterfaceFactory {
    public static final char DEFAULT_SEPARATOR = '.';
	public static final char DASH_SEPARATOR = '-';
    /**
     * A negative padding length serves as the default when no length is given; how it is handled
     * depends on the formatter that receives it.
     */
    public static final int  DEFAULT_PADDING_LENGTH = -1;
    
    /**
     * <p>Implementation for the FilenameFormatterInterface.  These are
     * the standard filename Formatters for the core package.</p> 
     */
    public enum FormatType 
    {
        YY_MM_DD_HH("Daily: yymmddhh"),
        YYYY_MM_DD("Daily: yyyymmdd"),
        MM_DD_YYYY("Daily: mmddyyyy"),
        YY_MM_DD("Daily: yymmdd"),
        YYYY_MM_W("Weekly: yyyymmw"),
        YYYY_WW("Weekly: yyyyww"),
        YY_WW("Weekly: yyww"),
        YY_MM_W("Weekly: yymmw"),
        YYYY_MM("Monthly: yyyymm"),
        YY_MM("Monthly: yymm"),
        YYYY("Yearly: yyyy"),
        BASE_ZERO_INT("Increment: #"),
        YYYY_MM_DD_HH_MM("Minutely: yyyymmddhhmm"),
        YYYYdotMMdotDD("Daily: yyyy.mm.dd"),
        E("Daily: E"),
        PADDED_NUMBER("Increment: Padded#"),
        NETWARE_PADDED("Netware: Padded#"),
        YYYY_MM_DDdotROTATION("Daily: yyyymmdd.rrrr"),
        YYYYdotMMdotDDdotROTATION("Daily: yyyy.mm.dd.rrrr"),
        YYYYdashMMdashDD("Daily: yyyy-mm-dd"),
        /**
         * It maps to the same formatter as YY_MM_DD_HH and exists only as a separate label.
         */
        YY_MM_DD_HH_hourly("Hourly: yymmddhh"),
        /**
         * Its label has no "Daily:" style category, unlike the other entries.
         */
        MMddyyyySSSSSSSS("MMddyyyySSSSSSSS");
        
        
        private final String id;
        
        FormatType(String id) {
            this.id = id;
        }
        
        @Override
        public String toString() {
            // get() matches on this label, so changing a label changes which strings resolve to
            // the type.
            return id;
        }
        
        /**
         * Method to quickly return the FileNameFormatter Enum given a string
         * @param filenameFormatterType
         */
        public static FormatType get(final String filenameFormatterType ){
            
            FormatType returnType = null;
            for(FormatType type : FormatType.values()) {
                // The match is exact and case sensitive; unknown strings give null.
                if(type.toString().equals(filenameFormatterType) ){
                    returnType = type;
                    break;
                }
            }
            
            return returnType;
            
        }//get
        
    }
    
    /**
     * <p>This is a factory interface to get a filename Formatter, given the type.<p>
     * 
     * @param fileNameFormatterType the Type of the requested filename Formatter
     * @param prefix the filename prefix.
     * @param postfix the filename postfix.
     * @param useGMT if true, use GMT rather than Local Time
     * @return Filename Formatter the formatted object or null if the type is invalid
     */
    public static FilenameFormatterInterface getFilenameFormatterInterface(
    		FormatType fileNameFormatterType, String prefix, String postfix, boolean useGMT) {
        return getFilenameFormatterInterface( fileNameFormatterType, DEFAULT_SEPARATOR, prefix, postfix, useGMT,
                DEFAULT_PADDING_LENGTH);
    }
    
    /**
     * <p>This is a factory interface to get a filename Formatter, given the type.<p>
     * 
     * @param fileNameFormatterType the Type of the requested filename Formatter
     * @param seperator the filename separator for the YYYYdotMMdotDD type. 
     * @param prefix the filename prefix.
     * @param postfix the filename postfix.
     * @param useGMT if true, use GMT rather than Local Time
     * @return Filename Formatter the formatted object or null if the type is invalid
     */
    public static FilenameFormatterInterface getFilenameFormatterInterface(
            FormatType fileNameFormatterType, char seperator, String prefix, String postfix, boolean useGMT ) {
        return getFilenameFormatterInterface(fileNameFormatterType, seperator, prefix, postfix, useGMT,
                DEFAULT_PADDING_LENGTH);
    }
    
    /**
     * <p>This is a factory interface to get a filename Formatter, given the type.<p>
     * 
     * @param fileNameFormatterType the Type of the requested filename Formatter
     * @param prefix the filename prefix.
     * @param postfix the filename postfix.
     * @param useGMT if true, use GMT rather than Local Time
     * @param int_length the length of the padding.
     * @return Filename Formatter the formatted object or null if the type is invalid
     */
    public static FilenameFormatterInterface getFilenameFormatterInterface(
            FormatType fileNameFormatterType, String prefix, String postfix, boolean useGMT, int int_length ) {
        return getFilenameFormatterInterface(fileNameFormatterType, DEFAULT_SEPARATOR, prefix, postfix, useGMT,
                int_length );
    }
    
    
    /**
     * This is a factory interface to get a filename Formatter, given the type.
     * 
     * @param fileNameFormatterType the Type of the requested filename Formatter
     * @param separator the filename separator for the YYYYdotMMdotDD type. !NOTE: Just pass any char for others
     * @param prefix the filename prefix.
     * @param postfix the filename postfix.
     * @param useGMT if true, use GMT rather than Local Time
     * @param int_length the length of the padding.
     * @return Filename Formatter the formatted object or null if the type is invalid
     */
    public static FilenameFormatterInterface getFilenameFormatterInterface(
            FormatType fileNameFormatterType, char separator, String prefix, String postfix, boolean useGMT, int int_length ) {
        FilenameFormatterInterface returnObj = null;
        
        // A null type makes the switch throw NullPointerException, so callers should check
        // FormatType.get for null first.
        switch ( fileNameFormatterType ) {
        case YY_MM_DD_HH:
        case YY_MM_DD_HH_hourly:
            returnObj = new YYMMDDHHFilenameFormatter( prefix, postfix, useGMT );
            break;
        case YYYY_MM_DD:
            returnObj = new YYYYMMDDFilenameFormatter( prefix, postfix, useGMT );
            break;
        case YY_MM_DD:
            returnObj = new YYMMDDFilenameFormatter( prefix, postfix, useGMT );
            break;
        case YYYY_MM_W:
            returnObj = new YYYYMMWFilenameFormatter( prefix, postfix, useGMT );
            break;
        case YY_MM_W:
            returnObj = new YYMMWFilenameFormatter( prefix, postfix, useGMT );
            break;
        case YYYY_MM:
            returnObj = new YYYYMMFilenameFormatter( prefix, postfix, useGMT );
            break;
        case YY_MM:
            returnObj = new YYMMFilenameFormatter( prefix, postfix, useGMT );
            break;
        case YYYY:
            returnObj = new YYYYFilenameFormatter( prefix, postfix, useGMT );
            break;
        case MM_DD_YYYY:
            returnObj = new MMDDYYYYFilenameFormatter( prefix, postfix, useGMT );
            break;
        case BASE_ZERO_INT:
            returnObj = new BaseZeroIntegerFilenameFormatter( prefix, postfix );
            break;
        case YYYY_MM_DD_HH_MM:
            returnObj = new YYYYMMDDHHMMFilenameFormatter( prefix, postfix, useGMT );
            break;
        case YYYYdotMMdotDD:
            returnObj = new YYYYdotMMdotDDFilenameFormatter( prefix, postfix, separator, useGMT );
            break;
        case E:
            returnObj = new EFilenameFormatter( prefix, postfix );
            break;
        case PADDED_NUMBER:
            returnObj = new PaddedIntegerFilenameFormatter(prefix, postfix, int_length);
            break;
        case NETWARE_PADDED:
            // This branch ignores prefix, postfix, separator and padding.
            returnObj = new NetwareAlphabeticFilenameFormatter();
            break;
        case YYYY_MM_DDdotROTATION:
            // The rotation formatters ignore useGMT and always pass true as their last argument.
            returnObj = new YYYYMMDDRotationFilenameFormatter( prefix, postfix, false, true );
            break;
        case YYYYdotMMdotDDdotROTATION:
            returnObj = new YYYYMMDDRotationFilenameFormatter( prefix, postfix, true, true );
            break;
        case YYYYdashMMdashDD:
            // It reuses the dot formatter and forces '-', ignoring the separator argument.
            returnObj = new YYYYdotMMdotDDFilenameFormatter(prefix, postfix, '-', useGMT);
            break;
        case MMddyyyySSSSSSSS:
            returnObj = new MMddyyyySSSSSSSSFilenameFormatter(prefix, postfix, useGMT);
            break;
        // No constant reaches this branch; it only guards against new constants added without a
        // case.
        default:
            returnObj = null;
        }
        
        return returnObj;        
    }
        
}
