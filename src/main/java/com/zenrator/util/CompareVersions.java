package com.zenrator.util;

import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Compares versions of a string separated by periods. This class is used to
 * compare version numbers that are in a string format and divided by
 * characters. Numbers may be attached to letters and comparison will be done
 * alphanumerically. Since numbers are tokenized, 5.2.1 is higher than 5.1.1.
 * <p>
 * The dashes 'r' release and 'a' alpha and 'b' beta are handled separately
 * for comparison.
 * <p>
 * Both dashes and dots are handled exactly the same however, version "5.5.6"
 * will be less than version "5-5.8".
 * <p>
 * The following is a list of comparisons provided by way of example with the
 * expected result:<br><br>
 * <ul>
 *		<li>4-4 vs. 5.5 = -1
 * 		<li>5.5.8 vs. 5.5 = 1
 * 		<li>5-5-6 vs. 5-6-6 = -1
 * 		<li>Restore.Client.3.2.6.687 vs. Restore.Client.4.4.3.697 = -1;
 * 		<li>Restore.Client.5.1.0.0 vs. Restore.Client.5.1.0.0; = 0;
 * 		<li>5.5a vs. 5.5b = -1;
 * 		<li>5.r5 vs. 5.b5 = 1;
 * 		<li>5A vs. 5b = -1;
 * 		<li>5r3 vs. 5r4 = -1;
 * 		<li>5.2b vs. 5.2a = 1;
 * 		<li>5.b2 vs. 5.a2 = 1;
 * </ul>
 */
public class CompareVersions implements Comparator<String>
{
	public static final CompareVersions INSTANCE = new CompareVersions();

	public static class Result
	{
		private boolean _valueAccurate = false;
		private int _value = 0;

		public boolean isValueAccurate()
		{
			return _valueAccurate;
		}

		public void setValueAccurate(boolean bool){
			_valueAccurate = bool;
		}

		public int getValue(){
			return _value;
		}

		public void setValue(int val){
			_value = val;
			setValueAccurate(true);
		}
	}

    /**
     * Compares the two versions.<br>
     * Two versions may differ by as many characters as possible.
     * Identical versions are treated as equal.
     * <br><br>
     * For example:<br>
     * <blockquote><pre>
     * V1 = V1 = 0
     * V6.9.1.5 > V6.9.1 => 1
     * V1 < V2 < V2.0.1 => -1
     * </pre></blockquote>
     * @param s1    String to compare
     * @param s2    String to compare
     * @return <code>a negative integer</code> if version1 < version2.
     *         0 if version1 = version2.
     *         a positive integer if version1 > version2.
     */
	public int compareVersions(String s1, String s2)
	{
		Result result = new Result();
		checkForEmpties(s1, s2, result);
		if(result.isValueAccurate())
		{
			return result.getValue();
		}

		// StringTokenizer, tokenizer for variable #1
		StringTokenizer st1 = getTokenizer(s1);
		// StringTokenizer, tokenizer for variable #2
		StringTokenizer st2 = getTokenizer(s2);
		// String array to keep s1's tokens
		String st1Tokens[] = new String[4];
		// String array to keep s2's tokens
		String st2Tokens[] = new String[4];
		boolean done = false;

		// A blank string input is caught by checkForEmpties first. A version of separators only
		// gives an empty first token, which is read as a digit.
		for(int position = 0; position < st1Tokens.length; position++)
		{
			// Only four tokens are read per version, so anything past the fourth token never
			// affects the result.
			st1Tokens[position] = getToken(st1);
			st2Tokens[position] = getToken(st2);

			// A missing token after a letter token shifts that letter token one slot later and
			// writes "0" in its place, so "5.5a" is compared as 5, 5, a, 0 positions.
			if(position > 0)
			{
				// Handle the letters appended to the versions.
				char c = st1Tokens[position - 1].length() > 0 ? st1Tokens[position - 1].charAt(0) : '0';
				if(st1Tokens[position] == null || st1Tokens[position].length() < 1)
				{
					if(Character.isLetter(c))
					{
						st1Tokens[position] = st1Tokens[position - 1];
						st1Tokens[position - 1] = "0";
					}
					else
					{
						st1Tokens[position] = "0";
					}
				}

				// Handle the letters appended to the versions.
				c = st2Tokens[position - 1].length() > 0 ? st2Tokens[position - 1].charAt(0) : '0';
				if(st2Tokens[position] == null || st2Tokens[position].length() < 1)
				{
					if(Character.isLetter(c))
					{
						st2Tokens[position] = st2Tokens[position - 1];
						st2Tokens[position - 1] = "0";
					}
					else
					{
						st2Tokens[position] = "0";
					}
				}
			}
		}

		// Each position is decided by, in order, null checks, digit presence, the text before the
		// first digit, the number after it, and plain string order.
		for(int position = 0; position < st1Tokens.length; position++)
		{
			String st1Token = st1Tokens[position];
			String st2Token = st2Tokens[position];

			verifyTokens(st1Token, st2Token, result);
			if(result.isValueAccurate())
			{
				return result.getValue();
			}

			boolean bothEqualInts = checkForInts(st1Token, st2Token, result);
			if(!bothEqualInts)
			{
				if (result.isValueAccurate())
				{
					return result.getValue();
				}

				boolean bothEqualStrings = compareStrings(st1Token, st2Token, result);
				if(!bothEqualStrings)
				{
					if(result.isValueAccurate()){
						return result.getValue();
					}
				}
			}
		}

		return 0;
	}

