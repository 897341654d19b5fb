package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A MultilineReader object retrieves and processes newly added rows in an existing log file.The MultiLineReader sleeps for a pre-specified interval
 *  ( configuration value:logInterval) wakes up and processes newly added rows into data-handler that was specified in the configuration value:logDataHandler.
 *   The MultiLineReader can be reactivated at runtime by calling its startReading function.This will put it back into reading mode with the same
 *    configuration values as before.
 *
 */
public class MultiLineReader implements FastReader, Runnable
{
	protected static final String ACCESS_MODE = "r";
	protected ZenraTorThread _thread = null;
	/** The reader thread last asked to stop; startReading waits for it to finish. */
	private Thread _stoppingThread = null;
	protected Udl configuration = null;
	protected boolean isRunning = false;
	protected long logStartPoint = 0;
	protected File _file = null;
	protected long logInterval = 1;
	protected RandomAccessFile _raf = null;
	protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	protected boolean _sendAlert = true;
	protected boolean _running = false;
	protected String _patternToolId = null;
	protected IFastCenter fastcenter;
	public boolean setFastCenter(IFastCenter fastcenter){
		this.fastcenter=fastcenter;
		return true;
	}
	public MultiLineReader()
	{
	}
	/**
	 *	@param Udl config contains the named attribute/value pairs	<br>
	 *			"logLocation" is the path of the log file <br>
	 * 			"logDataHandler" is the DataHandler associated with this Udl <b>[Optional]</b><br>
	 *			"logStartPoint" is the starting location the Reader uses on startReading<br>
	 *			"logInterval" is the amount of time a MultilineReader sleeps in between reads on its associated log file.
	 *							Set in sec. Optional, default=1
									 */
	public boolean setConfiguration(Udl config)
	{
		if(isRunning){
			return false;//we can't configure while we are running.
		}
		this.configuration = config;
		//Get necessary paramters from Udl
		//grab log file location using key "logLocation"
		try
		{
			// A missing logLocation causes an NPE here, which marks the configuration as rejected.
			_file = new File(configuration.getAttribute("logLocation").getDataAsString());
		}
		//if the key does not exist we can't read the log
		catch(NullPointerException npe)
		{
			return false;
		}

		//if the key does not exist start at the current end of the file
		try
		{
			// When no start point is set, reading begins at the current end of the file, so older
			// lines are skipped; for a file that does not exist yet it stays at the previous
			// value.
			logStartPoint = configuration.getAttribute("logStartPoint").getDataAsLong();
		}
		catch(NullPointerException npe)
		{
			if (_file.isFile()) 
				logStartPoint=_file.length();

		}

		try
		{
			logInterval = configuration.getAttribute("logInterval").getDataAsLong();

		}
		catch(NullPointerException npe)
		{
			logInterval = 1;
		}
		
		// fastcenter must be set before configuring.
		_rawDataHandler = fastcenter.getDataHandler(config);

		Udl u = configuration.getAttribute("readerOutput");
		
		_sendAlert = u == null ? true : ((u.getDataAsString().indexOf("Alert") >= 0));

		return true;
	}

