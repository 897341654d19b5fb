/*
 * CharacterIterator over a char array that is held without copying and indexed 0 to length-1; a
 * null array behaves as empty.
 */
package com.zenrator.util;

import java.text.CharacterIterator;

public class CharArrayCharacterIterator implements CharacterIterator
{
  private static final String EXCEEDED_LEN = "Would exceed array bounds: ";

  private char[] _b;
  private int    _off;

  public CharArrayCharacterIterator( char[] b )
  {
    if (b == null) b = new char[0];
    _b = b;
    // Starts before the first element, so current() returns DONE until the iterator is positioned,
    // and next() on a new iterator moves to index 0.
    _off = -1;
  }

  public char first()
  {
    // On an empty array the index is left unchanged.
    if (_b.length < 1) return CharacterIterator.DONE;
    _off = getBeginIndex();
    return current();
  }

  public char last()
  {
    if (_b.length < 1) return CharacterIterator.DONE;
    _off = getEndIndex() - 1;
    return current();
  }

  public char current()
  {
    if ((_off < 0) || (_off >= getEndIndex()))
    {
      return CharacterIterator.DONE;
    }

    return _b[_off];
  }

  public char next()
  {
    ++_off;
    return current();
  }

  public char previous()
  {
    --_off;
    return current();
  }

  public char setIndex( int position ) throws IllegalArgumentException
  {
    // Only 0 to length-1 is accepted, so on an empty array every position throws.
    if ((position < 0) || (position >= getEndIndex()))
    {
      throw new IllegalArgumentException(EXCEEDED_LEN + "off=" + position + " len=" + _b.length );
    }
    _off = position;
    return current();
  }

  public int getBeginIndex()
  {
    return 0;
  }

  public int getEndIndex()
  {
    return _b.length;
  }

  public int getIndex()
  {
    return _off;
  }

  /**
   * Shallow copy: the clone shares the array but moves its own index. The catch cannot be reached
   * because CharacterIterator is Cloneable.
   */
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new Error( e );
    }
  }

} // class CharArrayCharacterIterator
