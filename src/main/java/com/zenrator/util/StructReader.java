/*
 * Reads signed and unsigned integers of one, two, four and eight bytes from a byte array held in
 * memory, in big- or little-endian order chosen at construction. Each read first checks that
 * enough bytes remain past a shared cursor and throws EOFException if not, without moving it;
 * otherwise it advances the cursor by the width read, so successive calls walk the array from the
 * start as consecutive fields. Multi-byte values are assembled from masked bytes by shifting them
 * into place, and the endianness flag only decides which byte lands in which position.
 */
package com.zenrator.util;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

public class StructReader implements DataInput {
    /**
     * Array read from; it is stored as given, so later writes by the caller to it show up in
     * subsequent reads.
     */
    byte[] buffer;
    /**
     * Index of the next unread byte; it starts at 0 and only grows, by the width of each
     * successful read.
     */
    int position;
    /**
     * When true the first byte read is the most significant; when false it is the least
     * significant.
     */
    boolean bigEndian;

    public StructReader(byte[] b, boolean big) {
        buffer = b;
        position = 0;
        bigEndian = big;
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readFully(byte[])
     */
    public void readFully(byte[] b) throws IOException {
        throw new UnsupportedOperationException("Method readFully() not yet implemented.");

    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readFully(byte[], int, int)
     */
    public void readFully(byte[] b, int off, int len) throws IOException {
        throw new UnsupportedOperationException("Method readFully() not yet implemented.");

    }

    /* (non-Javadoc)
     * @see java.io.DataInput#skipBytes(int)
     */
    public int skipBytes(int n) throws IOException {
        throw new UnsupportedOperationException("Method skipBytes() not yet implemented.");
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readBoolean()
     */
    public boolean readBoolean() throws IOException {
        throw new UnsupportedOperationException("Method readBoolean() not yet implemented.");

    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readByte()
     */
    public byte readByte() throws IOException {
        // The check comes before the increment, so a failed read leaves the position where it was.
        if (position+1 > buffer.length) throw new EOFException("EOF reached");
        return buffer[position++];
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readUnsignedByte()
     */
    public int readUnsignedByte() throws IOException {
        if (position+1 > buffer.length) throw new EOFException("EOF reached");
        // Masking with 0xFF turns a stored byte of -1 into 255, giving the range 0 to 255.
        return buffer[position++] & 0xFF;
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readShort()
     */
    public short readShort() throws IOException {
        if (position+2 > buffer.length) throw new EOFException("EOF reached");
        int ret = 0;
        int high, low;
        if (bigEndian) {
            // High is left unmasked so its sign carries into the upper bits, and the final short
            // cast keeps only 16 bits. Big-endian bytes 0xFF 0x01 give high -1, shifted to
            // 0xFFFFFF00, or'd with 0x01 and cast to -255.
            high = (int) buffer[position++];
            low = (int) buffer[position++];
        } else {
            low = (int) buffer[position++];            
            high = (int) buffer[position++];
        }
        ret = ret | (high << 8);
        ret = ret | (low & 0xFF);
        return (short) ret;
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readUnsignedShort()
     */
    public int readUnsignedShort() throws IOException {
        if (position+2 > buffer.length) throw new EOFException("EOF reached");
        int ret = 0;
        int high, low;
        if (bigEndian) {
            high = (int) buffer[position++];
            low = (int) buffer[position++];
        } else {
            low = (int) buffer[position++];            
            high = (int) buffer[position++];
        }
        // Both halves are masked, so the result stays in 0 to 65535; little-endian bytes 0x34 0x12
        // give 0x1234, which is 4660.
        ret = ((high & 0xFF) << 8);
        ret += (low & 0xFF);
        return ret;
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readChar()
     */
    public char readChar() throws IOException {
        throw new UnsupportedOperationException("Method readChar() not yet implemented.");
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readInt()
     */
    public int readInt() throws IOException {
        if (position+4 > buffer.length) throw new EOFException("EOF reached");
        int ret = 0;
        int b0, b1, b2, b3;
        if (bigEndian) {
            b3 = (int) buffer[position++];
            b2 = (int) buffer[position++];
            b1 = (int) buffer[position++];
            b0 = (int) buffer[position++];            
        } else {
            b0 = (int) buffer[position++];            
            b1 = (int) buffer[position++];
            b2 = (int) buffer[position++];            
            b3 = (int) buffer[position++];
        }
        // b3 is the most significant byte whichever order was read. The shifted parts share no
        // bits, so adding equals or'ing: big-endian 00 00 01 00 gives 256.
        ret = ((b3 & 0xFF) << 24);
        ret += ((b2 & 0xFF) << 16);
        ret += ((b1 & 0xFF) << 8);
        ret += (b0 & 0xFF);
        return ret;
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readLong()
     */
    public long readLong() throws IOException {
        if (position+8 > buffer.length) throw new EOFException("EOF reached");
        long ret = 0;
        int b0, b1, b2, b3, b4, b5, b6, b7;
        if (bigEndian) {
            b7 = (int) buffer[position++];
            b6 = (int) buffer[position++];
            b5 = (int) buffer[position++];
            b4 = (int) buffer[position++];
            b3 = (int) buffer[position++];
            b2 = (int) buffer[position++];
            b1 = (int) buffer[position++];
            b0 = (int) buffer[position++]; 
        } else {
            b0 = (int) buffer[position++];
            b1 = (int) buffer[position++];
            b2 = (int) buffer[position++];
            b3 = (int) buffer[position++];
            b4 = (int) buffer[position++];
            b5 = (int) buffer[position++];
            b6 = (int) buffer[position++];
            b7 = (int) buffer[position++];           
        }
        // Each masked byte is widened to long before shifting, because an int shift by 56 would
        // use only the low five bits of the distance and shift by 24.
        ret = ((long) (b7 & 0xFF) << 56);
        ret += ((long) (b6 & 0xFF) << 48);
        ret += ((long) (b5 & 0xFF) << 40);
        ret += ((long) (b4 & 0xFF) << 32);
        ret += ((long) (b3 & 0xFF) << 24);
        ret += ((long) (b2 & 0xFF) << 16);
        ret += ((long) (b1 & 0xFF) << 8);
        ret += (b0 & 0xFF);
        return ret;
    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readFloat()
     */
    public float readFloat() throws IOException {
        throw new UnsupportedOperationException("Method readFloat() not yet implemented.");

    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readDouble()
     */
    public double readDouble() throws IOException {
        throw new UnsupportedOperationException("Method readDouble() not yet implemented.");

    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readLine()
     */
    public String readLine() throws IOException {
        throw new UnsupportedOperationException("Method readLine() not yet implemented.");

    }

    /* (non-Javadoc)
     * @see java.io.DataInput#readUTF()
     */
    public String readUTF() throws IOException {
        throw new UnsupportedOperationException("Method readUTF() not yet implemented.");

    }

}
