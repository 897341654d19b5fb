package com.zenrator.util.io;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Static helpers that move bytes between files, streams, buffers and pipes. Each method that opens
 * a file closes it in a finally block, and a failure while closing is logged rather than thrown.
 */
public final class ZenraTorChannels {
	/**
	 * The version of this file.
	 */
	public static final CvsInfo VERSION = new CvsInfo(
			"$Id: ZenraTorChannels.java 24449 2011-07-27 20:23:47Z developer $");

	/**
	 * Transfers the specified amount of bytes from the source file to the
	 * destination output stream.
	 *
	 *
	 * @param src
	 *            The source file to transfer from.
	 * @param offset
	 *            The file position within the <code>src</code> file to start
	 *            at.
	 * @param count
	 *            The number of bytes to transfer.
	 * @param dst
	 *            The destination output stream to transfer to.
	 * @throws IOException
	 */
	public static long transferFile(File src, long offset, long count,
			OutputStream dst) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(src, "r");
		try {
			FileChannel chan = raf.getChannel();

			// transferTo may move fewer bytes than count, and it stops at the end of the file, so
			// the return value is the only reliable count of bytes sent.
			return chan.transferTo(offset, count, Channels.newChannel(dst));
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
				Log.err(VERSION, ZenraTorChannels.class, e);
			}
		}
	}

	/**
	 * Transfers the rest of the source file, starting at the given offset, to
	 * the destination output stream.
	 *
	 *
	 * @param src
	 *            The source file to transfer from.
	 * @param offset
	 *            The file position within the <code>src</code> file to start
	 *            at.
	 * @param dst
	 *            The destination output stream to transfer to.
	 * @throws IOException
	 */
	public static long transferFile(File src, long offset, OutputStream dst)
			throws IOException {
		// Long.MAX_VALUE means "until end of file", because transferTo never reads past the file's
		// size.
		return transferFile(src, offset, Long.MAX_VALUE, dst);
	}

	/**
	 * Transfers the specified amount of bytes (for example the whole file's)
	 * from the source input stream to the specified file location. Does not
	 * truncate the output file to only have the transfered data.
	 *
	 * @param src
	 *            The source input stream to transfer from.
	 * @param count
	 *            The number of bytes to transfer.
	 * @param dst
	 *            The destination file to transfer to.
	 * @param offset
	 *            The offset within the <code>dst</code> file to write at.
	 */
	public static long transferFile(InputStream src, long count, File dst,
			long offset) throws IOException {
		return transferFile(src, count, dst, offset, false);
	}

	/**
	 * Transfers the specified amount of bytes (for example the whole file's)
	 * from the source input stream to the specified file location.
	 *
	 * @param src
	 *            The source input stream to transfer from.
	 * @param count
	 *            The number of bytes to transfer.
	 * @param dst
	 *            The destination file to transfer to.
	 * @param offset
	 *            The offset within the <code>dst</code> file to write at.
	 * @param truncate
	 *            If <code>true</code>, then the output file will be
	 *            truncated to end after the transfered data.
	 */
	public static long transferFile(InputStream src, long count, File dst,
			long offset, boolean truncate) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(dst, "rw");

		try {
			long result = -1;
			FileChannel chan = raf.getChannel();
			ReadableByteChannel rbc = Channels.newChannel(src);

			try {
				// transferFrom stops early when the stream runs dry, so result can be less than
				// count, and the file is not grown beyond what was actually read.
				result = chan.transferFrom(rbc, offset, count);
			} finally {
				// Closing the channel wrapper also closes the caller's stream.
				rbc.close();
			}

			if (truncate) {
				// Truncating at offset plus the bytes actually read drops stale bytes after the
				// new data. For example, offset 10 with 5 bytes read leaves a file of length 15.
				chan.truncate(result + offset);
			}

			return result;
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
				Log.err(VERSION, ZenraTorChannels.class, e);
			}
		}
	}

	/**
	 * Transfers all of the bytes (starting at the current position of
	 * <code>buff</code>) to the start of the specified file.
	 *
	 * @param buff
	 *            The buffer to transfer into the specified file.
	 * @param dst
	 *            The destination file to transfer to.
	 */
	public static long transferFile(ByteBuffer buff, File dst)
			throws IOException {
		return transferFile(buff, dst, false);
	}

	/**
	 * Transfers all of the bytes (starting at the current position of
	 * <code>buff</code>) to the specified file.
	 *
	 * @param buff
	 *            The buffer to transfer into the specified file.
	 * @param dst
	 *            The destination file to transfer to.
	 * @param append
	 *            If <code>true</code> then the <code>buff</code> is appended
	 *            to the specified file.
	 */
	public static long transferFile(ByteBuffer buff, File dst, boolean append)
			throws IOException {
		RandomAccessFile raf = new RandomAccessFile(dst, "rw");

		try {
			if (append) {
				// Seeking to the length before writing means chan.write continues from there,
				// since the channel shares the RandomAccessFile's position.
				raf.seek(raf.length());
			} else {
				raf.seek(0);
			}

			FileChannel chan = raf.getChannel();
			int len = 0;
			// A single channel write may write only part of the buffer, so the loop repeats until
			// nothing remains.
			while (buff.remaining() > 0) {
				len += chan.write(buff);
			}

			return len;
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
				Log.err(VERSION, ZenraTorChannels.class, e);
			}
		}
	}

	/**
	 * Transfers the entire file's content to the specified byte buffer.
	 *
	 * @param src
	 *            The file to transfer from.
	 * @param dst
	 *            The byte buffer to write the file into at it's current
	 *            <code>position</code>.
	 */
	public static long transferFile(File src, ByteBuffer dst)
			throws IOException {
		return transferFile(src, 0, src.length(), dst);
	}

	/**
	 * Transfers the portion of the file specified by the <code>offset</code>
	 * and <code>count</code> into the specified byte buffer.
	 *
	 * @param src
	 *            The file to transfer from.
	 * @param offset
	 *            The file position within the <code>src</code> file to start
	 *            at.
	 * @param count
	 *            The number of bytes to transfer.
	 * @param dst
	 *            The destination byte buffer to transfer to.
	 * @throws IOException
	 */
	public static long transferFile(File src, long offset, long count,
			ByteBuffer dst) throws IOException {
		long retval = 0;

		FileInputStream fis = new FileInputStream(src);
		FileChannel inCh = fis.getChannel();

		try {
			inCh.position(offset);
			// Setting the limit caps the read at count bytes past the current position. The int
			// cast means a count above Integer.MAX_VALUE wraps, and a limit beyond the capacity
			// throws IllegalArgumentException.
			dst.limit((int) count + dst.position());

			// This is a single read, so it may return fewer than count bytes, or -1 when offset is
			// at or past the end of the file.
			retval = inCh.read(dst);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				Log.err(VERSION, ZenraTorChannels.class, e);
			}
		}

		return retval;
	}

	/**
	 * Transfers the specified amount of bytes (for example the whole file's)
	 * from the source input stream to the start of the specified file. Does
	 * not truncate the output file to only have the transfered data.
	 *
	 * @param src
	 *            The source input stream to transfer from.
	 * @param count
	 *            The number of bytes to transfer.
	 * @param dst
	 *            The destination file to transfer to.
	 */
	public static long transferFile(InputStream src, long count, File dst)
			throws IOException {
		return transferFile(src, count, dst, 0);
	}

	/**
	 * Appends the bytes at the current <code>position</code> of
	 * <code>src</code> to the specified destination file. If
	 * <code>dst</code> does not exist then it is created.
	 *
	 * @param src
	 *            The source buffer to append.
	 * @param dst
	 *            The file to append to.
	 * @return Returns the number of bytes written to the specified file.
	 * @throws IOException
	 */
	public static int appendBufferToFile(ByteBuffer src, File dst)
			throws IOException {
		int retval = 0;
		// Opening with append true puts every write at the end of the file and creates the file if
		// it is missing.
		FileOutputStream fos = new FileOutputStream(dst, true);
		FileChannel outCh = fos.getChannel();

		try {
			while (src.remaining() > 0) {
				retval += outCh.write(src);
			}
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				Log.err(VERSION, ZenraTorChannels.class, e);
			}
		}

		return retval;
	}

	/**
	 * Writes the bytes at the current <code>position</code> of
	 * <code>src</code> into the specified destination file at the given
	 * offset. If <code>dst</code> does not exist then it is created.
	 *
	 * @param src
	 *            The source buffer to write.
	 * @param dst
	 *            The file to write to.
	 * @param dstOffset
	 *            The offset within <code>dst</code> to start writing
	 *            <code>src</code> into.
	 * @return Returns the number of bytes written to the specified file.
	 * @throws IOException
	 */
	public static int streamBufferToFile(ByteBuffer src, File dst,
			long dstOffset) throws IOException {
		int bytesWritten = 0;
		RandomAccessFile raf = new RandomAccessFile(dst, "rw");
		FileChannel outCh = raf.getChannel();
		try {
			while (src.remaining() > 0) {
				// Positional writes leave the channel position untouched, so the offset is
				// advanced by hand with the running byte total.
				bytesWritten += outCh.write(src, dstOffset + bytesWritten);
			}
			// force(false) flushes the file content to storage but not its metadata, before the
			// file is closed.
			outCh.force(false);
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
				Log.err(VERSION, ZenraTorChannels.class, e);
			}
		}

		return bytesWritten;
	}

	/**
	 * Writes at the channel's current position and leaves the position advanced. The caller owns
	 * outCh and must close it.
	 */
	public static int streamBufferToFileCurPos(ByteBuffer src,
			FileChannel outCh) throws IOException {
		int bytesWritten = 0;

		while (src.remaining() > 0) {
			bytesWritten += outCh.write(src);
		}

		return bytesWritten;
	}

	/**
	 * Positional write into a channel the caller owns. The channel's own position is left
	 * unchanged.
	 */
	public static int streamBufferToFile(ByteBuffer src, FileChannel outCh,
			long dstOffset) throws IOException {
		int bytesWritten = 0;

		while (src.remaining() > 0) {
			bytesWritten += outCh.write(src, dstOffset + bytesWritten);
		}

		return bytesWritten;
	}

	public static int streamBufferToFileWithTruncate(ByteBuffer src, File dst,
			long dstOffset) throws IOException {
		int bytesWritten = 0;
		// dstLength is read before the file is opened but is never used afterwards.
		long dstLength = dst.length();
		RandomAccessFile raf = new RandomAccessFile(dst, "rw");
		FileChannel outCh = raf.getChannel();
		try {
			while (src.remaining() > 0) {
				bytesWritten += outCh.write(src, dstOffset + bytesWritten);
			}
			// The file is cut only when it extends past the written data, so a file that grew from
			// this write is never shortened.
			if (dstOffset + bytesWritten < outCh.size()) {
				// drop anything left beyond the written data
				outCh.truncate(dstOffset + bytesWritten);
			}
			outCh.force(false);
		} finally {
			try {
				raf.close();
			} catch (Exception e) {
				Log.err(VERSION, ZenraTorChannels.class, e);
			}
		}

		return bytesWritten;
	}

	public static int streamBufferToFileWithTruncate(ByteBuffer src,
			FileChannel outCh, long dstOffset) throws IOException {
		int bytesWritten = 0;

		while (src.remaining() > 0) {
			bytesWritten += outCh.write(src, dstOffset + bytesWritten);
		}
		if (dstOffset + bytesWritten < outCh.size()) {
			// drop anything left beyond the written data
			outCh.truncate(dstOffset + bytesWritten);
		}

		return bytesWritten;
	}

	public static int streamBufferToFile(ByteBuffer src, File dst)
			throws IOException {
		// The file is deleted first so that bytes from a longer earlier file cannot survive past
		// the new content.
		if (dst.exists())
			dst.delete();
		return (streamBufferToFile(src, dst, 0));
	}

	public static int streamBufferToFile(ByteBuffer src, String dst, int dstOffset) throws IOException {
		File f = new File(dst);
		return (streamBufferToFile(src, f, dstOffset));
	}

	public static int streamBufferToFile(ByteBuffer src, String dst)
			throws IOException {
		File f = new File(dst);
		if (f.exists())
			f.delete();
		return (streamBufferToFile(src, f, 0));
	}

	public static int streamFileToBuffer(File src, ByteBuffer dst,
			long srcOffset) throws IOException {
		int bytesRead = 0;
		int bytes = 0;
		FileInputStream fis = new FileInputStream(src);
		FileChannel inCh = fis.getChannel();
		try {
			do {
				// A positional read returns -1 at end of file and 0 when dst is full, and either
				// one ends the loop. The total leaves out the -1.
				bytes = inCh.read(dst, srcOffset + bytesRead);
				if (bytes > 0)
					bytesRead += bytes;
			} while (bytes > 0);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				Log.err(VERSION, ZenraTorChannels.class, e);
			}
		}

		return bytesRead;
	}

	public static int streamFileToBuffer(File src, ByteBuffer dst)
			throws IOException {
		return (streamFileToBuffer(src, dst, 0));
	}

	public static int streamFileToBuffer(String src, ByteBuffer dst,
			long srcOffset) throws IOException {
		File f = new File(src);
		return (streamFileToBuffer(f, dst, srcOffset));
	}

	public static int streamFileToBuffer(String src, ByteBuffer dst)
			throws IOException {
		File f = new File(src);
		return (streamFileToBuffer(f, dst, 0));
	}

	/**
	 * Creates a pipe, returning the input (read) channel. The specified
	 * <code>writer</code> is invoked in its own thread to provide the pipe
	 * contents and closes the pipe once <code>writer</code> has finished
	 * executing.
	 *
	 */
	public static ReadableByteChannel channelPipe(
			final OutputTask<WritableByteChannel> writer) throws IOException {
		final Pipe p = Pipe.open();

		// The writer runs on another thread, because pipe writes block once the pipe buffer fills
		// and nothing would drain it if the same thread also had to read.
		ThreadCenter.getInstance().execute(new Runnable() {
			public void run() {
				try {
					try {
						writer.output(p.sink());
					} finally {
						// Closing the sink even when the writer fails lets the reader see end of
						// stream instead of blocking forever.
						p.sink().close();
					}
				} catch (Exception e) {
					Log.err(VERSION, ZenraTorChannels.class, e);
				}
			}
		});

		return p.source();
	}

	/**
	 * Creates a pipe, returning the input (read) stream. The specified
	 * <code>writer</code> is invoked in its own thread to provide the pipe
	 * contents and closes the pipe once <code>writer</code> has finished
	 * executing.
	 */
	public static InputStream streamPipe(final OutputTask<OutputStream> writer)
			throws IOException {
		final Pipe p = Pipe.open();

		ThreadCenter.getInstance().execute(new Runnable() {
			public void run() {
				try {
					try {
						writer.output(Channels.newOutputStream(p.sink()));
					} finally {
						p.sink().close();
					}
				} catch (Exception e) {
					Log.err(VERSION, ZenraTorChannels.class, e);
				}
			}
		});

		return Channels.newInputStream(p.source());
	}

	/**
	 * A stream that discards every byte written to it. The field is public and not final, so
	 * callers can reassign it.
	 */
	public static OutputStream NOP_OUTPUT = new OutputStream() {

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// do nothing
		}

		@Override
		public void write(byte[] b) throws IOException {
			// do nothing
		}

		@Override
		public void write(int b) throws IOException {
			// do nothing
		}

	};

    public static boolean copyFile(File from, File to) {
        try {
            FileInputStream fis = new FileInputStream(from);
            try {
                FileOutputStream fos = new FileOutputStream(to);
                try {
                    FileChannel inChannel = fis.getChannel();
                    FileChannel outChannel = fos.getChannel();
                    // A single transferTo call may copy less than the whole file, so the loop
                    // repeats until every byte has been moved.
                    long size = inChannel.size();
                    long pos = 0;
                    while (pos < size) {
                        long n = inChannel.transferTo(pos, size - pos, outChannel);
                        if (n <= 0) {
                            throw new IOException("Source file ended before the copy completed");
                        }
                        pos += n;
                    }
                } finally {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        Log.err(VERSION, ZenraTorChannels.class, e);
                    }
                }
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.err(VERSION, ZenraTorChannels.class, e);
                }
            }
            // Any failure, including one while opening either file, is logged and reported as
            // false instead of being thrown.
            return true;
        } catch (Exception e) {
            Log.err(VERSION, ZenraTorChannels.class, e);
        }
        return (false);
    }

}
