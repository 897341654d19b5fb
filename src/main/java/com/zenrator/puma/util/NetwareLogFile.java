/*
 * Wraps another LogFile and rewrites syslog-style lines "Mmm dd hh:mm:ss[.fff] text" as an
 * epoch-millisecond prefix followed by the text. A "last message repeated N times" line is
 * expanded into N copies of the previous message. _messageRepeated and _repeatedLines carry a
 * pending repetition across readLine calls, and the parent is not read while one is pending. Lines
 * that do not parse are returned unchanged. Position, rewind, modification and data-handler calls
 * pass straight to the parent.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class handles reading Novell NetWare log files that include the "last message repeated # times" line.
 *
 */

public class NetwareLogFile implements LogFile
{
    private static final String MODULE = "NetwareLogFile";

    private LogFileFactory _factory;
    private LogFile parent;
    private boolean _messageRepeated = false;
    private int _repeatedLines = 0;
    private String _lastMessage = "";
    private String _message = "";
    private String _messageDate = "";
    /**
     * Length of the "Mmm dd hh:mm:ss" prefix, which is stripped from each line; fractional seconds
     * extend it.
     */
    private static final int DATE_CHARS = 15;
    /**
     * Read-only handle reopened by findLastMessageIfPossible at the parent's position;
     * isFinishedReading and close release it.
     */
    private RandomAccessFile _lastMesssageRAF = null;
    private long _lastMessageOffset = 0;
    private String _lastMessageLine = "";
    protected IFastCenter fastcenter;
    
    public boolean setFastCenter(IFastCenter fastcenter) {
        this.fastcenter = fastcenter;
        return true;
    }

    
    public NetwareLogFile()
    {
        this(new SimpleLogFile());
    }

    /**
     * Wraps the given log file, which supplies the raw lines.
     *
     * @param parent the log file to read from; must not be null
     */
    public NetwareLogFile(LogFile parent)
    {
        if (null == parent)
            throw new NullPointerException();
        this.parent = parent;
        // The factory wraps the parent's factory, so instances it creates wrap the same kind of
        // log file.
        _factory = new NetwareLogFileFactory(parent.getFactory());
    }

    public NetwareLogFile(Udl configuration) throws IOException
    {
        this(configuration, new SimpleLogFile(configuration));
    }

    /**
     * The configuration is not read here; only the parent is used.
     */
    public NetwareLogFile(Udl configuration, LogFile parent)
        throws IllegalArgumentException, IOException
    {
        this(parent);
    }


    public String readLine() throws IOException
    {
      String retVal = null;

      // Trace for message "x" followed by "last message repeated 3 times": the first call returns
      // date+"x" and leaves the count at 2 with the flag set. The next two calls return it again
      // without reading the parent, and the third call clears the flag, giving 3 copies in all.
      if (!_messageRepeated) {
        retVal = parent.readLine();
        if (null != retVal) {
          // Unparseable lines are returned as read, and _lastMessage is left unchanged.
          if (parseString(retVal)) {
            if (lastMessageRepeatedMessage(retVal)) {
              // The copies carry the timestamp of the repeat line, not the original message's.
              retVal = _messageDate + findLastMessageIfPossible();
              _repeatedLines--;
              _messageRepeated = (0 < _repeatedLines);
            } else {
              retVal = _messageDate + _message;
              _lastMessage = _message;
            }
          }
        }

      } else {
        // Clearing the flag when 1 remains makes this the last copy, so the next call reads the
        // parent again.
        if (2 > _repeatedLines)
          _messageRepeated = false;
        retVal = _messageDate + findLastMessageIfPossible();
        _repeatedLines--;
      }

      return retVal;
    }

    public boolean isFinishedReading()
    {
    		boolean retVal = false;

    		// While copies are pending it reports false, so the caller keeps calling readLine.
    		if (!_messageRepeated)
    		{
    			retVal = parent.isFinishedReading();
    		}

		if (retVal) {
			RandomAccessFile f = _lastMesssageRAF;

			if (f != null) {
				try
				{
					f.close();
				}
				catch (IOException ioe) { }

				_lastMesssageRAF = null;
			}
		}

		return retVal;
    }

    private boolean parseString(String buffer)
    {
      boolean retVal = false;
      long milli = 0 ;

      try
      {
        StringTokenizer t = new StringTokenizer(buffer);
        // A first token that is not a month abbreviation returns false without touching the date
        // or message fields.
        int months = getMonthInt(t.nextToken());
        if (-1 != months)
        {
          int days = Integer.parseInt(t.nextToken());
          String hourMinSec = t.nextToken();
          int dateLength = DATE_CHARS;
          int indexOfMiliseconds = hourMinSec.indexOf(".");

          // For "12:34:56.7" the prefix grows to 17 and "7" is padded to "700" ms;
          // "12:34:56.12345" is cut to "123".
          if (-1 < indexOfMiliseconds)
          {
            dateLength += hourMinSec.substring(indexOfMiliseconds).length();
            String milliString = hourMinSec.substring(indexOfMiliseconds+1);

            if (milliString.length()>3)
              milliString =milliString.substring(0,3);
              else
                {
                  milliString=milliString + "000";
                  milliString =milliString.substring(0,3);
                }

              milli = Long.parseLong(milliString);
            }

          // Hour, minute and second are taken from fixed positions 0-2, 3-5 and 6-8 of the time
          // token.
          GregorianCalendar gc = calcYear(months, days, Integer.parseInt(hourMinSec.substring(0, 2)),
                Integer.parseInt(hourMinSec.substring(3, 5)), Integer.parseInt(hourMinSec.substring(6, 8)));
          _messageDate = Long.toString(gc.getTime().getTime()+milli);
          // The text keeps the space that follows the date, so the returned line is the
          // millisecond value, a space, then the text.
          _message = buffer.substring(dateLength);
          retVal = true;
        }
      }
      catch (IndexOutOfBoundsException ioobe)
      {
      }
      catch (NumberFormatException nfe)
      {
      }
      catch (NoSuchElementException nsee)
      {
      		// Only a missing token posts a warning; index and number errors return false silently.
      		fastcenter.postWarning(MODULE, "Unix Syslog Corrupted Log Entry", null, "Log Line: " + buffer, null, "Unix Syslog Corrupted Log Entry: " + buffer, true);
      }

      return retVal;
    }

