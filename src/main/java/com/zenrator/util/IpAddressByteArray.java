package com.zenrator.util;

import com.zenrator.utilities.ByteArray;

import java.util.StringTokenizer;

public class IpAddressByteArray extends ByteArray implements Comparable, Cloneable
{
	private static final int NUM_TOKENS = 4;
	private static final byte[] DEFAULT_IPADDRESS_VALUE = { (byte) 0, (byte) 0, (byte) 0, (byte) 0 };

	/**
	 * Default constructor.
	 */
	public IpAddressByteArray()
	{
		_data = copyOf(DEFAULT_IPADDRESS_VALUE);
	}

	/**
	 * An IpAddress is defined in the form: "10.1.2.55"
	 * If it were exactly this string then the byte array for the string is expected to be:
	 * byte[0] = 10, byte[1] = 1, byte[2] = 2, byte[3] = 55
	 *
	 * @param address
	 *            - The ipaddress
	 * @throws MalformedIpAddressException
	 */
	public IpAddressByteArray(String address) throws MalformedIpAddressException
	{
		if(address != null)
		{
			_data = toByteArray(address);
		}
		else
		{
			_data = copyOf(DEFAULT_IPADDRESS_VALUE);
		}
	}

	/**
	 * Spot-specific constructor to allow inputting an IpAddress in byte-form. This is the equivalent of the above
	 * constructor if you were to enter in "10.1.2.55" then the byte array for the string is expected to be:
	 * byte[0] = 10, byte[1] = 1, byte[2] = 2, byte[3] = 55
	 *
	 * @param address the byte array that represents an IpAddress.
	 * @throws MalformedIpAddressException
	 */
	public IpAddressByteArray(byte[] address) throws MalformedIpAddressException
	{
		// A null array is accepted and stored as is, unlike the String constructor, which
		// substitutes 0.0.0.0.
		if(address != null && address.length != 4)
		{
			throw new MalformedIpAddressException();
		}

		// The caller's array is kept without copying, so later changes to it change this address.
		_data = address;
	}

	/**
	 * An IpAddress is defined in the form: "10.1.2.55" If it were exactly this string the
	 * byte array will be: byte[0] = 10, byte[1] = 1, byte[2] = 2, byte[3] = 55
	 *
	 * @param address
	 *            - The ipaddress string.
	 * @return the byte array that represents the IpAddress
	 * @throws MalformedIpAddressException
	 */
	public static byte[] toByteArray(String address) throws MalformedIpAddressException
	{
		StringTokenizer tokenizer = new StringTokenizer(address, ".");
		int numTok = tokenizer.countTokens();
		// Empty parts are skipped by StringTokenizer, so "1..2.3.4" has four tokens and is
		// rejected only if the count is wrong.
		if(numTok == NUM_TOKENS)
		{
			byte[] byteArray = new byte[NUM_TOKENS];
			try
			{
				int i = 0, ipInt;
				while(i < NUM_TOKENS)
				{
					ipInt = Integer.parseInt(tokenizer.nextToken());

					if(ipInt < 0 || ipInt > 255)
					{
						throw new MalformedIpAddressException("Byte " + i + "=" + ipInt + " is out of range");
					}

					// Values 128 to 255 are stored as negative bytes; 200 becomes -56.
					byteArray[i] = (byte)ipInt;
					i++;
				}

				return (byteArray);
			}
			catch(NumberFormatException e)
			{
				throw new MalformedIpAddressException(e.getMessage());
			}
		}
		throw new MalformedIpAddressException("Expected " + NUM_TOKENS + " got " + numTok);
	}

	/**
	 * Gets the String version of the byte array.
	 */
	public String getStringValue()
	{
		return toDecimalString(".");
	}

	/**
	 * This will set the internal byte array to the newly defined byte array.
	 * @param newaddress
	 * @throws MalformedIpAddressException
	 */
	public void setAddress(byte[] newaddress) throws MalformedIpAddressException
	{
		if(newaddress != null && newaddress.length != 4)
		{
			throw new MalformedIpAddressException();
		}

		_data = newaddress;
	}

