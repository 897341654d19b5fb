package com.zenrator.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Extension of the OutputStream class that is backed by
 * a ByteBuffer
 * 
 */
public class ByteBufferOutputStream extends OutputStream {
    
    private final ByteBuffer _buff;
    
    /**
     * Create a new ByteBufferOutputStream
     * 
     * @param buffer the buffer that is the back end of this OutputStream
     */
    public ByteBufferOutputStream(ByteBuffer buffer) {
        _buff = buffer;
    }
    
    /**
     * Get a slice of the ByteBuffer backing the stream.
     * 
     * @return the ByteBuffer used as a back end
     */
    public ByteBuffer buffer()
    {
        // The slice covers position to limit, which for a buffer being written is the free space,
        // not the bytes already written.
        return _buff.slice();
    }
    
    /**
     * @see java.nio.Buffer#position()
     */
    public int position() {
        return _buff.position();
    }

    /**
     * @see java.nio.Buffer#position(int)
     */
    public OutputStream position(int pos) {
        _buff.position(pos);
        return this;
    }

    /**
     * @see java.nio.Buffer#remaining()
     */
    public int remaining() {
        return _buff.remaining();
    }

    /**
     * @see java.nio.Buffer#limit()
     */
    public int limit() {
        return _buff.limit();
    }

    /**
     * @see java.nio.Buffer#limit(int)
     */
    public OutputStream limit(int lim) {
        _buff.limit(lim);
        return this;
    }

    /**
     * @see java.nio.Buffer#capacity()
     */
    public int capacity() {
        return _buff.capacity();
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException
    {
        // Writes past the limit throw the buffer's BufferOverflowException rather than
        // IOException; the buffer never grows.
        _buff.put((byte)b);
    }

    /**
     * Does nothing.
     * 
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException
    {
        // nothing.
    }

    /**
     * @see java.nio.ByteBuffer#put(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        _buff.put(b, off, len);
    }

    /**
     * @see java.nio.ByteBuffer#put(byte[])
     */
    @Override
    public void write(byte[] b) throws IOException
    {
        _buff.put(b);
    }

}
