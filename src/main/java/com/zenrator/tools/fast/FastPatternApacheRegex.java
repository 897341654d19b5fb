/*
 * Holds one alert pattern made of two Perl5 regular expressions compiled with Apache ORO: the
 * pattern, which isContained searches for anywhere in the input, and the matcher, which getMatches
 * requires to match the whole input and whose groups become the match list. fillAlert then runs
 * each field's formatters against that list and sets the normalized values on an Alert. Compiled
 * expressions are cached in fields, and a compile failure is remembered so it is not retried until
 * a setter replaces the source. The object round-trips through a FastPattern UDL, and FACTORY
 * builds instances from UDL for callers that take a pattern factory.
 */
package com.zenrator.tools.fast;

import com.zenrator.puma.alerts.Alert;
import com.zenrator.util.ParameterizedFactory;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * This class stores information regarding a fast Pattern: This class can read
 * and write this pattern information from UDL
 * 
 * 
 */
public class FastPatternApacheRegex implements StorableUdl, FastStatement, FastAlertPattern {

	/**
	 * Source of the expression isContained searches for; stays empty if the UDL has no pattern
	 * attribute.
	 */
	private String _pattern = "";

	/**
	 * Source of the expression getMatches applies to the whole input; the default matches any
	 * input and is kept when the UDL has no matcher attribute.
	 */
	private String _matcher = ".*";

	private String _description = "(enter pattern name here)";

	private int _version = 0;

	private String _alertName = "GeneralSecurity";

	/**
	 * FastField entries, kept in insertion order; fillAlert and toUdl process them in this order.
	 */
	private Vector _fields = new Vector();
	
	// remember expressions that failed to compile so they are not retried
	private boolean _matcherExcept = false;
	/**
	 * Compiled form of _matcher, null until first compiled or set directly.
	 */
	private Pattern _matcherP;
	private boolean _patternExcept = false;
	private Pattern _patternP;