	/**
	 * Sets the internal byte array of the IPAddress to a newly defined value
	 * based on the input string.
	 * @param newaddress
	 */
	public void setAddress(String newaddress) throws MalformedIpAddressException
	{
		_data = toByteArray(newaddress);
	}

	public String toString()
	{
		return getStringValue();
	}

	public boolean equals(Object obj)
	{
		if(!(obj instanceof IpAddressByteArray))
		{
			return false;
		}

		IpAddressByteArray ipbytearray = (IpAddressByteArray)obj;
		return ipbytearray.getStringValue().equals(getStringValue());
	}

	/**
	 * Gets a new IpAddress equal to the previous IpAddress but smaller by one. Will only work for IpAddress's that are class A, B or C.
	 *
	 * @return the smaller IpAddress.
	 */
	public IpAddressByteArray getSmallerByOne()
	{
		byte[] newByteAddress = getByteValue().clone();

		if(newByteAddress[3] != 0)
		{
			newByteAddress[3]--;
		}
		else if(newByteAddress[2] != 0)
		{
			newByteAddress[2]--;
			newByteAddress[3] = -1;
		}
		else if(newByteAddress[1] != 0)
		{
			newByteAddress[1]--;
			newByteAddress[2] = -1;
			newByteAddress[3] = -1;
		}
		else if(newByteAddress[0] != 0)
		{
			newByteAddress[0]--;
			newByteAddress[1] = -1;
			newByteAddress[2] = -1;
			newByteAddress[3] = -1;
		}

		try
		{
			return new IpAddressByteArray(newByteAddress);
		}
		catch(MalformedIpAddressException e)
		{
			return null;
		}
	}

	/**
	 * Gets the next IpAddress
	 *
	 * @return The next logical larger IpAddress byte array
	 */
	public IpAddressByteArray getLargerByOne()
	{
		byte[] newByteAddress = getByteValue().clone();
		newByteAddress[3]++;

		for(int i = newByteAddress.length-2; i >= 0 && (newByteAddress[i+1] & 0xFF) == 0; --i)
		{
			newByteAddress[i]++;
		}

		try
		{
			return new IpAddressByteArray(newByteAddress);
		}
		catch(MalformedIpAddressException e)
		{
			return null;
		}
	}

	public int hashCode()
	{
		return getStringValue().hashCode();
	}

	public int compareTo(Object obj)
	{
		IpAddressByteArray ipbytearray = (IpAddressByteArray)obj;
		return getStringValue().compareTo(ipbytearray.getStringValue());
	}

	public final Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// Cannot happen since this class is Cloneable
			throw new Error(e);
		}
	}

	/**
	 * Obtains an {@code IpAddress} instance from a {@code CharSequence}
	 *
	 * @param address the input
	 * @return the ip address, or null if the input is null or not a valid ip address
	 */
	public static IpAddressByteArray valueOf(CharSequence address)
	{
		if(address == null)
		{
			return null;
		}

		byte[] bytes = new byte[4];
		int accumulator = 0;
		int len = address.length();
		int index = 0;
		int maxIndex = 3;

		// Single pass with no tokenizer; an empty part or fewer than four parts gives null.
		for(int i = 0; i < len; i++)
		{
			char c = address.charAt(i);
			if(Character.isDigit(c))
			{
				accumulator = (accumulator * 10) + (c - '0');
				if(accumulator > 255)
				{
					return null;
				}
			}
			else if(c == '.')
			{
				if(i == 0 || address.charAt(i - 1) == '.')
				{
					return null;
				}

				// A fourth dot would overrun the four-byte array.
				if(index == maxIndex)
				{
					return null;
				}

				bytes[index] = (byte)accumulator;
				index++;
				accumulator = 0;
			}
			else
			{
				return null;
			}
		}

		if(index < maxIndex || address.charAt(len - 1) == '.')
		{
			return null;
		}

		bytes[index] = (byte)accumulator;
		try
		{
			return new IpAddressByteArray(bytes);
		}
		catch(MalformedIpAddressException e)
		{
			return null;
		}
	}

	private byte[] copyOf(byte[] b)
	{
		byte[] b2 = new byte[b.length];
		System.arraycopy(b, 0, b2, 0, b.length);
		return b2;
	}	
}
