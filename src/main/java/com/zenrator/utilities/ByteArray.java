/*
 * Wraps a byte array and supplies static conversions between bytes and ints, shorts, hex text,
 * decimal text and Java-serialized objects. The instance methods read or change the single wrapped
 * array, which is shared by reference with whoever passed it in or called getByteValue. Hex output
 * comes from the shared digits table; comparison and increment treat the array as an unsigned
 * big-endian number. Externalizable writes a two-byte length followed by the bytes, and
 * readExternal reads that same layout back.
 */
package com.zenrator.utilities;

public class ByteArray implements java.io.Serializable, java.io.Externalizable
{
	/**
	 * Neither constructor leaves this null: a null argument becomes an empty array.
	 */
	protected byte _data[] = null;

	public ByteArray( byte[] data )
	{
		if (data == null) { data = new byte[0];}
		// The array is kept by reference, not copied, so increment changes the caller's array too.
		_data = data;
	}
	
	/**
	 * Externalizable deserialization needs this public no-argument constructor; readExternal then
	 * replaces the empty array.
	 */
	public ByteArray( )
	{
		_data = new byte[0];
	}
	
	public String toDecimalString( )
	{
		return toDecimalString(_data, " ");
	}
	
	public static byte[] intToBytes( int num )
	{		
		// Big-endian: 0x01020304 becomes {0x01, 0x02, 0x03, 0x04}.
		byte b[] = new byte[4];
		b[0] = ByteArray.getByte1( num );
		b[1] = ByteArray.getByte2( num );
		b[2] = ByteArray.getByte3( num );
		b[3] = ByteArray.getByte4( num );
		
		return b;
	}

	public static byte[] shortToBytes( short num )
	{		
		byte b[] = new byte[2];
		b[0] = (byte) (num >>> 8);
		b[1] = (byte) (num);
		
		return b;
	}

	public static short bytesToShort( byte[] b )
	{
		// Masking each byte stops sign extension, so {0x12, 0xFF} gives 0x12FF.
		return ((short) ((b[0]&0xff) << 8 | (b[1]&0xff)));

	}

	public static int byteArrayToInt ( byte [ ] byteArray )
	{
		int result = 0;
		int counter = 0;
		// Walks from the last byte, adding each nibble times a rising power of 16, so the first
		// byte is most significant; {0x01, 0x02} gives 2 + 1*256 = 258.
		for  (int i = byteArray.length-1; i >= 0; i--)
		{
			int lowNibble = byteArray[ i ] & 0xf; 
			int highNibble = ( byteArray[ i ] >> 4) & 0xf;
			result += lowNibble * (int) Math.pow( 16.0, counter++ );
			result += highNibble * (int) Math.pow( 16.0, counter++ );
		}
		return result;
	} 
	
	
	private static byte getByte1( int i )
	{ 
		//if number is negative, need to remove the negative bit
		//before doing bitwise shift else java fills with 1's
		if ( i < 0 )
		{
			// For -1 (0xFFFFFFFF) this leaves 0x7F after the shift, and OR-ing 0x80 restores the
			// top bit to give 0xFF.
			i = i & 0x7fffffff;
			i = i >> 24;
			i = i | 0x80;
		}
		else i = i >> 24;
		
		return ( byte ) i;
	}
	
	private static byte getByte2( int i )
	{
		i = (i >> 16);
		return ( byte ) i;
	}
	private static byte getByte3( int i )
	{
		i = (i >> 8);
		return ( byte ) i;
	}
	private static byte getByte4( int i )
	{
		return ( byte ) i;
	}

	public String toHexString( )
	{	
		return toHexStringWithSpaceSeparator( _data );
	}

	public String toHexString( String seperator )
	{
		// Only a separator that is exactly one space takes the fixed-space path; any other
		// separator goes through the general loop.
		if ( seperator != null && seperator.equals(" ") )
		{	return toHexStringWithSpaceSeparator( _data );	}
		else 
		{	return toHexString( _data, seperator );	}
	}

