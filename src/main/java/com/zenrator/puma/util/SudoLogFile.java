package com.zenrator.puma.util;

import com.zenrator.util.udl.Udl;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

/********************************************************************************************************************
 * Inherited from SimpleLogFile, this class deals with log file lines of the following format:
 * Dec 22 18:16:33 <user@host> <command>
 */	
public class SudoLogFile extends SimpleLogFile
	{
        
	/**
	 * Shared factory that hands out SudoLogFile instances configured from a Udl.
	 */
	public static final SudoLogFileFactory _factory = 
	                                    new SudoLogFileFactory();

    private int _year;
    private String _yearString;
    private static final TimeZone _timeZone = TimeZone.getDefault();
    /**
     * Static and shared by every instance, so the year it holds is set once per class load and
     * updated by getYearString.
     */
    private static final Calendar _tempCalendar = new GregorianCalendar(_timeZone);
    /**
     * Keys are upper-case three-letter month names and values are two-digit month numbers, e.g.
     * "DEC" -> "12".
     */
    private static Hashtable _monthTable = new Hashtable();
    
    static
        {
        _monthTable.put("JAN", "01");    
        _monthTable.put("FEB", "02");    
        _monthTable.put("MAR", "03");    
        _monthTable.put("APR", "04");    
        _monthTable.put("MAY", "05");    
        _monthTable.put("JUN", "06");    
        _monthTable.put("JUL", "07");    
        _monthTable.put("AUG", "08");    
        _monthTable.put("SEP", "09");    
        _monthTable.put("OCT", "10");    
        _monthTable.put("NOV", "11");    
        _monthTable.put("DEC", "12");    
        }       

	/** constructor*/
    public SudoLogFile( Udl configuration ) throws IllegalArgumentException, IOException
        {
        super(configuration);
        // The year is taken when the file is opened; log lines carry no year of their own.
        _year = new GregorianCalendar( _timeZone ).get( Calendar.YEAR );
        _yearString = Integer.toString( _year ) + "-";
        }

    public String readLine() throws IOException
        {
        // Expects lines to start with "Mmm dd hh:mm:ss", so a line shorter than 15 characters
        // throws StringIndexOutOfBoundsException.
        String s = super.readLine();
        if(s == null)
        	return null;
        StringBuffer sb = new StringBuffer();
        String mm = convertMonth(s.substring(0, 3));
        String dd = convertDay(s.substring(4, 6));
        // Takes a leading space plus the time, e.g. " 18:16:33" from "Dec 22 18:16:33 ...".
        String hh_mm_ss = s.substring(6,15);
        sb.append(mm);
        sb.append("-");
        sb.append(dd);
        sb.append(hh_mm_ss);
        sb.append(s.substring(15));
        /*
         * Merge log entries that span several lines.
         * First, record current position within file.
         */
        long lastOffset = super.getPosition();
        /*
         * Read next line, it might be a continuation of this entry.
         */
        s = super.readLine();
        // Any line that does not begin with a known month name is treated as part of the previous
        // entry and joined to it with a space.
        while(s != null && !startsWithDate(s) )
            {
            /* Continuation of log entry. */
            sb.append(" ");
            sb.append(s);
            lastOffset = super.getPosition();
            s = super.readLine();
            }
        /*
         * We have read the first line of the next log entry, so reset the
         * position to just after the last line of this entry.
         */
        if(s != null)
            super.setState(lastOffset);
        s = sb.toString();
        // Result looks like "2004-12-22 18:16:33 <user@host> <command>".
        return getYearString() + s;
        }
    
    private boolean startsWithDate(String s) 
        {
        // Lines shorter than three characters count as continuations; month case does not matter.
        return s.length() >= 3 && convertMonth(s.substring(0, 3)) != null;
        }

    private String convertMonth( String month )
        {
        // Returns null for anything that is not a month name in the table.
        return (String)_monthTable.get(month.toUpperCase());            
        }
    
    private String convertDay(String day)
        {
        String retVal = day;
        // Pads a space-led day, e.g. " 5" becomes "05".
        if(day.charAt(0) == ' ')
            retVal = "0" + day.charAt(1);
        return retVal;
        }
    
    private String getYearString()
        {        
        // Re-evaluates the year from the current date on every call.
        GregorianCalendar cal = new GregorianCalendar(_timeZone);
        if(cal.get(Calendar.YEAR) != _year)
            {  // the year has turned
                _year = cal.get(Calendar.YEAR);
                _tempCalendar.set(Calendar.YEAR, _year);
                _yearString = Integer.toString( _year )  + "-";
            }
        return _yearString;
        }
    
}
