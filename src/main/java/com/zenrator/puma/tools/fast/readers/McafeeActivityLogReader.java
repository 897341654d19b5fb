package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.LogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.SimpleLogFile;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.Log;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Tails a VirusScan update activity log and collapses each update attempt, from a start tag line
 * to an end tag line, into one entry that is handed to the fast center.
 */
public class McafeeActivityLogReader implements FastReader, Runnable
{
	static final String _defaultReaderName = "McafeeActivityLogReader";
	static final Udl _defaultConfiguration = new Udl("ReaderConfiguration");
	private static final String _defaultLogLocation = "C:\\Program Files\\Network Associates\\VirusScan\\Update Upgrade Activity Log.txt";
	private static int _defaultLogInterval = 1;
	
	private Udl _config = null;
	private Thread _thread = null;
	private String _toolId = null;
	protected String _patternToolId = null;
	private String _readerName = _defaultReaderName;
	private LogFile _logfile = null;
	private int _sleepTime = 0;
	private LogFileFactory _factory = new SimpleLogFile().getFactory();
	private int _logInterval = _defaultLogInterval;
	private StringBuffer _logEntry = null;
	protected boolean _running = false;
	
	/**
	 * A line can match several tag lists at once; "An unknown error" and "has failed" are both
	 * data and end tags, so such a line is appended and then closes the entry.
	 */
	private String [] START_TAG  = {"Attempt #", "Automatic DAT Update", "Locating installation"};
	private String [] dataTags  = {"Updating from version", "Retrieving the update file ", "An unknown error", "has failed", "same version","Unable to login"};
	private String [] END_TAG = {"is successful!", "An unknown error", "has failed"};
	
	static
	{
		_defaultConfiguration.addAttribute("logType", _defaultReaderName);
		_defaultConfiguration.addAttribute("toolId", "toolId required");
		_defaultConfiguration.addAttribute("readerName", McafeeActivityLogReader._defaultReaderName);
		_defaultConfiguration.addAttribute ("logLocation", _defaultLogLocation);
		_defaultConfiguration.addAttribute("logInterval", _defaultLogInterval );
		_defaultConfiguration.addAttribute("logStartPoint", 0L);
	}
	protected DataHandler _rawDataHandler;
	protected boolean _sendAlert = true;
	protected IFastCenter fastcenter;
	public boolean setFastCenter(IFastCenter fastcenter){
		this.fastcenter= fastcenter;
		return true;
	}
	public McafeeActivityLogReader()
	{
		_rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	}
	
	public String getToolId()
	{
		return _toolId;
	}
	
	public String getPatternToolId()
	{
		return _patternToolId;
	}
	
	public Udl getConfiguration()
	{
		// The stored configuration is updated in place so that a later setConfiguration call from
		// startReading sees the current read position.
		_config.addAttribute("isReading", _thread != null);
		
		if (_thread != null && _logfile != null)
		{
			_config.addAttribute("logStartPoint", _logfile.getPosition());
		}

		// Callers get a copy, so changes they make do not reach the reader's own state.
		return _config.clone();
	}

