package com.zenrator.tools.fast;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.FastCenter;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.AlertDataVisible;
import com.zenrator.puma.alerts.InternalNewToolData;
import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.GC;
import com.zenrator.util.IpAddressByteArray;
import com.zenrator.util.Log;
import com.zenrator.util.MalformedMacAddressException;
import com.zenrator.util.stat.EpsStat;
import com.zenrator.util.stat.StatFactory;
import com.zenrator.utilities.MacAddressByteArray;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * FastEvaluator is the central class for all of the FAST components.  When given
 * a string of data via the evaluate method, FastEvaluator looks up the FastToolId
 * for the key, tries its patterns against the data and posts the resulting Alert.
 * Data that no pattern matches is reported with an error Alert.
 *
 * @see com.zenrator.tools.fast.FastPatternApacheRegex
 *
 */
public class FastEvaluator implements AlertListener
{
	private static final String MODULE = "FastEvaluator";

	// tracks the reference of a FastTool identifier and FastToolId for later
	// lookup
	private final ConcurrentHashMap _fastToolIds;

	// Cached values of all tool contexts....
	private final ConcurrentHashMap<String, ToolContext> _toolContexts;

	// Forces GC calls periodically to minimize system space;
	private int _gcTimer = 0;
	private final int _gcInterval;
	private final float _gcMemlimit;
	private final boolean _gcEnabled;
	
	// EPS statistics for the evaluator
	final EpsStat _statRegex[];

	// Variable markers ($0, $1, ...) used in formats and matcher inputs
	private static final String _varSig = "$";

	/**
	 * Grows on demand in getTag, so markers past $9 are created lazily; index x always holds the
	 * string "$" + x.
	 */
	private static final Vector _variableKeys = new Vector(Arrays.asList(new String[]
	{ _varSig + "0", _varSig + "1", _varSig + "2", _varSig + "3", _varSig + "4", _varSig + "5", _varSig + "6",
			_varSig + "7", _varSig + "8", _varSig + "9" }));

	/**
	 * Starts at 1000 so the first timestamp parse failure is logged straight away; it is shared
	 * and updated without locking.
	 */
	private static int _timestampError = 1000;

	// FASTCENTER //
	private final FastCenter _fast = FastCenter.getInstance();

	// EvaluatePattern debugging statics
	final static int DEBUG_VERY_VERBOSE = 10;

	final static int DEBUG_VERBOSE = 8;

	final static int DEBUG_BRANCHES = 6;

	final static int DEBUG_ERROR_RECOVERY = 5;

    // Standard compilation settings
	public static final int COMPILE_MASK = 32784;
	
	public FastEvaluator()
	{
		// The evaluator is given three no-op stats when built with no arguments.
		this( new EpsStat[]
		{ StatFactory.NOP_EPS, StatFactory.NOP_EPS, StatFactory.NOP_EPS } ); // TODO Fast: Add this to ContegoCoreProperties!
	}

	/**
	 * Instantiates a new FastEvaluator instance, and loads all necessary
	 * hashes. Sets the fast reference to the FASTCENTER instance. The
	 * FASTCENTER is the central repository location shared by all other objects
	 * in this context.
	 * 
	 * @param statRegex
	 *            EPS stat for the evaluator.
	 */
	public FastEvaluator( EpsStat[] statRegex )
	{
		super();
		boolean gcEnabled = false;
		int gcInterval = 20;
		float gcMemlimit = 0.20F;
		try
		{
			// A missing property takes the string default shown; only a malformed number turns
			// extra GC off, and then the interval and limit keep whatever values were parsed
			// before the failure.
			gcEnabled = Boolean.valueOf(
					ContegoCorePropertyMap.getInstance().puma().getProperty( "extraGcEnabled", "true" ) ).booleanValue();
			gcInterval = Integer.parseInt( ContegoCorePropertyMap.getInstance().puma()
					.getProperty( "gcInterval", "30" ) );
			gcMemlimit = Float.parseFloat( ContegoCorePropertyMap.getInstance().puma().getProperty( "gcMemlimit",
					"0.10" ) );
		}
		catch ( NumberFormatException e )
		{
			gcEnabled = false;
		}
		_gcEnabled = gcEnabled;
		_gcInterval = gcInterval;
		_gcMemlimit = gcMemlimit;
		_fastToolIds = new ConcurrentHashMap();
		_toolContexts = new ConcurrentHashMap<String, ToolContext>();
		_statRegex = statRegex;
	}

