/*
 * Reads a directory of comma-separated log lines and rewrites each line as tab-separated fields.
 * Each line begins with the date and time, which become epoch milliseconds in the default time
 * zone, followed by selected key=value pairs in a fixed order. The constructor compiles the
 * patterns once, and every call to readLogEntry reuses them. readLogEntry reads one raw line,
 * formatRawLogLine splits off the date and time and pulls each key out in list order, and
 * convertDate builds the timestamp.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SymantecWebSecurityReader extends DirectoryReader {
    private static final CvsInfo VERSION =
        new CvsInfo( "$Id: SymantecWebSecurityReader.java 23861 2011-03-11 01:23:07Z devuser $" );
    
	private static final String MODULE = "SymanticWebSecurityReader";

    
    private Vector<Pattern> _patternList = new Vector<Pattern>();
    private Pattern _urlPattern = null;
    private Pattern _leftoversPattern = null;    
    
    public SymantecWebSecurityReader() {
        super();
        initialize();
    }
    
    private void initialize() {
        try {
            
            // The list index sets the output column order: keys 1, 2, 3 and 5 take digits only,
            // and the later keys take any text up to the next comma.
            Pattern p = Pattern.compile(",1=\\d+");
            if (p != null) _patternList.add(0, p);
            p = Pattern.compile(",2=\\d+");
            if (p != null) _patternList.add(1, p);
            p = Pattern.compile(",3=\\d+");
            if (p != null) _patternList.add(2, p);
            p = Pattern.compile(",5=\\d+");
            if (p != null) _patternList.add(3, p);
            p = Pattern.compile(",10=[^,]+");
            if (p != null) _patternList.add(4, p);
            p = Pattern.compile(",11=[^,]+");
            if (p != null) _patternList.add(5, p);
            p = Pattern.compile(",30=[^,]+");
            if (p != null) _patternList.add(6, p);
            p = Pattern.compile(",41=[^,]+");
            if (p != null) _patternList.add(7, p);
            p = Pattern.compile(",100=[^,]+");
            if (p != null) _patternList.add(8, p);
            p = Pattern.compile(",1000=[^,]+");
            if (p != null) _patternList.add(9, p);
            p = Pattern.compile(",1106=[^,]+");
            if (p != null) _patternList.add(10, p);
            p = Pattern.compile(",1202=[^,]+");
            if (p != null) _patternList.add(11, p);
            p = Pattern.compile(",1203=[^,]+");
            if (p != null) _patternList.add(12, p);
            
            // Matches any text that ends in ",=60", and is tried only on what is left after the
            // listed keys are removed.
            p = Pattern.compile(".*,=60");
            if (p != null) _leftoversPattern = p;
            
            // Takes everything from ",60=" to the end of the line, commas included, so it is
            // always appended last.
            p = Pattern.compile(",60=.*");
            if (p != null) _urlPattern = p;
        }
        catch(Exception ex) {
            Log.exception(MODULE, ex);
        }
    }
    
    
    /**
     * Reads the next raw line (date,time,...,key=value,...) and reformats it into
     * tab separated fields, starting with the date and time converted to milliseconds.
     *
     * @return the reformatted log entry
     */
    protected String readLogEntry() {
        String retVal = null;
        try {
            // At end of input the line is null and null is returned; an IOException is logged,
            // posted to the fast center, and also yields null.
            String rawLogLine = _logfile.readLine();
            if (rawLogLine != null)
                retVal = formatRawLogLine(rawLogLine);
        }
        catch(IOException e) {
            Log.exception(this.getModule(), e);
            fastcenter.postError(this.getModule(), e.getMessage(), e, false);
        }
        
        return retVal;
    }
    
    private String formatRawLogLine(String rawLogLine) {
        long timestamp = 0L;
        String strippedLogLine = "";
        StringBuffer finalLogLine = new StringBuffer();

        // Assumes the line starts "date,time,"; a line without those two commas, such as a
        // truncated one, has no date and time to convert and goes on as read.
        int indexOfTime = rawLogLine.indexOf(",")+1;
        if (indexOfTime == 0 || rawLogLine.indexOf(",", indexOfTime) < 0) return rawLogLine;
        String date = rawLogLine.substring(0, indexOfTime-1);
        strippedLogLine = rawLogLine.substring(indexOfTime);

        int indexOfLogData = strippedLogLine.indexOf(",")+1;
        String time = strippedLogLine.substring(0, indexOfLogData-1);
        // Keeps the comma before the first field so every pattern, each starting with a comma, can
        // match the first key too.
        strippedLogLine = strippedLogLine.substring(indexOfLogData-1);
        
        // For the line "20110310,93005,1=4,10=abc,60=u" the date is "20110310", the time is
        // "93005", and the rest is ",1=4,10=abc,60=u".
        timestamp = convertDate(date, time);
        
        //Append the converted timestamp and then a tab to the starter log line
        finalLogLine.append(timestamp);
        finalLogLine.append("\t");
        
        // Each hit removes every occurrence of its key but appends only the first, without the
        // leading comma, so the example gives "1=4\t10=abc\t".
        for (int i=0; i < _patternList.size(); i++) {
            Pattern nextPattern = _patternList.get(i);
            Matcher matcher = nextPattern.matcher(strippedLogLine);
            if (matcher.find() != false) {
                String nextPiece = matcher.group();
                strippedLogLine = matcher.replaceAll("");
                finalLogLine.append(nextPiece.substring(1));
                finalLogLine.append("\t");
            }
        }
        
        // Text matched here is appended whole, without dropping its first character.
        if (strippedLogLine.length() > 0) {
            if (_leftoversPattern !=null) {
                Matcher matcher = _leftoversPattern.matcher(strippedLogLine);
                if (matcher.find() != false) {
                    String nextPiece = matcher.group();
                    strippedLogLine = matcher.replaceAll("");
                    finalLogLine.append(nextPiece);
                    finalLogLine.append("\t");
                }
            }
        }
        
        // In the example this appends "60=u", so the result is "<millis>\t1=4\t10=abc\t60=u".
        if (_urlPattern != null) {
            Matcher matcher = _urlPattern.matcher(strippedLogLine);
            if (matcher.find() != false) {
                String nextPiece = matcher.group();
                finalLogLine.append(nextPiece.substring(1));
            }
        }
        String finalString = finalLogLine.toString(); 
        // When no ",60=" field was found the line ends in a tab; trim removes it.
        if (finalString.endsWith("\t")) finalString = finalString.trim();
        
        return finalString;
    }
    
    private long convertDate(String date, String time) {
        int year = 0;
        int month = 0;
        int day = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        
        // Expects yyyyMMdd. A shorter or non-numeric date throws a runtime exception that
        // readLogEntry does not catch.
        year = Integer.parseInt(date.substring(0, 4));
        // calendar months are zero based
        month = Integer.parseInt(date.substring(4, 6)) - 1;
        day = Integer.parseInt(date.substring(6));
        
        //Scenario's given for the time
        //hhmmss, hmmss, mmss, mss, ss or s
        int timeLength = time.length();
        if (timeLength == 6) {
            hours = Integer.parseInt(time.substring(0, 2));
            minutes = Integer.parseInt(time.substring(2, 4));
            seconds = Integer.parseInt(time.substring(4, 6));
        }
        else if (timeLength == 5) {
            hours = Integer.parseInt(time.substring(0, 1));
            minutes = Integer.parseInt(time.substring(1, 3));
            seconds = Integer.parseInt(time.substring(3, 5));
        }
        else if (timeLength == 4) {
            hours = 0;
            minutes = Integer.parseInt(time.substring(0, 2));
            seconds = Integer.parseInt(time.substring(2, 4));
        }
        else if (timeLength == 3) {
            hours = 0;
            minutes = Integer.parseInt(time.substring(0, 1));
            seconds = Integer.parseInt(time.substring(1, 3));
        }
        else if (timeLength == 2 || timeLength == 1) {
            hours = 0;
            minutes = 0;
            seconds = Integer.parseInt(time.substring(0));
        }

        // Any time length outside one to six leaves the time at midnight. The example gives 10
        // March 2011 09:30:05, because the month was reduced by one.
        GregorianCalendar g = new GregorianCalendar(year, month, day, hours, minutes, seconds);
        return g.getTimeInMillis();
    }
}