	public static String toHexStringWithSpaceSeparator ( byte b[] )
	{
		if ( b.length == 0 ) { return ""; }
		// Two characters per byte plus one space between bytes: three bytes need 6 + 2 = 8
		// characters.
		int bufferLength = 2*b.length + (b.length - 1);
		char charbuffer[] = new char[bufferLength];
		int charbufferIndex = 0;

		int numberOfLoops = b.length - 1;
		for (int i=0;i<numberOfLoops;i++)
		{
			charbuffer[charbufferIndex++] = digits[(b[i] >> 4) & 0x0F];
			charbuffer[charbufferIndex++] = digits[b[i] & 0x0F];
			charbuffer[charbufferIndex++] = charspace;
		}

		// The last byte is written outside the loop so no separator trails it, giving "0A FF" for
		// {0x0A, 0xFF}.
		charbuffer[charbufferIndex++] = digits[(b[numberOfLoops] >> 4) & 0x0F];
		charbuffer[charbufferIndex++] = digits[b[numberOfLoops] & 0x0F];

		return new String( charbuffer );
	}

	public static String toHexString ( byte b[], String separator )
	{
		if ( b.length == 0 ) { return ""; }
		int bufferLength = 2*b.length + separator.length()*(b.length - 1);
		char charbuffer[] = new char[bufferLength];
		int charbufferIndex = 0;

		int numberOfLoops = b.length - 1;
		for (int i=0;i<numberOfLoops;i++)
		{
			charbuffer[charbufferIndex++] = digits[(b[i] >> 4) & 0x0F];
			charbuffer[charbufferIndex++] = digits[b[i] & 0x0F];
			for ( int j = 0; j < separator.length(); j++ )
			{
				charbuffer[charbufferIndex++] = separator.charAt(j);
			}
		}

		charbuffer[charbufferIndex++] = digits[(b[numberOfLoops] >> 4) & 0x0F];
		charbuffer[charbufferIndex++] = digits[b[numberOfLoops] & 0x0F];

		return new String( charbuffer );
	}

	public static String toHexStringWithSpaceSep( int x )
	{
		// Fixed layout "XX XX XX XX"; the loop fills it from the right with unsigned shifts, so
		// 0x01020304 gives "01 02 03 04".
		final char[] buf = new char[11];

		buf[10] = digits[x & 0x0F];
		x >>>= 4;
		buf[9] = digits[x & 0x0F];
		x >>>= 4;
		buf[8] = ByteArray.charspace;
		buf[7] = digits[x & 0x0F];
		x >>>= 4;
		buf[6] = digits[x & 0x0F];
		x >>>= 4;
		buf[5] = ByteArray.charspace;
		buf[4] = digits[x & 0x0F];
		x >>>= 4;
		buf[3] = digits[x & 0x0F];
		x >>>= 4;
		buf[2] = ByteArray.charspace;
		buf[1] = digits[x & 0x0F];
		x >>>= 4;
		buf[0] = digits[x & 0x0F];

		return new String( buf );
	}

	final static char[] digits = {
			'0' , '1' , '2' , '3' , '4' , '5' ,
			'6' , '7' , '8' , '9' , 'A' , 'B' ,
			'C' , 'D' , 'E' , 'F'
	};
	final static char charspace = ' ';

	public static int hexStringWithSpaceSepToInt( String s )
	throws NumberFormatException
	{
		int x = 0;

		try {
			int powerMult = 0;
			int charCode;
			// Reads right to left, skipping positions 2, 5 and 8 without checking what is there;
			// characters after index 10 are ignored.
			for ( int i = 10; i >= 0; i-- )
			{
				if ( i != 2 && i != 5 && i != 8 )
				{
					charCode = (int)s.charAt(i);
					// Only '0'-'9' and upper-case 'A'-'F' are accepted; a lower-case digit or a
					// string shorter than 11 characters ends up as the NumberFormatException
					// below.
					if ( charCode >= 48 && charCode <= 57 )
					{
						charCode = charCode - 48;
					}
					else if ( charCode >= 65 && charCode <= 70 )
					{
						charCode = charCode - 55;
					}
					else
					{
						throw new Exception("Unknown character in hex string; ascii = "+charCode);
					}
					// Each digit sets its own nibble, so adding equals OR-ing: "01 02 03 04" gives
					// 0x01020304.
					x += charCode << ( 4 * powerMult++ );
				}
			}
		}
		catch(Exception e)
		{
			throw new NumberFormatException("Hex string '"+s+"' not in expected format 'XX XX XX XX' (e.msg = "+e.getMessage()+")");
		}

		return x;
	}

