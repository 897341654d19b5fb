/*
 * Reads a log through NoblockLogFile and rewrites each line that matches a bracketed
 * timestamp-and-source header. The result is an epoch-millisecond time, the local host name and IP
 * address, the source field, a colon, and the full original line. Month, day and time are captured
 * by a regex. The year, which the header does not supply, is inferred relative to the current
 * date. The base class still passes the raw, unconverted line to its DataHandler.
 */
package com.zenrator.puma.util;

import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class NovellNetwareLogFile  extends NoblockLogFile implements LogFile{
    
    private static final String MODULE="NovellNetwareLogFile";
    
    private static final NovellNetwareLogFileFactory _factory = new NovellNetwareLogFileFactory();
    private static final String SPACER=" ";
    /**
     * Passed as the option flags to Perl5Compiler.compile.
     */
    public static final int COMPILE_MASK=16;
    
    private Pattern _pattern=null;
    private PatternMatcher _patternMatcher=null;
    
    /**
     * Default values kept if the local host lookup in initialize fails.
     */
    private String _localhostname="localhost";
    private String _localhostip="127.0.0.1";

    
    
    
    public NovellNetwareLogFile(){
	super();
	initialize();
    }
    
    public NovellNetwareLogFile(File logfile) throws IOException{
        super(logfile);
        initialize();
    }
    
    public NovellNetwareLogFile(Udl configuration) throws IllegalArgumentException, IOException {
	   super(configuration);
	   initialize();
       }
    
    
    /**
     * The path comes from the currentLogLocation attribute. This runs from the base constructor,
     * before initialize.
     */
    protected File getConfigLogFile(Udl configuration){
    	
	   Udl u = configuration.getAttribute("currentLogLocation");
	   if( u != null ){
	    return(new File(u.getDataAsString()));
	   }else{
             throw new IllegalArgumentException( "LogLocation Udl attribute must exist" );
	   }
      }
    /**
     * A line that does not match the pattern yields null, even though the base read has already
     * moved the offset past it. A converted line is trimmed.
     */
    public String readLine() throws IOException {        
        String retVal=null;
        String temp=null;
        String line=super.readLine();
        
        if (line!=null){
            retVal=convertLine(line);
        }
        
        if (retVal!=null)
            retVal=retVal.trim();
        
        Log.debug(MODULE, retVal, 5);
           
        return retVal;
    }

    
    public LogFileFactory getFactory(){
	 return _factory;
    }
     
    
    private void initialize(){
	try{
	    _patternMatcher = new Perl5Matcher();
            // Capture groups are: 1 the day digits, 2 the month word, 3 the time as hh:mm:ss, 4
            // the second bracketed field. A failure to compile is only logged, which leaves
            // _pattern null.
            _pattern=compile("\\[\\w+,\\s+(\\d+)\\s+(\\w+)\\s+\\d+\\s+(\\d\\d:\\d\\d:\\d\\d)\\s+[\\d\\w-]+\\]\\s+\\[([\\w\\d\\\\]+)\\].*");
	}catch(Exception ex){
	    Log.exception(MODULE,ex);
	}
	try{
	    _localhostip=InetAddress.getLocalHost().getHostAddress();
	    _localhostname=InetAddress.getLocalHost().getHostName();
	}catch(UnknownHostException uhe){
	    Log.exception(MODULE,uhe);
	}
    }
    
    private static Pattern compile(String pattern)throws MalformedPatternException{
    	PatternCompiler  p5c = new Perl5Compiler();
    	return p5c.compile(pattern, COMPILE_MASK);
    }
    
    
    /**
     * Returns null when the line does not match, otherwise the rewritten line.
     */
    private String convertLine(String line){
        String retVal=null;
        Vector matchingPattern=null;
        
        matchingPattern=prependLine(line);
        
        if(matchingPattern!=null){
            retVal=convertVectortoNewLine(matchingPattern);
        }
        
        return retVal;
    }
    
    /**
     * matches() requires the whole line to fit the pattern, so group 0 is the entire original
     * line.
     */
    private Vector prependLine(String line){
    	
    	Vector retVal=null;
    	_patternMatcher.matches(line, _pattern);
    	MatchResult matchResult=_patternMatcher.getMatch();
    	
    	if(matchResult!=null){
    		retVal=convertMatchResultToVector(matchResult);
    	}
    	
    	return retVal;
    }
    
    /**
     * Copies groups 0 to groups()-1 into a Vector, so index 0 is the whole match and indexes 1 to
     * 4 are the capture groups.
     */
    private static Vector convertMatchResultToVector(MatchResult old_mr){
        Vector mr=null;
        if (old_mr!=null){
            mr= new Vector();
            for (int i=0; i<old_mr.groups(); i++){
                mr.add(old_mr.group(i));
            }
        }
        
        return mr;
    }
    
    private String convertVectortoNewLine(Vector matchingPattern){
    
        // Group 2 is the month and group 1 the day, so they are swapped to match getLongDate's
        // parameter order.
        return getLongDate((String)matchingPattern.get(2),(String)matchingPattern.get(1),(String)matchingPattern.get(3))+SPACER+_localhostname+SPACER+_localhostip+SPACER+(String)matchingPattern.get(4)+":"+(String)matchingPattern.get(0);
    }
    
    public boolean isFinishedReading(){
        return super.isFinishedReading();
    }
    
    /**
     * The time string is split at fixed offsets 0-2, 3-5 and 6-8, which the hh:mm:ss shape from
     * the pattern guarantees. An unknown month name gives -1 and a null result.
     */
    private String getLongDate(String month,String day,String time){
    	String retVal=null;
    	
    	int imonth=getMonthInt(month); 
    	int millis=0;
    	GregorianCalendar gc=null;
    	
    	if(imonth>-1){
    		gc=calcYear(imonth, Integer.parseInt(day), Integer.parseInt(time.substring(0,2)), Integer.parseInt(time.substring(3,5)), Integer.parseInt(time.substring(6,8)), millis);
    	}
    	
    	if (gc!=null){
    		retVal=Long.toString(gc.getTime().getTime());
    	}
    	
    	return retVal;
    }
    
    /**
     * The reference point is now advanced one month by roll, which wraps the month without
     * changing the year. Entries before that point get the current year and later ones the year
     * before. Example: in month 5 of year Y the reference is month 6 of Y, so an entry in month 9
     * is placed in Y-1. In December the roll wraps to January, and year is incremented first.
     */
    private GregorianCalendar calcYear(int month,int day,int hour,int minute,int second,int milli){
    	GregorianCalendar gcMonthBuffer=new GregorianCalendar();
    	
    	int year=gcMonthBuffer.get(Calendar.YEAR);
    	
        GregorianCalendar gcLog=new GregorianCalendar(year,month,day,hour,minute,second);
        gcLog.set(Calendar.MILLISECOND,milli);
        
        gcMonthBuffer.roll(Calendar.MONTH,true);
       
        if ((gcMonthBuffer.get(Calendar.MONTH))==0)
            year++;
        
        if (gcLog.before(gcMonthBuffer)){
            gcLog.set(Calendar.YEAR,year);
        }else{
            gcLog.set(Calendar.YEAR,year-1);
        }    
            
                    
        return gcLog;
    }
    
    
    
    /**
     * Only exact, case-sensitive three-letter English abbreviations are recognised.
     */
    private int getMonthInt(String month){
    	int retVal=-1;
    	
    	if (month.equals("Jan")){
    		retVal=GregorianCalendar.JANUARY;
    	}else if (month.equals("Feb")){
    		retVal=GregorianCalendar.FEBRUARY;
    	}else if (month.equals("Mar")){
    		retVal=GregorianCalendar.MARCH;
    	}else if (month.equals("Apr")){
    		retVal=GregorianCalendar.APRIL;
    	}else if (month.equals("May")){
    		retVal=GregorianCalendar.MAY;
    	}else if (month.equals("Jun")){
    		retVal=GregorianCalendar.JUNE;
    	}else if (month.equals("Jul")){
    		retVal=GregorianCalendar.JULY;
    	}else if (month.equals("Aug")){
    		retVal=GregorianCalendar.AUGUST;
    	}else if (month.equals("Sep")){
    		retVal=GregorianCalendar.SEPTEMBER;
    	}else if (month.equals("Oct")){
    		retVal=GregorianCalendar.OCTOBER;
    	}else if (month.equals("Nov")){
    		retVal=GregorianCalendar.NOVEMBER;
    	}else if (month.equals("Dec")){
    		retVal=GregorianCalendar.DECEMBER;
    	}
    	
    	return retVal;
    }
    
}
