package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Log file reader for Snort "fast alert" logs.  Each line is returned with
 * its timestamp converted to milliseconds.
 */
public class SnortLogFile
    extends SimpleLogFile
    implements LogFile
{

    private final static String MODULE = "SnortLogFile";

    private final static SnortLogFileFactory _factory = new SnortLogFileFactory();

    private boolean _messageRepeated = false;
    private int _repeatedLines = 0;
    private String _lastMessage = "";
    private String _message = "";
    private String _messageDate = "";
 
    /**
     * Number of characters after the timestamp's trailing space that are skipped to reach the
     * message.
     */
    private final static int JUMP_CHARS = 7;

    private String _toolAlias   = "";
    protected IFastCenter fastcenter;

    /** 
     * Keeps the fast center, used for posting warnings.
     */
    public boolean setFastCenter(IFastCenter fastcenter)
    {
        this.fastcenter = fastcenter;
        return true;
    } 

    public SnortLogFile(){super();}

    public SnortLogFile(File logfile)
        throws IOException
    {
        super(logfile);
    }

    public SnortLogFile(Udl configuration)
        throws IllegalArgumentException, IOException
    {
        super(configuration);
    }
    
    /**
     * Reads the next line, prefixed with its timestamp in milliseconds.
     * A "last message repeated" line is expanded into the repeated messages.
     */
    public String readLine()
        throws IOException
    {
        String retVal = null;
        String temp   = null;

        // While a repeat is being expanded, no new lines are read from the file; each call returns
        // a copy of the last message.
        if (!_messageRepeated) {
            retVal = super.readLine();
            if (retVal!=null) {
                if (parseString(retVal)) {
                    if (lastMessageRepeatedMessage(retVal)) {
                        // The repeat line yields the first copy here, so one fewer remains.
                        retVal = _messageDate + " " + _lastMessage;
                        _repeatedLines--;
                        _messageRepeated = _repeatedLines > 0;
                    } else {
                        retVal = _messageDate + " " + _message;
                        _lastMessage = _message;
                    }
                }
            }
        } else {
            // The copy returned now is the last one when fewer than two remain, so the next call
            // reads the file again.
            if (2>_repeatedLines) {
                _messageRepeated = false;
            }
            // Repeat copies reuse the timestamp of the "repeated" line, not of the original
            // message.
            retVal = _messageDate + " " + _lastMessage;
            _repeatedLines--;
        }
        return retVal;

    } // readLine()

    /**
     * Find time in the message and put it in _messageDate
     * _message will contain the rest of the line sans time 
     */
    private boolean parseString(String buffer) {
        boolean retVal = false;
        int yearPresent = 0;
        int months  = 0;
        int days    = 0;
        int millis  = 0;

        try {
          GregorianCalendar gc           = null;
          // A line without a space throws here and is dropped silently by the index handler.
          String date                    = buffer.substring(0,buffer.indexOf(" "));
          String message                 = buffer.substring(date.length()+JUMP_CHARS);
          months                         = Integer.parseInt(date.substring(0,2));
          days                           = Integer.parseInt(date.substring(3,5));

          // Example "12/31/05-04:04:04.111": the slash at index 5 marks a two-digit year; without
          // it the time starts at index 6.
          if (date.substring(5,6).equals("/")) {    // format is mm/dd/yy-04:04:04.111
                                                    // or 12/31/05-04:04:04.111
                yearPresent              = computeYear(Integer.parseInt(date.substring(6,8)));
                String hourMinSec        = date.substring(9,17);
                millis                   = Integer.parseInt(date.substring(18,21));
                gc                       = new GregorianCalendar(yearPresent,(months-1),days,
                                           Integer.parseInt(hourMinSec.substring(0,2)),
                                           Integer.parseInt(hourMinSec.substring(3,5)),
                                           Integer.parseInt(hourMinSec.substring(6,8)));
                gc.set(Calendar.MILLISECOND,millis);
          } else {                                  // format is mm/dd-04:04:04.111
                                                    // or 12/31-04:04:04.111
                String hourMinSec        = date.substring(6,14);
                millis                   = Integer.parseInt(date.substring(15,18));
                // The year is inferred because this form carries none.
                gc                       = calcYear((months-1),days,
                                           Integer.parseInt(hourMinSec.substring(0,2)),
                                           Integer.parseInt(hourMinSec.substring(3,5)),
                                           Integer.parseInt(hourMinSec.substring(6,8)),
                                           millis);
          }

          if (gc != null) {
              _messageDate = Long.toString(gc.getTime().getTime());
              _message     = message;
              retVal       = true;
          } else {
              // Only reached in theory; both branches always create a calendar.
              wrongLogType();
          }
        } catch (IndexOutOfBoundsException ioobe) {
        // Just eat the error for now
        } catch (NumberFormatException nfe) {
            // A non-numeric field posts a warning to the fast center, which is null if
            // setFastCenter was never called.
            wrongLogType();
        }
        return retVal;
    } // parseString

  private void wrongLogType() {
        fastcenter.postWarning("Snort Reader", "Wrong Log Type", null, null, null, 
            "Wrong Log Type, Please switch to \"fast alert\" format logging.", false);
  }

    /**
     * Check if the log message says the last message was repeated.
     */
    private boolean lastMessageRepeatedMessage(String buffer) {
        boolean retVal = false;
        int index = buffer.indexOf("last message repeated ");
        // Length of "last message repeated ", the marker text searched for above.
        int messageLength = 22;
        if (-1 < index) {
            // The count must be followed by a space; a count at line end is not recognised.
            int endIndex = buffer.substring(index+messageLength).indexOf(" ");
            if (-1 < endIndex) {
                try {
                    _repeatedLines =
                        Integer.parseInt(buffer.substring(index+messageLength,index+messageLength+endIndex));
                    retVal = true;
                } catch (IndexOutOfBoundsException ioobe) {
                // Just eat the error for now
                } catch (NumberFormatException nfe) {
                } 
            } 
        } 
        return retVal;
    }

    /**
     * Compute year of snort log.  Snort log files do not provide year.
     * Assume the log date is not later than one month from the current
     * date.
     */
    private GregorianCalendar calcYear(int month, int date, int hourOfDay, int minute, int second, int milliSecond) {
        GregorianCalendar gcMonthBuffer = new GregorianCalendar();
        int year = gcMonthBuffer.get(Calendar.YEAR);
        GregorianCalendar gcLog = new GregorianCalendar(year,month,date,hourOfDay,minute,second);
        gcLog.set(Calendar.MILLISECOND,milliSecond);
        // roll moves the month forward one while leaving the year alone, so December rolls to
        // January of the same year.
        gcMonthBuffer.roll(Calendar.MONTH,true);
        // Example: today in December, the limit is January next year; a log date in December
        // counts as this year.
        if (gcMonthBuffer.get(Calendar.MONTH) == 0) { year+=1; }
        // Dates up to about one month ahead count as this year, later ones as last year.
        if (gcLog.before(gcMonthBuffer)) { 
            gcLog.set(Calendar.YEAR,year);
        } else {
            gcLog.set(Calendar.YEAR,(year-1));
        }
        return gcLog;
    }

   /** Return the SnortLogFileFactory */
   public LogFileFactory getFactory()
   {
       return _factory;
   }

    protected final int computeYear(int dateYear) {
        final int cent  = 100;
        final int limit = 70;
        final int curCalYear = new GregorianCalendar().get(Calendar.YEAR);
        final int curYear    = curCalYear % cent;
        // Example: in 2024, dateYear 5 gives 2005 and dateYear 95 (95-24 > 70) gives 1995.
        int result           = (curCalYear - curYear) + dateYear;
        // Correct year spanning windows.  If, assuming this year, the difference
        // between the year for the date in the line being parsed is more than LIMIT
        // greater the current year, assume that date is last century
        if ((dateYear - curYear) > limit) { result -= cent; }
        return result;
    }

}