	public boolean setConfiguration(Udl config)
	{
		// Reconfiguring while the thread is alive is refused; stopReading clears _thread first.
		if(_thread != null)
			return false;
		
		if (config == null)
		{
			ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
			return false;
		}
			
		if(_logfile != null)
			stopReading(true);	//stop reading;

		Udl u = config.getAttribute("toolId");
		if (u == null)
		{
			ErrorCenter.getInstance().postError("toolId is not present");	
			return false;
		}
		
		_toolId = u.getDataAsString();
		
		u = config.getAttribute("readerName");
		if (u == null)
		{
			ErrorCenter.getInstance().postError("readerName is null");	
			return false;
		}

		_readerName = u.getDataAsString();
		
		_patternToolId = _toolId;
		Udl temp = config.getAttribute("patternToolId");
		String patternToolId = null;
		if (temp != null)
			patternToolId = temp.getDataAsString();
			
		if (patternToolId != null)
			_patternToolId = patternToolId;
			
		u = config.getAttribute("logInterval");
		try
		{
			// logInterval is given in seconds; 2 becomes a 2000 ms sleep. On a parse error
			// _sleepTime keeps its previous value, which is 0 on first use and then fails the
			// range check below.
			_sleepTime = (u == null ? _defaultLogInterval : u.getDataAsInt()) * 1000;
		}
		catch (NumberFormatException e)
		{
			Log.exception(getModule(), e);
		}

		if (_sleepTime <= 0)
		{
			ErrorCenter.getInstance().postError("logInterval out of range: " + _sleepTime);	
			return false;
		}
			
		u = config.getAttribute("logLocation");
		if (u == null)
		{
			ErrorCenter.getInstance().postError("logLocation is not present");	
			return false;
		}

		// fastcenter must be set through setFastCenter before this point, otherwise this line
		// throws.
		_rawDataHandler = fastcenter.getDataHandler(config);

		u = config.getAttribute("readerOutput");
		
		// Alerts are sent when readerOutput is absent or contains "Alert" anywhere in its text.
		_sendAlert = ((u == null) || (u.getDataAsString().indexOf("Alert") >= 0));
		
		_config = config.clone();
		
		return true;
	}
	
	public boolean stopReading(boolean unloadReader) 
	{
		// Clearing _thread ends the run loop, which checks it against the current thread on every
		// pass.
		_thread = null;
		
		if (_logfile != null)
		{
			try
			{
				_logfile.close();
				_logfile = null;
			}
			catch (IOException e)
			{
				ErrorCenter.getInstance().postError(e);
				return false;					
			}	
			finally
			{
				// The data handler is stopped even when closing the file fails, but only when a
				// file was open.
				_rawDataHandler.stopReading();
			}
		}
		
		if (unloadReader)
		{
			_config = null;
		}
		
		return true;
	}

	public boolean startReading()
	{
		// startReading reapplies the stored configuration, so it fails after stopReading(true) has
		// set _config to null.
		if (! setConfiguration(_config))
		{
			return false;
		}
		try
		{
			if (!ensureProperLogFile()){
				return false;
			}
			_logfile = _factory.getInstance(fastcenter, _config);

			try 
			{
				// Data handler start failures are only logged; the reader thread still starts.
				_rawDataHandler.startReading(_logfile);
			} 
			catch (IOException ioe) 
			{
				Log.exception(getModule(), ioe);
			}
			catch (IllegalArgumentException iae)
			{
				Log.exception(getModule(), iae);
			}

		}
		catch (IOException e)
		{
			ErrorCenter.getInstance().postError(e);
			return false;					
		}		
		
		_thread = new Thread(this, _toolId + "-" + _readerName);
		_thread.start();
		return true;
	}

	private boolean ensureProperLogFile() {
		String fullFileName = getFileNameFromConfig();
		File f = new File(fullFileName);
		if (f.isDirectory()){
			ErrorCenter.getInstance().postError("Not a file Name: "+fullFileName);
			return false;
		}
		if (!f.exists()){
			try {
				// Creating an empty file lets the log file factory open a path that does not exist
				// yet; a failure here is left for the factory to report.
				f.createNewFile();
			} catch (IOException ex) {
				//Could not create the file for some reason, let the exception be handled
			}
		}
		return true;
	}
	
	private String getFileNameFromConfig() {
		if (_config == null){
			return _defaultLogLocation;
		}
		Udl logLocation = _config.getAttribute("logLocation");
		if (logLocation != null){
			return logLocation.getDataAsString();
		}
		return _defaultLogLocation;
	}
	
	public void run()
	{
		try
		{
			_running = true;
			IFastCenter _fastCenter = fastcenter;

			/**
			 * Will run in a loop, reading the log file line by line.
			 * When it hits an appropriate entry we pass it to data handler (via process event)
			 */
			while(Thread.currentThread() == _thread) 
			{
				String data = constructLine();
				if (data != null && _sendAlert)
				{
					_fastCenter.processToolData(_patternToolId, _readerName, data);
				}
				try
				{
					Thread.sleep(_sleepTime);
				}
				catch (InterruptedException e)
				{
					// Ignore: Thread was interrupted (probably during stop)
				}
			}
		}
		finally
		{
			_running = false;
			fastcenter.toolStopped(_readerName);
		}
	}
	
