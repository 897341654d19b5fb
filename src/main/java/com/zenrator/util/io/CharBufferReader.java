package com.zenrator.util.io;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

/**
 * Extension of the Reader class that reads from a CharBuffer.
 * 
 */
public class CharBufferReader extends Reader {
    
    private final CharBuffer _buff;
    
    /**
     * Create a new CharBufferReader using the given CharBuffer as a back end.
     * 
     * @param cbuff the CharBuffer that the data is read from
     */
    public CharBufferReader(CharBuffer cbuff)
    {
        _buff = cbuff;
    }
    
    /**
     * Get a slice of the CharBuffer backing the reader.
     * 
     * @return the CharBuffer used as a back end
     */
    public CharBuffer buffer()
    {
        return _buff.slice();
    }

    /* (non-Javadoc)
     * @see java.io.Reader#close()
     */
    @Override
    public void close() throws IOException
    {
        // does nothing
    }

    /* (non-Javadoc)
     * @see java.io.Reader#read(char[], int, int)
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException
    {
        // A request for zero characters returns 0 even when the buffer is drained, as Reader
        // requires.
        if (len == 0)
        {
            return 0;
        }
        else
        {
            len = Math.min(_buff.remaining(), len);
            if (len < 1)
            {
                return -1;
            }
            else
            {
                _buff.get(cbuf, off, len);
                return len;
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.Reader#mark(int)
     */
    @Override
    public void mark(int readAheadLimit) throws IOException
    {
        // readAheadLimit is ignored; reset() throws the buffer's InvalidMarkException if no mark
        // has been set.
        _buff.mark();
    }

    /* (non-Javadoc)
     * @see java.io.Reader#markSupported()
     */
    @Override
    public boolean markSupported()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see java.io.Reader#read()
     */
    @Override
    public int read() throws IOException
    {
        if (_buff.remaining() < 1)
        {
            return -1;
        }
        // A char never sign-extends, so the value is always in 0..65535 and cannot be confused
        // with -1.
        return _buff.get();
    }

    /* (non-Javadoc)
     * @see java.io.Reader#read(java.nio.CharBuffer)
     */
    @Override
    public int read(CharBuffer target) throws IOException
    {
        return ZenraTorBuffers.write(_buff, target);
    }

    /* (non-Javadoc)
     * @see java.io.Reader#ready()
     */
    @Override
    public boolean ready() throws IOException
    {
        // Always true, because all data is already in memory and reads never block.
        return true;
    }

    /* (non-Javadoc)
     * @see java.io.Reader#reset()
     */
    @Override
    public void reset() throws IOException
    {
        _buff.reset();
    }

    /* (non-Javadoc)
     * @see java.io.Reader#skip(long)
     */
    @Override
    public long skip(long n) throws IOException
    {
        // Only the upper bound is clamped; a negative n moves the position backward.
        if (n > _buff.remaining())
        {
            n = _buff.remaining();
        }
        _buff.position(_buff.position() + (int)n);
        return n;
    }

}
