package com.zenrator.util.io;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Formatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility class for buffer related functions on {@link ByteBuffer ByteBuffer} and {@link CharBuffer CharBuffer}.
 */
public final class ZenraTorBuffers
{

  /** Standard class version information. */
  public static final CvsInfo VERSION = new CvsInfo("$Id: ZenraTorBuffers.java 23860 2011-03-11 01:21:32Z devuser $");


  private ZenraTorBuffers()
  {
  }

  /**
   * Write a single null terminated C string to a {@link ByteBuffer}. The position of <b>src</b> is changed in this process.
   *
   * @param src is the string data; a 0 termination byte is appended after it.
   * @param dst is the {@link ByteBuffer} to which to write data.
   * @return the number of bytes copied into <b>dst</b>.
   */
  public static int putCString(ByteBuffer src, ByteBuffer dst)
  {
    int len = write(src, dst);
    dst.put((byte) 0);
    return len + 1;
  }

  /**
   * Write a single null terminated C string to a {@link OutputStream}.
   *
   * @param src is the string data; a 0 termination byte is appended after it.
   * @param dst is the {@link OutputStream} to which to write data.
   * @return the number of bytes copied into <b>dst</b>.
   * @throws IOException if an error occurs on the destination.
   */
  public static int writeCString(ByteBuffer src, OutputStream dst) throws IOException
  {
    int len = write(src, dst);
    dst.write(0);
    return len + 1;
  }

  /**
   * Extract a single null terminated C string from a {@link ByteBuffer}, advancing the buffers position to the next byte after the null termination.
   * If the ByteBuffer is missing a null termination byte, a {@link java.nio.BufferUnderflowException BufferUnderflowException} will be thrown and the
   * buffers position will be set back to it's state before the method was called. The returned slice will NOT contain the null character, but the buff's
   * position will move past it.
   *
   * @param buff the buffer to slice
   * @return A slice containing {@code n - 1} bytes, where {@code n} is the number of bytes from the start of the buffer to the first NULL byte.
   */
  public static ByteBuffer getCString(ByteBuffer buff)
  {
    int lim = buff.limit();
    int pos = buff.position();
    try {
      // Stops after consuming the 0 byte, so the length below counts the terminator; with no 0
      // byte get() throws at the limit and the catch restores the position.
      while (buff.get() != 0) {
      }
      int len = buff.position() - pos;
      buff.position(pos);
      // Excludes the terminator from the slice: for bytes "ab\0" at position 0 the length is 3 and
      // the slice covers 2 bytes.
      buff.limit(pos + len - 1);
      ByteBuffer str = buff.slice();
      // The limit is moved past the terminator only so the next position call is legal; the
      // finally restores the original limit.
      buff.limit(pos + len);
      buff.position(pos + len);
      return str;
    } catch (RuntimeException e) {
      buff.position(pos);
      throw e;
    } finally {
      buff.limit(lim);
    }
  }

  /**
   * Reads a zero terminated C-string from an InputStream. The resulting C-string will NOT contain the trailing null character.
   *
   * @param is is the input stream to read the C-string from.
   * @return the byte[] array with the C-string from <b>is</b>. if <b>is</b> contains no bytes, then an empty array is returned.
   * @throws IOException if an error occurs from the underlying <b>is</b>.
   */
  public static byte[] readCString(InputStream is) throws IOException
  {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    int b = is.read();
    // Stops on the 0 terminator and also on -1 at the end of the stream, so a missing terminator
    // is not reported.
    while (b > 0) {
      baos.write(b);
      b = is.read();
    }

    return baos.toByteArray();
  }

  /**
   * Extract a single Pascal string (PString) from the given {@link ByteBuffer}, advancing the buffers position beyond the end of the string. The resulting
   * string will be at most 255 bytes, but may be zero length. If the buffer contains insufficient data to read the string, the buffers position will
   * be set back to it's original value and the {@link RuntimeException} will be rethrown.
   *
   * @param buff the buffer from which to read the wrapped String.
   * @return A buffer holding the bytes of the string.
   */
  public static ByteBuffer getPString(ByteBuffer buff)
  {
    int lim = buff.limit();
    int pos = buff.position();
    try {
      // The mask keeps the length byte unsigned, 0 to 255; a signed byte of 0xC8 would otherwise
      // read as -56.
      int len = buff.get() & 0xFF;
      if (len == 0) {
        return ByteBuffer.wrap(new byte[0]);
      }
      // A length past the original limit throws, and the catch then restores the
      // position.
      if (len > buff.remaining()) {
        throw new BufferUnderflowException();
      }
      buff.limit(buff.position() + len);
      ByteBuffer str = buff.slice();
      buff.position(buff.limit());
      return str;
    } catch (RuntimeException e) {
      buff.position(pos);
      throw e;
    } finally {
      buff.limit(lim);
    }
  }

