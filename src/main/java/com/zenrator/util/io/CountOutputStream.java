package com.zenrator.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * FilterOutputStream that counts the number of bytes written to it.
 */
public class CountOutputStream extends FilterOutputStream {
    
    private long count;

    /**
     * Create a new CountOutputSteam that passes the given stream and 
     * counts the number of byte passed through the stream.
     * 
     * @param out the stream to write to
     */
    public CountOutputStream (OutputStream out) {
        // Counting starts at zero.
        this(out, 0L);
    }
    
    /**
     * Create a new CountOutputSteam that passes the given stream and 
     * counts the number of byte passed through the stream.  The stream
     * will start keeping track of the count at the given value.
     * 
     * @param out the stream to write to
     * @param start the count to begin counting at
     */
    public CountOutputStream (OutputStream out, long start) {
        super (out);
        this.count = start;
    }

    /**
     * Get the number of bytes that have been written through this
     * stream.  If a count was initialized, this count includes
     * the initial value.
     * 
     * @return the number of bytes written
     */
    public long getCount() {
        return count;
    }
    
    /* (non-Javadoc)
     * @see java.io.FilterOutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The count is bumped only after the write succeeds, so bytes from a failed write are not
        // counted.
        out.write(b, off, len);
        count += len;
    }

    /* (non-Javadoc)
     * @see java.io.FilterOutputStream#write(byte[])
     */
    @Override
    public void write(byte[] b) throws IOException {
        // FilterOutputStream.write(byte[]) would route through write(b, 0, len) and count again;
        // writing out directly counts each byte once.
        out.write(b);
        count += b.length;
    }

    /* (non-Javadoc)
     * @see java.io.FilterOutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        out.write(b);
        ++count;
    }

}
