package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.udl.Udl;

/**
 * Reads entries that span several lines, each opened by the beginRec text and closed by the endRec
 * text, joining them into one string.
 */
public class TrendMultiLineDirReader extends TrendDirectoryReader implements CvsVersionInterface{

    /**
	 * tracer identifier
	 */
	private static final String MODULE = "TrendISWVALogReader";    

	/**
	 * CVS ID Tag
	 */
	public static final CvsInfo VERSION = new CvsInfo("$Id: TrendMultiLineDirReader.java 23872 2011-03-14 18:39:19Z rtriebwasser $");

	/**
	 * Reads records made of a first line plus a continuation line that starts with a space or a
	 * dash, and sends each pair as one string.
	 */
	public String module(){
		return MODULE;
	}
	public CvsInfo version(){
		return VERSION;
	}
	
    /**
     * The text that signifies the beginning of an entry.
     */
    private String SOE;
    
    /**
     * The text that signifies the end of an entry.
     */
    private String EOE;

    /**
     * Lines of an entry read so far, kept until the entry's end marker is read.
     */
    private StringBuilder pendingEntry = new StringBuilder();

    public boolean setConfiguration(Udl config){
        boolean retVal = super.setConfiguration(config);
        SOE = readUdlAttribute(config,"beginRec");
        EOE = readUdlAttribute(config,"endRec");
        return retVal;
    }
	
	/**
	 * Reads lines until one starts with the end marker and returns them joined; returns null as
	 * soon as no line can be read, keeping any partial entry for the next call.
	 */
	protected String readLogEntry(){
        StringBuilder alertData = pendingEntry;
        boolean entry_is_ready = false;
        while (!entry_is_ready) {
            String line = super.getLogEntry();
            
            if (line == null) { // Can't read a line from the logfile.
                return null;    // so return null to indicate failure.
            }
            
            // Only a line prefix is compared, so a line shorter than the marker is compared whole
            // and never matches a longer marker.
            if (EOE.equals(line.substring(0,Math.min(EOE.length(),line.length())))) { // Then the line contains the End-Of-Entry marker.
                entry_is_ready = true;
                // Only the text after the end marker is kept; an end line holding just the marker
                // adds a single space.
                alertData.append(parseTrend(line.substring(Math.min(EOE.length(),line.length()))));
                continue;
            }
            else if (SOE.equals(line.substring(0,Math.min(SOE.length(),line.length())))) { // Then the line contains the Start-Of-Entry marker.
                // Must be starting anew, forget what was already
                // read in because it's probably not part of this
                // alert anyway.
                alertData.delete(0,alertData.length());
            } 
            alertData.append(parseTrend(line));
        }
        pendingEntry = new StringBuilder();
        return alertData.toString(); // Got an entire (?) log entry. Convert it to a string and return it.
    }

	/**
	 * Reformats the timestamp of a "Date:\t" line; any other line is returned unchanged.
	 * Newlines are replaced by spaces and a trailing space is appended.
	 * @param line The line to parse.
	 * @return The processed line, or null if line is null.
	 */
    public String parseTrend(String line){
        if (line == null){
            return null;
        }
        String result = null;

        // Splits on a colon followed by a tab, so "Date:\t<value>" yields "Date" and the value.
        String[] data = line.split("(:\\t)");
				
        if (data.length >= 2){
					if("Date".equals(data[0])){
						String timestamp = formatDate(data[1],"MM/dd/yy hh:mm:ss aa");
						result = "Date:\t"+timestamp;
					}else{
						result = line;
					}
        }else{
        	result = line;
        }
				
        // Every piece ends with a space, so joined lines stay separated.
        return result.replace('\n',' ')+" "; // Get rid of newlines inside the log entry
		
    }
	

	
}
