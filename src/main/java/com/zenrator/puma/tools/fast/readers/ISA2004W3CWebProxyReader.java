package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The ISA2004W3CWebProxyReader is to be used for ISA 2004 W3C Proxy logs.
 */
public class ISA2004W3CWebProxyReader extends ISA2004W3CReader
    implements CvsVersionInterface {

    // There are hooks left to allow subclasses to change the date.
    // The substr() indexes include methods are protected, not private
    // so that subclasses can change them.
    private int DATE_INDEX = 4;

    //CVS Version
    public static final CvsInfo CVSVERSION = new CvsInfo("$Id: ISA2004W3CWebProxyReader.java 23861 2011-03-11 01:23:07Z jdoe $");

    public ISA2004W3CWebProxyReader() {
        super();
        // Must equal the entries in setW3CEntries, indexes 0 to 28.
        super._numW3CElements = 29;
        super._entryDelim = "\t";
        super._resultDelim = "\t";

        // There are more tabs before the date/time in this entry than
        // there are in the parent.  Henceforth, we use a new pattern.
        super._datetimepat = Pattern.compile( "^([^\\t]+\\t[^\\t]+\\t[^\\t]+\\t[^\\t]+\\t)(\\d\\d)/(\\d\\d)/(\\d\\d\\d\\d)\\t(\\d\\d):(\\d\\d):(\\d\\d)(\\t.*)" );
    }

    protected void setW3CEntries() {
        HashMap localTemp = super._w3cEntries;

        localTemp.clear();
        // The order of these indexes must match the column order in the log lines; setting the
        // date to 4 depends on it.
        localTemp.put("c-ip", new Integer(0)); // The client IP address.
        localTemp.put("cs-username", new Integer(1)); // Username that the client supplied to authenticate with the ISA Server.
        localTemp.put("c-agent", new Integer(2)); // Client agent. This is the value of the User-Agent header in the client’s HTTP request. (The string contains no spaces.)
        localTemp.put("sc-authenticated", new Integer(3)); // This field indicates if the client was authenticated, and it indicates the authentication method. Possible values include BASIC, DIGEST, INTEGRATED, and SSL/PCT.
        localTemp.put("date", new Integer(4)); // The date the request was processed in the local time of the ISA Server (yyyy-mm-dd format).
        localTemp.put("time", new Integer(5)); // The time the request was processed in the local time of the ISA Server.
        localTemp.put("s-svcname", new Integer(6)); // The Internet protocol used by ISA Server. Possible values include HTTP, HTTPS, FTP, Gopher, and SOCKS.
        localTemp.put("s-computername", new Integer(7)); // The name of the ISA Server computer.
        localTemp.put("cs-referred", new Integer(8)); // The site the request was sent to.
        localTemp.put("r-host", new Integer(9)); // The URL the client tried to access.
        localTemp.put("r-ip", new Integer(10)); // IP address the URL was mapped to.
        localTemp.put("r-port", new Integer(11)); // Port the client tried to access.
        localTemp.put("time-taken", new Integer(12)); // The number of milliseconds it took to process the request. Outgoing appears to be the value for Outgoing Connection, and Outgoing (Cache) is the latency, or the time it took to process the request in the OSR layer.
        localTemp.put("cs-bytes", new Integer(13)); // The total number of bytes that requests sent from the client.
        localTemp.put("sc-bytes", new Integer(14)); // The total number of bytes that responses sent from the ISA Server to the client.
        localTemp.put("cs-protocol", new Integer(15)); // The protocol used between the client and the ISA Server. Possible values include HTTP and HTTPS.
        localTemp.put("cs-transport", new Integer(16)); // The transport method used to make the request. This is either UDP or TCP.
        localTemp.put("s-operation", new Integer(17)); // The operation sent to the ISA Server.For example, POST and GET.
        localTemp.put("cs-uri", new Integer(18)); // The URL requested.
        localTemp.put("cs-mime-type", new Integer(19)); // The MIME type. MIME is an extension to the Web pages of attached resources, like files or pictures.
        localTemp.put("s-object-source", new Integer(20)); // If the result of the request was an object sent from the Web Proxy cache or from the Internet. Possible values include Cache and Internet.
        localTemp.put("sc-status", new Integer(21)); // If the result of the request was denied or not.
        localTemp.put("s-cache-info", new Integer(22)); // Information retrieved from the cache.
        localTemp.put("rule", new Integer(23)); // The rule set for the request.
        localTemp.put("FilterInfo", new Integer(24)); // Information about the Web filter.
        localTemp.put("cs-Network", new Integer(25)); // The network from which the request originated
        localTemp.put("sc-Network", new Integer(26)); // The network to which the client request was sent.
        localTemp.put("error-info", new Integer(27)); // Error information that is based on the Winsock standard.
        localTemp.put("action", new Integer(28)); // The ISA Server filter. Possible values include: “Blocked” to show requests that were blocked, “Pass” to show requests were allowed by the ISA, and “Fetch” to show the object was obtained from the Internet and returned to the client from the ISA cache.
    }


    /**
     * Overridden from W3Creader to return the modified entry.
     */
    protected String modifyEntry(String entry, int position) {
        // The parent's check uses its own private DATE_INDEX of 1, so this override is what
        // applies the rewrite at field 4.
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
        return("ISA2004W3CWebProxyReader");
    }


    public CvsInfo version()
    {
        return(CVSVERSION);
    }
}
