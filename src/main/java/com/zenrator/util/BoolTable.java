/*
 * Stores a height by width grid of booleans as bits in a byte array, row-major with the most
 * significant bit of each byte first. Coordinate and flat-index accessors both turn a bit index
 * into a byte offset of index / 8 and a single-bit mask. The constructors size the array through
 * newRawTable or check a given one with sizeCheck.
 */
package com.zenrator.util;

import java.util.Arrays;

/**
 * A class to store a grid of boolean values packed as bits into a byte array.
 * It is not thread-safe or guaranteed to be in a non-corrupted state if concurrent modifications take place.
 */
public class BoolTable implements Cloneable
{
	private final byte[] R = { 0, 1, 3, 7, 15, 31, 63, 127, (byte) 255 };
	private final byte[] L = { 0, (byte) 128, (byte) 192, (byte) 224,
			(byte) 240, (byte) 248, (byte) 252, (byte) 254, (byte) 255 };
	
	protected byte[] _tableRaw = null;
	protected int _height = -1;
	protected int _width = -1;
	protected boolean _expand = false;
	
	public BoolTable()
	{
		_tableRaw = new byte[0];
		_width = 0;
		_height = 0;
	}
	
	public BoolTable(byte[] raw, int height, int width) throws IndexOutOfBoundsException
	{
		_tableRaw = raw.clone();
		_height = height;
		_width = width;
		sizeCheck();
	}
	
	public BoolTable(int height, int width) throws IllegalArgumentException
	{
		_height = height;
		_width = width;
		
		_tableRaw = newRawTable(_height, _width);
	}
	
	public int getHeight() { return _height; }
	public int getWidth() { return _width; }
	
	public byte[] getRawTable() { return _tableRaw.clone(); }
  
  public boolean get(long index)
	{
    // Subtraction binds before the shift, so the mask is 1 << (7 - index % 8); index 10 reads byte
    // 1 with mask 0x20.
    byte mask = (byte) (1 << 7L - index % 8L);		
    return (_tableRaw[(int)(index / 8L)] & mask) != 0;
	}

	public boolean get(int x, int y)
	{
    	long bitI = getBitI(x, y);
    	byte mask = (byte) (1 << 7L - bitI % 8L);		
        return (_tableRaw[(int)(bitI / 8L)] & mask) != 0;
    }  
  
  public void set(int x, int y, boolean _value)
	{
    	long bitI = getBitI(x, y);
        byte mask = (byte) (1 << 7L - bitI % 8L);
     	if (_value)
    		_tableRaw[(int)(bitI / 8L)] |= mask;
    	else
    		_tableRaw[(int)(bitI / 8L)] &= (byte)~mask;
    }
  
  public void set(long index, boolean _value)
	{
     byte mask = (byte) (1 << 7L - index % 8L);
     
     if (_value)
    		_tableRaw[(int)(index / 8L)] |= mask;
     else
    		_tableRaw[(int)(index / 8L)] &= (byte)~mask;
	}
  
  /**
   * Row x of length _width, column y: in a 3 by 5 table, (1, 2) is bit 7.
   */
  protected long getBitI(int x, int y) 
  { return (long) (x * _width) + y;}
  
  /** @throws IllegalArgumentException when size of this table in bits exceeds the maximum amount that a byte[] allows */
  public static byte[] newRawTable(int _height, int _width) throws IllegalArgumentException
	{
  	long size = _width * _height; 
		// Rounds bits up to whole bytes, so a 3 by 5 table of 15 bits needs 2 bytes.
		size = (long) Math.ceil((double)size / (double)8);
		if (size > Integer.MAX_VALUE) 
			throw new IllegalArgumentException("Given table data size is greater than Integer.MAX_VALUE");
		return new byte[(int)size];
	}

	protected void sizeCheck() throws IndexOutOfBoundsException
	{
		// Only rejects arrays too short for the grid; a longer array is accepted and its extra
		// bits go unused.
		if (_height * _width > _tableRaw.length * 8)
			throw new IndexOutOfBoundsException(getClass().getName() + " table data " +
					"size ("+(_tableRaw.length * 8)+") is smaller than table range: " + _height + " * " + _width);
	}
	
	public BoolTable clone()
	{
		// Goes through the raw-array constructor, which clones the bytes, so the copy shares no
		// storage with this table.
		return new BoolTable(_tableRaw, _height, _width);
	}
	
	public void clear()
	{
		// Keeps the dimensions and sets every bit to false.
		Arrays.fill(_tableRaw, (byte) 0);
	}
}
