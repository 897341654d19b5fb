/*
 * Reads each record through the inherited arrayReadLine, decodes it with the inherited charset and
 * rewrites it using two Perl5 patterns compiled in the constructor. A header match stores capture
 * group 1 as the accumulated value and returns the line unchanged. A body match returns the
 * previous value followed by the line, cut before the newly captured value and a configured
 * suffix. Any other line gets the current value prefixed. Because the accumulated value carries
 * over from one readLine call to the next, output depends on reading the records in file order.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Buffered log file that carries a value captured from a report header or body
 * line and prefixes it to the following lines.
 */
public class AccumulatorLogFile extends BufferedLogFile {

  public static final CvsInfo VERSION = new CvsInfo("$Id: AccumulatorLogFile.java 23861 2011-03-11 01:23:07Z devuser $");

  @Override
  public CvsInfo version() {
    return VERSION;
  }

  @Override
  public String module() {
    return null;
  }

  private static final int COMPILE_MASK = 16;
  public static final  String CONFIG_timeZone = "timeZone";
  public static final  String CONFIG_headerpattern = "patternOfReportStart";
  public static final  String CONFIG_accumulatorpattern = "patternOfReportBody";
  public static final String CONFIG_prePatternStrToStrip = "prePatternStringToStrip";

  private String _accumulated_string;
  private String _pre_accum_string_to_strip;
  
  private PatternMatcher _pattern_matcher = 	new Perl5Matcher();
  private PatternCompiler _pat5com	    = 	new Perl5Compiler();
  private Pattern	  _header_patt;
  private Pattern	  _body_patt;

  public AccumulatorLogFile(PropertyMap configuration) throws IOException, FileNotFoundException, IllegalArgumentException {
    super(configuration);
	String charset = configuration.getProperty("charset","US-ASCII");
	String timezone = configuration.getProperty(CONFIG_timeZone, null);
	// Starts empty, so lines read before any match are returned without a prefix.
	_accumulated_string = "";
	_pre_accum_string_to_strip = configuration.getProperty(CONFIG_prePatternStrToStrip, "");
	// A malformed pattern is logged rather than thrown, so construction still succeeds.
	try {
		_header_patt = _pat5com.compile(configuration.getProperty(CONFIG_headerpattern, ""), COMPILE_MASK);
		_body_patt = _pat5com.compile(configuration.getProperty(CONFIG_accumulatorpattern, ""), COMPILE_MASK);
		Log.task_debug(this, new Object[]{"header_pattern", _header_patt.getPattern(), " body_pattern=", _body_patt.getPattern()});
	} catch (MalformedPatternException mpe) {
		Log.exception(version().toString(), mpe);
	}
  }

  @Override
  public LogFileFactory getFactory() {
    return FACTORY;
  }

  public static final LogFileFactory FACTORY = new LogFileFactory() {

      @Override
      public LogFile getInstance(IFastCenter fastcenter, Udl configuration) throws IOException, FileNotFoundException, IllegalArgumentException {
        // Copies the Udl settings into a property map, because the constructor reads only a
        // PropertyMap.
        SimplePropertyMap settings = new SimplePropertyMap(new HashMap(), null);
        UdlMap.putAll(settings, configuration);
        LogFile lf = new AccumulatorLogFile(settings);
        lf.setFastCenter(fastcenter);
        return lf;
      }

  };
  @Override
  public String readLine() throws IOException {
	  // Receives the record's start and length within the array returned by arrayReadLine.
	  int [] b = new int[2];

	  byte buf[] = super.arrayReadLine(b);
	  if(buf == null) {
		  return null;
	  }
	  String return_line = "";
	  // The record still ends with its delimiter, and Perl5Matcher.matches needs the whole string
	  // to match, so both patterns must allow for that delimiter.
	  String original_line = new String(buf, b[0], b[1], _charset);
	  if(_pattern_matcher.matches(original_line, _header_patt)) { 
		// You got a new header line, stuff it in the accumulator
		MatchResult matchresults = _pattern_matcher.getMatch();
		_accumulated_string = matchresults.group(1);
		Log.event_debug(this, new Object[]{" accumulator in header entry: ", _accumulated_string});
		return_line = original_line;
	  } else if (_pattern_matcher.matches(original_line, _body_patt))  {
		// A body line returns the accumulated string preceding it.
		MatchResult matchresults = _pattern_matcher.getMatch();
		// Example: accumulated "A", line "xyz-B\n", group 1 "B", strip string "-". The joined text
		// is "Axyz-B\n", which is cut at the index of "B" to give "Axyz-". Dropping one character
		// for the strip string leaves "Axyz", and "B" becomes the new accumulated value.
		return_line = _accumulated_string + original_line;
		_accumulated_string = matchresults.group(1);
		return_line = return_line.substring(0, return_line.indexOf(_accumulated_string));
		// Removes only as many characters as the strip string has, without checking what they are.
		return_line = return_line.substring(0, return_line.length() - _pre_accum_string_to_strip.length());
		Log.event_debug(this, new Object[]{"accumulator in body entry: " + _accumulated_string});
	  } else {
		return_line = _accumulated_string + original_line;
	  }
	  Log.return_debug(this, new Object[]{"readLine() returns: ", return_line});
	  return return_line;
  }

	/**
	 * Returns 0 until a header or body line has matched.
	 */
	public int accumulatedStringLength() {
		return _accumulated_string.length();
	}
}