    private boolean lastMessageRepeatedMessage(String buffer)
    {
      boolean retVal = false;

      // 22 is the length of "last message repeated ", and the count runs up to the next space;
      // "last message repeated 3 times" gives 3. A count at the very end of the line has no
      // following space and is not recognized.
      int index = buffer.indexOf("last message repeated ");
      int messageLength = 22;

      if (-1 < index)
      {
        int endIndex = buffer.substring(index+messageLength).indexOf(" ");

        if (-1 < endIndex)
        {
          try
          {
            _repeatedLines = Integer.parseInt(buffer.substring(index+messageLength, index+messageLength+endIndex));
            retVal = true;
          }
          catch (IndexOutOfBoundsException ioobe)
          {

          }
          catch (NumberFormatException nfe)
          {

          }
        }
      }

      return retVal;
    }

    private int getMonthInt(String month)
    {
      int retVal = -1;

      if (month.equals("Jan"))
        retVal = 0;
      else if (month.equals("Feb"))
        retVal = 1;
      else if (month.equals("Mar"))
        retVal = 2;
      else if (month.equals("Apr"))
        retVal = 3;
      else if (month.equals("May"))
        retVal = 4;
      else if (month.equals("Jun"))
        retVal = 5;
      else if (month.equals("Jul"))
        retVal = 6;
      else if (month.equals("Aug"))
        retVal = 7;
      else if (month.equals("Sep"))
        retVal = 8;
      else if (month.equals("Oct"))
        retVal = 9;
      else if (month.equals("Nov"))
        retVal = 10;
      else if (month.equals("Dec"))
        retVal = 11;

      return retVal;
    }

    /**
     * Calculates the year of the log entry using today's date.
     * Assumes the log files will never grow 1 year old.
     *
     * If the current month is january and the monthToCheck is december
     * then the log entry is the previous year otherwise the monthToCheck
     * and today's month are compared.
     *
     * @param monthToCheck
     * @param dayToCheck
     */
    private GregorianCalendar calcYear(int monthToCheck, int dayToCheck, int hour, int min, int sec)
    {
        GregorianCalendar gcMonthBuffer = new GregorianCalendar();
        int yearToCheck = gcMonthBuffer.get(Calendar.YEAR);
        GregorianCalendar gcLog = new GregorianCalendar(gcMonthBuffer.get(Calendar.YEAR), monthToCheck, dayToCheck, hour, min, sec);
        // roll advances the month without changing the year, so a January result means it is now
        // December and the cutoff falls in the next year. In mid-January of year Y, "Dec 31" is
        // not before the February cutoff and gets Y-1, while "Jan 05" gets Y.
        gcMonthBuffer.roll(Calendar.MONTH, true);

        if (gcMonthBuffer.get(Calendar.MONTH) == 0)
            yearToCheck++;

        if (gcLog.before(gcMonthBuffer))
        {
            gcLog.set(Calendar.YEAR, yearToCheck);
        }
        else
        {
            gcLog.set(Calendar.YEAR, yearToCheck - 1);
        }

        return gcLog;
    }

    public LogFileFactory getFactory()
    {
        return _factory;
    }

    public File getFile()
    {
        return parent.getFile();
    }

    /**
     * Always returns _lastMessage. Only when that is empty does it reopen the parent's file at the
     * parent's position and re-parse _lastMessageLine if backupOneLine reports success. File and
     * I/O errors are ignored.
     */
    private String findLastMessageIfPossible()
    {
      String retVal = _lastMessage;

      if (  (0 == _lastMessage.length()) && (null != retVal))
      {
        try
        {
          boolean lineNotFound = false;
          _lastMessageOffset = getPosition();
          if (null != _lastMesssageRAF)
            _lastMesssageRAF.close();
          _lastMesssageRAF = new RandomAccessFile(getFile(), "r");
          _lastMesssageRAF.seek(_lastMessageOffset);

          if (backupOneLine())
          {
            parseString(_lastMessageLine);
          }
        }
        catch (FileNotFoundException fnfe)
        {
        }
        catch (IOException ioe)
        {
        }
      }

      return retVal;
    }

    private boolean backupOneLine() throws IOException
    {
      return false;
    }

    /**
     * These methods delegate straight to the parent, so position and change tracking reflect the
     * underlying file.
     */
    public void rewind()
    {
        parent.rewind();
    }

    public void seekToEnd()
    {
        parent.seekToEnd();
    }

    public boolean isModified()
    {
        return parent.isModified();
    }

    public void forceRead()
    {
        parent.forceRead();
    }

    public boolean hasMoved()
    {
        return parent.hasMoved();
    }

    public long getPosition()
    {
        return parent.getPosition();
    }

    public void close()
        throws IOException
    {
        // The finally block releases the handle even when the parent's close throws.
        try {
            parent.close();
        } finally {
            if (null != _lastMesssageRAF) {
                _lastMesssageRAF.close();
                _lastMesssageRAF = null;
            }
        }
    }

	public void setDataHandler(DataHandler dataHandler)
	{
		// The parent's handler receives the raw lines it reads, not the rewritten ones this class
		// returns.
		parent.setDataHandler(dataHandler);
	}
}