	/**
	 * Method to add a new FastToolId to the list managed by this
	 * FastEvaluator instance. A FastToolId can have many expressions that can
	 * be used to parse and interpret the data coming from a node. Each
	 * FastToolId is identified with a key (as String), which is how the
	 * FastEvaluatator will find the expression configuration when evaluating
	 * data.
	 * 
	 * @param fid
	 *            The FastToolId to add.
	 */
	public void addFastToolId( FastToolId fid )
	{
		if ( fid == null )
		{
			postAlert( generateErrorAlert( "null FastToolId received", "Fail to add FastToolId to operating set" ) );
			return;
		}
		String key = fid.getId();
		// A second FastToolId with the same id replaces the first.
		_fastToolIds.put( key, fid );
		postLog( "Added ToolId:" + key );
	}

	/*
	 * methods that other classes can use
	 */
	public static boolean evaluateContains( String rawData, String pattern ) throws MalformedPatternException
	{
		Pattern p = compile( pattern );

		PatternMatcher pm = new Perl5Matcher();
		// contains succeeds on a match anywhere in rawData, while evaluateMatch needs the whole
		// string to match.
		return pm.contains( rawData, p );
	}

	/**
	 * Evaluates the rawData string by attempting to find the previously
	 * compiled pattern in it.
	 * 
	 * @param rawData
	 *            The raw data to be searched.
	 * @param pattern
	 *            The previously compiled pattern to search for.
	 * @return True if the pattern was found in the data, false otherwise.
	 * 
	 * @see #compile(String)
	 */
	public static boolean evaluateContainsCompiled( String rawData, Object pattern )
	{
		PatternMatcher pm = new Perl5Matcher();
		// The cast throws ClassCastException unless the object came from compile.
		return pm.contains( rawData, (Pattern) pattern );
	}

	/**
	 * Evaluates the pattern against the actual data.
	 * 
	 * @param rawData
	 *            The data to evaluate.
	 * @param pattern
	 *            The regex pattern (as a String) used to match.
	 * @return True if there is a match, or false otherwise.
	 * @throws MalformedPatternException
	 *             If there is a problem with the pattern.
	 */
	public static boolean evaluateMatch( String rawData, String pattern ) throws MalformedPatternException
	{
		Pattern p = compile( pattern );

		PatternMatcher pm = new Perl5Matcher();
		return pm.matches( rawData, p );
	}

	/**
	 * Evaluates the the rawData string to find out if it is a match to the
	 * compiled pattern previously created.
	 * 
	 * @param rawData
	 *            The data to match.
	 * @param pattern
	 *            The compiled regex pattern to match.
	 * @return True if the data matches, false otherwise.
	 * 
	 * @see #compile(String)
	 */
	public static boolean evaluateMatchCompiled( String rawData, Object pattern )
	{
		PatternMatcher pm = new Perl5Matcher();
		return pm.matches( rawData, (Pattern) pattern );
	}

	/**
	 * Evaluates the the rawData string to find out if it is a match to the
	 * pattern. If the data is a match, the MatchResult from the match is
	 * returned.
	 * 
	 * @param rawData
	 *            The data to match.
	 * @param pattern
	 *            The regex pattern to match.
	 * @return The MatchResult if there is a match, null otherwise.
	 * @throws MalformedPatternException
	 * 
	 * @see #compile(String)
	 */
	public static MatchResult evaluateMatches( String rawData, String pattern ) throws MalformedPatternException
	{
		Pattern p = compile( pattern );

		PatternMatcher pm = new Perl5Matcher();
		pm.matches( rawData, p );
		// getMatch gives null when matches failed, so callers must check before reading groups.
		return pm.getMatch();
	}

	/**
	 * Converts a MatchResult to a new Vector with parsed string data.
	 * 
	 * @param old_mr
	 *            The MatchResult value to be converted.
	 * @return The Vector of strings from the MatchResult. The strings are added
	 *         so that an index from an element in the original MatchResult
	 *         matches the index of the same element in the new vector.
	 */
	public static Vector convertMatchResultToVector( MatchResult old_mr )
	{
		Vector mr = new Vector(); // new Vector.
		// Group 0 is the whole match, so element i of the vector is the value that marker $i
		// refers to.
		for ( int i = 0; i < old_mr.groups(); i++ )
		{
			mr.add( old_mr.group( i ) ); // Add the element.
		}
		return mr;
	}

