package com.zenrator.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteArrayCharSequence implements CharSequence
{
    private final byte[] _b;
    private final int _off;
	private final int _lim;

	public ByteArrayCharSequence(ByteBuffer buff)
    {
        // Covers only the remaining bytes; needs an array-backed buffer.
        this(buff.array(), buff.arrayOffset() + buff.position(), buff.remaining());
    }
    
    public ByteArrayCharSequence(byte[] ba)
    {
        this(ba, 0, ba.length);
    }

    public ByteArrayCharSequence(byte[] ba, int off, int len)
    {
        _b = ba;
        _off = off;
        _lim = off + len;
        
        // access the first and last characters to throw an exception if parts of the array are not reachable
        if (len != 0) { charAt(0); charAt(len -1); }
    }

    /**
     * Treats each byte as ISO-8859-1, so values 128 to 255 map to the same code points.
     */
    public char get(byte b) { return (char) (b & 0xFF); }

    @Override
    public char charAt(int index) { return get(_b[ixc(index)]); }

    @Override
    public int length() { return _lim - _off; }

    @Override
    public CharSequence subSequence(int start, int end)
    {
        // Start is range checked; end is not, and may equal the length.
        start = ixc(start);
        end = ix(end);
        int len = end - start; if (len == 0) return "";
        return new ByteArrayCharSequence(_b, start, end - start);
    }

    // array index for a sequence index
    private int ix(int index) { return index + _off; }

    // array index for a sequence index, with range check
    private int ixc(int index) 
    {
        int i = ix(index); if (i >= _lim || index < 0) throw oob(index); return i;
    }

    private IndexOutOfBoundsException oob(int index) 
    { return new IndexOutOfBoundsException("at: " + index + " size: " + (_lim - _off)); }

    @Override
    public String toString()
    {
        // Bytes decode here the same way as through charAt.
        try { return new String(_b, _off, _lim - _off, "ISO-8859-1"); } catch (UnsupportedEncodingException e) { return super.toString(); }
    }
}
