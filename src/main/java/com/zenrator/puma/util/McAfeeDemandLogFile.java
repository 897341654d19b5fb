package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * McAfee VirusScan Enterprise can scan files on demand and write logs 
 * describing the scans.
 * This class reads the log file and turns the rows together so that the 
 * infected files are on the same rows as the actions.
 */
public class McAfeeDemandLogFile extends BufferedLogFile 
        implements CvsVersionInterface {
    
    /**
     * Alerts built from one scan-complete record. readLine hands them out one per call and reads
     * no new input until this queue is empty.
     */
    private Vector<VirusLine> _returnLines = new Vector<VirusLine>();
    static private final String CONFIG_mcafeeVersion = "mcAfeeVersion";
    private static final String SCANSTART = "Scan Started";
    private static final String SCANDONE  = "Scan Complete";
	
    //On demand scan states
    private enum Statuses {
		SCANON,SCANOFF
	}
    
    //initialized to the off state
    private Statuses _scanstatus = Statuses.SCANOFF;
    private PatternMatcher _pattern_matcher = new Perl5Matcher();
    private PatternCompiler _pat5com = new Perl5Compiler();
    private Pattern _action_line_pat;
    private Pattern _action_line_pat_85i;
    private Pattern _scanstart_user_pat;
    /**
     * Set only when mcAfeeVersion is exactly "80i"; this selects the five-column action pattern
     * instead of the six-column one.
     */
    private boolean _noUserInAction = false;
    /**
     * Taken from the most recent Scan Started record and reused for every later scan-complete
     * record until another start record replaces them. Empty until the first start record is seen.
     */
    private String  _scan_user = "";
    private String  _scan_machine = "";

    private static String MODULE = "McAfeeDemandLogFile";
    
    /** The Version of this program */
    public static final CvsInfo VERSION = new CvsInfo(
        "$Id: McAfeeDemandLogFile.java 23861 2011-03-11 01:23:07Z jdoe $");
    
    /**
    * return the version of this module
    */
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * Get the current module name.
     * @return Name of current module.
     */
    public String module() {
        return MODULE;
    }
    
    public LogFileFactory getFactory() {
        return FACTORY;
    }
    
    private static final int COMPILE_MASK = 16;
    
    public McAfeeDemandLogFile(PropertyMap configuration)
            throws IOException, FileNotFoundException,
            IllegalArgumentException {
        super(configuration);
        // Only the exact value "80i" changes the parsing; any other value uses the six-column
        // action pattern.
        String version = configuration.getProperty(CONFIG_mcafeeVersion);
        
        if (version.equals("80i"))
            _noUserInAction = true;
       
        //Date, Time, Action, (unused field), File, Virus
        try {
            // Six tab-separated columns ending in a carriage return. Group 1 is the action, group
            // 2 the unused column, group 3 the file and group 4 the virus.
            _action_line_pat_85i = 
                _pat5com.compile(
                  "[^\\t]+\\t[^\\t]+\\t([^\\t]+)\\t([^\\t]+)\\t([^\\t]+)\\t([^\\t]+)\r",
                  COMPILE_MASK);
        } catch (MalformedPatternException mpe){
            Log.exception(MODULE, mpe);
        }
        
        // Machine, User
        try {
            _scanstart_user_pat = _pat5com.compile(
                  ".*\\tScan Started\\t([^\\\\]+)\\\\([^\\t]+)\\tOn-Demand Scan.*", 
                  COMPILE_MASK);
        } catch (MalformedPatternException mpe){
            Log.exception(MODULE, mpe);
        }

        //Date, Time, Action, File, Virus
        try {
            // Five tab-separated columns ending in a carriage return. Group 1 is the action, group
            // 2 the file and group 3 the virus.
            _action_line_pat= _pat5com.compile(
                "[^\\t]+\\t[^\\t]+\\t([^\\t]+)\\t([^\\t]+)\\t([^\\t]+)\r",
                COMPILE_MASK);
        } catch (MalformedPatternException mpe){
            Log.exception(MODULE, mpe);
        }
       
    }
    
    public static final LogFileFactory FACTORY = new LogFileFactory() {
        
        public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
                throws IOException, FileNotFoundException,
                IllegalArgumentException {

            // The Udl settings are copied into a plain property map because the constructor reads
            // them by property name.
            SimplePropertyMap settings = new SimplePropertyMap(
                new HashMap<String,String>());
            UdlMap.putAll(settings,configuration);
            LogFile lf =
                new McAfeeDemandLogFile(settings);
            lf.setFastCenter(fastcenter);
            return lf;
        }
    };
    
    /**
     * Returns one alert per call. Lines that neither start nor end a scan return "" so reading
     * goes on. A scan-complete record that yields no alerts also returns "" so reading goes on.
     */
    @Override
    public String readLine() throws IOException {
        //If we built a bunch of lines from single scan report, 
        //don't even bother with a read, just return one
        if (_returnLines.size() > 0)
            return _returnLines.remove(0).buildLine();
        
        //Read a new line
        int[] range = new int[2];
        // arrayReadLine fills range: range[0] is where the line starts in buf and range[1] is its
        // length.
        byte[] buf = super.arrayReadLine(range); // bytes of the original line
        if (buf == null)
            return null;
        
        String return_line = ""; //default on non-scan-end lines
        String original_line = new String(buf, range[0], range[1], _charset);

        //If the line starts a scan report, grab the user and machine name
        if (original_line.contains(SCANSTART)) {
            // The start marker is tested first, so a record containing both markers is handled
            // only as a start.
            saveUserAndMachine(original_line);
        }
        
        //If the line ends a scan report, build the alerts from it
        else if (original_line.contains(SCANDONE)) {
            // The scan-complete record carries the whole report as newline-separated lines.
            // buildAlerts is only reached when _returnLines is empty.
            buildAlerts(original_line);
                if (_returnLines.size() > 0) {
                    return_line = _returnLines.remove(0).buildLine();
                } else {
                    return_line = "";
                }
        }
        
        Log.method_debug(this, "return line: " + return_line);
        return return_line;
    }

    // Process everything inbetween the start and end scan messages
    private void buildAlerts(String original_line) {
        // Splitting on "\n" leaves the trailing "\r" on each line. Both action patterns require
        // that "\r", so only CRLF-terminated action lines match; other lines are skipped.
        StringTokenizer strtok = new StringTokenizer(original_line, "\n");
        String current_line = "";

        while (strtok.hasMoreTokens()) {
            current_line = strtok.nextToken();
        
            //Check for new action line so we can add it to list of
            //lines to accumulate
            if (_noUserInAction) {
                if (_pattern_matcher.matches(current_line, _action_line_pat)) {
                    MatchResult matchresults = _pattern_matcher.getMatch();
                    
                    // Every line reaching here matched a pattern with at least four tabs, so
                    // getTime always finds its two tab-separated fields.
                    long time = getTime(current_line);
                    String action = matchresults.group(1);
                    String file = matchresults.group(2);
                    String virus = matchresults.group(3);
                    
                    // A virus and file pair already queued from this report gets this action added
                    // to it instead of becoming a second alert.
                    if (!virusCollected(virus, file, action)) {
                        _returnLines.add( new VirusLine(virus, file,
                                 _scan_user, _scan_machine, action, time) );
                    }
                }
            }else if (_pattern_matcher.matches(current_line, _action_line_pat_85i)) {
                MatchResult matchresults = _pattern_matcher.getMatch();
                
                long time = getTime(current_line);
                String action = matchresults.group(1);
                String file = matchresults.group(3);
                String virus = matchresults.group(4);

                if (!virusCollected(virus, file, action))
                    _returnLines.add( new VirusLine(virus, file, _scan_user, _scan_machine, action, time) );
                
            }
        }
    }

    /**
     * Linear search of the queued alerts, matching on exact virus and file names. A match records
     * the action on that alert and returns true.
     */
    private boolean virusCollected(String virus, String file, String action) {
        VirusLine tmpVl = null;
        Iterator<VirusLine> iter = _returnLines.iterator();
        while (iter.hasNext()){
            tmpVl = iter.next();
            if (tmpVl.equals(virus, file)) {
                tmpVl.setAction(action);
                return true;
            }
        }
        return false; //virus not collected
    }
    
    /**
     * If several lines match, the last one wins. If none match, the previous machine and user stay
     * in place.
     */
    private void saveUserAndMachine(String original_line) {
        StringTokenizer strtok = new StringTokenizer(original_line, "\n");
        
        String current_line = "";
        
        while (strtok.hasMoreElements()) {
            current_line = strtok.nextToken();

            if (_pattern_matcher.matches(current_line, _scanstart_user_pat)) {
                MatchResult matchresults = _pattern_matcher.getMatch();
                _scan_machine = matchresults.group(1);
                _scan_user = matchresults.group(2);
            }
        }
    }
    
    /**
     * This routine will return the time of the event.
     * If the date cannot be parsed, the current time is returned.
     */
    public long getTime(String return_line) {
        // Kept when the date and time cannot be parsed.
        long time = System.currentTimeMillis();
        
        //get the date and time values
        int dateTabIndex = return_line.indexOf('\t');
        // Needs at least two tabs in the line; with fewer, indexOf returns -1 and substring
        // throws.
        String date = return_line.substring(0, dateTabIndex);
        
        int timeTabIndex = return_line.indexOf('\t', dateTabIndex+1);
        String timeStr = return_line.substring(dateTabIndex + 1, 
                timeTabIndex);
        
        //strip out space
        date = date.substring(1).trim();
        // Both fields drop their first character before trimming. For example " 3/4/11" and " 2:05
        // PM" become "3/4/11 2:05 PM".
        timeStr = timeStr.substring(1).trim();
        
        String dateTimeStr = date+" "+timeStr;
        // Month/day/two-digit year and 12-hour time with an AM/PM marker, parsed in the default
        // time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("M/d/yy h:mm a");

        try {
            Date dateVal = df.parse(dateTimeStr.trim());
            time = dateVal.getTime();
        } catch (ParseException pe){
            if (Log.test(this, 8))
                Log.exception(MODULE, pe);
        }
        
        return time;
    }
    
    /**
     * One alert, holding up to two actions for the same virus and file.
     */
    private class VirusLine{
        private static final String DELIM = "\t"; 
        public String _virusName = "";
        public String _fileName = "";
        public String _action1 = "";
        public String _action2 = "";
        public String _sourceAccount = "";
        public String _sourceMachine = "";
        public long _time = 0;
        
        public VirusLine(String virus, String file1, String user, String machine,
                         String action, long time) {
            _virusName = virus;
            _fileName = file1;
            _action1 = action;
            _sourceMachine = machine;
            _sourceAccount = user;
            _time = time;
        }
        
        /**
         * An overload, not Object.equals. Both names are compared exactly and are case-sensitive.
         */
        public boolean equals(String vname, String fname) {
            if (_virusName.equals(vname) && _fileName.equals(fname))
		return true;
            else
		return false;
        }
        
        /**
         * The first action fills _action1 and every later one overwrites _action2. With three or
         * more actions, only the first and the last are kept.
         */
        public void setAction(String action) {
            if(_action1.equals(""))
                _action1 = action;
            else 
                _action2 = action;
        }
        
        /**
         * Seven tab-separated fields: time in ms, action 1, action 2, machine, user, file, virus.
         * An empty action 2 still leaves its field, so the columns keep their positions.
         */
        public String buildLine() {
            StringBuilder line = new StringBuilder();
        
            //append the time
            line.append(_time);
            line.append(DELIM);
            
            //append the actions
            line.append(_action1);
            line.append(DELIM);
            
            line.append(_action2);
            line.append(DELIM);
            
            //append the device and user
            line.append(_sourceMachine);
            line.append(DELIM);
            
            line.append(_sourceAccount);
            line.append(DELIM);
            
            //append the virus and file names
            line.append(_fileName);
            line.append(DELIM);
            
            line.append(_virusName);
            
            return line.toString();
        }
    }
}
