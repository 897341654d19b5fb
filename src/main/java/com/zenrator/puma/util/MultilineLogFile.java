package com.zenrator.puma.util;

import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * MultilineLogFile reads multi-line entries from logfiles.
 * <p>
 * There are optional configuration properties.
 * The continuation conditions are:<p><ul>
 * <li> NextMatch must match a regular expression and
 *      EndMatch must not match a regular expression, or
 * <li> NextStartsWith must match a String in the line and
 *      EndEndsWith must not match a String in the line, or
 * <li> DateFormat is used to parse the line, must equal
 *      the date of previous line.
 * </ul>
 * <p>
 * If none of the conditions apply, then multiline lines
 * will not be read (instead just this objects super class will
 * behave as a single line logfile).
 * <p>
 * The MultilineLogFileFactory will be used to handle the
 * xml associated with the udl.
 */

public class MultilineLogFile extends SimpleLogFile {

    // UDL Configuration String Literals
    public static final String CONFIG_multiline = "Multiline";
    public static final String CONFIG_nextStartsWith = "NextStartsWith";
    public static final String CONFIG_endEndsWith = "EndEndsWith";
    public static final String CONFIG_dateFormat = "DateFormat";
    public static final String CONFIG_nextMatch = "NextMatch";
    public static final String CONFIG_endMatch = "EndMatch";
    
    private static final LogFileFactory _factory = new MultilineLogFileFactory();
    private static final Perl5Compiler cmp = new Perl5Compiler();
    private static final Perl5Matcher mchr = new Perl5Matcher();

    /**
     * Date of the first line of the entry being read. It is 0 when that line is unparseable. Used
     * by testContinue and fixShrunkFile.
     */
    protected long   _lastLineDate = 0;
    protected int    _dateFailCount = 0;
    /**
     * Offset before the most recent super.readLine, so readLine can step back over one row it read
     * ahead.
     */
    protected long   _prevOffset = 0;
    // If multiline == true, the parsing code will favor stitching together
    // multiline log entries.
    protected boolean _multiline = false;
    protected DateFormat _dateFormat = null;
    protected String _nextStartsWith = null; // substring that signifys next line
    protected String _endEndsWith = null; // substring that signifys end of next line
    protected Pattern _nextMatch = null; // regular expression that signifys next line
    protected Pattern _endMatch = null; // regular expression that signifys end of next line

    public MultilineLogFile() {}

    public MultilineLogFile(Udl configuration) throws IOException,
            MalformedPatternException {
        super(configuration);
        configuration = configuration.clone();
        Udl attr = configuration.getAttribute(CONFIG_multiline);
        // A missing attribute keeps the default: not multiline, and no continuation condition.
        if (attr != null)
            _multiline = attr.getDataAsBoolean();
        attr = configuration.getAttribute(CONFIG_nextStartsWith);
        if (attr != null)
            _nextStartsWith = attr.getDataAsString();
        attr = configuration.getAttribute(CONFIG_endEndsWith);
        if (attr != null)
            _endEndsWith = attr.getDataAsString();
        attr = configuration.getAttribute(CONFIG_dateFormat);
        if (attr != null)
            _dateFormat = new SimpleDateFormat(attr.getDataAsString());
        attr = configuration.getAttribute(CONFIG_nextMatch);
        if (attr != null)
            _nextMatch = cmp.compile(attr.getDataAsString());
        attr = configuration.getAttribute(CONFIG_endMatch);
        if (attr != null)
            _endMatch = cmp.compile(attr.getDataAsString());
    }

    public MultilineLogFile(File logfile) throws IOException {
        super(logfile);
    }

    /**
     * Returns the next full log entry.
     * A log entry usually corresponds to the next newline.
     */
    public String readLine() throws IOException  {

        _prevOffset = _offset;
        String buff = super.readLine();
        if (buff == null)
            return null;

        // The date of an entry is always on the first line.
        _lastLineDate = parseDate(buff);

        // If this row is not multiline, return just the first part of the row
        if(_multiline == false)
            return buff;
	
        // Reads one row ahead. The row that ends the loop has already been consumed, so _offset is
        // rolled back to _prevOffset.
        _prevOffset = _offset;
        String s = super.readLine();

        // While the next rows continue the current entry,
        // append them to the entry to return
        while(testContinue(s)) {
            // Continuation rows are appended directly; no separator is added here.
            buff += s;
            _prevOffset = _offset;
            s = super.readLine();
        }

        // Leave _offset so that the next readLine()
        // returns the row that did not continue this entry.
        _offset = _prevOffset;

        return buff;
    }