  /**
   * Put a Pascal string (PString) to the given {@link ByteBuffer}. PStrings
   * have a leading byte which contains the length of the string, leaving 255
   * bytes available. The length from the {@link java.nio.Buffer#position() position} to
   * the {@link java.nio.Buffer#limit() limit} is used to calculate the string length.
   *
   * @param str  The ByteBuffer that will be put to the buffer
   * @param buff The buffer
   */
  public static void putPString(ByteBuffer str, ByteBuffer buff)
  {
    int len = str.remaining();
    // 255 is the largest length the one-byte prefix can hold.
    if (len > 255) {
      throw new IllegalArgumentException(String.valueOf(len));
    }
    buff.put((byte) len);
    buff.put(str);
  }

  /**
   * Put a Pascal string (PString) to the given {@link ByteBuffer}. PStrings have a leading byte which contains the length of the string, leaving 255 bytes
   * available. The length of
   * the {@link CharSequence#length() len} is used to limit the number of bytes written.
   *
   * @param str  The CharSequence that will be put to the buffer
   * @param buff The buffer
   */
  public static void putPString(CharSequence str, ByteBuffer buff)
  {
    int len = str.length();
    if (len > 255) {
      throw new IllegalArgumentException(String.valueOf(len));
    }
    buff.put((byte) len);
    for (int i = 0; i < len; i++) {
      // Each char is cut to its low 7 bits, so chars outside 0 to 127 are written as other byte
      // values.
      buff.put((byte) (0x7F & str.charAt(i)));
    }

  }

  /**
   * Write the data in a buffer (source) to a {@link OutputStream} (destination).
   *
   * @param buff is the source buffer with data to write to the output stream. The amount of data read is {@code buff.remaining()}.
   * @param out  the {@link OutputStream} destination.
   * @return the number of bytes that where transferred from <b>buff</b> to <b>out</b>.
   * @throws IOException if an error occurs from the underlying source.
   */
  public static int write(ByteBuffer buff, OutputStream out) throws IOException
  {
    if (buff.hasArray()) {
      // Writing from the backing array does not advance the buffer's position, so remaining()
      // below is still the full count.
      out.write(buff.array(), buff.arrayOffset() + buff.position(), buff.remaining());
      return buff.remaining();
    }
    // Used for buffers with no accessible array, such as direct or read-only buffers; the channel
    // does advance the position.
    return Channels.newChannel(out).write(buff);
  }

  /**
   * This is a static buffer of all 0 bytes to write into streams.
   */
  private static final byte[] ZEROS = new byte[512];

  static {
    // Java already initializes new byte arrays to zero.
    Arrays.fill(ZEROS, (byte) 0);
  }

  /**
   * Pad the given output stream out to the supplied
   * expected size.
   *
   * @param out          the output stream to pad
   * @param expectedSize the expected size of the data written to the
   *                     output stream.  The output stream will be padded with zeros if
   *                     actual size is less than this number.
   * @param actualSize   the actual size of the data written to
   *                     the output stream thus far
   * @return expectedSize
   * @throws IOException if an error occurs writing to the output stream
   */
  public static int padTo(OutputStream out, int expectedSize, int actualSize) throws IOException
  {
    int fill = (expectedSize - actualSize);
    if (fill < 0) {
      throw new IllegalArgumentException(actualSize + " > " + expectedSize);
    }
    // Writes in chunks of at most 512 bytes: a fill of 1200 is written as 512, 512 and 176.
    while (fill > 0) {
      int s = Math.min(fill, ZEROS.length);
      out.write(ZEROS, 0, s);
      fill -= s;
    }
    return expectedSize;
  }

  /**
   * Immediately write a 32 bit integer to an OutputStream using big-endian encoding.
   *
   * @param x  the 32 bit integer to write.
   * @param os the output stream.
   * @throws IOException on standard write errors.
   */
  public static void writeIntToStream(int x, OutputStream os) throws IOException
  {
    os.write(new byte[]{
        (byte) (x >>> 24),
        (byte) (x >>> 16),
        (byte) (x >>> 8),
        (byte) x});
  }

