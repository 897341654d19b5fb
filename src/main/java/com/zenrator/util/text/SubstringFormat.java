/*
 * Appends a slice of an object's string form, from a fixed start index to an end index that counts
 * back from the string's end when zero or negative; any failure goes to the listener, if one is
 * set, and "!" is appended instead.
 */
package com.zenrator.util.text;

import java.beans.ExceptionListener;
import java.io.IOException;
import java.text.ParsePosition;

public class SubstringFormat extends DelayedFormat {

	private final int _start;
	private final int _end;
	private final ExceptionListener _exceptionListener;

	public SubstringFormat(int end, ExceptionListener exceptionListener) {
		this(0, end, exceptionListener);
	}

	public SubstringFormat(int start, int end, ExceptionListener exceptionListener) {
		super();
		_exceptionListener = exceptionListener;
		_start = start;
		if(start < 0)
			throw new IllegalArgumentException("start must be >= 0");
		_end = end;
	}

	@Override
	public void format(Object obj, Appendable toAppendTo) {
		try {
			String s = obj.toString();
			int start = Math.min(_start, s.length());
			int end = _end;
			// Example: for "abcdef" with start 0 and end -2, end becomes max(0, 6 - 2) = 4, giving
			// "abcd"; an end of 0 keeps the whole tail.
			if(end <= 0)
				end = Math.max(start, s.length() + end);
			toAppendTo.append(s.substring(start, end));
		} catch(Exception ex) {
			if(_exceptionListener != null)
				_exceptionListener.exceptionThrown(ex);
			try {
				toAppendTo.append("!");
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		return source;
	}
}
