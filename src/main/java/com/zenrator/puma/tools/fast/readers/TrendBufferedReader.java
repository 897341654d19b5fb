package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.util.CvsInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrendBufferedReader extends BufferedReader
{
	public TrendBufferedReader()
    {
		super();
	}
	
    public TrendBufferedReader(LogFileFactory factory) {
        super(factory);
    }
    
    public String module() { return null;}

    private String dateFormatString = "EEE MMM dd HH:mm:ss zzz yyyy";
	/**
	 * SimpleDateFormat is not thread safe; this instance belongs to one reader.
	 */
	private DateFormat dateFormat = new SimpleDateFormat(dateFormatString);

    public static final CvsInfo VERSION = new CvsInfo( "$Id: TrendBufferedReader.java 23872 2011-03-14 18:39:19Z devuser $" );
    public CvsInfo version()
	{
		return VERSION;
	}
    
    public void sendData(String s)
    {
    	String adj = null;
    	if ( s != null )
    	{
    		try {
    	    	// The date ends where its parse stops, so a zone name of any length is cut whole and a
    	    	// line shorter than the pattern is no date.
    	    	ParsePosition end = new ParsePosition(0);
    	    	Date date = this.dateFormat.parse(s, end);
    	    	if (date == null) throw new ParseException(s, end.getErrorIndex());
    	    	adj = date.getTime() + s.substring(end.getIndex());
    		} catch ( ParseException e ) {
    			// Lines with no parseable leading date are passed on unchanged.
    			adj = s;
    		}
    		super.sendData(adj);
    	}
    }
}