  /**
   * Read a single 32 bit integer value from an InputStream using big-endian encoding.
   *
   * @param is the InputStream with the encoded bytes.
   * @return the next 32 bit value in the InputStream. If the stream is at its end, {@code -1} is returned.
   * @throws IOException on any standard IO error.
   */
  public static int readIntFromStream(InputStream is) throws IOException
  {
    byte ba[] = new byte[4];
    // Keeps reading until 4 bytes arrive; if the stream ends early, the missing bytes are read as zero. A
    // stored value of -1 cannot be told apart from the end of the stream.
    int n = is.read(ba);
    if (n != -1) {
      is.readNBytes(ba, n, 4 - n);
      // The top byte is left unmasked so its sign carries into the result; the lower bytes are
      // masked to stop sign extension from corrupting the higher bits.
      return (ba[0] << 24)
          + ((ba[1] & 0xFF) << 16) + ((ba[2] & 0xFF) << 8) + ((ba[3] & 0xFF) << 0);
    }
    return -1;
  }

  /**
   * Immediately write a 32 bit integer to a byte[] using big-endian encoding.
   *
   * @param x      the 32 bit integer to write.
   * @param ba     the byte[]
   * @param offset the write offset.
   */
  public static void writeIntToByteArray(int x, byte[] ba, int offset)
  {
    ba[offset] = (byte) (x >>> 24);
    ba[offset + 1] = (byte) (x >>> 16);
    ba[offset + 2] = (byte) (x >>> 8);
    ba[offset + 3] = (byte) x;
  }

  /**
   * Read a single 32 bit integer value from an byte[] array using big-endian encoding.
   *
   * @param ba     the byte[] array.
   * @param offset the read offset of the next byte to read from the array.
   * @return the next 32 bit value in the stream. There must be at least 4 bytes in the array starting at offset.
   */
  public static int readIntFromByteArray(byte[] ba, int offset)
  {
    return (ba[offset] << 24)
        + ((ba[offset + 1] & 0xFF) << 16) + ((ba[offset + 2] & 0xFF) << 8) + ((ba[offset + 3] & 0xFF) << 0);
  }

  /**
   * Write a 64-bit long value to the provided byte[] array.
   *
   * @param x      the long value to write
   * @param ba     the byte[] to write
   * @param offset the offset to the byte[] to start the write
   */
  public static void writeLongToByteArray(long x, byte[] ba, int offset)
  {
    ba[offset] = (byte) (x >>> 56);
    ba[offset + 1] = (byte) (x >>> 48);
    ba[offset + 2] = (byte) (x >>> 40);
    ba[offset + 3] = (byte) (x >>> 32);
    ba[offset + 4] = (byte) (x >>> 24);
    ba[offset + 5] = (byte) (x >>> 16);
    ba[offset + 6] = (byte) (x >>> 8);
    ba[offset + 7] = (byte) x;
  }

  /**
   * Read a 64-bit long value from the supplied byte[] array using big-endian encoding. There must be at least 8
   * bytes in the array starting at offset.
   *
   * @param ba     the byte[] array.
   * @param offset the offset of the array.
   * @return the 64-bit long value extracted from ba[].
   */
  public static long readLongFromByteArray(byte[] ba, int offset)
  {
    return (((long) ba[offset] << 56) +
        ((long) (ba[offset + 1] & 0xFF) << 48) +
        ((long) (ba[offset + 2] & 0xFF) << 40) +
        ((long) (ba[offset + 3] & 0xFF) << 32) +
        ((long) (ba[offset + 4] & 0xFF) << 24) +
        ((long) (ba[offset + 5] & 0xFF) << 16) +
        ((long) (ba[offset + 6] & 0xFF) << 8) +
        (ba[offset + 7] & 0xFF));
  }

  /**
   * Convert a buffer to a HexDump
   *
   * @param buff the buffer to convert
   * @return a String containing a hexdump.
   */
  public static String toHex(ByteBuffer buff)
  {
    // Dumps the whole capacity, ignoring position and limit.
    return toHex(buff, 0, buff.capacity());
  }

  /**
   * Provide a hex dump of the given {@link ByteBuffer}. Hex dumps can be
   * useful for debugging, and are a standard way of representing binary
   * data.
   *
   * @param buff   The ByteBuffer to hexdump
   * @param start  The offset in the buffer that the hex dump should start
   * @param length The number of bytes to dump.
   * @return A String that contains the hex dump.
   */
  public static String toHex(ByteBuffer buff, int start, int length)
  {
    StringBuilder sb = new StringBuilder(length * 2);
    Formatter out = new Formatter(sb);
    int lim = start + length;
    // The end is clamped to the capacity, so a length reaching past the end gives a shorter dump
    // instead of an exception.
    lim = Math.min(lim, buff.capacity());
    start = Math.min(start, buff.capacity());
    for (int i = start; i < lim; i++) {
      if (i != start) {
        // Adds a newline every 16 bytes and a space every 4 bytes, e.g. "00010203 04050607 ..."
        // per line.
        if ((i - start) % 16 == 0) {
          sb.append("\n");
        } else if ((i - start) % 4 == 0) {
          sb.append(" ");
        }
      }
      out.format("%02x", 0xFF & buff.get(i));
    }
    return sb.toString();
  }

