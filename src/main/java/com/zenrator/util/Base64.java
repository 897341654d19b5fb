/*
 * Encodes bytes as a string over this alphabet and decodes it back. A leading character stores how
 * many zero bytes were appended to reach a multiple of three, then each three-byte group becomes
 * four six-bit characters, and decode trims that padding from the output length.
 */
package com.zenrator.util;

public class Base64
{
	/**
	 * Base64 alphabet with a hyphen (-) in place of the usual slash. The first character of an encoded
	 * string holds the padding count.
	 */
	private static final String CODESTRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+-";

	public static String encode(byte[] source)
	{
		StringBuffer encode = new StringBuffer();

		// Four input bytes give padding 2, so the loop runs six times and yields 'C' plus eight
		// characters; an empty array yields just 'A'.
		int padding = 3 - (source.length % 3);
		byte[] n = new byte[4];
		if (padding == 3)
			padding = 0;

		encode.append(CODESTRING.charAt((byte) padding));

		for (int i = 0; i < (source.length + padding); i++)
		{
			if (i < source.length)
				n[i % 3] = source[i];
			else
				n[i % 3] = 0;

			if (i % 3 == 2)
			{
				// Packs the three bytes big-endian into 24 bits, then splits them into four
				// six-bit alphabet indexes.
				int temp = (n[2] & 0xff) + ((n[1] & 0xff) << 8)
						+ ((n[0] & 0xff) << 16);
				n[0] = (byte) ((temp >> 18) & 63);
				n[1] = (byte) ((temp >> 12) & 63);
				n[2] = (byte) ((temp >> 6) & 63);
				n[3] = (byte) (temp & 63);
				encode.append(CODESTRING.charAt(n[0]));
				encode.append(CODESTRING.charAt(n[1]));
				encode.append(CODESTRING.charAt(n[2]));
				encode.append(CODESTRING.charAt(n[3]));
			}

		}
		return encode.toString();
	}

	public static byte[] decode(String source)
	{
		if (source == null || source.length() <= 0)
			throw new RuntimeException("Encoded string not valid.");

		// The leading character must be one of the first three alphabet entries, a padding count
		// from 0 to 2.
		if (CODESTRING.indexOf(source.charAt(0)) <= 2
				&& CODESTRING.indexOf(source.charAt(0)) >= 0)
		{
			int len = (((source.length() - 1) / 4) * 3)
					- (byte) CODESTRING.indexOf(source.charAt(0));
			if (len < 0)
				throw new RuntimeException("Encoded string not valid.");
			if ((source.length() - 1) % 4 != 0)
				throw new RuntimeException("Encoded string not valid.");

		}
		else
			throw new RuntimeException("Encoded string not valid.");

		// A nine-character string led by 'C' gives two groups, 6 bytes minus 2 padding, so 4
		// bytes; the bounds checks below drop the padded bytes of the last group.
		byte[] decode = new byte[(((source.length() - 1) / 4) * 3)
				- (byte) CODESTRING.indexOf(source.charAt(0))];
		byte[] n = new byte[4];
		int offset = 0;
		source = source.substring(1);

		for (int i = 0; i < source.length(); i++)
		{
			n[i % 4] = (byte) CODESTRING.indexOf(source.charAt(i));

			if (i % 4 == 3)
			{
				int temp = (n[3] & 63) + ((n[2] & 63) << 6)
						+ ((n[1] & 63) << 12)
						+ ((n[0] & 63) << 18);

				n[0] = (byte) ((temp >>> 16) & 255);
				n[1] = (byte) ((temp >>> 8) & 255);
				n[2] = (byte) (temp & 255);

				decode[offset] = n[0];
				if (offset + 1 < decode.length)
					decode[offset + 1] = n[1];
				if (offset + 2 < decode.length)
					decode[offset + 2] = n[2];
				offset += 3;
			}
		}
		return decode;
	}
}
