package com.zenrator.tools.fast;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * A Condition / Matcher / Format object is exactly what the words say it is:<br>
 * The condition ensures that the matcherInput matches a certain expression<br>
 * If it matches, then it uses the format string to build a result<br>
 * 
 * The condition is a regular expression. The matcherInput and format are
 * strings with variable markers ($0, $1, ...) that are replaced with the
 * matched values.<br>
 * 
 * There is no parent property, because it may not necessarily be bound to a FastField<br>
 * 
 */
public class FastFormatter implements StorableUdl
{

	/**
	 * A human-readable description of the formatter
	 */
	private String _description;

	/**
	 * The input the condition is matched against, with variable markers
	 */
	private String _matcherInput;

	/**
	 * The condition regular expression as a String
	 */
	private String _condition;

	/**
	 * The compiled condition
	 */
	private Pattern _conditionP;

	/**
	 * What the returned data will look like in a String format
	 */
	private String _format;

	/**
	 * The formatter version.
	 */
	private int _version;

	/**
	 * Basic Constructor Sets the default values of this object
	 */
	public FastFormatter()
	{
		_description = "No description set";
		// "$0" is the whole matched record, so by default the condition is tested against the full
		// match.
		_matcherInput = "$0"; // The record itself
		_condition = "(.*)"; // Match anything
		// Stays null until setCondition runs, so a formatter built with this constructor cannot be
		// matched until a condition is set.
		_conditionP = null;
		_format = "$0"; // What you matched.
		_version = -1; // The version of the regular expression
	};

	public void setMatcherInput( String matcherInput )
	{
		_matcherInput = matcherInput;
	}

	/**
	 * The input the condition is matched against.
	 * 
	 * @return The matcher input, with variable markers for the matched values.
	 */
	public String getMatcherInput()
	{
		return _matcherInput;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription( String description )
	{
		_description = description;
	}

	/**
	 * The condition string gets its own read/write capability.<br>
	 * The (hidden) compiled condition gets write, since it will be updated<br>
	 * whenthe string property is updated, and re-set<br>
	 * 
	 * @return the condition matching regular expression
	 */
	public String getCondition()
	{
		return _condition;
	}

	/**
	 * The condition pattern
	 * 
	 * @return The compiled regular-expression that must match the data.
	 */
	public Pattern getConditionP()
	{
		return _conditionP;

	}

	/**
	 * Sets the condition regular expression and compiles it.
	 * The default value is (.*)<br>
	 * 
	 * @param condition
	 * 
	 */
	public void setCondition( String condition ) throws MalformedPatternException
	{
		PatternCompiler pc = new Perl5Compiler();

		// Compiled before the string is stored, so a malformed pattern throws and leaves both the
		// old condition and its compiled form unchanged.
		_conditionP = pc.compile( condition, FastEvaluator.COMPILE_MASK );
		_condition = condition;
	}

	/**
	 * The formatted string output is given access<br>
	 * When it is retrieved, it will be logically formatted into an output variable
	 * 
	 * @return The format pattern for the formatter object.
	 */
	public String getFormat()
	{
		return _format;
	}

	/**
	 * A valid string that represents what to put in the variable bound to the
	 * Formatter<br>
	 * 
	 * @param format
	 *            The format string.
	 */
	public void setFormat( String format )
	{
		_format = format;
	}

	public int getVersion()
	{
		return _version;
	}

	public void setVersion( int version )
	{
		_version = version;
	}

	/**
	 * This will use the description to describe this formatter.
	 * 
	 * @return The description.
	 */
	@Override
	public String toString()
	{
		return this.getDescription();
	}

	/**
	 * Construct a formatter based on information in an Udl.
	 * 
	 * @param udl
	 *            Udl that presumably contains FastFormatter information.
	 * @throws FastException
	 *             Thrown for problems in FastFormatter creation.
	 */
	public FastFormatter( Udl udl ) throws FastException
	{
		if ( null == udl ) { throw new FastException( "FastFormatter cannot be formed with NULL Udl" ); }
		if ( udl.getName().equals( "FastFormatter" ) )
		{
			Udl ucondition = udl.getAttribute( "condition" );
			Udl udescription = udl.getAttribute( "description" );
			Udl uformat = udl.getAttribute( "format" );
			Udl uversion = udl.getAttribute( "version" );
			Udl umatcherInput = udl.getAttribute( "matcherInput" );
			// matcherInput is the only optional attribute; leaving it out matches against the
			// whole record.
			if ( null == umatcherInput )
			{
				_matcherInput = "$0";
			}
			else
			{
				_matcherInput = umatcherInput.getDataAsString();
			}
			if ( null == ucondition ) { throw new FastException(
					"FastFormatter cannot be formed without condition" ); }
			_condition = ucondition.getDataAsString();
			PatternCompiler pc = new Perl5Compiler();
			try
			{
				// Compiled at load time so a bad condition rejects the formatter here and does not
				// fail later at match time.
				_conditionP = pc.compile( _condition, FastEvaluator.COMPILE_MASK );
			}
			catch ( MalformedPatternException mpe )
			{
				throw new FastException( "FastFormatter cannot be formed with invalid condition '" + _condition + "'" );
			}

			if ( null == udescription ) { throw new FastException(
					"FastFormatter cannot be formed without description" ); }
			_description = udescription.getDataAsString();
			if ( null == uformat ) { throw new FastException( "FastFormatter cannot be formed without format" ); }
			_format = uformat.getDataAsString();
			if ( null == uversion ) { throw new FastException( "FastFormatter cannot be formed without version" ); }
			_version = uversion.getDataAsInt();
		}
		else
		{
			throw new FastException( "FastFormatter cannot be formed with " + udl.getName() + " Udl" );
		}
	}

	/**
	 * Converts the FastFormatter object to a Udl representation.
	 * 
	 * @return The Udl that represents this FastFormatter.
	 */
	public Udl toUdl()
	{
		Udl udl = new Udl( "FastFormatter" );
		udl.addAttribute( "condition", _condition );
		udl.addAttribute( "description", _description );
		udl.addAttribute( "format", _format );
		udl.addAttribute( "version", _version );
		// matcherInput is always written, so a stored formatter reads back with the same value.
		udl.addAttribute( "matcherInput", _matcherInput );

		return udl;
	}
}
