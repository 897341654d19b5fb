package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.util.CvsInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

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
    	    	// Cuts the pattern's length, not the date's; a line shorter than that throws
    	    	// StringIndexOutOfBoundsException, which is not caught.
    	    	String date = s.substring(0,this.dateFormatString.length());
    	    	long milliTime = this.dateFormat.parse(date).getTime();
    	    	adj = milliTime + s.substring(this.dateFormatString.length());
    		} catch ( ParseException e ) {
    			// Lines with no parseable leading date are passed on unchanged.
    			adj = s;
    		}
    		super.sendData(adj);
    	}
    }
}
