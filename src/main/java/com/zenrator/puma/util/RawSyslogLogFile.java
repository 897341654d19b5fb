/*
 * Wraps another LogFile and rewrites each syslog line so that its "Mon dd hh:mm:ss[.fff]" prefix
 * becomes epoch milliseconds, with the year inferred from the current date. readLine reads through
 * the wrapped log, parseString separates the stamp from the text, and repeat notices ("last
 * message repeated N") make later readLine calls replay the previous text N times without reading
 * further. isFinishedReading stays false during such a replay. Unlike the routed-message variant,
 * the text after the stamp is left in its original word order.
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
public class RawSyslogLogFile implements LogFile {
    private static final String MODULE = "RawSyslogLogFile";
	
	/**
	 * Keeps the center for warnings posted by parseString; always returns false.
	 */
	public boolean setFastCenter(IFastCenter fastcenter) {
		this.fastcenter = fastcenter;
		return false;
	}
	
    /**
     * Instantiates a RawSyslogLogFile object.
     */
    public RawSyslogLogFile() {
        this(new SimpleLogFile());
    }

    /**
     * Instantiates a RawSyslogLogFile object wrapping the given parent LogFile
     *
     */
    public RawSyslogLogFile(LogFile parent) {
        // A null parent is refused immediately, since every delegated method and the factory setup
        // dereference it.
        if(parent == null) {throw new NullPointerException();}
        _parent = parent;
        // The returned factory rebuilds this wrapper around whatever the parent's factory
        // produces.
        _factory = new RawSyslogLogFileFactory(parent.getFactory());
    }

    /**
     * Instantiates a RawSyslogLogFile object with a given configuration
     * @param configuration
     */
    public RawSyslogLogFile(Udl configuration) throws IOException {
    	this(configuration,new SimpleLogFile(configuration));
    }

    /**
     * Instantiates a RawSyslogLogFile object with a given configuration and underlying logFile
     * @param configuration
     */
    public RawSyslogLogFile(Udl configuration,LogFile parent) throws IllegalArgumentException, IOException {
    	// The configuration is ignored; only the given log is wrapped.
    	this(parent);
    }

    /**
     * Reads the next line from the log, supports special tailing procedures.
     *
     */
    public String readLine() throws IOException {
        String retVal = null;
        // Lines read from the wrapped log that are null or fail to parse are passed back
        // unchanged, without a date prefix.
        if(!_messageRepeated) {
            retVal=_parent.readLine();
            if(retVal!=null && parseString(retVal)==true) {
                // A notice emits one copy immediately; "last message repeated 2 times" sets the
                // counter to 1 and the flag true, so one more call replays.
                if(lastMessageRepeatedMessage(retVal)==true) {
                    retVal=_messageDate+findLastMessageIfPossible();
                    _repeatedLines--;
                    _messageRepeated=_repeatedLines>0;
                } else {
                    retVal=_messageDate+_message;
                    // Notices never replace _lastMessage, so chained notices keep repeating the
                    // same ordinary text.
                    _lastMessage=_message;
                }
            }
        } else {
            // The flag clears on the call that sees a count below 2, so that call gives the final
            // copy, still stamped with the notice's date.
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
        // A pending replay hides the wrapped log's state so callers keep reading.
        if(!_messageRepeated) {
            retVal=_parent.isFinishedReading();
        }
        // Finishing closes the secondary reader; close errors are swallowed.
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
            StringTokenizer t=new StringTokenizer(buffer);
            int months=getMonthInt(t.nextToken());
            if(-1 != months) {
                int days=Integer.parseInt(t.nextToken());
                String hourMinSec=t.nextToken();
                // Fixed width of "Mon dd hh:mm:ss"; a fractional part such as ".5" adds its own
                // length, here 2, for 17.
                int dateLength=DATE_CHARS;
                int indexOfMiliseconds=hourMinSec.indexOf(".");
                if(-1 < indexOfMiliseconds) {
                    dateLength+=hourMinSec.substring(indexOfMiliseconds).length();
                    String milliString=hourMinSec.substring(indexOfMiliseconds+1);
                    // Three digits are kept: ".5" pads to "5000" and keeps "500", so it adds 500
                    // ms.
                    if(milliString.length()>3) {
                        milliString=milliString.substring(0,3);
                    }else {
                        milliString+="000";
                        milliString=milliString.substring(0,3);
                    }
                    milli=Long.parseLong(milliString);
                }
                // The time token is read by fixed positions, so "9:05:07" fails with a number or
                // index error and the line stays unparsed.
                GregorianCalendar gc=calcYear(
                                              months,
                                              days,
                                              Integer.parseInt(hourMinSec.substring(0,2)),
                                              Integer.parseInt(hourMinSec.substring(3,5)),
                                              Integer.parseInt(hourMinSec.substring(6,8))
                                              );
                // The message keeps its leading space, so the output reads as milliseconds, a
                // space, then the text.
                _messageDate=Long.toString(gc.getTime().getTime()+milli);
                _message=buffer.substring(dateLength);
                
                retVal=true;
            }
        } catch(IndexOutOfBoundsException ioobe) {
        } catch(NumberFormatException nfe) {
        } catch(NoSuchElementException nsee) {
			// A warning is posted only when tokens run out; other parse errors return false
			// quietly.
			fastcenter.postWarning(MODULE, "Raw Syslog Corrupted Log Entry", null, "Log Line: " + 
					buffer, null, "Raw Syslog Corrupted Log Entry: " + buffer,true);
        }

        return retVal;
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
        // The prefix is 22 characters long, so the count begins at index+22 and ends at the next
        // space.
        int index=buffer.indexOf("last message repeated ");
        int messageLength=22;
        if(-1 < index) {
            int endIndex=buffer.substring(index+messageLength).indexOf(" ");
            if(-1 < endIndex) {
                try {
                    // A non-numeric count such as "last message repeated many times" throws
                    // NumberFormatException and the line is treated as ordinary.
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
     * Case-sensitive match on English abbreviations; "jan" or "January" give -1 and the line is
     * not reformatted.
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
     * The stamp is placed in the current year when earlier than one month from now, otherwise in
     * the previous year; on Jun 1, "Jun 20" stays this year while "Aug 3" moves to last year.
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
        // Because roll does not carry, December rolls to January of the same year; year is raised
        // by one so that early-January stamps are placed in the coming year.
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
     * Always yields _lastMessage as it was on entry; the reopen and seek run only when it is
     * empty, and backupOneLine returns false, so no line is reparsed from here.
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
	 * Positioning calls go to the wrapped log and do not clear a pending replay.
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
	 * The wrapped log is closed before the secondary reader.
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
     * Remaining replay copies; reaches zero after the last copy.
     */
    private int _repeatedLines=0;
    /**
     * Last ordinary text; starts empty so a notice before any ordinary line replays empty text.
     */
    private String _lastMessage="";
    private String _message="";
    /**
     * Stamp of the latest parsed line, shared by all copies of one replay.
     */
    private String _messageDate="";
    
    private static final int DATE_CHARS=15;
    
    private RandomAccessFile _lastMesssageRAF=null;
    private long _lastMessageOffset=0;
    protected IFastCenter fastcenter;
    private String _lastMessageLine="";
}
