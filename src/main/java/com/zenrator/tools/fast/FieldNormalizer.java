/*
 * Holds one Perl5 pattern with a replacement template, read from a Udl whose data is the pattern
 * and whose normalizer attribute is the template. canMatch tests a line against the pattern, and
 * normalize fills the template's $n tags from an array of matches; AlertField calls the two in
 * that order.
 */
package com.zenrator.tools.fast;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class FieldNormalizer
	implements StorableUdl
{
	private String _normalizer = null;
	private String _patternString = null;
	private Pattern _regexPattern = null;
	private boolean _patternMatched = false;
	
	public FieldNormalizer(Udl norm)
		throws FastException
	{
		if(norm == null)
		{
			throw new FastException("FieldNormalizer cannot initialize with a null");
		}
		if(norm.getName().equals("FieldNormalizer"))
		{
			_patternString = norm.getDataAsString();
			Udl normalizer = norm.getAttribute("normalizer");
			if(normalizer != null)
			{
				_normalizer = normalizer.getDataAsString();
				Perl5Compiler p5c = new Perl5Compiler();
				try
				{
					_regexPattern = p5c.compile(_patternString, FastEvaluator.COMPILE_MASK);
				}
				catch(MalformedPatternException mpe)
				{
					throw new FastException("FieldNormalizer contains invalid pattern.");
				}
			}
			else
			{
				throw new FastException("FieldNormalizer does not contain normalizer");
			}
		}
		else
		{
			throw new FastException("Expected FieldNormalizer, got " + norm.getName());
		}
	}
	public boolean canMatch(String text)
	{
		Perl5Matcher p5m = new Perl5Matcher();
		// contains finds the pattern anywhere in the text, not only as a match of the whole text.
		_patternMatched = p5m.contains(text, _regexPattern);
		return _patternMatched;
	}
	public String normalize(String[] matches)
	{
		String retVal = new String(_normalizer);
		// Tags are replaced from the highest index down, so with ten or more matches "$10" is
		// filled before "$1" could take its first two characters. Example: template "src=$1
		// dst=$2" with matches {"x","a","b"} gives "src=a dst=b".
		for(int x = matches.length-1; x >= 0; x--)
		{
			String head = null;
			String tail = null;
			int y = -1;
			int from = 0;
			while(true)
			{
				String tag = "$" + x;
				int lastY = y;
				y = retVal.indexOf(tag, from);
				if(y != -1)
				{
					int lostLen = tag.length();
					head = retVal.substring(0, y);
					tail = retVal.substring(y + lostLen, retVal.length());
					retVal = head + matches[x] + tail;
					// The next search starts after the inserted value, so a value holding the same
					// tag is not replaced again.
					from = retVal.length() - tail.length();
				}
				// The loop goes on while a tag is found after the previous replacement.
				if(y != -1)
				{
					// do it again
				}
				else
				{
					break;
				}
			}
		}
		return retVal;
	}
	public Udl toUdl()
	{
		Udl udl = new Udl("FieldNormalizer");
		Udl norm = new Udl("normalizer");
		norm.setData(_normalizer);
		udl.addAttribute(norm);
		udl.setData(_patternString);
		return udl;
	}
}
