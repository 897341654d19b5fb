package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The ISA2006W3CWebProxyReader is to be used for ISA 2006 W3C Proxy logs.
 */
public class ISA2006W3CWebProxyReader extends ISA2004W3CReader
    implements CvsVersionInterface {

    // There are hooks left to allow subclasses to change the date.
    // The substr() indexes include methods are protected, not private
    // so that subclasses can change them.
    private int DATE_INDEX = 4;

    //CVS Version
    public static final CvsInfo CVSVERSION = new CvsInfo("$Id: ISA2006W3CWebProxyReader.java 23861 2011-03-11 01:23:07Z jdoe $");

    public ISA2006W3CWebProxyReader() {
        super();
        // Two more than the 2004 proxy reader, for "GMT Time" and "AuthenticationServer" at
        // indexes 29 and 30.
        super._numW3CElements = 31;
        super._entryDelim = "\t";
        super._resultDelim = "\t";

        // There are more tabs before the date/time in this entry than
        // there are in the parent.  Henceforth, we use a new pattern.
        super._datetimepat = Pattern.compile( "^([^\\t]+\\t[^\\t]+\\t[^\\t]+\\t[^\\t]+\\t)(\\d\\d)/(\\d\\d)/(\\d\\d\\d\\d)\\t(\\d\\d):(\\d\\d):(\\d\\d)(\\t.*)" );
    }

    protected void setW3CEntries() {
        HashMap localTemp = super._w3cEntries;

        localTemp.clear();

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
        localTemp.put("rule", new Integer(23));
        localTemp.put("FilterInfo", new Integer(24));
        localTemp.put("cs-Network", new Integer(25));
        localTemp.put("sc-Network", new Integer(26));
        localTemp.put("error-info", new Integer(27));
        localTemp.put("action", new Integer(28));
        // Added after the 2004 proxy fields, so indexes 0 to 28 stay the same and the date remains
        // at 4.
        localTemp.put("GMT Time", new Integer(29));
        localTemp.put("AuthenticationServer", new Integer(30));

    }


    /**
     * Overridden from W3Creader to return the modified entry.
     */
    protected String modifyEntry(String entry, int position) {
        // Needed here for the same reason as in the 2004 proxy reader: the parent's check reads
        // its own private index of 1.
        if (position == DATE_INDEX) {
            // The date is in W3C format (YYYY-mm-dd).  Rearrange it to (MM/dd/YYYY)
            String year = entry.substring(YEAR_START, YEAR_END);
            String month = entry.substring(MONTH_START, MONTH_END);
            String day = entry.substring(DAY_START, DAY_END);
            entry = month + DATE_DELIM + day + DATE_DELIM + year;
        }
        return entry;
    }


    public String module()
    {
        return("ISA2006W3CWebProxyReader");
    }


    public CvsInfo version()
    {
        return(CVSVERSION);
    }
}