	/**
	 * Takes an already created MatchResult, and creates a new MatchResult by
	 * matching over certain fields with condition-matcher pairs.
	 * 
	 * @param mr
	 *            The MatchResult being translated into a new MatchResult
	 * @param ffmt
	 *            The FastFormatter to use for this trannslation
	 * @return The vector of fields if there is a match, null otherwise.
	 */
	public static Vector newMatchResultFieldsForFormatter( MatchResult mr, FastFormatter ffmt )
	{
		PatternMatcher pm = new Perl5Matcher();
		Pattern cond;
		String Data;

		// Only the first formatter's condition is tried here; the data is the matcher input with
		// its markers filled from mr.
		cond = ffmt.getConditionP();
		// type 1: string
		Data = (String) normalizeData( ffmt.getMatcherInput(), convertMatchResultToVector( mr ), 1 );
		boolean testFormatter = pm.matches( Data, cond );
		if ( testFormatter )
		{
			MatchResult new_mr = pm.getMatch();
			Vector retVal = new Vector();
			for ( int i = 0; i < new_mr.groups(); i++ )
			{
				retVal.add( new_mr.group( i ) );
			}
			return retVal;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Compiles the pattern string with an Apache Perl5 compiler.
	 * 
	 * @param pattern
	 *            Pattern to compile.
	 * @return Compiled pattern
	 * @throws MalformedPatternException
	 *             Gets thrown by the Apache perl compiler.
	 */
	public static Pattern compile( String pattern ) throws MalformedPatternException
	{
		PatternCompiler p5c = new Perl5Compiler();
		return p5c.compile( pattern, COMPILE_MASK );
	}

	/**
	 * This is the method primarily used to return the data of a field. It
	 * takes the rawData (from the mr parameter) and associates it with a
	 * field. The field can have expressions (FastFormatters) associated with
	 * it that can optionally be used to transform the data; if none of them
	 * matches, the field's default value is used.
	 * 
	 * @param ff
	 *            The field that is associated with the data.
	 * @param mr
	 *            The values of data that will be assigned to this field.
	 * @return The string form of the value normalized to the field type, or
	 *         null if it could not be normalized.
	 */
	public static String evaluateField( FastField ff, Vector mr )
	{
		PatternMatcher pm = new Perl5Matcher();
		int z;
		int formatterCount;
		Object normalizedData = null;

		// Formatters are tried in order and the first whose condition matches wins; later ones are
		// never looked at.
		formatterCount = ff.getFormatterCount();
		if ( formatterCount != 0 )
		{
			for ( z = 0; z < formatterCount; z++ )
			{
				FastFormatter ffmt = ff.getFormatter( z );
				Pattern cond = ffmt.getConditionP();
				// type 1: string
				String slightlyCookedData = (String) normalizeData( ffmt.getMatcherInput(), mr, 1 );
				boolean testFormatter = pm.matches( slightlyCookedData, cond );
				if ( !testFormatter ) continue;
				MatchResult old_mr = pm.getMatch();

				// The formatter's groups are appended after the fields
				// already parsed out of the result.
				Vector newV = (Vector) mr.clone();
				for ( int i = 0; i < old_mr.groups(); i++ )
				{
					newV.add( old_mr.group( i ) ); // Add the element.
				}
				normalizedData = normalizeData( ffmt.getFormat(), newV, ff.getType() );
				break;
			}
			// z only equals formatterCount when no formatter matched
			if ( z == formatterCount )
			{
				// Also reached when a formatter was found but normalizeData returned null only if
				// z stayed at formatterCount, which the break prevents.
				normalizedData = normalizeData( ff.getDefaultValue(), mr, ff.getType() );
			}
		}
		else
		{
			normalizedData = normalizeData( ff.getDefaultValue(), mr, ff.getType() );
		}

		if ( normalizedData == null ) return null;

		return normalizedData.toString();
	}

	/**
	 * @param key
	 * @param alias
	 * @param rawData
	 */
	public void evaluate( String key, String alias, String rawData )
	{
		// Null or empty data is dropped with no alert.
		if ( rawData == null || rawData.length() <= 0 ) return;
		// To minimize memory usage, force GCs to occur periodically....
		if ( _gcEnabled && _gcTimer++ % _gcInterval == 0 )
		{
			Runtime rt = Runtime.getRuntime();
			long temp_mem = 0;
			temp_mem = rt.freeMemory();
			if ( temp_mem < ( rt.totalMemory() * _gcMemlimit ) )
			{
				if ( GC.getInstance().runGc( false, false ) )
				{
					Log.status( "GC", "Mem free before: " + temp_mem + " Mem free after: " + rt.freeMemory()
							+ " mem total: " + rt.totalMemory() );
				}

			}
		}
		// Lookup the related ToolInfo for this alias in a repository....
		ToolContext newTc = new ToolContext( _fast.getReader( alias ), this );
		ToolContext toolContext = _toolContexts.putIfAbsent( alias, newTc );
		if ( toolContext == null ) toolContext = newTc;

		long then = System.currentTimeMillis();

		FastToolId fid = (FastToolId) _fastToolIds.get( key );
		if ( fid == null )
		{
			postAlert( generateErrorAlert( "Cannot Evaluate " + key + "(" + alias + ")::" + rawData,
					"Evaluation error for key " + key + ". Could not resolve FastToolId for key" ) );
			return;
		}

		int patternCount = fid.getPatternCount();
		if ( patternCount > 0 )
		{
			FastStatement fp = fid.getPattern( 0 );
			// The input is prepared once using the first pattern and then reused for every other
			// pattern of this tool id.
			Object dataBuffer = fp.prepareInput( rawData );
			if ( evaluatePattern( fp, key, alias, dataBuffer, toolContext ) ) { return; }
			for ( int x = 1; x < patternCount; x++ )
			{
				fp = fid.getPattern( x );
				// Patterns are tried in order and evaluation stops at the first one that produces
				// or handles an alert.
				if ( evaluatePattern( fp, key, alias, dataBuffer, toolContext ) ) { return; }
			}
		}
		long now = System.currentTimeMillis();
		postDebug( "Could not find matching pattern for data from " + alias + " for " + key + "," + ( now - then )
				+ "ms", DEBUG_ERROR_RECOVERY );
		// Reached for an empty pattern list as well as when no pattern matched.
		postAlert( generateErrorAlert( rawData, "Unmatched " + key + " " + alias + " data" ) );
	}

	private boolean evaluatePattern( FastStatement fp, String key, String alias, Object rawData,
			final ToolContext toolContext )
	{
		boolean success = false;
		try
		{
			// A FastCenterException is logged and counts as no match, so the next pattern is
			// tried.
			success = fp.isContained( rawData, toolContext );
		}
		catch ( FastCenterException e )
		{
			Log.error( MODULE, e.toString() );
			Log.debug( MODULE, e, 3 );
		}

		if ( !success ) { return false; }
		List mr = null;
		try
		{
			mr = fp.getMatches( rawData, toolContext );
		}
		catch ( FastCenterException e )
		{
			Log.error( MODULE, e.toString() );
			Log.debug( MODULE, e, 3 );
		}
		if ( mr == null ) { return false; }

		// Every FastStatement reaching this point must be a FastPatternApacheRegex or the cast
		// throws.
		String alertName = ( (FastPatternApacheRegex) fp ).getAlertName();
		Alert a = AlertDataVisible.getNewAlert( alertName, alias );
		// No alert object for this name still counts as handled, so later patterns are not tried
		// and no error alert is posted.
		if ( a == null ) { return true; }

		a = fp.fillAlert( mr, a, toolContext );
		// A failed fill counts as no match, letting the caller try the next pattern.
		if ( a == null ) { return false; }

		postAlert( a );
		return true;
	}

	/**
	 * @param description
	 */
	static void postLog( String description )
	{
		Log.status( MODULE, description );
	}

	/**
	 * @param description
	 * @param level
	 */
	static void postDebug( String description, int level )
	{
		Log.debug( MODULE, description, level );
	}

	/**
	 * @param description
	 * @param eventInfo
	 * @return
	 */
	public static Alert generateErrorAlert( String description, String eventInfo )
	{
		InternalNewToolData cntd = new InternalNewToolData( MODULE );
		cntd.setEventInfo( eventInfo );
		cntd.setExtraneousInfo( description );
		return cntd;
	}

	/**
	 * Posts an Alert with the FAST system
	 * 
	 * @param a
	 *            The alert to be posted.
	 */
	public void postAlert( Alert a )
	{
		if ( a == null )
		{
			Log.error( MODULE, "Tried to post null alert" );
			return;
		}
		_fast.postAlert( a );
	}

	private static String getTag( int x )
	{
		// The size check outside the lock avoids synchronizing in the common case; the loop
		// rechecks inside the lock so concurrent callers never add the same marker twice.
		if ( x >= _variableKeys.size() )
		{
			synchronized ( _variableKeys )
			{
				while ( x >= _variableKeys.size() )
				{
					_variableKeys.add( _varSig + _variableKeys.size() );
				}
			}
		}
		return (String) _variableKeys.get( x );
	}

	/**
	 * Turns RawData into possibly-strongly-typed-data. The variable markers
	 * ($0, $1, ...) in the formatter are replaced with the matching entries of
	 * mr, and the result is converted to the object for the given field type.
	 * 
	 * @param formatter
	 *            The format string holding the variable markers.
	 * @param mr
	 *            The matched values the markers refer to.
	 * @param type
	 *            The field type to convert to.
	 * @return An object of the field type, or null if it could not be converted.
	 */
	static Object normalizeData( String formatter, List mr, int type )
	{
		String normalized = formatter;
		StringWriter head = new StringWriter( normalized.length() );
		String tag;
		String tail = normalized;
		int x = -1;
		int y = -1;
		do
		{
			tag = _varSig;
			y = tail.indexOf( tag );
			/*
			 * every cycle through the loop eliminates at least one variable
			 * marker
			 */
			if ( y >= 0 )
			{
				// look for a variable marker
				for ( x = mr.size() - 1; x >= 0; x-- )
				{ // for each variable marker indicated in pattern marker...
					// if enough data existed to have a backref tag, see if its
					// the one were interested in...
					tag = getTag( x );
					// A marker is only replaced when mr holds that index; "$5" with 3 values is
					// left as literal text.
					if ( tail.substring( y ).startsWith( tag ) ) break; // if we
					// found
					// it, stop
					// looking
				}
				if ( x >= 0 )
				{
					// if we found a used backref, substitute it
					int lostLen = tag.length();
					head.write( tail.substring( 0, y ) );
					head.write( (String) mr.get( x ) );
					tail = tail.substring( y + lostLen );
				}
				else
				{
					// else move past this backref
					head.write( tail.substring( 0, y + 1 ) );
					tail = tail.substring( y + 1 );
				}
			}
			else
			{
				head.write( tail ); // otherwise we're done with back
				// references
				tail = "";
			}
		} while ( y >= 0 && tail.length() > 0 );
		normalized = head.toString();

		try
		{
			switch ( type )
			{
			case 1: // string
				return normalized;
			case 2: // integer
				return new Integer( normalized );
			case 6: // long
				return new Long( normalized );
			case 5: // byte
				try
				{
					return Byte.valueOf( normalized );
				}
				catch ( NumberFormatException e )
				{
					// Text that is not a decimal byte falls back to the code of its first
					// character; empty text cannot be converted and gives null.
					if ( normalized.length() == 0 ) break;
					return new Byte( normalized.getBytes()[0] );
				}
			case 0: // IP address
				IpAddressByteArray iaba = IpAddressByteArray.valueOf( normalized );
				if ( iaba != null ) { return iaba; }
				// An unparsable address falls through to the final debug message and returns null.
				break;
			case 8: // MAC address
				return new MacAddressByteArray( normalized );

			case 7: // byte array
				// Byte arrays must be written as "{B" followed by the values, for example
				// "{B1,2,3}".
				if ( normalized.startsWith( "{B" ) )
				{
					return parseByteArray( normalized.substring( 2 ) );
				}
				break;
			case 3: // integer or string vector
				if ( normalized.startsWith( "{I" ) )
				{
					// A non-integer element throws NumberFormatException, caught below, so the
					// whole vector becomes null.
					return parseIntVector( normalized.substring( 2 ) );
				}
				else if ( normalized.startsWith( "{S" ) )
				{
					return parseStrVector( normalized.substring( 2 ) );
				}
				break;
			// Type 127 returns null on purpose and skips the failure logging below.
			case 127: // null
				return null;
			case 4: // timestamp
				try
				{
					// Tries the JDBC escape form first, then a count of milliseconds since the
					// epoch, and finally the current time, so a timestamp field is never null.
					return Timestamp.valueOf( normalized.toString() );
				}
				catch ( IllegalArgumentException iae )
				{
					try
					{
						return new Timestamp( Long.parseLong( normalized ) );
					}
					catch ( NumberFormatException nfe )
					{
						_timestampError++;
						if ( _timestampError >= 1000 )
						{
							_timestampError = 0;
							Log.error(
									MODULE,
									"Timestamp parse error, returning current time; this prints for every 1000 timestamp parse errors" );
						}
						return new Timestamp( System.currentTimeMillis() );
					}
				}
			// Unknown types fall through to the debug message below and return null.
			default:
				postDebug( "Unknown::" + type + "::" + normalized, DEBUG_ERROR_RECOVERY );
			}
		}
		catch ( NumberFormatException e )
		{
			postDebug( e.toString() + "::" + type + "::" + normalized, DEBUG_ERROR_RECOVERY );
		}
		catch ( MalformedMacAddressException e )
		{
			postDebug( e.toString() + "::" + type + "::" + normalized, DEBUG_ERROR_RECOVERY );
		}

		postDebug( "Unable to resolve type:" + type + ": for data :" + normalized + ":", DEBUG_ERROR_RECOVERY );
		return null;
	}

	/**
	 * Places data onto the Alert through AlertDataVisible without having to
	 * test for field type.
	 * 
	 * @param fieldName
	 *            The name of the field to set.
	 * @param data
	 *            The value to set to the field.
	 * @param alertObject
	 *            The alert to add the data to.
	 * @return true if successful
	 */
	static boolean setFieldOnAlert( Alert alertObject, String fieldName, Object data )
	{
		try
		{
			AlertDataVisible.setData( fieldName, data, alertObject );
		}
		catch ( DataExceededException e )
		{
			return false;
		}
		return true;
	}

	/**
	 * Parses out an array of byte data. The values are separated by
	 * whitespace, commas, or the closing brace.
	 * 
	 * @param input
	 *            input without the leading "{B"
	 * @return The array of bytes, empty if a value is not a byte.
	 */
	private static byte[] parseByteArray( String input )
	{
		StringTokenizer tok = new StringTokenizer( input, " ,}" );
		int cnt = tok.countTokens();
		// Input with no tokens gives an empty array instead of null.
		if ( cnt < 1 ) return new byte[0];
		byte[] res = new byte[tok.countTokens()];
		cnt = 0;
		try
		{
			while ( tok.hasMoreElements() )
			{
				res[cnt++] = Byte.parseByte( tok.nextToken() );
			}
			return res;
		}
		catch ( NumberFormatException e )
		{
			// One value out of byte range, for example 300, empties the whole result.
			return new byte[0];
		}
	}

	/**
	 * Parses out a vector of Integers.
	 * 
	 * @param input
	 *            The string stripped of the leading {I.
	 * @return The converted vector data.
	 */
	private static Vector parseIntVector( String input )
	{
		Vector v = new Vector();
		StringTokenizer tok = new StringTokenizer( input, " ,}" );
		String t = null;
		while ( tok.hasMoreTokens() )
		{
			t = tok.nextToken();
			v.add( Integer.valueOf( t ) );
		}
		return v;
	}

	/**
	 * Splits comma-separated String data into trimmed elements. The input
	 * string should be stripped of the beginning {S.
	 * 
	 * @param input
	 * @return The fields to format.
	 */
	private static Vector parseStrVector( String input )
	{
		Vector v = new Vector();
		// Delimiters are returned as tokens so that empty elements can be told apart: "a,,b}"
		// gives "a", "", "b".
		StringTokenizer tok = new StringTokenizer( input, ",}", true );
		String t = null;
		boolean gotDelim = true;
		while ( tok.hasMoreTokens() )
		{
			t = tok.nextToken();
			// if we got two delims in a row, put in an empty element
			if ( t.equals( "," ) )
			{
				if ( !gotDelim )
				{
					gotDelim = true;
					continue;
				}
				// A leading comma also adds an empty element, since gotDelim starts true.
				v.add( "" );
				continue;
			}
			// if we find the end brace, leave
			else if ( t.equals( "}" ) ) { return v; }
			gotDelim = false;
			// if we have data, parse add it as an element
			v.add( t.trim() );
		}
		return v;
	}

	public Set getToolIds()
	{
		// This is a live view of the map, so later additions or clear calls are reflected in it.
		return _fastToolIds.keySet();
	}

	public void clear()
	{
		// Only tool ids are dropped; cached tool contexts stay.
		_fastToolIds.clear();
	}

	public FastToolId getToolId( String id )
	{
		return (FastToolId) _fastToolIds.get( id );
	}

}
