/*
 * Reads log entries that can span several physical lines, joining each continuation line to the
 * entry with a single space. readLogEntry starts from the line held back by the previous call, or
 * else a fresh line from _logfile. If that line matches the multiline pattern, it keeps reading
 * until a line matches the start-of-line pattern, and that line is saved to begin the next entry.
 * setConfiguration must run before any read, since it is where both patterns are set.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

public class MultilineDirReader extends ReopenOnReadDirectoryReader implements CvsVersionInterface
{
	public String module() {return "MultilineDirReader";}
	public static final CvsInfo CVSVERSION = new CvsInfo ("$Id: MultilineDirReader.java 22734 2010-03-19 21:29:50Z devuser $"); 
	public CvsInfo version()
	{
		return CVSVERSION;
	}
	
	/**
	 * Empty means no line is held back; otherwise it holds the start-of-line line read ahead by
	 * the previous call.
	 */
	private String _nextLogLine = "";
	private String _multilineRegex = null;
	private String _startoflineRegex = null;

	
	@Override
	protected String readLogEntry()
	{
		StringBuilder retVal = new StringBuilder();
		try
		{
			String sCurLine;
			if(_nextLogLine.length() == 0)
			{
				sCurLine = _logfile.readLine();
			}
			else
				{
					sCurLine = _nextLogLine;
					_nextLogLine = "";
				}
			// Null marks the end of the available data, as opposed to the empty string returned
			// after an IOException.
			if ( sCurLine == null )
				return null;
			
			if(sCurLine.matches(_multilineRegex))
			{
				retVal.append(sCurLine);
				boolean finished=false;
				do
				{
					String nextLine = _logfile.readLine();
					if(nextLine == null)
					{
						_nextLogLine = "";
						break;
					}
					// A matching line closes the current entry and is kept so the next call begins
					// with it, not with a new read.
					finished = nextLine.matches(_startoflineRegex);
					if(finished)
						_nextLogLine = nextLine;
					else
					{
						retVal.append(' ');
						retVal.append(nextLine);
					}
				}while(!finished);
			}
			else
			{
				retVal.append(sCurLine);
			}
		}
		catch (IOException e)
		{
			Log.err(this, e);
			fastcenter.postError(getModule(), e.getMessage(), e, false);
		}
		// On an IOException the text gathered so far is still returned, possibly as an empty
		// string.
		if(retVal.length() > 0)
			Log.debug(this, "Data: " + retVal.toString());
		return retVal.toString();
	}

	@Override
	public boolean setConfiguration(Udl config)
	{
		boolean retVal = super.setConfiguration(config);
		_filePath = readUdlAttribute(config, "logLocation");
		_multilineRegex = readUdlAttribute(config, CONFIG_multilineRegex);
		_startoflineRegex = readUdlAttribute(config, CONFIG_startOfLine);
		return retVal;
	}
	
	/**
	 * Returns "" for an absent attribute and null only when config or the attribute name is null.
	 */
	protected String readUdlAttribute(Udl config, String attribute )
	{
		if (config != null && attribute != null)
		{
			Udl udl = config.getAttribute(attribute);
			if (udl != null)
				return udl.getDataAsString();
			return "";
		}
		else
			return null;
	}
	public static final String CONFIG_multilineRegex = "multilineRegex";
	public static final String CONFIG_startOfLine = "startoflineRegex";
}
