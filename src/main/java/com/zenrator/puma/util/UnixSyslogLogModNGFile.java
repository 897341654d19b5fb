package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Extends access to a UNIX syslog log file.  Each line's leading date is
 * converted to milliseconds, and "last message repeated" lines are expanded.
 * 
 * @see UnixSyslogLogFile
 */
public class UnixSyslogLogModNGFile 
	implements LogFile
{
	/*
	 * The Module Name
	 */
	private static final String MODULE = "UnixSyslogLogModNGFile";
	
	/*
	 * Our factory instance
	 */
	private LogFileFactory _factory;
	
	/*
	 * The model file implementation, that actually opens up the file.
	 */
	private LogFile _parent;
	
	/*
	 * If the current message is a repeated message...
	 */
	private boolean _messageRepeated = false;
	
	/*
	 * The # of repeated lines pending
	 */
	private int _repeatedLines = 0;
	
	/*
	 * The Last Message we just read.
	 */
	private String _lastMessage = "";
	
	/*
	 * The current message.
	 */
	private String _message = "";
	
	/*
	 * The current message data
	 */
	private String _messageDate = "";
	
	/*
	 * Length of the date at the beginning of a line, without milliseconds:
	 *   "Sep 23, 2007 10:04:48"
	 */
	private static final int DATE_CHARS = 21;
	
	/*
	 * The RandomAccessFile handle to the last message.
	 */
	private RandomAccessFile _lastMesssageRAF = null;
	
	/*
	 * The offset to the last message offset.
	 */
	private long _lastMessageOffset	= 0;
	
	/*
	 * The last message line.
	 */
	private String _lastMessageLine	= "";

	/*
	 * The Fast Center Interface to be used by this LogFile.
	 */
	protected IFastCenter fastcenter;

	/**
	 * 	Allows the class to be provided with a FastCenter outside of the 
	 *  constructor for ease of use.
	 *  
	 * @param fastcenter
	 * 		The Fast Center Interface to be used by this LogFile.
	 * 
	 * @return
	 * 		Always true.
	 * 
	 * @see com.zenrator.puma.util.LogFile#setFastCenter(com.zenrator.puma.core.IFastCenter)
	 */
	public boolean setFastCenter(IFastCenter fastcenter)
	{
		// Assign the FastCenter Interface.
		this.fastcenter = fastcenter;
		
		return true;
	}
	
	/**
	 * Set up a file for parsing.
	 */
	public UnixSyslogLogModNGFile()
	{
		this(new SimpleLogFile());
	}

	/**
	 * Set up a (wrapped) file for parsing.
	 */
	public UnixSyslogLogModNGFile(LogFile parent)
	{
		if(null == parent)
		{
			throw new NullPointerException();
		}
		
		_parent = parent;
		_factory = new UnixSyslogLogModNGFileFactory(parent.getFactory());
	}
	
	// User supplied Constructors
	
	/**
	 * Set up a file for parsing.
	 * 
	 * @param configuration the UDL configuration object for the file
	 * @throws IOException if there are problems opening the file for reading
	 */
	public UnixSyslogLogModNGFile(Udl configuration)
		throws IOException
	{
		this(configuration, new SimpleLogFile(configuration));
	}
	
	/**
	 * Set up a file for parsing.
	 * 
	 * @param configuration the UDL configuration object for the file
	 * @throws IllegalArgumentException if the UDL is malformed
	 * @throws IOException if there are problems opening the file for reading
	 */
	public UnixSyslogLogModNGFile(Udl configuration, LogFile parent)
		throws IllegalArgumentException, IOException
	{
		this(parent);
	}
	
	// Direct API Methods for Reading Data

	public String readLine()
		throws IOException
	{
		// Each call returns at most one line, or null when the wrapped file returns null; a line
		// that does not start with a parsable date comes back unchanged.
		String retVal = null;
		
		// While a repeat is pending, the wrapped file is not read, so the repeated copies come out
		// before the next real line.
		if(!_messageRepeated)
		{
			retVal = _parent.readLine();
			
			if(null != retVal)
			{
				if(parseString(retVal))
				{
					if(lastMessageRepeatedMessage(retVal))
					{
						// The first copy is emitted in place of the "last message repeated" line
						// itself, which is why the count drops by one here.
						retVal = _messageDate + findLastMessageIfPossible();
						_repeatedLines--;
						_messageRepeated = 0 < _repeatedLines;
					}
					else
					{
						// Reassign		
						retVal = _messageDate + _message;	
		
						// Store for later comparison
						_lastMessage = _message;
					}
				}
			}
		}
		else
		{
			// With fewer than 2 pending, this copy is the last, so the flag clears now and the
			// next call reads the file again. For "repeated 3 times": this line gives copy 1 and
			// leaves 2 pending; copy 2 leaves 1; copy 3 clears the flag.
			if(2 > _repeatedLines) 
			{ 
				_messageRepeated = false; 
			}
			
			// Every copy reuses the date of the repeat line, not the date of the message it
			// repeats.
			retVal = _messageDate + findLastMessageIfPossible();
			_repeatedLines--;
		}	
		return retVal;
	}

	public boolean isFinishedReading()
	{
		boolean retVal = false;
		
		// Reading is never reported finished while repeated copies are still pending, even when
		// the wrapped file is at its end.
		if(!_messageRepeated)
		{
			retVal = _parent.isFinishedReading();
		}
		
		// Close RandomLog File
		if(retVal)
		{
			// The handle is read into a local, so the close and the reset to null act on the same
			// object.
			RandomAccessFile f = _lastMesssageRAF;
			if(null != f)
			{
				try
				{
					f.close();
				}
				catch(IOException ioe) { }
				_lastMesssageRAF = null;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Parses the leading "Mon DD, YYYY HH:MM:SS[.fff]" date and sets _messageDate to epoch
	 * milliseconds in the default time zone, and _message to the text after the date. Returns
	 * false and leaves both fields unchanged on any line that does not fit.
	 */
	private boolean parseString(String buffer)
	{
		boolean retVal = false;
		
		long milli = 0;
		
		try
		{
			StringTokenizer t = new StringTokenizer(buffer);
			
			int months = getMonthInt(t.nextToken());
			if( -1 != months )
			{
				String dayToken = t.nextToken();
				int days = getDayInt(dayToken);
				int years = Integer.parseInt(t.nextToken());
				String hourMinSec = t.nextToken();
				// The message is cut at a width set by the day's length, so the date must be
				// exactly this shape, with no extra spaces.
				int dateLength = DATE_CHARS - 3 + dayToken.length();
			
				int indexOfMiliseconds = hourMinSec.indexOf(".");
				if(-1 < indexOfMiliseconds) 
				{
					// The fraction, dot included, adds to the cut width; "10:04:48.123456" adds 7
					// characters.
					dateLength += hourMinSec.substring(indexOfMiliseconds).length();
					String milliString = hourMinSec.substring(indexOfMiliseconds + 1);
					
					if( milliString.length() > 3 )
					{
						// Fractions are cut or padded to three digits: ".123456" gives 123, ".5"
						// gives 500.
						milliString = milliString.substring(0,3);
					}
					else
					{
						milliString = milliString + "000";
						milliString = milliString.substring(0, 3);
					}
					milli = Long.parseLong(milliString);
				}

				GregorianCalendar gc = new GregorianCalendar( years, months, days,
					Integer.parseInt(hourMinSec.substring(0, 2)),
					Integer.parseInt(hourMinSec.substring(3, 5)),
					Integer.parseInt(hourMinSec.substring(6, 8)) );
							
				_messageDate = Long.toString(gc.getTime().getTime() + milli);
				
				_message = buffer.substring(dateLength);
				
				retVal = true;
			}
		}
		catch(IndexOutOfBoundsException ioobe)
		{
		}
		catch(NumberFormatException nfe)
		{
		}
		catch(NoSuchElementException nsee)
		{
			// Only a line with too few tokens posts a warning; bad numbers or a short line fail
			// without one. The warning needs setFastCenter to have been called first.
			this.fastcenter.postWarning("UnixSyslogLogFile", "UnixSyslogLogModNGFile Corrupted Log Entry", null,
					"Log Line: " + buffer, null, "UnixSyslogLogModNGFile Corrupted Log Entry: " + buffer, true);
		}
		return retVal;
	}
	
	private boolean lastMessageRepeatedMessage(String buffer)
	{
		boolean retVal = false;
		// The 22 in messageLength is the length of this marker, trailing space included, so the
		// count starts right after it.
		final int index = buffer.indexOf("last message repeated ");
		final int messageLength = 22;
		
		if(-1 < index)
		{
			// The count needs a space after it; "repeated 3 times" gives 3, while a count at the
			// very end of the line is not taken as a repeat.
			int endIndex = buffer.substring(index + messageLength).indexOf(" ");
			if(-1 < endIndex)
			{
				try
				{
					// A count that is not a number is not taken as a repeat.
					_repeatedLines = Integer.parseInt(
						buffer.substring(index + messageLength , index + messageLength + endIndex));
					retVal = true;
				}
				catch(IndexOutOfBoundsException ioobe)
				{
					// Bad Input
				}
				catch(NumberFormatException nfe)
				{
					// Bad Input
				}
			}
		}
		return retVal;
	} 
	
	/**
	 * Maps an English month abbreviation to the zero-based month number GregorianCalendar expects;
	 * anything else gives -1.
	 */
	private int getMonthInt(String month)
	{
		int retVal = -1;
		
		if(month.equals("Jan")){ retVal = 0; }
		else if(month.equals("Feb")){ retVal = 1; } 
		else if(month.equals("Mar")){ retVal = 2; } 
		else if(month.equals("Apr")){ retVal = 3; } 		
		else if(month.equals("May")){ retVal = 4; } 
		else if(month.equals("Jun")){ retVal = 5; } 
		else if(month.equals("Jul")){ retVal = 6; } 		
		else if(month.equals("Aug")){ retVal = 7; } 
		else if(month.equals("Sep")){ retVal = 8; } 
		else if(month.equals("Oct")){ retVal = 9; } 		
		else if(month.equals("Nov")){ retVal = 10; } 		
		else if(month.equals("Dec")){ retVal = 11; }
		
		return retVal;
	}
	
	/**
	 * The day must carry a trailing comma, as in "23,". Without one this returns -1, and the
	 * calendar would roll that back to the previous month.
	 */
	private int getDayInt(String day)
	{
		int retVal = -1;
		
		if(null != day)
		{
			if(day.endsWith(","))
			{
				day = day.substring(0, day.length() - 1);
				retVal = Integer.parseInt(day);
			}
		}
		return retVal;		
	}
	
	// Helper Methods

	public void rewind() { _parent.rewind(); }
	public void seekToEnd() { _parent.seekToEnd(); }
	public LogFileFactory getFactory() { return _factory; }
	public boolean isModified() { return _parent.isModified(); }
	public void forceRead() { _parent.forceRead(); }
	public boolean hasMoved() { return _parent.hasMoved(); }
	public long getPosition() { return _parent.getPosition(); }
	public File getFile() { return _parent.getFile(); }
	public void close()
		throws IOException
	{
		try
		{
			_parent.close();
		}
		finally
		{
			if(null != _lastMesssageRAF)
			{
				_lastMesssageRAF.close();
				_lastMesssageRAF = null;
			}
		}
	}

	public void setDataHandler(DataHandler dataHandler) { _parent.setDataHandler(dataHandler); }

	/*
	 * Use the RandomAccessFile to find the last message.
	 */
	private String findLastMessageIfPossible()
	{
		String retVal = _lastMessage;
		
		// The file is only searched when no message has been stored yet, that is, when a repeat
		// line comes before any ordinary line.
		if(0 == _lastMessage.length() && null != retVal)
		{
			boolean lineNotFound = false;

			// Get the file for this session
			
			_lastMessageOffset = this.getPosition();
		
			try
			{
				if(null != _lastMesssageRAF)
					_lastMesssageRAF.close();
				_lastMesssageRAF = 
					new RandomAccessFile(this.getFile(), "r");
					
				_lastMesssageRAF.seek(_lastMessageOffset);
											
				if(backupOneLine())
				{
					// Parsing the line found would overwrite _messageDate and _message; the
					// returned value is still the empty stored message.
					parseString(_lastMessageLine);
				}				
			}
			catch(FileNotFoundException fnfe)
			{
				// Transparent
			}
			catch(IOException ioe)
			{
				// Transparent
			}
		}
		
		return retVal;			
	}
	
	
	/*
	 * Back up one line; always reports that no line was found.
	 */
	private boolean backupOneLine()
		throws IOException
	{
		return false;
	}
}