	public String toDecimalString( String seperator )
	{
		return toDecimalString( _data, seperator );
	}

	public static String toDecimalString( byte[] data, String seperator )
	{
		StringBuilder s = new StringBuilder();
		if ( data.length > 0 )
		{
			for ( int i = 0; i < data.length; i++ )
			{
				if ( i > 0 )
				{
					s = s.append(seperator);
				}
				// Bytes print unsigned, so {1, -1} gives "1 255" with a space separator.
				s = s.append(data[i]&0xff);
			}
		}
		return s.toString();
	}
	
	public static byte[] parseObject( Object o )
	{
		try
		{
			java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream dataStream = new java.io.ObjectOutputStream(baos);
			dataStream.writeObject(o);
			dataStream.reset();
			byte[] byteValue = baos.toByteArray();
			dataStream.close();
			baos.close();
			return byteValue;
		}
		catch ( Exception e )
		{
			// Any failure, such as an object that is not serializable, yields null instead of an
			// exception.
			return null;
		}
	}
	
	public static Object toObject( byte[] data )
	{
		if ( data == null ) { return null; }
		
		try
		{
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(data);
			java.io.ObjectInputStream in = new java.io.ObjectInputStream( bais );
			return in.readObject();
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	public static byte[] parseDecimalString( String decString, String seperator )
	{
		// StringTokenizer treats each separator character as a delimiter and skips empty tokens,
		// so repeated separators add no bytes.
		java.util.StringTokenizer toks = new java.util.StringTokenizer( decString, seperator );
		byte[] b = new byte[ toks.countTokens() ];
		int i = 0;
		while ( toks.hasMoreElements() )
		{
			// The int is narrowed to a byte, so "255" gives -1 (0xFF) and "256" gives 0; a
			// non-numeric token throws NumberFormatException.
			b[i] = (byte) Integer.parseInt( (String)toks.nextElement() );
			i++;
		}
		return b;
	}

	public static byte[] parseHexString( String hexString, String seperator )
	{
		java.util.StringTokenizer toks = new java.util.StringTokenizer( hexString, seperator );
		// Lookup is by position in this string, so only upper-case digits match.
		String hexCode = "0123456789ABCDEF";
		byte[] b = new byte[ toks.countTokens() ];
		int i = 0;
		while ( toks.hasMoreElements() )
		{
			String tok = (String)toks.nextElement();
			if ( tok.length() == 1 )
			{ 
				b[i] = (byte) hexCode.indexOf( tok );
			}
			else if ( tok.length() == 2 )
			{
				b[i] = (byte) hexCode.indexOf( tok.charAt(0) );
				// The compound shift narrows to byte: "FF" gives 15 << 4 = -16, then OR 15 gives
				// -1 (0xFF).
				b[i] <<= 4;
				b[i] |= (byte) hexCode.indexOf( tok.charAt(1) );
			}
			i++;
		}
		return b;
	}
	
	public String toString( )
	{
		return toHexString();
	}
	
	public int length( )
	{
		return _data.length;		
	}
	
	public byte[] getByteValue( )
	{
		return _data;
	}
	
	public void increment( )
	{
		// Adds one as a big-endian unsigned counter: the rightmost byte below 255 is raised and
		// every byte after it is zeroed, so {0x01, 0xFF} becomes {0x02, 0x00}; an empty array is
		// unchanged.
		for ( int i = _data.length - 1; i >= 0; i-- )
		{
			if ( (_data[i] & 0xff) < 255 ) 
			{
				_data[i]++;
				// bytes after the one that took the carry start over at zero
				for ( int j = i + 1; j < _data.length; j++ )
				{
					_data[j] = 0;
				}
				return;
			}
			else
			{
				if ( i == 0 ) 
				{
					// When every byte is 255 the array stays as it is instead of wrapping to zero.
					return;
				}
				else
				{
					if ( (_data[i-1] & 0xff) < 255 )
					{
						_data[i] = 0;
					}
				}
			}
		}
	} 
	
	public boolean lessThan( ByteArray b )
	{
		// Length decides first, so any shorter array counts as smaller whatever its contents:
		// {0xFF} is less than {0x00, 0x00}.
		if ( _data.length < b.length() ){ return true; }
		if ( _data.length > b.length() ){ return false; }
		
		byte[] bData = b.getByteValue();
		for ( int i = 0; i < _data.length; i++ )
		{
			if ( (_data[i] & 0xff) < (bData[i] & 0xff) )
			{
				return true;
			}
			else if ( (_data[i] & 0xff) > (bData[i] & 0xff) )
			{
				return false;
			}			
		}
		// Equal arrays are neither less nor greater, so both comparisons return false.
		return false;
	}

	public boolean greaterThan( ByteArray b )
	{
		if ( _data.length > b.length() ){ return true; }
		if ( _data.length < b.length() ){ return false; }
		
		byte[] bData = b.getByteValue();
		for ( int i = 0; i < _data.length; i++ )
		{
			if ( (_data[i] & 0xff) > (bData[i] & 0xff) )
			{
				return true;
			}
			else if ( (_data[i] & 0xff) < (bData[i] & 0xff) )
			{
				return false;
			}			
		}
		return false;
	}

	public int getInt( int offset, boolean reverse )
	{
		if ( reverse )
		{
			// With reverse set, the bytes at offset are read little-endian: 01 02 03 04 gives
			// 0x04030201, against 0x01020304 otherwise; offset + 3 must be within the array.
			return	( _data[offset] 		& 0xff ) 		 |
					(( _data[offset + 1] 	& 0xff ) << 8)	 |
					(( _data[offset + 2] 	& 0xff ) << 16) |
					(( _data[offset + 3] 	& 0xff ) << 24);
		}
		else
		{
			return	( _data[offset+ 3] 		& 0xff ) 		   |
					(( _data[offset + 2] 	& 0xff ) << 8)	 |
					(( _data[offset + 1] 	& 0xff ) << 16)	 |
					(( _data[offset] 		& 0xff ) << 24);
		}
	}
	
	public long getUnsignedInt( int offset, boolean reverse )
	{
		if ( reverse )
		{
			long val =  ( _data[offset] 		& 0xff ) 		 |
					(( _data[offset + 1] 	& 0xff ) << 8)	 |
					(( _data[offset + 2] 	& 0xff ) << 16) |
					(( _data[offset + 3] 	& 0xff ) << 24);
			
			// The int result is sign-extended into the long, so this mask keeps the low 32 bits:
			// FF FF FF FF gives 4294967295, not -1.
			return val & 0xffffffffL;
		}
		else
		{
			return ( (( _data[offset] 	& 0xff ) << 24)	 |
					(( _data[offset + 1] 		& 0xff ) << 16)	 |
					(( _data[offset + 2] 		& 0xff ) << 8) 		 |
					( _data[offset + 3] 	& 0xff ) ) & 0xffffffffL;
		}
	}

	public int getUnsignedShort( int offset, boolean reverse )
	{
		if ( reverse )
		{
			// The result is always 0 to 65535, because both bytes are masked before they are
			// combined.
			return	( _data[offset] 	& 0xff ) 	 |
					(( _data[offset + 1] 	& 0xff ) << 8);
		}
		else
		{

			return	(( _data[offset] & 0xff ) << 8) |
					(( _data[offset + 1] 	& 0xff ));
		}
	}

	public void readExternal( java.io.ObjectInput in ) throws java.io.IOException, ClassNotFoundException
	{	
		// The length is read as a signed short, which matches writeExternal because that method
		// never writes more than 32767.
		int len = (int) in.readShort();
		_data = new byte[len];
		
		in.readFully( _data );			
	}
	
	public void writeExternal( java.io.ObjectOutput out ) throws java.io.IOException
	{
		// Arrays longer than 32767 bytes are written cut down to their first 32767 bytes.
		int len = Math.min(_data.length, Short.MAX_VALUE );
		out.writeShort( len );
		
		out.write( _data, 0, len );		
	}
	
}
