/*
 * Walks a byte array as characters, each byte widened unsigned to a char from 0 to 255. The
 * position starts at -1, so current() returns DONE until first(), last() or setIndex() places it.
 */
package com.zenrator.util;

import java.text.CharacterIterator;

public class ByteArrayCharacterIterator implements CharacterIterator, Cloneable
{
	private static final String EXCEEDED_LEN = "Would exceed array bounds: ";
	
	private byte[] _b;
	private int _off;
	
	public ByteArrayCharacterIterator(byte[] b)
	{
		if (b == null) b = new byte[0];
		_b = b;
		_off = -1;
	}

	@Override
	public char first()
	{
		if (_b.length < 1) return CharacterIterator.DONE;
		_off = this.getBeginIndex();
		return current();
	}

	@Override
	public char last()
	{
		if (_b.length < 1) return CharacterIterator.DONE;
		_off = this.getEndIndex() - 1;
		return current();
	}

	@Override
	public char current()
	{
		// next() and previous() move freely past either end; this check turns any such position
		// into DONE.
		if (_off < 0 || _off >= getEndIndex()) return CharacterIterator.DONE;
		return (char) (_b[_off] & 0xff);
	}

	@Override
	public char next()
	{
		_off++; return current();
	}

	@Override
	public char previous()
	{
		_off--; return current();
	}

	@Override
	public char setIndex(int position) throws IllegalArgumentException
	{
		if (position < 0 || position >= this.getEndIndex()) throw new IllegalArgumentException(EXCEEDED_LEN + "off=" + position + " len=" + _b.length);
		_off = position;
		return current(); 
	}

	@Override
	public int getBeginIndex() { return 0; }

	@Override
	public int getEndIndex() { return _b.length; }

	@Override
	public int getIndex() { return _off; }

	@Override
	public Object clone()
	{
		try {
			// The copy shares the byte array but carries its own position.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e); // shouldn't happen
		}
	}
}
