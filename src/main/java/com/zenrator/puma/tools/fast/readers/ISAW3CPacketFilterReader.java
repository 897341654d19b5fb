package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory;

import java.util.HashMap;

public class ISAW3CPacketFilterReader extends AbstractW3CReader
{
	private int DATE_INDEX = 0;
	private int YEAR_START = 0;
	private int YEAR_END = 4;
	private int MONTH_START = 5;
	private int MONTH_END = 7;
	private int DAY_START = 8;
	private int DAY_END = 10;
	private String DATE_DELIM = "/";
	
	public ISAW3CPacketFilterReader()
	{
		super();
		
		// This must equal the 12 columns registered below, with the date first.
		super._numW3CElements = 12;
		super._entryDelim = "\t";
		super._resultDelim = " "; 
	}
	
	protected void setW3CEntries()
	{
		HashMap localTemp = super._w3cEntries;
		
		// Clears out the present entries
		localTemp.clear();		
		
		//  Puts the indices of the columns relative to the 0th index of a list
		localTemp.put("date", new Integer(0));
		localTemp.put("time", new Integer(1));
		localTemp.put("source-ip", new Integer(2));
		localTemp.put("destination-ip", new Integer(3));
		localTemp.put("protocol", new Integer(4));
		localTemp.put("param#1", new Integer(5));
		localTemp.put("param#2", new Integer(6));
		localTemp.put("tcp-flags", new Integer(7));
		localTemp.put("filter-rule", new Integer(8));
		localTemp.put("interface", new Integer(9));
		localTemp.put("ip-header", new Integer(10));
		localTemp.put("payload", new Integer(11));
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
		// The entry "2008-03-15" becomes "03/15/2008"; the fixed offsets assume a zero-padded
		// year-month-day layout.
		if(position == DATE_INDEX) {
			String year = entry.substring(YEAR_START, YEAR_END);
			String month = entry.substring(MONTH_START, MONTH_END);
			String day = entry.substring(DAY_START, DAY_END);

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
        // Formatter types not listed leave the prefix null.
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