	/**
	 * A non-empty string beats an empty or null one; two empty or null strings compare equal and
	 * end the comparison.
	 */
	private void checkForEmpties(String s1, String s2, Result result)
	{
		if(s1 != null && !s1.equals(""))
		{
			if(s2 == null || s2.equals(""))
			{
				result.setValue(1);
			}
		}
		else
		{
			if(s2 != null && !s2.equals(""))
			{
				result.setValue(-1);
			}
			else
			{
				result.setValue(0);
			}
		}
	}

	private StringTokenizer getTokenizer(String s)
	{
		// Dots, dashes and the letters a, b and r are all returned as delimiter tokens, which is
		// why "5-5" and "5.5" tokenize alike.
		return new StringTokenizer(s, ".-abr", true);
	}

	private String getToken(StringTokenizer st)
	{
		String token = null;
		if(st.hasMoreElements())
		{
			token = st.nextToken();
		}

		if(token == null || token.length() < 1)
		{
			token = "";
		}
		else
		{
			StringBuffer sb=null;
			char c = token.charAt(0);
			// A separator is dropped and the token after it is returned; a release letter swallows
			// every remaining token into one string.
			switch(c)
			{
				case '-':
				case '.':
					String next = getToken(st);
					if (next == null || next.length() < 1)
					{
						return "";
					}
					else
					{
						c = next.charAt(0);
						switch (c)
						{
							case 'r':
							case 'a':
							case 'b':
								sb = new StringBuffer(next);
								while (st.hasMoreTokens())
								{
									sb.append(getToken(st));
								}
								return sb.toString();
							case '-':
							case '.':
								// Two separators in a row yield an empty token, which the caller
								// turns into "0".
								return "";
						}
						return next;
					}
				case 'r':
				case 'a':
				case 'b':
					sb = new StringBuffer(token);
					while(st.hasMoreTokens())
					{
						sb.append(getToken(st));
					}
					return sb.toString();
			}
		}
		return token;
	}

	private void verifyTokens(String st1, String st2, Result result)
	{
		if (st1 == null)
		{
			if (st2 == null)
			{
				result.setValue(0);
			}
			else
			{
				result.setValue(-1);
			}
		}
		else
		{
			if (st2 == null)
			{
				result.setValue(1);
			}
		}
	}

	private boolean checkForInts(String st1, String st2, Result result)
	{
		boolean bothEqual = false;
		int st1INT = indexOfDigit(st1);
		int st2INT = indexOfDigit(st2);

		// A token holding a digit ranks above one without any.
		if(st1INT > -1 && st2INT < 0)
		{
			result.setValue(1);
		}
		else
		{
			if(st1INT < 0 && st2INT > -1)
			{
				result.setValue(-1);
			}
			else
			{
				if (st1INT > -1 && st2INT > -1)
				{
					// A suffix that does not parse, such as "3x", becomes Integer.MIN_VALUE and so
					// ranks below any number; two that do not parse are left to the caller's
					// string comparison of the whole tokens.
					int int1 = getInt(st1
							.substring(st1INT));
					int int2 = getInt(st2
							.substring(st2INT));
					st1 = st1.substring(0, st1INT);
					st2 = st2.substring(0, st2INT);
					bothEqual = compareStrings(st1, st2, result);
					if(bothEqual)
					{
						if(int1 > int2)
						{
							bothEqual = false;
							result.setValue(1);
						}
						else
						{
							if(int1 < int2)
							{
								bothEqual = false;
								result.setValue(-1);
							}
							else
							{
								bothEqual = int1 != Integer.MIN_VALUE;
							}
						}
					}
				}
			}
		}
		return bothEqual;
	}

	private int indexOfDigit(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (Character.isDigit(s.charAt(i)))
			{
				return i;
			}
		}
		return -1;
	}

	private int getInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch(NumberFormatException nfe)
		{}
		return Integer.MIN_VALUE;
	}

	private boolean compareStrings(String st1, String st2, Result result)
	{
		boolean bothEqual = false;
		int strCmp = st1.compareTo(st2);
		if(strCmp == 0)
		{
			bothEqual = true;
		}
		else
		{
			// An empty string ranks above a non-empty one here, the reverse of plain String order.
			if(st1.length() == 0)
			{
				result.setValue(1);
			}
			else
			{
				if(st2.length() == 0)
				{
					result.setValue(-1);
				}
				else
				{
					result.setValue(strCmp);
				}
			}
		}
		return bothEqual;
	}

	public int compare(String o1, String o2)
	{
		return compareVersions(o1, o2);
	}
}
