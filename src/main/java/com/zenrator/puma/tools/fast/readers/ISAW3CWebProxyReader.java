/*
 * Sets up a W3C-style reader for tab-separated web proxy log lines with 25 columns. The
 * constructor sets the parent's column count and delimiters. setW3CEntries fills the parent's
 * shared map of column names to zero-based positions. modifyEntry turns the year-first date in
 * column 4 into month/day/year and passes every other column through unchanged. getConfigPrefix
 * picks a suffix letter from the configured filename format.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;

import java.util.HashMap;

public class ISAW3CWebProxyReader extends AbstractW3CReader
{
	/**
	 * Ties modifyEntry to the "date" column; change both together.
	 */
	private int DATE_INDEX = 4;
	/**
	 * Offsets fit a ten-character date laid out as yyyy?mm?dd, whatever the separator.
	 */
	private int YEAR_START = 0;
	private int YEAR_END = 4;
	private int MONTH_START = 5;
	private int MONTH_END = 7;
	private int DAY_START = 8;
	private int DAY_END = 10;
	private String DATE_DELIM = "/";
	
	public ISAW3CWebProxyReader()
	{
		super();
		
		// Matches the 25 names, 0 through 24, put in setW3CEntries.
		super._numW3CElements = 25;
		super._entryDelim = "\t";
		super._resultDelim = " "; 		
	}
	
	protected void setW3CEntries()
	{
		// Writes straight into the parent's map; clear() drops mappings left by a previous call.
		HashMap localTemp = super._w3cEntries;
		
		// Clears out the present entries
		localTemp.clear();		
		
		//  Puts the indices of the columns relative to the 0th index of a list
		localTemp.put("c-ip", new Integer(0));
		localTemp.put("cs-username", new Integer(1));
		localTemp.put("c-agent", new Integer(2));
		localTemp.put("sc-authenticated", new Integer(3));
		localTemp.put("date", new Integer(4));
		localTemp.put("time", new Integer(5));
		localTemp.put("s-svcname", new Integer(6));
		localTemp.put("s-computername", new Integer(7));
		localTemp.put("cs-referred", new Integer(8));
		localTemp.put("r-host", new Integer(9));
		localTemp.put("r-ip", new Integer(10));
		localTemp.put("r-port", new Integer(11));
		localTemp.put("time-taken", new Integer(12));
		localTemp.put("cs-bytes", new Integer(13));
		localTemp.put("sc-bytes", new Integer(14));
		localTemp.put("cs-protocol", new Integer(15));
		localTemp.put("cs-transport", new Integer(16));
		localTemp.put("s-operation", new Integer(17));
		localTemp.put("cs-uri", new Integer(18));
		localTemp.put("cs-mime-type", new Integer(19));
		localTemp.put("s-object-source", new Integer(20));
		localTemp.put("sc-status", new Integer(21));
		localTemp.put("s-cache-info", new Integer(22));
		localTemp.put("rule#1", new Integer(23));
		localTemp.put("rule#2", new Integer(24));
	}

	/**
	 * Reformats the date so it doesn't start with a 4-digit year with a month, day, year format.
	 * 
	 * @param entry The string we want to possibly modify
	 * @param position The ordinal position of the 0th entry we're looking at
	 */
	protected String modifyEntry(String entry,
					int position)
	{
		if(position == DATE_INDEX) {
			// Needs at least ten characters in the entry, or substring throws
			// StringIndexOutOfBoundsException.
			String year = entry.substring(YEAR_START, YEAR_END);
			String month = entry.substring(MONTH_START, MONTH_END);
			String day = entry.substring(DAY_START, DAY_END);

			// For example "2004-03-15" is rebuilt as "03/15/2004".
			entry = month+DATE_DELIM+day+DATE_DELIM+year;
		}
		
		return entry;		
	}

    @Override
    protected String getConfigPrefix()
    {
        FilenameFormatterInterfaceFactory.FormatType filenameFormatter = getConfigFilenameFormatterType();

        String prefix = super.getConfigPrefix();
        String retVal = null;
        // The suffix letters are D for daily, W for weekly, M for monthly and Y for yearly names;
        // any other format yields null.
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
}
