/*
 * Holds a six-byte MAC address in the inherited _data array, taken either as a byte array or
 * parsed from hex text separated by ':' or '-'. Parsing records which separator was used, and
 * getStringValue renders with it. Equality, hashing and ordering always use the colon-separated
 * hex form, so the same bytes parsed from different separators compare equal.
 */
package com.zenrator.utilities;

import com.zenrator.util.MalformedMacAddressException;

import java.util.StringTokenizer;

public class MacAddressByteArray extends ByteArray implements Cloneable, java.io.Serializable
{	
	private static final int NUM_TOKENS = 6;
	/**
	 * Only toByteArray changes this, and only to "-", when it takes the dash fallback.
	 */
	private String tokenseperator = ":";

	public MacAddressByteArray ()
	{
		super();
		// A null _data means no address, which getStringValue renders as "".
		_data = null;
	}

	public MacAddressByteArray ( String macaddress ) throws MalformedMacAddressException
	{
		super();
		if (macaddress!=null)
		{ _data = toByteArray( macaddress );	}
		else { throw new MalformedMacAddressException();}
	}

	public MacAddressByteArray ( byte[] address ) throws MalformedMacAddressException
	{
		super();
		// A null array is accepted and leaves no address; the length is checked only for a
		// non-null array, and the array is stored by reference.
		if ( address != null && address.length != 6 )
		{ throw new MalformedMacAddressException("MacAddress must have 6 tokens."); }
		_data = address;
	}

	// utility to tokenize string representation of MAC address into Java byte
	// array; accepts ':' or '-' as separator
	public byte[] toByteArray( String address ) 
	throws MalformedMacAddressException
	{
		
		if ( address == null ) { throw new MalformedMacAddressException(); }

		StringTokenizer tokenizer
		= new StringTokenizer( address, ":" );
		int numTok = tokenizer.countTokens();
		
		// A string with no colon gives one token, e.g. "00-1A-2B-3C-4D-5E", so it is split again
		// on '-'.
		if(numTok == 1)
		{
			tokenizer = new StringTokenizer(address, "-");
			MacAddressByteArray.this.setSeparator("-");
			numTok = tokenizer.countTokens();
		}
		
		// For example, "00:1A:2B" gives 3 tokens and fails with "Expected 6 got 3".
		if ( numTok != NUM_TOKENS )
		{ 
			
			throw new MalformedMacAddressException("Expected " + NUM_TOKENS + " got " + numTok); 
		}

		byte[] byteArray = new byte[NUM_TOKENS];

		int i = 0;
		while ( i < NUM_TOKENS )
		{
			try
			{
				// Base-16 parsing accepts a sign, so "-1" parses and is then rejected by the range
				// check, while "FF" gives 255 and is stored as the byte -1.
				int macInt = Integer.parseInt( tokenizer.nextToken(), 16 );
				if ( macInt < 0 || macInt > 255 )
				{
					throw new MalformedMacAddressException("Byte "+i+"="+macInt+" is out of range");
				}
				else
				{
					byteArray[i] = (byte) macInt;
					i++;
				}
			}
			catch ( NumberFormatException e )
			{
				throw new MalformedMacAddressException( e.getMessage() );
			}
		}

		return byteArray;
	}

	public String getStringValue()
	{
		if(_data != null)
		{	return toHexString(MacAddressByteArray.this.tokenseperator);	}
		else
		{   
			return "";
		}

	}

	// default string version of the MAC address
	public String toString()
	{
		return getStringValue();
	}

	// needed to 'update'/change mac address or first time instantiating
	public void setAddress ( byte[] newaddress ) throws MalformedMacAddressException
	{
		if(newaddress != null && newaddress.length != 6)
		{
			throw new MalformedMacAddressException();
		}
		_data = newaddress;
	}
	public void setAddress ( String newaddress ) throws MalformedMacAddressException
	{
		if(newaddress!=null)
		{	_data=toByteArray(newaddress);	}
		else { throw new MalformedMacAddressException();}
	}

	private void setSeparator( String newseparator )
	{	tokenseperator = newseparator;	}

	// override equals to make sure MAC address class works in a collection
	public boolean equals( Object obj )
	{
		if ( obj == null )
		{ return false; }
		if ( !( obj instanceof MacAddressByteArray ) )
		{ return false; }
		MacAddressByteArray macbytearray = (MacAddressByteArray) obj;
		// Both sides are formatted with ':', whatever separator each one stored.
		return macbytearray.toHexString(":").equals( toHexString(":") );
	}

	public int hashCode()
	{
		return ( _data != null ? toHexString(":") : "" ).hashCode();
	}

	// orders by the colon-separated hex form of the address
	public int compareTo( Object obj )
	{
		// A null or non-MAC argument returns -1, so it sorts after this address.
		if ( obj == null )
		{ return -1; }
		if ( !( obj instanceof MacAddressByteArray ) )
		{ return -1; }
		MacAddressByteArray macbytearray = (MacAddressByteArray) obj;

		return ( toHexString(":").compareTo( macbytearray.toHexString(":") ) );
	}

	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			throw new Error( e );
		}
	}
}