    /** Check if we should be continuing the current entry. */
    protected boolean testContinue(String s) {

        // end of file
        if (s == null)
            return false;

        // matches() needs the whole line to match. When NextMatch matches, the StartsWith and date
        // checks are never consulted.
        if (_nextMatch != null && mchr.matches(s, _nextMatch)) {
            // EndMatch only applies to lines that already matched NextMatch; on its own it has no
            // effect.
            if (_endMatch != null && mchr.matches(s, _endMatch))
                return false;
            return true;
        }

        if (_nextStartsWith != null && s.startsWith(_nextStartsWith)) {
            // EndEndsWith likewise applies only to lines that start with NextStartsWith.
            if (_endEndsWith != null && s.endsWith(_endEndsWith))
                return false;
            return true;
        }

        // The line continues the entry when its parsed date equals the first line's date.
        // Unparseable lines give 0, so after an unparseable first line, every unparseable line
        // continues it.
        if (_dateFormat != null)
            return parseDate(s) == _lastLineDate;

        return false;
    }
    
    /**
     * If file has shrunk, try to find file location
     * by parsing for dates.
     */
    protected void fixShrunkFile() {
        // An offset past the end of the file means the file was truncated or replaced.
        if (_offset > _file.length()) {
            // Searches by date only when a format is set and a dated line has been seen; otherwise
            // reading restarts from the top.
            if (_dateFormat != null && _lastLineDate != 0) {
                try {
                    _offset =
                        findDatePosition(_lastLineDate, 0, _file.length(),
                                         new RandomAccessFile(_file,"r"));
                } catch (IOException ioe) {
                    rewind();
                }
            } else {
                rewind();
            }
        }
    }

    /**
     * Extracts a date from the given String.
     *
     * @param   input   Date string, used as input.
     *
     * @return  Milliseconds since January 1, 1970. If no parser is known,
     *          current date is convenient default.
     */
    protected long parseDate(String input) {

        if (_dateFormat == null)
            return System.currentTimeMillis();

        try {
            return _dateFormat.parse(input).getTime();
        } catch (ParseException pe) {
            // unparseable lines have no date
        }

        // 0 marks an unparseable line and is compared like any other date.
        return 0;
    }

    /**
     * Jumps into the log pipe in the middle of the log file based on date,
     * so the log file need not be "played" from the beginning.
     *
     * @param   date    milliseconds since January 1, 1970.
     */
    public void seekToDate(long date) throws IOException {

        if (_name == null || !_file.exists())
            return;

        _offset = findDatePosition(date, 0, _file.length(),
                                    new RandomAccessFile(_file,"r"));
    }

    /**
     * Recursively scans for position in file given date beyond trivial bounds.
     *
     * @param  date             milliseconds since January 1,1970, used to
     *                                 find in file.
     * @param  lb               spot in file known to be less than date.
     * @param  ub               spot in file known to be more than date.
     *
     * @return  Nearest position in file, zero indexed. Never less than lower.
     *           may be up to the end of the file.
     */

    protected long findDatePosition(long date, long lb, long ub,
                                    RandomAccessFile raf) throws IOException {

        if (lb >= ub)
            return lb;

        // Midpoint, for example lb 0 and ub 1000 give pos 500. Recursion depth grows with log2 of
        // the file length.
        long pos = (ub - lb)/2 + lb;
        raf.seek(pos);
        // Discards the partial line at pos so the date comes from the next complete line. The
        // returned position is still pos, which may lie inside the discarded line.
        raf.readLine();
        
        String line = raf.readLine();
        if (line == null)
            return findDatePosition(date, lb, pos, raf);
        long lineDate = parseDate(line);
        
        if (lineDate == date)
            return pos;
            
        // An unparseable line gives 0, which is below any real date, so the search moves toward
        // the end of the file.
        if (date < lineDate)
            return findDatePosition(date, lb, pos, raf);
        else if (date > lineDate)
            return findDatePosition(date, pos + 1, ub, raf);
            
        return pos;
    }

    /**
     * Get the current factory object which creates MultilineLogFile objects.
     * @return com.zenrator.puma.util.LogFileFactory the reader factory object.
     */
    public LogFileFactory getFactory() {
        return _factory;
    }
        
}
