package com.zenrator.puma.tools.fast.readers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/*
 * lines read in are in the format of timestamps|NUM|Nessus_scan_time|[host_start, host_end]|date
 *  thus, record them and associate them so that they apply to any results lines below, and write them out
 */
public class NessusMLDirectoryReader extends DirectoryReader
{
	private String _detectionIP;
	private HashMap _timestamps = new HashMap(); // used to save last seen timestamps for a given IP

	public NessusMLDirectoryReader()
	{
		try
		{
			_detectionIP = InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException uhe)
		{
			_detectionIP = "127.0.0.1";
		}
	}

	@Override
	protected String readLogEntry()
	{
		String line = super.readLogEntry();
		return constructLineEntry(line);
	}

	private String constructLineEntry(String line)
	{
		if(line == null)
			return null;
		// Lines with fewer than five '|' fields are dropped.
		String[] data = line.split("\\|");
		if(data.length < 5)
			return null;
		if("timestamps".equals(data[0]))
		{
			long milliTime=0;
			try{
				DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH); 
				// If the date cannot be parsed the time stays 0.
				milliTime = df.parse(data[4]).getTime();	
			}catch (Exception e){}
			// Timestamp lines get the parse time and the local address put in front of them.
			line = milliTime + "|" + _detectionIP + "|" + line;
			// The time from a host_end line is stored by host so that later results lines for that
			// host use it.
			if("host_end".equals(data[3]))
				_timestamps.put(data[2], milliTime);
		}
		if("results".equals(data[0]) && _timestamps.containsKey(data[2]))
		{
			line = line.replace("\n", " ");
			// Results lines are cut to 4096 characters after newlines are turned into spaces;
			// results for hosts not seen yet pass through unchanged.
			int size = line.length() < 4096 ? line.length() : 4096;
			line = _timestamps.get(data[2]) + "|" + _detectionIP + "|" + line.substring(0, size);
		}
		return line; 
	}
}
