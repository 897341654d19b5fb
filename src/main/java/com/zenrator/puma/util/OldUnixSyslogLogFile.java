/*
 * Decorates another LogFile so that each syslog line it yields has its leading "Mon dd
 * hh:mm:ss[.fff]" stamp replaced by an epoch millisecond count, with the year taken from the
 * current clock. readLine pulls a line from the wrapped log, parseString splits the stamp from the
 * text and reorders routed host words via detectRoutedMessage, and lastMessageRepeatedMessage
 * spots "last message repeated N" notices. For such a notice the previous text is replayed N times
 * over successive readLine calls, driven by _repeatedLines and _messageRepeated, and
 * isFinishedReading reports false until that replay ends. The other LogFile calls pass straight to
 * the wrapped log.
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
 * Reads specifically formatted Unix syslog log files. This decorator 
 * to the LogFile handles filling in dates on all lines.
 */
public class OldUnixSyslogLogFile implements LogFile {
    private static final String MODULE = "UnixSyslogLogFile";
	
	/**
	 * Stores the center that parseString uses to post warnings for lines that run out of tokens;
	 * always returns true.
	 */
	public boolean setFastCenter(IFastCenter fastcenter) {
		this.fastcenter = fastcenter;
		return true;
	}
	
    /**
     * Instantiates a UnixSyslogLogFile object.
     */
    public OldUnixSyslogLogFile() {
        this(new SimpleLogFile());
    }

    /**
     * Instantiates a UnixSyslogLogFile object wrapping the given parent LogFile
     *
     */
    public OldUnixSyslogLogFile(LogFile parent) {
        // Null is rejected at once because every delegated call and the factory setup below
        // dereference the wrapped log.
        if(parent == null) {throw new NullPointerException();}
        _parent = parent;
        // Built from the wrapped log's own factory and handed out by getFactory.
        _factory = new UnixSyslogLogFileFactory(parent.getFactory());
    }

    /**
     * Instantiates a UnixSyslogLogFile object with a given configuration
     * @param configuration
     */
    public OldUnixSyslogLogFile(Udl configuration) throws IOException {
    	this(configuration,new SimpleLogFile(configuration));
    }

    /**
     * Instantiates a UnixSyslogLogFile object with a given configuration and underlying logFile
     * @param configuration
     */
    public OldUnixSyslogLogFile(Udl configuration,LogFile parent) throws IllegalArgumentException, IOException {
    	// The configuration is not read here; only the given log is wrapped.
    	this(parent);
    }

    /**
     * Reads the next line from the log, supports special tailing procedures.
     *
     */
    public String readLine() throws IOException {
        String retVal = null;
        // Normal path: reads one line from the wrapped log, and a null or unparsable line is
        // returned exactly as read, with no date prefix.
        if(!_messageRepeated) {
            retVal=_parent.readLine();
            if(retVal!=null && parseString(retVal)==true) {
                // A repeat notice emits the remembered text once now, under the notice's own date;
                // e.g. "last message repeated 3 times" leaves _repeatedLines at 2 and
                // _messageRepeated true, so the next two calls replay without touching the wrapped
                // log.
                if(lastMessageRepeatedMessage(retVal)==true) {
                    retVal=_messageDate+findLastMessageIfPossible();
                    _repeatedLines--;
                    _messageRepeated=_repeatedLines>0;
                } else {
                    retVal=_messageDate+_message;
                    // Only ordinary lines update _lastMessage, so a replay repeats the last text
                    // that was not itself a notice.
                    _lastMessage=_message;
                }
            }
        } else {
            // Replay path: with 3 repeats the counter reads 2, then 1; the flag clears on the call
            // that sees 1, making that the final copy, and the notice's stored date is reused each
            // time.
            if(2 > _repeatedLines) _messageRepeated=false;
            retVal=_messageDate+findLastMessageIfPossible();
            _repeatedLines--;
        }
        return retVal;
    }

    /**
     * Returns whether or not log can still read.
     *
     * @return Boolean
     */
    public boolean isFinishedReading() {
        boolean retVal=false;
        // While a replay is pending the wrapped log is not asked, so callers keep calling readLine
        // until every copy is out.
        if(!_messageRepeated) {
            retVal=_parent.isFinishedReading();
        }
        // Once reading is finished, the secondary reader opened by findLastMessageIfPossible is
        // closed and dropped; a close error is ignored.
        if(retVal==true && _lastMesssageRAF!=null) {
            try {_lastMesssageRAF.close();} catch(IOException ioe) {}
            _lastMesssageRAF=null;
        }
        return retVal;
    }