  /**
   * Returns a String of the content of a give {@link ByteBuffer}. This method
   * reuses the byte[] buffer underlying the{@link ByteBuffer}, performing a singular string allocation.
   *
   * @param buff ByteBuffer to return
   * @return A String containing the whole content of the buffer up to its capacity.
   */
  public static String toString(ByteBuffer buff)
  {
    return toString(buff, 0, buff.capacity());
  }

  /**
   * Returns a String of the content of a give {@link ByteBuffer}. This method
   * reuses the byte[] buffer underlying the{@link ByteBuffer}, performing a singular string allocation.
   *
   * @param buff   ByteBuffer to return
   * @param start  Starting position of the array to convert to a String
   * @param length Number of bytes to include in the String
   * @return A String containing the same data in the buffer, from{@code start} and for a given {@code length}.
   */
  public static String toString(ByteBuffer buff, int start, int length)
  {
    // Uses the platform default charset and needs a backing array; the length is cut at the
    // capacity.
    return new String(buff.array(), buff.arrayOffset() + start, Math.min(length, buff.capacity() - start));
  }

  /**
   * Write the data in <b>src</b> buffer to <b>dst</b> buffer. At most as many bytes as <b>dst</b> has room for are written.
   * Example:{@code write(ByteBuffer.wrap(ba1), ByteBuffer.wrap(ba2))}
   *
   * @param src is the source buffer with data to write to the destination buffer.
   * @param dst the destination buffer.
   * @return the number of bytes that where transferred from <b>src</b> to <b>dst</b>.
   */
  public static int write(ByteBuffer src, ByteBuffer dst)
  {
    ByteBuffer b = src;
    int len = dst.remaining();
    int opos = src.position();
    try {
      if (len < b.remaining()) {
        // The slice shares content with src, so src is advanced past the len bytes here, before
        // the put.
        b = b.slice();
        src.position(src.position() + len);
        b.limit(len);
      } else {
        len = b.remaining();
      }
      dst.put(b);
      return len;
    } catch (RuntimeException e) {
      // Restores src if the put throws, so src is not left advanced past bytes never copied.
      src.position(opos);
      throw e;
    }
  }

  /**
   * Write the data in src buffer to a destination buffer. At most as many chars as <b>dst</b> has room for are written.
   * Example:{@code write(CharBuffer.wrap(ca1), CharBuffer.wrap(ca2))}
   *
   * @param src is the source buffer with data to write to the destination buffer.
   * @param dst the destination buffer.
   * @return the number of chars that where transferred from src to dst.
   */
  public static int write(CharBuffer src, CharBuffer dst)
  {
    CharBuffer b = src;
    int len = dst.remaining();
    int opos = src.position();
    try {
      if (len < b.remaining()) {
        b = b.slice();
        src.position(src.position() + len);
        b.limit(len);
      } else {
        len = b.remaining();
      }
      dst.put(b);
      return len;
    } catch (RuntimeException e) {
      src.position(opos);
      throw e;
    }
  }

  /**
   * This method dumps the supplied ByteBuffer to the supplied
   * File object.  Buffer data is compressed in Zip format.
   *
   * @param src  the buffer to dump.
   * @param dst  the directory to dump to.
   * @param name the name of the file to accociate with the buffer data.
   * @return a file with the dump name..
   * @throws IOException on any IO error.
   */
  public static final File dumpBuffer(ByteBuffer src, File dst, String name) throws IOException
  {
    File f = null;
    // i is never incremented, so the loop relies on currentTimeMillis() changing to make a name
    // that does not exist yet.
    for (int i = 0; f == null || (true == f.exists()); ) {
      f = new File(dst, System.currentTimeMillis() + "_" + name + "_" + i + ".zip");
    }
    dst.mkdirs(); // make sure the target directory exists
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
    try {
      // 9 is the strongest Deflate compression level.
      zos.setLevel(9);
      zos.putNextEntry(new ZipEntry(name));
      // Writes src.remaining() bytes from position; for a buffer with a backing array src's
      // position is not advanced.
      write(src, zos);
    } finally {
      try {
        zos.close();
      } catch (Exception e) {
        Log.err(VERSION, ZenraTorBuffers.class, e);
      }
    }
    return f;
  }


}
