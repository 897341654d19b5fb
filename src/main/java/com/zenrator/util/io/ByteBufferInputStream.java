package com.zenrator.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Extension of the input stream class that is backed by
 * a ByteBuffer.
 *
 */
public class ByteBufferInputStream extends InputStream
{
    private final ByteBuffer _buff;
    
    
    /**
     * Create a new input stream that reads from a given ByteBuffer.
     * 
     * @param buff
     */
    public ByteBufferInputStream(ByteBuffer buff)
    {
        _buff = buff;
    }
    
    /**
     * Get a slice of the ByteBuffer backing the stream.
     * 
     * @return the ByteBuffer used as a back end
     */
    public ByteBuffer buffer()
    {
        // The slice starts at the current read position, so it holds only the unread bytes. Its
        // position and limit are independent, but it shares content with the stream.
        return _buff.slice();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException
    {
        return _buff.remaining();
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException
    {
        // Does nothing.
    }

    /**
     * Synchronized mark for this stream.
     * 
     * @param readlimit the limit on the number of bytes that can be read
     * before the mark is invalidated.
     */
    @Override
    public synchronized void mark(int readlimit)
    {
        // readlimit is ignored; the buffer's mark stays valid until it is discarded by the buffer
        // itself.
        _buff.mark();
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported()
    {
        return true;
    }

    /**
     * Synchronized read of the stream.
     * 
     * @param b the buffer into which data is read
     * @param off the start offset of the data
     * @param len the maximum number of bytes to read
     * @return number of bytes read into array
     * @throws IOException if an I/O error occurs
     */
    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return 0;
        }
        else
        {
            len = Math.min(_buff.remaining(), len);
            // Only a drained buffer gets here with len below 1, so -1 signals end of stream as
            // InputStream requires.
            if (len < 1)
            {
                return -1;
            }
            else
            {
                _buff.get(b, off, len);
                return len;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    /**
     * Synchronized resets the stream.
     * 
     * @throws IOException never thrown
     */
    @Override
    public synchronized void reset() throws IOException
    {
        // Throws the buffer's InvalidMarkException, not IOException, if no mark has been set.
        _buff.reset();
    }

    /**
     * Synchronized skip.
     * 
     * @param n the number of bytes to be skipped
     * @return the number of bytes to actually skip
     */
    @Override
    public synchronized long skip(long n) throws IOException
    {
        // never skip past the end of the buffer
        final int i = (int) Math.min(_buff.remaining(), n);
        // Negative n gives a negative i and moves the position back, unlike the usual InputStream
        // contract.
        _buff.position(_buff.position() + i);
        return i;
    }

    /**
     * Synchronized read.
     * 
     * @see java.io.InputStream#read()
     */
    @Override
    public synchronized int read() throws IOException
    {
        if (_buff.remaining() < 1)
        {
            return -1;
        }
        // The mask maps signed bytes to 0..255 so that -1 stays reserved for end of stream; for
        // example byte -1 is returned as 255.
        return ((int) _buff.get()) & 0xff;
    }

}