	/**
	 * Sets the isReading flag in configuration
	 * @param value a boolean, if true MultilineReader is running
	 * 				if false MultilineReader is not running.
	 */
	public void setRunning(boolean value)
	{
		isRunning = value;


		// The flag is written into the configuration so getConfiguration reports the running
		// state.
		if(this.configuration.getAttribute("isReading") == null)
			this.configuration.addAttribute("isReading", value);
		else
			this.configuration.getAttribute("isReading").setData(value);
	}
	/**
	 * Sets the logStartPoint in configuration
	 * @param value a long, starting point of the last read.
	 */
	public void setLogStartPoint(long value)
	{
		logStartPoint = value;

		if(this.configuration.getAttribute("logStartPoint") == null)
			this.configuration.addAttribute("logStartPoint", value);
		else
			this.configuration.getAttribute("logStartPoint").setData(value);
	}
	/**
	 * Reader loop: reads data appended to the log file since the last read and passes it on
	 */
	public void run()
	{
		try {
			_running = true;
			while(isRunning)
			{
				try
				{
					if(_raf == null)
					{
						_raf = new RandomAccessFile(_file, ACCESS_MODE);
					}
					if(logStartPoint <0)
					{
						// A negative start point means reading begins at the current end of the
						// file.
						setLogStartPoint(_raf.length());
					}
					if(logStartPoint > _raf.length())
					{
						// The file was truncated or rotated, so reading starts again from its beginning.
						setLogStartPoint(0);
					}
					if(logStartPoint < _raf.length())
					{
						long readFrom = logStartPoint;
						_raf.seek(logStartPoint);
						//create a byte buffer big enough to hold the newly added data
						byte[] buffer = new byte[(int)(_raf.length()-logStartPoint)];
						// The position moves forward before the read, so data that fails to read
						// is not read again.
						setLogStartPoint(_raf.length());
						_raf.read(buffer);
						// Searched byte for byte, so the new start point is exact whatever the file's encoding.
						byte[] delimiter = configuration.getAttribute("delimiter").getDataAsString().getBytes();
						int end = new String(buffer, "ISO-8859-1").lastIndexOf(new String(delimiter, "ISO-8859-1"));
						// Bytes after the last delimiter are left for a later round, once their entry is complete.
						setLogStartPoint(readFrom + (end == -1 ? 0 : end + delimiter.length));
						if(end != -1)
							parseEntries(java.util.Arrays.copyOf(buffer, end));
					}
				}
				catch(FileNotFoundException fnfe)
				{
					//file not there yet, try again on the next round
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
				try
				{
					// logInterval is in seconds. An interrupt ends the loop without closing _raf.
					Thread.sleep(logInterval*1000);
				}//sleep for a configurable (default=1sec) time
				catch(InterruptedException ie)
				{
					return;
				}
			}
			if(_raf != null)
			{
				try
				{
					_raf.close();
				}
				catch(IOException ioe)
				{}//swallow any exceptions
				_raf = null;
			}

			_thread = null;
		}
		finally{
			_running = false;
			// Throws an NPE when readerName is missing from the configuration.
			fastcenter.toolStopped(this.configuration.getAttribute("readerName").getDataAsString());
		}
	}

	public boolean isRunning()
	{
		return _thread != null;
	}
	/**
	 * @param buffer A byte array containing 1 or more delimiter separated entries
	 * breaks up the byte array into individual strings delimited by the contents of
	 * configuration value: "delimiter"
	 * Most often this is a newline but with multiline log files it could be any string pattern.
	 * after each string is created it is passed to the MultiLineReader's
	 * datahandler and processed as a string event
	 */
	public void parseEntries(byte[] buffer)
	{
		//process the buffer into individual entries
		String alertEntry;
		IFastCenter _fastCenter = fastcenter;
		String _sBuffer = new String(buffer);
		int index = 0;
		int startIndex = 0;
		do
		{
			//get index of the next delimiter
			index = _sBuffer.indexOf(configuration.getAttribute("delimiter").getDataAsString(), startIndex);
			if(index != -1)
			{
				//subscript line bewteen startIndex(beginning) and index
				alertEntry = _sBuffer.substring(startIndex, index);
			}
			else
			{
				// The text after the last delimiter, which may be partial or empty, is still sent
				// as an entry.
				alertEntry = _sBuffer.substring(startIndex);
			}
			// move start to after the delimiter
			startIndex = index + configuration.getAttribute("delimiter").getDataAsString().length();
			_rawDataHandler.send(alertEntry);

			if (this._sendAlert) _fastCenter.processToolData(this.getPatternToolId(), this.configuration.getAttribute("readerName").getDataAsString(), alertEntry);

		}while(index != -1);

	}

	/**
	 * Starts the reader thread
	 * @return true if the thread was successfully started
	 */
	public boolean startReading()
	{
		// A reader that was stopped but whose thread has not yet cleared isRunning cannot be
		// restarted.
		if (isRunning || _thread != null)
			return false;
		// The stopped thread must end first, or both would read the same file handle.
		if (!ZenraTorThread.canJoin(_stoppingThread))
			return false;
		_stoppingThread = null;
		try {
			// This reader opens the file itself, so the handler gets no log file.
			_rawDataHandler.startReading(null);
		} 
		catch (IllegalArgumentException e) 
		{
			Log.exception("MultilineReader", e);
			return false;
		} 
		catch (IOException e) 
		{
			Log.exception("MultilineReader", e);
			return false;
		}
		_thread = new ZenraTorThread(this, "MultiLineReader");
		setRunning(true);
		_thread.start();

		return true;
	}

	/**
	 * Indicate that the thread should stop running
	 */
	public boolean stopReading(boolean unloadReader)
	{
		_rawDataHandler.stopReading();
		// Only clears the flag; the thread leaves at its next check after sleeping.
		setRunning(false);
		if (_thread != null)
			_stoppingThread = _thread;
		_thread = null;
		return true;
	}
	/**
	 * @return a clone of the current configuration
	 */
	public Udl getConfiguration()
	{

		return this.configuration.clone();
	}

	public String getToolId()
	{
		try
		{
			return configuration.getAttribute("toolId").getDataAsString();
		}
		catch(NullPointerException npe)
		{
			return null;
		}
	}

	public String getPatternToolId()
	{
		Udl u = configuration.getAttribute("patternToolId");
		if (u != null)
			return u.getDataAsString();
		u = configuration.getAttribute("toolId");
		if (u != null)
			return u.getDataAsString();

		return null;
	}
	//val to hold key for locating delimiter that seperates individual entries
	public static final String CONFIG_delimiter ="delimiter";
}
