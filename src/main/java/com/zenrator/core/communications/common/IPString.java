package com.zenrator.core.communications.common;

import java.io.ByteArrayOutputStream;

/**
* Class for converting between an IP formatted string and a byte array
*/
public class IPString
{
	private static final char DOT = '.';


	private static final boolean DEBUG__ = true;


	/**
	* Converts a byte array to an ASCII String formatted IP address string
	*/
	public static String toString(byte[] byteValue)
	{

		StringBuffer sb = new StringBuffer();



		for (int iVal = 0; iVal < byteValue.length; iVal++)

		{
			// Java bytes are signed, so negative values are shifted up by 256 to print as 0-255.
			// For example, -64 prints as 192.
			int unsignedByte = (int)byteValue[iVal] >= 0 ?
											(int)byteValue[iVal] :
									(256 + (int)byteValue[iVal]);

			sb.append(unsignedByte);

			// The separator is left off after index 3 only, so this produces a dotted quad for
			// 4-byte arrays.
			if (iVal != 3)
			{
				sb.append(DOT);
			}
		}

		return sb.toString();
	}

	/**
	* Converts an IP formatted string to a byte array, or null if it cannot be parsed
	*/
	public static byte[] toByteArray(String s)
	{

		int iVal;
		String str;
		int prevIndex = 0;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();


		// Any failure, including a null string or a non-numeric part, falls through to the null
		// return.
		try
		{

		for (iVal = 0; iVal < s.length(); iVal++)
		{
			if (s.charAt(iVal) == DOT)
			{
				str = s.substring(prevIndex, iVal);

				prevIndex = iVal + 1;

				baos.write(Integer.parseInt(str));

			}
		}

		str = s.substring(prevIndex, s.length());

		baos.write(Integer.parseInt(str));

		return baos.toByteArray();

		}

		catch(Exception e)
		{
		}


		return null;

	}

}
