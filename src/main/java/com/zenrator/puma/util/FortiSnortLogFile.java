/*
 * Reads lines through SimpleLogFile, keeps only those containing " type=ids " or " type=ips ", and
 * rewrites each into a snort-style alert line. Four regular expressions are tried in order, and
 * the first one that matches selects a converter. The converter assembles epoch milliseconds, a
 * bracketed attack id, the message, classification and priority, protocol and addresses. Lines
 * that fail the type filter, match no pattern, or match only the bare portscan pattern make
 * readLine return null. Every constructor calls initialize(), which builds the matchers and
 * pattern list that later calls reuse.
 */
package com.zenrator.puma.util;

import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class FortiSnortLogFile extends SimpleLogFile implements LogFile {

	private static final String MODULE = "FortiSnortLogFile";
	private static final FortiSnortLogFileFactory _factory = new FortiSnortLogFileFactory();
	private static final String SPACER = " [**]";

	public static final int COMPILE_MASK = 16;

	/**
	 * The leading and trailing spaces keep the test to a whole "type=" field, so a value such as
	 * "type=idsx" does not pass.
	 */
	private static final String IDS_TYPE = " type=i[dp]s ";

	private Pattern _correctTypePattern = null;
	private PatternMatcher _correctTypePatternMatcher = null;
	/**
	 * Holds the compiled patterns at indices 0 to 3, and convertVectorToSnortFormat relies on
	 * those indices to choose a converter.
	 */
	private Vector _patternList = new Vector();
	private PatternMatcher _patternMatcher = null;

	public FortiSnortLogFile() {
		initialize();
	}

	public FortiSnortLogFile(File logfile) throws IOException {
		super(logfile);
		initialize();
	}

	public FortiSnortLogFile(Udl configuration) throws IllegalArgumentException, IOException  {
		super(configuration);
		initialize();
	}

	@Override
	public String readLine() throws IOException {
		String retVal = null;
		// A null from the underlying reader means no line is available yet, and that null is
		// passed through unchanged.
		String line = super.readLine();
		if (line != null) {
			// Only pay attention to lines with type=i[dp]s
			if (idsType(line)) {

				// Convert to snort format
				retVal = convertToSnortFormat(line);
			}
		}

		return retVal;
	}

	@Override
	public LogFileFactory getFactory() {
		return _factory;
	}

	private void initialize() {

		// Initialize pattern matchers
		try {
			_correctTypePatternMatcher = new Perl5Matcher();
			_correctTypePattern = compile(IDS_TYPE);
		} catch (Exception ex) {
			Log.exception(MODULE, ex);
		}

		// Compile patterns
		try {
			// Matcher
			_patternMatcher = new Perl5Matcher();

			// Pattern 0
			Pattern pattern = compile(".*date=([^\\s]+) time=([^\\s]+).*pri=([^\\s]+).*attack_id=(\\d+).*src=([^\\s]+) dst=([^\\s]+) src_port=(\\d+) dst_port=(\\d+).*proto=(\\d+)\\sservice=([^\\s]+).*msg=\"([^:]+):([^\"]+)\".*");
			// The compile helper either returns a pattern or throws, so a failed compile skips
			// every later add, and the remaining patterns are logged as one exception.
			if (pattern != null) {
				_patternList.add(0, pattern);
			}

			// Pattern 1
			pattern = compile(".*date=([^\\s]+) time=([^\\s]+).*pri=([^\\s]+).*attack_id=(\\d+).*src=([^\\s]+) dst=([^\\s]+).*proto=(\\d+)\\sservice=([^\\s]+).*msg=\"([^:]+):([^\"]+)\".*");
			// Pattern 1 would also match lines that carry ports, because its ".*" absorbs the port
			// fields, so it must stay after pattern 0.
			if (pattern != null) {
				_patternList.add(1, pattern);
			}

			// Pattern 2
			pattern = compile(".*date=([^\\s]+) time=([^\\s]+).*pri=([^\\s]+).*attack_id=(\\d+).*msg=\"portscan:\\s+Port-scan from ([^\\s]+) ends,\\s+([^\"]+)\".*");
			if (pattern != null) {
				_patternList.add(2, pattern);
			}

			// Pattern 3
			pattern = compile(".*msg=\"portscan:.*");
			// Catches any portscan message that pattern 2 did not match; its converter returns
			// null, so such lines are dropped rather than logged as unmatched.
			if (pattern != null) {
				_patternList.add(3, pattern);
			}

		} catch (Exception ex) {
			Log.exception(MODULE, ex);
		}

	}

	private static Pattern compile(String pattern) throws MalformedPatternException {
		PatternCompiler p5c = new Perl5Compiler();
		return p5c.compile(pattern, COMPILE_MASK);
	}


	private boolean idsType(String line) {
		boolean retVal = false;
		if (_correctTypePatternMatcher.contains(line, _correctTypePattern)) {
			retVal = true;
		}
		return retVal;
	}

	private String convertToSnortFormat(String line) {
		String retVal = null;

		// Apply appropriate pattern to line
		Vector matchingPattern = matchPattern(line);

		// Convert matching pattern to snort format
		if (matchingPattern != null) {
			retVal = convertVectorToSnortFormat(matchingPattern);
		}

		return retVal;
	}

	private Vector matchPattern(String line) {
		Vector retVal = null;
		Vector patternResult = null;
		boolean matchFound = false;

		// The loop stops at the first success, so list order decides which converter runs.
		for (int i=0; i < _patternList.size() && !matchFound; i++) {
			Pattern pattern = (Pattern) _patternList.get(i);
			if (pattern != null) {
				_patternMatcher.matches(line, pattern);
				MatchResult matchResult = _patternMatcher.getMatch();
				if (matchResult != null) {
					patternResult = convertMatchResultToVector(matchResult);
					matchFound = true;
					retVal = patternResult;
					// The pattern index is appended after the groups, so the converters read
					// groups by their own numbers and the index is found with lastElement().
					retVal.add(new Integer(i));
				}
			}
		}

		if (!matchFound) {
			Log.error(MODULE, "Could not match this fortisnort line with a converter pattern: " + line);
		}
		return retVal;
	}

	private static Vector convertMatchResultToVector(MatchResult old_mr) {
		Vector mr = null;
		if (old_mr != null) {
			mr = new Vector();
			// Index 0 holds the whole match, so the capture group numbered n lands at vector index
			// n.
			for (int i=0; i < old_mr.groups(); i++) {
				mr.add(old_mr.group(i));
			}
		}
		return mr;
	}

	private String convertVectorToSnortFormat(Vector matchingPattern) {
		String retVal = null;

		if (matchingPattern != null) {
			// The index of the matching pattern is the last element
			int patternIndex = ((Integer) matchingPattern.lastElement()).intValue();
			switch (patternIndex) {
			// Index 0 falls to the default branch, and so would any index added later without its
			// own case.
			case 1:
				retVal = convertPattern1_DefaultNoPorts(matchingPattern);
				break;
			case 2:
				retVal = convertPattern2_spp_portscan(matchingPattern);
				break;
			case 3:
				retVal = null;
				break;
			// Pattern 0 or any other pattern
			default:
				retVal = convertPattern0_Default(matchingPattern);
				break;
			}
		}

		return retVal;
	}

	// Default handler
	private String convertPattern0_Default(Vector matchingPattern) {
		String retVal = null;

		// Uses pattern 0's groups: 1 date, 2 time, 3 pri, 4 attack_id, 5 src, 6 dst, 7 src_port, 8
		// dst_port, 9 proto, 10 service, 11 message prefix, 12 message text.
		retVal = getLongDate((String) matchingPattern.get(1), (String) matchingPattern.get(2)) +  // Long DateTime
		getAttackId(null, (String) matchingPattern.get(4), null) + 								   // [1:AttackId:1]
		getMessage((String) matchingPattern.get(11), (String) matchingPattern.get(12)) +           // Message
		SPACER +
		getClassAndPriority((String) matchingPattern.get(3), null) + 							   // Class Pri [priority]
		getProtocol((String) matchingPattern.get(9), (String) matchingPattern.get(10)) + 		   // {Protocol}
		getFromTo((String) matchingPattern.get(5), (String) matchingPattern.get(6), (String) matchingPattern.get(7), (String) matchingPattern.get(8)); // From Port To Port

		return retVal;
	}

	// Handler for lines without ports
	private String convertPattern1_DefaultNoPorts(Vector matchingPattern) {
		String retVal = null;

		// Uses pattern 1's groups, which are numbered like pattern 0's without the two port
		// groups, so proto is 7, service is 8 and the message is in 9 and 10.
		retVal = getLongDate((String) matchingPattern.get(1), (String) matchingPattern.get(2)) +  // Long DateTime
		getAttackId(null, (String) matchingPattern.get(4), null) + 								   // [1:AttackId:1]
		getMessage((String) matchingPattern.get(9), (String) matchingPattern.get(10)) +           // Message
		SPACER +
		getClassAndPriority((String) matchingPattern.get(3), null) + 							   // Class Pri [priority]
		getProtocol((String) matchingPattern.get(7), (String) matchingPattern.get(8)) + 		   // {Protocol}
		getFromTo((String) matchingPattern.get(5), (String) matchingPattern.get(6), null, null);   // From To

		return retVal;
	}


	// Pattern 2
	private String convertPattern2_spp_portscan(Vector matchingPattern) {
		String retVal = null;

		// Uses pattern 2's groups: 5 is the scanner source taken from the "Port-scan from" text,
		// and 6 is the rest of the message.
		retVal = getLongDate((String) matchingPattern.get(1), (String) matchingPattern.get(2)) +  // Long DateTime
		getAttackId("100", (String) matchingPattern.get(4), null) + 							   // [100:AttackId:1]
		"spp_portscan: End of portscan from " + (String) matchingPattern.get(5) + ":" +
		getMessage(null, (String) matchingPattern.get(6)) +                                        // Message
		SPACER +
		getClassAndPriority((String) matchingPattern.get(3), null); 							   // Class Pri [priority]

		return retVal;
	}

	private String getLongDate(String date, String time) {
		// Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException for anything else; it is read in the local time zone.
		Timestamp ts = Timestamp.valueOf(date+ " " + time);
		return (Long.toString(ts.getTime()));
	}

	private String getAttackId(String first, String attackid, String last) {
		if (first == null) {
			first = "1";
		}
		if (last == null) {
			last = "1";
		}
		// For example, attack id "12345" gives " [1:12345:1]", and the portscan converter passes
		// "100" to get " [100:12345:1]".
		String retVal = " ["+first+":" + attackid + ":"+last+"]";        // [1:AttackId:1]
		return retVal;
	}

	private String getMessage(String msgPrefix, String message) {
		String retVal = null;
		if (msgPrefix != null) {
			// The message group starts after the colon and keeps its leading space, so prefix
			// "web_misc" with " XSS attempt" becomes " WEB_MISC XSS attempt".
			retVal = " " + msgPrefix.toUpperCase() + message;
		} else {
			retVal = " " + message;
		}
		return retVal;
	}

	private String getClassAndPriority(String classification, String priority) {
		if (priority == null) {
			// Every caller passes a null priority, so it comes from the classification alone:
			// "alert" gives 1 and any other value, such as "notice", gives 5.
			if (classification.equals("alert")) {
				priority = "1";
			} else {
				priority = "5";
			}
		}
		String retVal = " [Classification: " + classification + "] [Priority: " + priority + "]"; // Class Pri [priority]
		return retVal;
	}
	private String getProtocol(String proto, String service) {
		// Check for known protocol type override
		int protocol = Integer.parseInt(proto);
		String retVal;
		switch (protocol) {
		case 1:
			retVal = " {ICMP}";
			break;
		case 6:
			retVal = " {TCP}";
			break;
		case 17:
			retVal = " {UDP}";
			break;
		default:
			// IP protocol numbers other than 1, 6 and 17 fall back to the service text, so proto
			// "47" with service "GRE" gives " {GRE}".
			retVal = " {" + service  + "}";
			break;
		}
		return retVal;
	}

	private String getFromTo(String src, String dst, String srcPort, String dstPort) {
		String retVal = null;

		// For example, source S, destination D, source port 1025 and destination port 80 give "
		// S:1025 -> D:80", and null ports give " S -> D".
		retVal = " " + src;                     // Source
		if (srcPort != null) {
			retVal += ":" + srcPort;                     // SPort
		}
		retVal += " -> " + dst;                 // Destination
		if (dstPort != null) {
			retVal += ":" + dstPort;                     // DPort
		}
		return retVal;
	}
}
