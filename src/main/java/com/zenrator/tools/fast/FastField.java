package com.zenrator.tools.fast;

import com.zenrator.util.udl.Udl;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is a generic way to handle fields in Alert objects.
 * A field takes its value from the matched data, where each field can have
 * many associated FastFormatters that transform the data.
 * 
 * There should be <i>no</i> service or cross cutting package-level classes
 * that deal with AlertData or Fields. They should not be considered generic
 * components for any package outside the Fast package. If they are needed, they
 * should be implemented <i> for </i> Fast in Fast or in the case of Alerts, in
 * Alert or in the com.zenrator.puma.alerts.fields package (for generics).
 *
 */
public class FastField
{
	// ////////////////// Default / Error Field Handling ///////////
	public final static String DEFAULT_VALUE = "No default value set";

	private String _fieldName;

	private int _type;

	private int _version;

	/**
	 * Represents the value of the field if the conditions are not met.
	 */
	private String _defaultValue;

	// ////////////////// Default / Error Field Handling ///////////

	/* The formatters bound to this field, tried in order.
	 */
	private Vector _formatters;

	public FastField()
	{
		_fieldName = "Undefined";
		_type = 1; // string
		_version = 0;
		// The type is 1 (string), matching normalizeData's case 1.
		_defaultValue = DEFAULT_VALUE;
		_formatters = new Vector();
	}

	/*
	 * Start of Properties
	 */

	public String getFieldName()
	{
		return _fieldName;
	}

	public void setFieldName( String name )
	{
		_fieldName = name;
	}

	public int getType()
	{
		return _type;
	}
	
	public void setType( int type )
	{
		_type = type;
	}

	public int getVersion()
	{
		return _version;
	}

	public void setVersion( int version )
	{
		_version = version;
	}

	public String getDefaultValue()
	{
		return _defaultValue;
	}

	public void setDefaultValue( String defaultValue )
	{
		_defaultValue = defaultValue;
	}

	/*
	 * Start of bound Formatters
	 */

	public int getFormatterCount()
	{
		return _formatters.size();
	}

	public FastFormatter getFormatter( int x )
	{
		// Out of range indexes give null instead of throwing.
		if ( x < 0 || x >= _formatters.size() ) { return null; }
		return (FastFormatter) _formatters.get( x );
	}

	/**
	 * Removes the specified FastFormatter from the field.
	 */
	public void removeFormatter( int x )
	{
		if ( x < 0 || x >= _formatters.size() ) { return; }
		_formatters.remove( x );
	}

	/**
	 * Adds a new FastFormatter the the field. Does not do an overwrite, nor
	 * does it do a middle insert.
	 */
	public void addFormatter( FastFormatter ff )
	{
		_formatters.add( ff );
	}

	/**
	 * This method will create a FastField from an existing Udl configuration.
	 * 
	 * @param udl
	 *            The Udl representation of the FastField.
	 * @throws FastException
	 *             Thrown if there is a problem with the Udl.
	 */
	public FastField( Udl udl ) throws FastException
	{
		// Runs the default constructor first, so _formatters exists before any formatter is added.
		this();
		if ( null == udl ) { throw new FastException( "Cannot construct FastField with NULL Udl" ); }
		if ( udl.getName().equals( "FastField" ) )
		{
			Udl udefaultValue = udl.getAttribute( "defaultValue" );
			Udl ufieldName = udl.getAttribute( "fieldName" );
			Udl utype = udl.getAttribute( "type" );
			Udl uversion = udl.getAttribute( "version" );
			// All four attributes are required; a missing one fails construction, and a field that
			// fails part way is never returned.
			if ( null == udefaultValue ) { throw new FastException(
					"FastField cannot be formed without default value" ); }
			_defaultValue = udefaultValue.getDataAsString();
			if ( null == ufieldName ) { throw new FastException( "FastField cannot be formed without field name" ); }
			_fieldName = ufieldName.getDataAsString();
			if ( null == utype ) { throw new FastException( "FastField cannot be formed without type information" ); }
			_type = utype.getDataAsInt();
			if ( null == uversion ) { throw new FastException( "FastField cannot be formed without version" ); }
			_version = uversion.getDataAsInt();

			Enumeration elementEnum = udl.getElements();
			while ( elementEnum.hasMoreElements() )
			{
				Udl elem = (Udl) elementEnum.nextElement();
				// Elements not named FastFormatter are ignored; the rest keep their Udl order,
				// which is the order evaluateField tries them in.
				if ( elem.getName().equals( "FastFormatter" ) )
				{
					try
					{
						FastFormatter ff = new FastFormatter( elem );
						_formatters.add( ff );
					}
					catch ( FastException fe )
					{
						// Prefixes the field name so the failing field can be found in the
						// configuration.
						throw new FastException( "Error constructing FastField '" + _fieldName + "'::"
								+ fe.getMessage() );
					}
				}
			}
		}
		else
		{
			throw new FastException( "FastField cannot be constructed using " + udl.getName() + " Udl" );
		}
	}

	/**
	 * This method converts the FastField to its UDL equivalent.
	 * 
	 * @return The Udl of itself.
	 */
	public Udl toUdl()
	{
		Udl udl = new Udl( "FastField" );
		udl.addAttribute( "defaultValue", _defaultValue );
		udl.addAttribute( "fieldName", _fieldName );
		udl.addAttribute( "type", _type );
		udl.addAttribute( "version", _version );

		// Formatters are written in order so that reading the Udl back gives the same trial order.
		for ( int x = 0; x < _formatters.size(); x++ )
		{
			FastFormatter ff = (FastFormatter) _formatters.get( x );
			udl.addElement( ff.toUdl() );
		}
		return udl;
	}
}