    /**
     * Separate the date of a Unix syslog message and the message
     *
     * @param buffer
     */
    private boolean parseString(String buffer) {
        boolean retVal = false;
        long milli=0;
        try {
            // Tokens split on whitespace, so one- and two-digit days both parse, but the message
            // itself is later cut at a fixed width.
            StringTokenizer t=new StringTokenizer(buffer);
            int months=getMonthInt(t.nextToken());
            if(-1 != months) {
                int days=Integer.parseInt(t.nextToken());
                String hourMinSec=t.nextToken();
                // DATE_CHARS is the width of "Mar  9 14:05:07" (3+1+2+1+8); a fraction widens it,
                // e.g. "14:05:07.12" adds 3 for ".12", giving 18.
                int dateLength=DATE_CHARS;
                int indexOfMiliseconds=hourMinSec.indexOf(".");
                if(-1 < indexOfMiliseconds) {
                    dateLength+=hourMinSec.substring(indexOfMiliseconds).length();
                    String milliString=hourMinSec.substring(indexOfMiliseconds+1);
                    // The fraction is normalised to three digits: "12" becomes "12000" and then
                    // "120", while "1234" becomes "123".
                    if(milliString.length()>3) {
                        milliString=milliString.substring(0,3);
                    }else {
                        milliString+="000";
                        milliString=milliString.substring(0,3);
                    }
                    milli=Long.parseLong(milliString);
                }
                // Hours, minutes and seconds are read from fixed positions 0-2, 3-5 and 6-8 of the
                // time token; a shorter token throws IndexOutOfBoundsException and the line counts
                // as unparsed.
                GregorianCalendar gc=calcYear(
                                              months,
                                              days,
                                              Integer.parseInt(hourMinSec.substring(0,2)),
                                              Integer.parseInt(hourMinSec.substring(3,5)),
                                              Integer.parseInt(hourMinSec.substring(6,8))
                                              );
                // The date is kept as a decimal string of epoch milliseconds, and the message
                // keeps the space that followed the stamp, so readLine's concatenation yields
                // digits, a space, then the text.
                _messageDate=Long.toString(gc.getTime().getTime()+milli);
                _message=buffer.substring(dateLength);
                
                retVal=true;
            }
            // An empty message makes this throw an index exception; it is caught below after
            // retVal is already true, so the line still counts as parsed, with empty text.
            _message = detectRoutedMessage(_message);
        } catch(IndexOutOfBoundsException ioobe) {
        } catch(NumberFormatException nfe) {
        } catch(NoSuchElementException nsee) {
			// Only running out of tokens posts a warning; index and number errors are dropped
			// silently and return whatever retVal already holds.
			fastcenter.postWarning(MODULE, "Unix Syslog Corrupted Log Entry", null, "Log Line: " + 
					buffer, null, "Unix Syslog Corrupted Log Entry: " + buffer,true);
        }

        return retVal;
    }

    /**
     * Testing for routed message
     */
    public static String detectRoutedMessage(String message) {
        // Delimiters come back as tokens, so each whitespace character is its own element and
        // joining the array restores the text exactly.
        String spaceChars = " \t\n\r\f";
         StringTokenizer t = new StringTokenizer(message,spaceChars,true);
        String[] data = new String[t.countTokens()];
        int drift = 0;
        for(int i = 0; i < data.length;i++) {
            data[i] = t.nextToken();
        }
        // A leading whitespace token shifts word positions by one, so the words then sit at odd
        // indexes when single spaces separate them.
        if(spaceChars.indexOf(data[0])>-1) {
            drift++;
        }
        // Example: " x h.y rest" gives [" ","x"," ","h.y"," ","rest"] with drift 1; data[3] holds
        // a dot, so the first two words swap, giving " h.y x rest". With two spaces between the
        // words, data[2+drift] is a space and nothing swaps.
        if(data.length >= 4 + drift) { // Is a routed message
            if(data[2+drift].contains(".")) {  // Swap [0+drift] & [2+drift]
                String temp = data[2+drift];
                data[2+drift] = data[0+drift];
                data[0+drift] = temp;
            }
            StringBuilder sb = new StringBuilder(message.length());
            for(int i = 0; i < data.length;i++) {
                sb.append(data[i]);
            }
            return sb.toString();
        }
        return message; // return original message
    }

    /**
     * Determines whether the last syslog message tells us that it is 
     * repeating a previous message.
     *
     * @param buffer representing last message
     * @return Boolean
     */
    private boolean lastMessageRepeatedMessage(String buffer) {
        boolean retVal=false;
        // 22 is the length of "last message repeated ", so the count starts right after it; "last
        // message repeated 3 times" yields 3.
        int index=buffer.indexOf("last message repeated ");
        int messageLength=22;
        if(-1 < index) {
            int endIndex=buffer.substring(index+messageLength).indexOf(" ");
            // The count must be followed by a space; a notice that ends with the number alone is
            // not recognised.
            if(-1 < endIndex) {
                try {
                    _repeatedLines=Integer.parseInt(buffer.substring(index+messageLength,index+messageLength+endIndex));
                    retVal=true;
                } catch(IndexOutOfBoundsException ioobe) {
                } catch(NumberFormatException nfe) {
                }
            }
        }
        return retVal;
    }

