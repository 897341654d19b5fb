package com.zenrator.util;

/**
 * Matches strings against a pattern that may contain '*' wildcards.
 */
public final class ReversePatternMatcher
{
	/**
	 * 0x00 marks an empty pattern; an empty string builds a single node with this letter.
	 */
	private char _letter = 0x00;

	/**
	 * Each node holds one pattern character, making a linked chain; "a*b" gives a -> * -> b.
	 */
	private ReversePatternMatcher _next = null;

	/**
	 * configures the Pattern Matcher to work with the given match string.
	 */
	public ReversePatternMatcher (String m)
	{
		// A null pattern throws a NullPointerException here.
		int len = m.length();

		if (len > 0)
		{
			_letter = m.charAt(0);

			if (len > 1)
			{
				_next = new ReversePatternMatcher(m.substring(1));
			}
		}
	}

	/**
	 * attempts to match the given pattern to the reference string being
	 * evaluated.
	 */
	public boolean compare (String ref)
	{
		boolean retVal = false;

		int len = ref.length();

		// An empty reference matches only an empty pattern, not a lone "*".
		if (len == 0)
		{
			if (_letter == 0x00)
				retVal = true;
		}

		else
		{
			if (_letter == '*')
			{
				if (_next == null)
					retVal = true;

				else
				{
					/*
					 * if a wildcard is not repeated, then it must
					 * "eat" characters from the compared string
					 * until a match is found.  If a match cannot be
					 * found at all, then there is no match for the
					 * given pattern.
					 */
					char nextLetter = _next._letter;

					// For "**", the second star is compared after dropping one reference
					// character.
					if (nextLetter == '*')
					{
						/*
						 * if a wildcard follows a wildcard, then the
						 * second wildcard can be ignored.
						 */
						retVal = _next.compare(ref.substring(1));
					}
					else
					{
						// Tries each position where the next literal occurs; example: "*c" against
						// "abc" matches at i=2.
						for (int i=0; i<len; i++)
						{
							if (ref.charAt(i) != nextLetter)
								continue;

							boolean testMatch = _next.compare(ref.substring(i));

							if (!testMatch)
								continue;

							else
							{
								retVal = true;
								break;
							}
						}
					}
				}
			}

			// Falls through to a literal match, which also covers a '*' in the reference that
			// matches a '*' in the pattern.
			if (!retVal)
			{
				if ((len > 1) && (_next == null))
				{
					/*
					 * a reference longer than the remaining pattern
					 * cannot match here.
					 */
					retVal = false;
				}

				if (ref.charAt(0) == _letter)
				{
					/*
					 * if the expression's first frame matches the
					 * corresponding reference string's position,
					 * then a match has been found for the current
					 * frame.
					 */
					if (len == 1)
					{
						if (_next == null)
						{
							retVal = true;
						}

						else if (_next._letter == '*')
						{
							/*
							 * if a trailing greedy wildcard is
							 * encountered, then the test should
							 * return true.
							 */
							retVal = _next.compare("*");
						}
					}
					else
					{
						if (_next != null)
							retVal = _next.compare(ref.substring(1));
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * @return: the pattern matcher is the concatenation of private
	 *          data members, in sequence order.
	 */
	public String toString ()
	{
		// The empty pattern prints as "".
		if (_letter == 0x00)
			return "";
		if (_next != null)
			return _letter + _next.toString();
		else
			return "" + _letter;
	}
}