	public boolean isRunning()
	{
		return _thread != null;
	}
	
	/**
	 * Builds an entry to pass to data handler
	 * Begins with the line where it finds "start tag"
	 * Appends all relevant information (suitable lines)
	 * Finishes with "end tag"
	 * @return entry 	The line to pass to the data handler, an aggregate of appropriate lines with McAfee relevant messages
	 */
	private String constructLine()
	{	
		try
		{
			// Returns at most one completed entry per call; a partial entry stays in _logEntry
			// across calls until an end tag arrives.
			while(!_logfile.isFinishedReading()) 
			{
				String line = _logfile.readLine();
				if ( line == null )
					return null;
				for(int i=0; i < START_TAG.length; i++)
				{
					// A later start tag throws away any unfinished entry and begins again.
					if(line.indexOf(START_TAG[i]) != -1) //Beginging to build the line to pass to data handler
					{
						_logEntry = new StringBuffer();
						_logEntry.append(createTimestampFormat(line)); //troll through at the first tag and get the timestamp
					}
				}
				for(int i=0; i < dataTags.length; i++)
				{
					//Adding the intermediate message to the entry line 
					if(line.indexOf(dataTags[i]) != -1 && _logEntry != null)
					{
						_logEntry.append(" ");
						_logEntry.append(removeTimestamp(line));  //trash the timestamp at every other relevant line
					}
				}				
				for(int i=0; i < END_TAG.length; i++)
				{
					if(line.indexOf(END_TAG[i]) != -1)
					{
						// An end tag with no open entry produces nothing.
						if ( _logEntry == null )
							return null;
						String result = _logEntry.toString();
						_logEntry = null;
						return result;
					} 
				}	
			}
			return null;
		}
		catch (IOException ex)
		{
			Log.exception(getModule(), ex);
			return null;
		}		
	}
	
	/**
	 * temp testing
	 */
	
	public static void main(String[] args)
	{	
		McafeeActivityLogReader malr = new McafeeActivityLogReader();
		String res = 
		malr.removeTimestamp("3/11/02\t2:00 AM\tUpdate\tEXAMPLEDOMAIN\\user1\tAn unknown error occurred while reading from the remote system and the connection was dropped.");
		System.out.println(res);
	}
	