    /**
     * Only the exact three-letter English abbreviations match, mapping Jan to 0 as Calendar
     * expects; any other token gives -1.
     */
    private int getMonthInt(String month) {
        int retVal=-1;
        if(month.equals("Jan")) retVal=0;
        else if(month.equals("Feb")) retVal=1;
        else if(month.equals("Mar")) retVal=2;
        else if(month.equals("Apr")) retVal=3;
        else if(month.equals("May")) retVal=4;
        else if(month.equals("Jun")) retVal=5;
        else if(month.equals("Jul")) retVal=6;
        else if(month.equals("Aug")) retVal=7;
        else if(month.equals("Sep")) retVal=8;
        else if(month.equals("Oct")) retVal=9;
        else if(month.equals("Nov")) retVal=10;
        else if(month.equals("Dec")) retVal=11;
        return retVal;
    }

    /**
     * Picks a year for a stamp that has none: the log time is built in the current year, compared
     * with now advanced one month, and moved back a year unless it is earlier. On Mar 10, "Mar 9"
     * stays this year but "Dec 31" becomes last year.
     */
    private GregorianCalendar calcYear(int month,int day,int hour,int minute,int second) {
        GregorianCalendar gcMonthBuffer=new GregorianCalendar();
        int year=gcMonthBuffer.get(Calendar.YEAR);
        GregorianCalendar gcLog=
            new GregorianCalendar(
                                  gcMonthBuffer.get(Calendar.YEAR),
                                  month,
                                  day,
                                  hour,
                                  minute,
                                  second
                                  );
        // roll changes the month without carrying into the year, so in December the bound becomes
        // January of this year; year is raised to make up for it, so on Dec 10 "Jan 5" lands next
        // year and "Dec 9" stays this year.
        gcMonthBuffer.roll(Calendar.MONTH,true);
        if(gcMonthBuffer.get(Calendar.MONTH) == 0) year++;
        if(gcLog.before(gcMonthBuffer)) {
            gcLog.set(Calendar.YEAR, year);
        } else {
            gcLog.set(Calendar.YEAR, year-1);
        }
        return gcLog;
    }

    /**
     * Returns the factory used to create this file. 
	 *
	 * @return LogFileFactory
     */
    public LogFileFactory getFactory() {
		return _factory;
	}

    /**
     * Returns the file reference of  this LogFile.
     *
     * @return File
     */
    public File getFile() {
        return _parent.getFile();
    }

    /**
     * Always returns _lastMessage as it stood on entry; when it is empty it also reopens the file
     * at the wrapped log's position, but backupOneLine returns false, so parseString is not
     * reached from here.
     */
    private String findLastMessageIfPossible(){
        String retVal=_lastMessage;
        if(0 == _lastMessage.length() && null != retVal) {
            boolean lineNotFound=false;
            _lastMessageOffset=getPosition();
            try {
                if(_lastMesssageRAF!=null) _lastMesssageRAF.close();
                _lastMesssageRAF = new RandomAccessFile(getFile(), "r");
                _lastMesssageRAF.seek(_lastMessageOffset);
                if(true == backupOneLine()) {
                    parseString(_lastMessageLine);
                }
            } catch(FileNotFoundException fnfe) {
            } catch(IOException ioe) {
            }
        }
        return retVal;
    }
	private boolean backupOneLine() throws IOException {
		boolean retVal=false;
		// Currently disabled - reading the log in reverse is not supported.
		return retVal;
}
	/**
	 * Position changes pass to the wrapped log; the replay counters are left as they are.
	 */
	public void rewind() {
		_parent.rewind();
	}
	public void seekToEnd() {
		_parent.seekToEnd();
	}
	public boolean isModified() {
		return _parent.isModified();
	}
	public void forceRead() {
		_parent.forceRead();
	}
	public boolean hasMoved() {
		return _parent.hasMoved();
	}
	public long getPosition() {
		return _parent.getPosition();
	}
	/**
	 * Closes the wrapped log, then the secondary reader if one is open.
	 */
	public void close() throws IOException {
		_parent.close();
		if(_lastMesssageRAF!=null) { _lastMesssageRAF.close(); _lastMesssageRAF=null; }
	}
	public void setDataHandler( DataHandler dataHandler ) {
		_parent.setDataHandler(dataHandler);
	}
    
    private LogFileFactory _factory;
    private LogFile _parent;
    private boolean _messageRepeated=false;
    /**
     * Copies still owed to the current replay; readLine decrements it once per emitted copy.
     */
    private int _repeatedLines=0;
    /**
     * Text of the last ordinary line, replayed for repeat notices; empty until one has been read.
     */
    private String _lastMessage="";
    private String _message="";
    /**
     * Epoch milliseconds of the last parsed stamp, as a string, reused for every replayed copy.
     */
    private String _messageDate="";
    
    private static final int DATE_CHARS=15;
    
    /**
     * Secondary reader opened by findLastMessageIfPossible; closed when reading finishes or on
     * close.
     */
    private RandomAccessFile _lastMesssageRAF=null;
    private long _lastMessageOffset=0;
    protected IFastCenter fastcenter;
    private String _lastMessageLine="";
}