	public FastPatternApacheRegex() {
		;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * Stores a compiled matcher without touching _matcher or the failure flag, so getMatcherP
	 * returns it as long as the flag is clear and _matcher is non-null.
	 */
	public void setMatcherP( Pattern matcherP )	{
		_matcherP = matcherP;
	}
	
	public void setPatternP( Pattern patternP )	{
		_patternP = patternP;
	}

	/**
	 * Returns the compiled matcher, compiling and caching it on first use.
	 * Returns null if there is no matcher or it failed to compile before.
	 * 
	 * @return the compiled pattern
	 */
	public Pattern getMatcherP() throws FastCenterException {
		// Only the first failed compile throws; the flag then makes every later call return null,
		// which getMatches reports as "Matcher unavailable".
		if( _matcherExcept || _matcher == null )
			return null;

		if (_matcherP == null) {
			PatternCompiler p5c = new Perl5Compiler();
			try {
				_matcherP = p5c.compile( _matcher, FastEvaluator.COMPILE_MASK );
			} catch( MalformedPatternException e ) {
				_matcherExcept = true;
				throw new FastCenterException( "Malformed matcher: /" + _matcher + "/ cause: " + e.toString() );
			}
		}
		return _matcherP;
	}

	/**
	 * Returns the compiled pattern, compiling and caching it on first use.
	 * Returns null if there is no pattern or it failed to compile before.
	 * 
	 * @return the compiled pattern
	 */
	public Pattern getPatternP() throws FastCenterException {
		if( _patternExcept || _pattern == null )
			return null;

		if (_patternP == null) {
			PatternCompiler p5c = new Perl5Compiler();
			try {
				_patternP = p5c.compile(_pattern, FastEvaluator.COMPILE_MASK);
			} catch( MalformedPatternException e ) {
				_patternExcept = true;
				throw new FastCenterException( "Malformed pattern: /" + _pattern + "/ cause: " + e.toString() );
			}
		}
		return _patternP;
	}

	public String getPattern() {
		return _pattern;
	}

	public void setPattern(String pattern) {
		// The failure flag and any compiled pattern are cleared, so getPatternP compiles the new
		// expression.
		_patternExcept = false;
		_patternP = null;
		_pattern = pattern;
	}

	public String getMatcher() {
		return _matcher;
	}

	public void setMatcher(String matcher) {
		// The failure flag and any compiled matcher are cleared, so getMatcherP compiles the new
		// expression.
		_matcherExcept = false;
		_matcherP = null;
		_matcher = matcher;
	}

	public int getVersion() {
		return _version;
	}

	public void setVersion(int version) {
		_version = version;
	}

	public String getAlertName() {
		return _alertName;
	}

	public void setAlertName(String alertName) {
		_alertName = alertName;
	}

	public int getFieldCount() {
		return _fields.size();
	}

	public FastField getField(int x) {
		// Out-of-range indexes give null instead of an exception.
		if (x >= 0 && x < _fields.size()) {
			return (FastField) _fields.get(x);
		}
		return null;
	}

	/**
	 * Out-of-range indexes are ignored; removing shifts later fields down by one.
	 */
	public void removeField(int x) {
		if (x >= 0 && x < _fields.size()) {
			_fields.remove(x);
		} else {
			return;
		}
	}

	/**
	 * A null UDL is ignored; if FastField construction throws, the exception propagates and
	 * nothing is added.
	 */
	public void addField(Udl udl) throws FastException {
		if (udl != null) {
			_fields.add(new FastField(udl));
		}
	}

	public void addField(FastField ff) {
		if (ff != null) {
			_fields.add(ff);
		}
	}

	/**
	 * This constructor takes a Udl that describes a Fast Pattern object.
	 */
	public FastPatternApacheRegex(Udl udl) throws FastException {
		// Unlike the setters, missing or malformed attributes do not throw: each problem prepends
		// a marker to _description and the object is still built. For example, with alertName and
		// version missing the description becomes "INVALID! version null; INVALID! alertName null;
		// " followed by the stored text. Only a null UDL or one not named FastPattern throws.
		PatternCompiler p5c = new Perl5Compiler();
		if (udl == null) {
			throw new FastException(
					"FastPattern cannot be formed with null UDL");
		}
		if (udl.getName().equals("FastPattern")) {
			Udl ualertName = udl.getAttribute("alertName");
			Udl umatcher = udl.getAttribute("matcher");
			Udl upattern = udl.getAttribute("pattern");
			Udl uversion = udl.getAttribute("version");
			Udl udescription = udl.getAttribute("description");

			if (udescription == null) {
				_description = "INVALID PATTERN! description was null: ";
			} else {
				_description = udescription.getDataAsString();
			}
			if (ualertName == null) {
				_description = "INVALID! alertName null; " + _description;
			} else {
				_alertName = ualertName.getDataAsString();
			}
			if (umatcher == null) {
				_description = "INVALID! matcher null; " + _description;
			} else {
				_matcher = umatcher.getDataAsString();
				// A malformed matcher leaves _matcherP null with the failure flag unset, so the
				// first getMatcherP call compiles it again and throws FastCenterException.
				try {
					_matcherP = p5c.compile(_matcher, FastEvaluator.COMPILE_MASK);
				} catch (MalformedPatternException mpe) {
					_description = "INVALID MATCHER!; " + _description;
				}
			}
			if (upattern == null) {
				_description = "INVALID! pattern null; " + _description;
			} else {
				_pattern = upattern.getDataAsString();
				try {
					_patternP = p5c.compile(_pattern, FastEvaluator.COMPILE_MASK);
				} catch (MalformedPatternException mpe) {
					_description = "INVALID PATTERN!; " + _description;
				}
			}
			if (uversion == null) {
				_description = "INVALID! version null; " + _description;
			} else {
				_version = uversion.getDataAsInt();
			}

			// Only children named FastField are used; a field that fails to build is skipped with
			// its message prepended to the description, and the remaining fields still load in
			// order.
			Enumeration uenum = udl.getElements();
			while (uenum.hasMoreElements()) {
				Udl elem = (Udl) uenum.nextElement();
				if (elem.getName().equals("FastField")) {
					try {
						FastField ff = new FastField(elem);
						_fields.add(ff);
					} catch (FastException fe) {
						_description = "INVALID! Error constructing FastPattern '"
								+ _pattern
								+ "'::"
								+ fe.getMessage()
								+ "; "
								+ _description;
					}
				}
			}
		} else {
			throw new FastException("FastPattern cannot be formed using "
					+ udl.getName() + " UDL object.");
		}
	}

	/**
	 * This function takes the information in this class and creates a UDL
	 * object that describes a fast pattern object.
	 * 
	 * @see #FastPatternApacheRegex(Udl)
	 */
	public Udl toUdl() {
		// Writes the attribute names the constructor reads, so any INVALID markers in the
		// description are stored too and come back on the next load.
		Udl udl = new Udl("FastPattern");
		udl.addAttribute("alertName", _alertName);
		udl.addAttribute("matcher", _matcher);
		udl.addAttribute("pattern", _pattern);
		udl.addAttribute("version", _version);
		udl.addAttribute("description", _description);
		for (int x = 0; x < _fields.size(); x++) {
			FastField ff = (FastField) _fields.get(x);
			udl.addElement(ff.toUdl());
		}
		return udl;
	}

	@Override
	public Object prepareInput( CharSequence rawData ) {
		// isContained and getMatches cast their rawData to PatternMatcherInput, so they must be
		// given the object returned here.
		return new PatternMatcherInput( rawData.toString() );
	}

	@Override
	public boolean isContained(Object rawData, ToolContext toolContext) throws FastCenterException {
		Pattern pattern = getPatternP();
		if( pattern == null )
			throw new FastCenterException( "Pattern unavailable: /" + _pattern + "/" );
		PatternMatcherInput input = (PatternMatcherInput)rawData;
		try {
			// The matcher comes from the tool context and is reused across calls on it; counter 0
			// is posted only when contains returns normally.
			boolean ret = getPatternMatcher(toolContext).contains(input, pattern);
			toolContext.system()._statRegex[0].post();
			return ret;
		} finally {
			// contains advances the input's current offset past the match; resetting it lets the
			// same prepared input be tested again from the start by the next isContained or
			// getMatches call.
			input.setCurrentOffset(input.getBeginOffset());
		}
	}
	
	@Override
	public List getMatches( Object rawData, ToolContext toolContext ) throws FastCenterException {
		Pattern matcher = getMatcherP();
		if( matcher == null )
			throw new FastCenterException( "Matcher unavailable: /" + _matcher + "/" );
		PatternMatcherInput input = (PatternMatcherInput)rawData;
		try {
			PatternMatcher pm = getPatternMatcher(toolContext);
			// matches succeeds only if the matcher covers the entire input, unlike the search done
			// by contains; counter 1 counts these attempts.
			boolean chkFastPatternMatcher = pm.matches( input, matcher );
			toolContext.system()._statRegex[1].post();
			if(chkFastPatternMatcher == false)
				return null;
			MatchResult old_mr = pm.getMatch();
			List mr = new Vector();
			if(old_mr==null)
			{	return(null); }
			// groups() counts group 0, the whole match, so the list starts with the full matched
			// text; for matcher (\w+)=(\d+) on "a=1" the list is ["a=1", "a", "1"].
			for( int i = 0; i < old_mr.groups(); i++ ){
				mr.add(old_mr.group(i));
			}
			return mr;
		} finally {
			input.setCurrentOffset(input.getBeginOffset());
		}
	}

	@Override
	public Alert fillAlert( List matches, Alert alert, ToolContext toolContext ) {
		// Counts every formatter condition tried across all fields; it is posted to counter 2 once
		// at the end.
		int regexCount = 0;
		int fieldCount = getFieldCount();
		for (int y = 0; y < fieldCount; y++) {
			FastField ff = getField(y);
			Object normalizedData = null;

			// Formatters are tried in order and the first whose condition matches the entire
			// normalized matcher input wins; that condition's groups are appended after matches,
			// so with 3 matches and 2 condition groups the format is normalized against a 5-entry
			// list whose last two entries come from the condition.
			int formatterCount = ff.getFormatterCount();
			if (formatterCount != 0) {
				int z;
				PatternMatcher pm = getPatternMatcher(toolContext);
				for (z = 0; z < formatterCount; z++) {
					FastFormatter ffmt = ff.getFormatter(z);
					Pattern cond = ffmt.getConditionP();
					// The formatter's matcher input is first normalized against the incoming
					// matches, and the condition is tested against that string rather than against
					// the raw data.
					String slightlyCookedData = (String)FastEvaluator.normalizeData(ffmt.getMatcherInput(), matches, 1);
					boolean testFormatter = pm.matches(slightlyCookedData, cond);
					regexCount++;
					if (testFormatter) {
						// getMatch is read right after matches because the shared matcher keeps
						// only the last match.
						MatchResult new_mr = pm.getMatch();
						int groupsSize = new_mr.groups();
						Vector newV = new Vector(matches.size()+groupsSize);
						newV.addAll(matches);
						for(int i=0;i<groupsSize;i++)
							newV.add(new_mr.group(i));
						normalizedData = FastEvaluator.normalizeData(
								ffmt.getFormat(), newV, ff.getType());
						break;
					}
				}
				// didn't match any formatters, use field default
				if (z == formatterCount) {
					normalizedData = FastEvaluator.normalizeData(
							ff.getDefaultValue(), matches, ff.getType());
				}
			} else {
				normalizedData = FastEvaluator.normalizeData(ff
						.getDefaultValue(), matches, ff.getType());
			}

			// now set the normalizedData to the alert!!
			boolean testField = FastEvaluator.setFieldOnAlert(alert, ff
					.getFieldName(), normalizedData);
			// A field that cannot be set only posts a debug message; the remaining fields are
			// still processed and the alert is returned.
			if (!testField) {
				FastEvaluator.postDebug("Unable to set field "
						+ ff.getFieldName() + " on " + alert + " with "
						+ normalizedData, 5);
			}
		}
		toolContext.system()._statRegex[2].post(regexCount);
		return alert;
	}

	/**
	 * Lazily puts one Perl5Matcher in the context's value slot and reuses it afterwards; the slot
	 * must hold a PatternMatcher or null, or the cast fails.
	 */
	private PatternMatcher getPatternMatcher(ToolContext tc) {
		PatternMatcher pm = (PatternMatcher)tc.value();
		if(pm == null) {
			pm = new Perl5Matcher();
			tc.value(pm);
		}
		return pm;
	}
	
	public static ParameterizedFactory<FastAlertPattern, Udl> getFactory() {
		return FACTORY;
	}
	
	/**
	 * Uses only the first UDL and ignores any others; a FastException becomes
	 * IllegalArgumentException, which FastToolId converts back into FastException.
	 */
	public static final ParameterizedFactory<FastAlertPattern, Udl> FACTORY = new ParameterizedFactory<FastAlertPattern, Udl>() {
		public FastAlertPattern get(Udl... parameter) {
			if (parameter.length < 1)
				throw new IllegalArgumentException(
						"Apache ORO fast pattern requires parameters: Udl");
			try {
				return new FastPatternApacheRegex(parameter[0]);
			} catch (FastException e) {
				throw new IllegalArgumentException(
						"Failed to create Apache ORO fast pattern: "
						+ e.getMessage(), e);
			}
		}
	};	

}