	/**
	 * Takes the input string, and discards the date, time and Update Task parts, 
	 * leaving the tab delimited aquired message
	 * @param line - initial string path
	 * @return data - string path without the date, time and Update task elements
	 *  
	 */
	public String removeTimestamp(String line)
	{
		String data = line;
		
		if ( data == null )
		{
			Log.error(getModule(), "Malformed McAfee Activity log enty");
			return "";
		}
		// Everything up to the tab after AM/PM is the date and time and is skipped.
		int index = getIndexOfAmPm(data);  //gets the index of the end of AM or PM
		if ( index == -1 )
		{
			Log.error(getModule(), "Malformed McAfee Activity log enty");						
			return data;
		}
		String subString = data.substring(index, data.length());  //creates the substring from the right point
		StringTokenizer token = new StringTokenizer(subString, "\t");	//takes the tab delimited leftover string
		try
		{
			// Of the tab fields after the time, the first two are dropped and the third is kept as
			// the message.
			token.nextElement();	//gets rid of the Update Task
			token.nextElement();	//gets rid of the Update task sybmol
			String temp = (String)token.nextElement();  // gets the next (aquired message) token
			
			data = temp;  //assigns the aquired info to message
		}
		catch (NoSuchElementException nsee)
		{
			Log.error(getModule(), "Malformed McAfee Activity log enty");
			ErrorCenter.getInstance().postError(nsee);
		}
		return data;
		
	}
	/**
	 * gets the index of the end of the AM or PM substring
	 * @param data string to isolate the substring
	 * @return integer value of the end of the AM or PM substring
	 */
	private int getIndexOfAmPm(String data)
	{
		//+3 to skip "AM" or "PM" and the following tab
		int am = data.indexOf("AM\t");
		int pm = data.indexOf("PM\t");
		int idx = (am == -1) ? pm : ((pm == -1) ? am : Math.min(am, pm));
		return (idx == -1) ? -1 : idx+3;
	}
	
	
	/**
	 * creates string timestamp
	 * @param data string containing timestamp
	 * @return timestamp in the following format 'YYYY-mm-dd hh:mm:ss.000000000'
	 * example 2002-03-29 12:30:25  hh is 24 hour format
	 */
	public String createTimestampFormat(String data)
	{
		if ( data == null )
		{
			Log.error(getModule(), "Malformed McAfee Activity log enty");
			return "";
		}
		String month = null;
		String day = null;
		String year = null;
		String hours = null;
		String minutes = null;
		String am_pm = null;;
		String result = null;
		// Each delimiter character splits on its own; "3/11/02\t2:00 AM" gives tokens 3, 11, 02,
		// 2, 00, AM.
		StringTokenizer token = new StringTokenizer(data, "/ \t : ");	//takes '/', ' ', tab or ':' as delimiters
		
		try
		{
			month = leadingZero(Integer.parseInt((String)token.nextElement()));
			day = leadingZero(Integer.parseInt((String)token.nextElement()));
			// The year keeps its two digits as written, so "02" stays "02".
			year = leadingZero(Integer.parseInt((String)token.nextElement()));
			hours = leadingZero(Integer.parseInt((String)token.nextElement()));             
			minutes = leadingZero(Integer.parseInt((String)token.nextElement()));
			am_pm = (String)token.nextElement();			
			if(am_pm.equals("PM"))
			{
				int h=Integer.parseInt(hours);
				if(h==12) //PM 12 noon = 12:00 in 24 hour format
					hours = "12";
					else
					{
						// For example, 2 PM becomes 14.
						hours = leadingZero(Integer.parseInt(hours)+12);	//converting pm into 24 hour time format
					}
				
			}
			else if(am_pm.equals("AM") && Integer.parseInt(hours) == 12)
			{
				hours = "00";	//AM 12 midnight = 00:00 in 24 hour format
			}

		}
		catch (NumberFormatException nfe)
		{
			Log.error(getModule(), "Malformed McAfee Activity log enty");
			ErrorCenter.getInstance().postError(nfe);
		}
		catch (NoSuchElementException nsee)
		{
			Log.error(getModule(), "Malformed McAfee Activity log enty");
			ErrorCenter.getInstance().postError(nsee);
		}	
		// When parsing fails, the fields that were not reached show up as "null" in the text.
		result = 
			""+year+"-"+
			  month+"-"+
			    day+" "+
			  hours+":"+
			minutes+":"+
			    "00"+
			".000000000";
			
		int index = getIndexOfAmPm(data);
		if ( index == -1 )
		{
			Log.error(getModule(), "Malformed McAfee Activity log enty");
			return data;
		}
		// Three more characters are skipped after the AM/PM cut, and then the second tab field is
		// appended to the timestamp.
		String line = data.substring(index+3);
		token = new StringTokenizer(line, "\t");
		
		try
		{
			token.nextElement();
			result += " "+(String)token.nextElement();
		}
		catch (NoSuchElementException nsee)
		{
			Log.error(getModule(), "Malformed McAfee Activity log enty");
			ErrorCenter.getInstance().postError(nsee);	
		}
		return result;		
	
	}	
	
	private String leadingZero(int number)
	{

		// Pads only 0 to 9; a negative number is left as it is.
		if (number <= 9 && number >=0)
			return "0"+number;
		else
			return number+"";
	}
	
	private String getModule()
	{
		return "FAST:" + _readerName;
	}	
}
