package com.zenrator.puma.commands.agent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps substrings of network text in HTML anchor tags whose href and visible text are both the
 * matched substring; text between matches is copied through unchanged.
 */
public class ExplorerStringFormatter {

	/**
	 * Pattern for "IP-like" addresses (#.#.#.#) within a network-like string.
	 */
	public static Pattern _ipPattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");

	/**
	 * Pattern for networkAddressesToLinks and fqdnToLink.<p>
	 * Used to add an href around the network addresses within a network-like string.
	 * <p>
	 * These start with a word and are followed by a '.' followed by one or 
	 * more words or dashes, separated by '.'.  So, 'google.com' and 'whois.arin.net'
	 * are valid.  Host names with more parts also have to be matched, including all of them.
	 * Adding the (...)* allows matching "all of it."
	 * <p>
	 */
	public static Pattern _hostNamePattern = Pattern.compile("[\\w-]+\\.[\\w-]+(\\.[\\w-]+)*");
	
	/**
	 * Pattern for ipRangeToLink.<p>
	 * Add an href to IP RANGE strings of the following form:
	 * NET-#-#-#-#-#
	 */
	public static Pattern _ipRangePattern = Pattern.compile("NET-\\d*-\\d*-\\d*-\\d*-\\d*");
	
	/**
	 * The three pieces are emitted in order: _link1 + match + _link2 + match + _link3, e.g. "a
	 * google.com b" becomes "a <a href=\"google.com\">google.com</a> b".
	 */
	private static String _link1 = "<a href=\"";
	private static String _link2 = "\">";
	private static String _link3 = "</a>";
	
    /**
     * Each match consumes the input up to its end, so matches never overlap; a null argument
     * throws from the matcher, and an empty string returns empty.
     */
    public static String networkAddressesToLinks(String preString) {
     
    	StringBuffer strBuffer = null;
    	String tempString = preString;
		  
		// Result string to build.
        StringBuffer formattedString = new StringBuffer();
        
        int start = 0;
        int end = 0;
        
        // Check for network address
        Matcher matcher = _hostNamePattern.matcher(tempString);
        boolean isMatchFound = matcher.find();
		if (isMatchFound) {
			while (isMatchFound) {
				strBuffer = new StringBuffer();
				// Get start & end of matched pattern
				start = matcher.start();
				end = matcher.end();

				// Text before the match is copied first, so nothing between matches is lost.
				strBuffer.append(tempString.substring(0, start));
				strBuffer.append(_link1);
				strBuffer.append(tempString.substring(start, end));
				strBuffer.append(_link2);
				strBuffer.append(tempString.substring(start, end));
				strBuffer.append(_link3);

				// Append to result
				formattedString.append(strBuffer.toString());
				// Prep for next match
				tempString = tempString.substring(end);
				// A new matcher is built on the remaining tail, so offsets from start() and end()
				// are always relative to tempString, not the original input.
				matcher = _hostNamePattern.matcher(tempString);
				isMatchFound = matcher.find();

				// Leftover text after the last match is appended only once, when no further match
				// exists.
				if (!isMatchFound){
					// Append Leftovers
					formattedString.append(tempString);
				}
			}
		} else {
			// Append Leftovers
			formattedString.append(tempString);
		}
	  return formattedString.toString();
    }
    
    /**
     * Uses the same host-name pattern as networkAddressesToLinks, so the output for any input is
     * identical.
     */
    public static String fqdnToLink(String preString) {
        
    	StringBuffer strBuffer = null;
    	String tempString = preString;
		  
		// Result string to build.
        StringBuffer formattedString = new StringBuffer();
        
        int start = 0;
        int end = 0;
        
        // Check for network address
        Matcher matcher = _hostNamePattern.matcher(tempString);
        boolean isMatchFound = matcher.find();
		if (isMatchFound) {
			while (isMatchFound) {
				strBuffer = new StringBuffer();
				
				// Get start & end of matched pattern
				start = matcher.start();
				end = matcher.end();

				strBuffer.append(tempString.substring(0, start));
				strBuffer.append(_link1);
				strBuffer.append(tempString.substring(start, end));
				strBuffer.append(_link2);
				strBuffer.append(tempString.substring(start, end));
				strBuffer.append(_link3);

				// Append to result
				formattedString.append(strBuffer.toString());
				// Prep for next match
				tempString = tempString.substring(end);
				matcher = _hostNamePattern.matcher(tempString);
				isMatchFound = matcher.find();

				if (!isMatchFound){
					// Append Leftovers
					formattedString.append(tempString);
				}
			}
		} else {
			// Append Leftovers
			formattedString.append(tempString);
		}
          
	  return formattedString.toString();
    }
    
    /**
     * Only "NET-" followed by five dash-separated digit runs is linked; each run may be empty, so
     * "NET-----" also matches.
     */
    public static String ipRangeToLink(String preString) {
        
    	StringBuffer strBuffer = null;
    	String tempString = preString;
        
		  
		// Result string to build.
        StringBuffer formattedString = new StringBuffer();
        
        int start = 0;
        int end = 0;
         
        // Check for IP range
        Matcher matcher = _ipRangePattern.matcher(tempString);
        boolean isMatchFound = matcher.find();
		if (isMatchFound) {
			while (isMatchFound) {
				strBuffer = new StringBuffer();
				// Get start & end of matched pattern
				start = matcher.start();
				end = matcher.end();

				strBuffer.append(tempString.substring(0, start));
				strBuffer.append(_link1);
				strBuffer.append(tempString.substring(start, end));
				strBuffer.append(_link2);
				strBuffer.append(tempString.substring(start, end));
				strBuffer.append(_link3);

				// Append to result
				formattedString.append(strBuffer.toString());
				// Prep for next match
				tempString = tempString.substring(end);
				// Restarting on the tail keeps start and end relative to the substring just taken.
				matcher = _ipRangePattern.matcher(tempString);
				isMatchFound = matcher.find();

				if (!isMatchFound){
					// Append Leftovers
					formattedString.append(tempString);
				}
			}
		} else {
			// Append Leftovers
			formattedString.append(tempString);
		}
        
	  return formattedString.toString();
    }
}
