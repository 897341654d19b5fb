package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 	Reads WRQ Reflections security audit entries that span several lines and
 * joins the event name, event time and remote node lines into one
 * tab separated line.
 * 
 * @see com.zenrator.puma.util.LogFile
 */

public class WRQReflectionsLogFile 
	extends SimpleLogFile 
{
	/* Factory */
	public static final WRQReflectionsLogFileFactory _factory	=
		new WRQReflectionsLogFileFactory();
		
	/* Version Information */
	public static final CvsInfo VERSION = 
		new CvsInfo("$Id: WRQReflectionsMultilineReader.java,v 1.00 2011-01-24 11:38:33 builder Exp $");
		
	/*
	 * 	The Module Name for all logging references.
	 */
	private static final String module = "WRQReflectionsMultilineReader";

	/*
	 * The most lines read after an entry header.
	 */
	private static final int entry_token_count = 15;
	
	/* Member Static Variables */
	private static final String eventRX = "[Ss]ecurity alarm \\(\\w+\\) and security audit \\(\\w+\\).*";
	private static final String NameRX = "(Auditable event:.*)";
	private static final String TimeRX = "(Event time:.*)";
	private static final String AddrRX = "(Remote node fullname:.*)";
    private Pattern pEntry = Pattern.compile(eventRX);
    private Pattern pName = Pattern.compile(NameRX);
    private Pattern pTime = Pattern.compile(TimeRX);
    private Pattern pAddr = Pattern.compile(AddrRX);
	
	/*
	 * The Fast Center Interface for this LogFile.
	 */
	protected IFastCenter fastCenter;
	
	/**
	 * The Version Information for this instance.
	 * 
	 * @return The CvsInfo for this version.
	 */
	@Override
	public CvsInfo version() { return VERSION; }
	
	// Methods
	
	/**
	 * Opens the log file described by the configuration.
	 * 
	 * @param configuration The UDL for this LogFile.
	 * 
	 * @throws IOException Thrown if there is some problem reading the file.
	 * @throws IllegalArgumentException Thrown when the supplied Udl formatted configuration is not valid.
	 * 
	 */
	public WRQReflectionsLogFile(final Udl configuration)
		throws IllegalArgumentException, IOException
	{
		super(configuration);
	}
	
	@Override
	public String readLine() 
		throws IOException 
	{
		StringBuilder retVal = new StringBuilder();
		try 
		{
			String sCurLine = super.readLine();
			if (sCurLine == null) {return null; }
			
	        // Lines that are not entry headers are dropped and give null, so null here does not
	        // always mean end of file.
	        Matcher m = pEntry.matcher(sCurLine);				
			if (m.find())
			{
		        // At most entry_token_count lines after a header are read, whether or not the
		        // remote node line shows up.
		        for (int count = 0; count < entry_token_count; count++)
				{
					sCurLine = super.readLine();
					if (sCurLine == null)
					{ 
						// At end of file the reader waits 10 seconds for the rest of the entry,
						// and each wait uses one of the loop's tries.
						try {Thread.sleep(10000);} catch (InterruptedException ie) {} 
					}
					else
					{
				        Matcher n = pName.matcher(sCurLine);				
				        if (n.find())
				        {
							// A new event name line starts the joined line over, dropping fields
							// gathered before it.
							if(retVal.length() > 0)
							{
								retVal.setLength(0);
							}
				        	retVal.append(sCurLine.trim() + '\t');
				        }
				        Matcher t = pTime.matcher(sCurLine);				
				        if (t.find())
				        {
				        	retVal.append(sCurLine.trim() + '\t');
				        }
				        Matcher a = pAddr.matcher(sCurLine);				
				        if (a.find())
				        {
				        	retVal.append(sCurLine.trim() + '\t');
							// The remote node line ends the entry; further lines are left for
							// later calls.
							break;
				        }
					}
		        }			
			}
		}
		catch (IOException e)
		{
			Log.err(this, e);
			// The fast center must have been set, or this error path throws NullPointerException.
			fastCenter.postError("WRQReflectionsMultilineReader", e.getMessage(), e, false );
		}
		if ((retVal.length() > 0) && Log.test(this, 8))
		{ 
			Log.mode_debug(this, "Data: " + retVal.toString().trim());	
		}
		// An entry with none of the three fields gives null, just as end of file does.
		return retVal.length() > 0 ? retVal.toString().trim() : null;
	}

	@Override
	public boolean setFastCenter(IFastCenter fastcenter)
	{
		// Assign the FastCenter Instance.
		this.fastCenter = fastcenter;
		
		return true;
	}
}
