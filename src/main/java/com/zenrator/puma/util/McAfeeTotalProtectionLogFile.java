package com.zenrator.puma.util;

import com.zenrator.util.udl.Udl;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
* The file has large, multi-line entries like this:
*<code><pre>
*	Category:
*	Virus detection
*
*	Event Description:
*	Potentially Unwanted Program found. Operation needed.
*
*	Action:
*	Clean
*
*	Status:
*	Pending
*
*	Primary Action:
*	Clean
*
*	Secondary Action:
*	Nothing
*
*	Source Machine:
*
*	Source User Account:
*
*	Target Machine File:
*	Not Applicable
* ...
*</pre></code>
*/

public class McAfeeTotalProtectionLogFile extends SimpleLogFile {

    public static final McAfeeTotalProtectionLogFileFactory _factory = new
            McAfeeTotalProtectionLogFileFactory();
    
    private static final TimeZone _timeZone = TimeZone.getDefault();
    /**
     * Shared by all instances and created when the class loads. Only its YEAR field is ever
     * changed afterwards.
     */
    private static final Calendar _tempCalendar = new GregorianCalendar(_timeZone);
    private int  _year = new GregorianCalendar(_timeZone).get(Calendar.YEAR);
    private String _yearString = Integer.toString(_year) + "-";
    
    public McAfeeTotalProtectionLogFile( Udl configuration)
            throws IllegalArgumentException, IOException {
        super(configuration);
    }

    
    public String readLine() throws IOException {
        // Read multi-line entry for single entry
        String s=super.readLine();
        if (s==null) return null;
        
        // Join the rows of a multi-line entry up to and including the Status row.
        if (s.endsWith("ScanEventCallback:")) {
            // Rows are joined with single spaces up to and including the first row starting with a
            // tab and "Status:".
            StringBuffer sb=new StringBuffer(s);
            s=super.readLine();
            while (s!=null && !s.startsWith("\tStatus:")) {
                sb.append(" ");
                sb.append(s);
                s=super.readLine();
            }
            if (s!=null) {
                sb.append(" ");
                sb.append(s);
            }
            s= sb.toString();
        }
        
        // Every returned line, joined or single, starts with the year and a hyphen.
        return getYearString() + s;
    }
    
    /**
    * Returns the year prefix prepended to each line.
    */
    private String getYearString() {
        
        // The year is recomputed from the current date on every call.
        GregorianCalendar cal = new GregorianCalendar(_timeZone);
        if (cal.get(Calendar.YEAR) != _year) {
            // the year has turned
            _year = cal.get(Calendar.YEAR);
            _tempCalendar.set(Calendar.YEAR, _year);
            _yearString = Integer.toString(_year) + "-";
        }
        
        return _yearString;
    }
}
