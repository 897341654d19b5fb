package com.zenrator.util.io;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** A class for translating{@link InputStream}s from one encoding to another.
 *
 * <p>This class will read from an underlying{@link InputStream}, decode the characters using one{@link
 * Charset}, and then encode those characters using a second{@link Charset}. The encoded bytes are kept in two
 * fixed size arrays that are filled by an internal thread and emptied by the read methods of this{@link InputStream}.
 * {@link #close()} interrupts the internal thread and closes the underlying{@link InputStream}.</p>
 *
 * <p>The internal thread, the arrays and the semaphores are all set up in the constructor, which waits until the
 * internal thread has locked the first array.</p>
 */
public class EncoderInputStream extends InputStream implements CvsVersionInterface
{
    public static final CvsInfo VERSION = new CvsInfo("$Id$");
    public static final String MODULE = EncoderInputStream.class.getName();

    @Override
    public CvsInfo version()
    {
	return VERSION;
    }

    @Override
    public String module()
    {
	return MODULE;
    }


    /**
     * Indicates which array, {@link #encodedOutputArray1} or {@link #encodedOutputArray2}, is being written by the
     * {@link DecoderEncoder} or is meant to be read by {@link EncoderInputStream#read(byte[], int, int)}.
     */
    private enum ArrayAccessState
    {
	/** Reading has not started yet and no array has been locked by the reader. */
	STARTING,
	/** {@link #encodedOutputArray1} is being accessed. */
	ARRAY1,
	/** {@link #encodedOutputArray2} is being accessed. */
	ARRAY2,
	/** No more bytes to be read.*/
	FINISHED;
    }


    /** Store encoded bytes that are returned when the user calls {@link EncoderInputStream#read()} or {@link
     * EncoderInputStream#read(byte[], int, int)}.
     */
    private final EncodedOutputArray encodedOutputArray1;
    /** Store encoded bytes that are returned when the user calls {@link EncoderInputStream#read()} or {@link
     * EncoderInputStream#read(byte[], int, int)}.
     */
    private final EncodedOutputArray encodedOutputArray2;
    /** Length of the decoded char array and of each of the encoded byte arrays. */
    private final int arraysLength;
    /** Reference to thread processing{@link DecoderEncoder} */
    private final Thread decoderEncoderThread;

    /** Holds one array of encoded bytes together with the lock and the permit guarding it. */
    private class EncodedOutputArray
    {
	/** The array that stores the encoded bytes. */
	public final byte[] byteArray;
	/** Length of the data in {@link #byteArray}. Use this instead of the array length, since the array may only be
	 * partly filled. */
	private int dataLength;
	/** {@link Lock} held by the writer while it fills {@link #byteArray} and by the reader while it reads from it. */
	private final Lock lock = new ReentrantLock();
	/** {@link Semaphore} for signaling that this{@link EncodedOutputArray} has been fully read by the reader. */
	private final Semaphore sem = new Semaphore(1);

	/**
	 * Initialize a class to store encoded bytes.
	 *
	 * @param arrayLen the length of{@link #byteArray}, {@link #dataLength} will be initially set to zero.
	 */
	public EncodedOutputArray(int arrayLen)
	{
	    byteArray = new byte[arrayLen];
	}
    }

    /** {@link Semaphore} for ensuring that the {@link EncoderInputStream} is started up only after the {@link DecoderEncoder}
     * is completely initialized.
     * The permit is released by the {@link DecoderEncoder} after the first array has been locked and has had the data
     * size set.
     */
    private final Semaphore startupSem = new Semaphore(0);

    /** The original {@link InputStream} of characters intended to be decoded. */
    private final InputStream inputStream;

    /**
     * Translate a {@link InputStream} from one{@link Charset} or encoding to another. A special thread is started that
     * decodes and encodes the data ahead of the calls to{@link EncoderInputStream#read()}
     * and {@link EncoderInputStream#read(byte[], int, int)}, as far as the arrays allow.
     *
     * @param is              the{@link InputStream} of characters encoded in{@code incomingCharset}. Note that{@link
     *                        EncoderInputStream} is the buffer for {@code is} reads and {@code is} will be constantly being read
     *                        from a special thread for data. Any attempt to read the same byte twice from{@code inputStream}
     *                        will result in undefined behavior.
     * @param incomingCharset the incoming {@link Charset}, i.e. the{@link Charset} that all bytes in{@code is} shall be
     *                        encoded in.
     * @param outgoingCharset the {@link Charset} that this{@link EncoderInputStream} will return encoded bytes.
     * @param memoryAllocation the total size of the memory arrays in bytes. Half of this memory is used for the
     *                         decoded chars (two bytes per char) and the other half for the two encoded byte arrays.
     *                         Must be at least 4 bytes so that each array can store at least one element.
     */
    public EncoderInputStream(InputStream is, Charset incomingCharset, Charset outgoingCharset, int memoryAllocation)
    {
        if (memoryAllocation < 4) {
            throw new RuntimeException("Memory allocation must be at least 4 bytes");
        }
        this.inputStream = is;
        // The char array takes half of the allocation, each of the two byte arrays a quarter.
        this.arraysLength = memoryAllocation / 4;
        this.encodedOutputArray1 = new EncodedOutputArray(arraysLength);
        this.encodedOutputArray2 = new EncodedOutputArray(arraysLength);
        readState = ArrayAccessState.STARTING;

        // Initiate and start the DecoderEncoder thread.
        DecoderEncoder decoderEncoder = new DecoderEncoder(incomingCharset, outgoingCharset, is);
        // The constructor hands the worker a reference to this object before returning, so every
        // field the worker reads must be assigned above this line.
        decoderEncoderThread = ThreadCenter.getInstance().newThread(DecoderEncoder.class.getSimpleName() + " internal processor", decoderEncoder);
        decoderEncoderThread.start();

        // Now, wait for the first array to be locked by the DecoderEncoder.
        final Semaphore startup = this.startupSem;
        try {
            // If this wait is interrupted the constructor still returns, and the first read() may
            // then lock the first array before the worker has taken it.
            startup.acquire();
        } catch (InterruptedException ie) {
            Log.err(this, new Object[]{"startup failed ", ie});
        }

    }

    /**
     * A {@link Runnable} class for translating an{@link InputStream} from one{@link Charset} to another. This task is
     * started by the constructor of{@link EncoderInputStream}.
     */
    private class DecoderEncoder implements Runnable
    {
	/** {@link Reader} implementation that decodes bytes into characters. */
	private Reader readerDecoder;

	/** {@link Writer}-implementation that encodes characters into bytes. */
	private Writer writerEncoder;


	/** Decoder for the incoming charset. */
	private final CharsetDecoder decoder;

	/** Encoder for the outgoing charset. */
	private final CharsetEncoder encoder;

	/** {@link InputStream} of encoded characters. */
	private final InputStream encodedBytesInputStream;

	/** Buffer for the chars decoded from the {@link InputStream}. */
	private final char[] decodedCharArray;

	/**
	 * Indicates which array of {@link #encodedOutputArray1} or {@link #encodedOutputArray2}
	 * that is currently being written to. Initially set to{@link ArrayAccessState#ARRAY1}.
	 */
	private ArrayAccessState writeState = ArrayAccessState.ARRAY1;

	/**
	 * The current location in the encoded byte array{@link #getCurrentWriteOutputArray()} where the next
	 * byte should be written.
	 * It is set to{@code 0} when writing starts in{@link #run()} and whenever{@link #toggleByteArrays()} switches
	 * to the other array.
	 */
	private int byteArrayWriteIndex;

	/**
	 * Create a{@link DecoderEncoder} thread.
	 *
	 * @param incomingCharset
	 * @param outgoingCharset
	 * @param is              the{@link InputStream} to translate. {@link EncoderInputStream} is the buffer for this{@link
	 *                        InputStream} reads and is will be constantly being read from a special thread for data. Any
	 *                        attempt to read the same byte twice from this{@link InputStream} will result in undefined behavior.
	 */
	public DecoderEncoder(Charset incomingCharset, Charset outgoingCharset, InputStream is)
	{
	    // Now create the buffers for storing the intermediate data.
	    decodedCharArray = new char[arraysLength];

	    decoder = incomingCharset.newDecoder();
	    encoder = outgoingCharset.newEncoder();
	    this.encodedBytesInputStream = is;
	}

	@Override
	public void run()
	{
	    try {
		// The reader and writer are built on this thread, so decoding and encoding errors surface
		// here and are only logged, never passed to the caller of read().
		readerDecoder = new InputStreamReader(encodedBytesInputStream, decoder);
		try {
		    writerEncoder = new OutputStreamWriter(new EncodedOutputStream(), encoder);
		    try {

			// Permit the first array to be written to.
			initializeByteArrayForWrite();

			// Must be reset before any write, because write(int) and write(byte[], int, int) index
			// the current array with it.
			byteArrayWriteIndex = 0;

			// The first array is locked now, so the constructor may return.
			startupSem.release();


			// Now read all the data, encode it and store it in the arrays.
			loadEncodedByteArray();

		    } finally {
			// Closing the writer flushes any chars the encoder still holds into the arrays, which
			// may toggle arrays and block until the reader frees one.
			writerEncoder.close();
		    }
		} finally {
		    readerDecoder.close();
		}
	    } catch (IOException ioe) {
		Log.err(EncoderInputStream.this, ioe);
		releaseHeldArray(encodedOutputArray1);
		releaseHeldArray(encodedOutputArray2);
	    }

	}

	/**
	 * Keeps encoding until the end of the decoded input is reached or an
	 * {@link InterruptedIOException} is thrown.
	 *
	 * @throws InterruptedIOException if this thread is interrupted, e.g. by{@link EncoderInputStream#close()},
	 *                                while waiting for an{@link EncodedOutputArray}.
	 * @throws IOException            if the underlying streams (such as {@link InputStreamReader} or{@link
	 *                                OutputStreamWriter}) encounter some kind of IO error.
	 */
	private void loadEncodedByteArray() throws IOException
	{
	    // Read from the decoder into the buffer, encode the data, and store the data in the arrays.
	    int charsRead; // chars from decoder.
	    while (writeState != ArrayAccessState.FINISHED) {
		// Reads up to arraysLength chars, so the char buffer holds as many elements as each byte
		// array, at twice the bytes.
		charsRead = readerDecoder.read(decodedCharArray, 0, EncoderInputStream.this.arraysLength);
		// Check if we've reached the end of the stream
		if (charsRead == -1) {
		    // Close the writer first so that its final bytes reach the arrays.
		    writerEncoder.close();
		    // wrap everything up and unlock the array that is currently being written to (but no longer
		    // needs to be written to).
		    wrapupByteArray(getCurrentWriteOutputArray());
		    // now abort.
		    writeState = ArrayAccessState.FINISHED;
		}

		// if charsRead <= 0 then no writing will be done.
		if (charsRead > 0) {
		    // Simply write the array, EncodedOutputStream will deal with arrays being full automatically.
		    writerEncoder.write(decodedCharArray, 0, charsRead);

		    // Push the encoded bytes through to the arrays.
		    writerEncoder.flush(); // call to Writer
		}

	    }

	}

	/**
	 * Initialize the{@link EncodedOutputArray} for writing. This involves two tasks, 1) acquiring the {@link
	 * EncodedOutputArray#sem} permit given back by the reader in {@link EncoderInputStream#read(byte[], int, int)} and
	 * the {@link EncodedOutputArray#lock} for this thread, and 2) setting the{@link
	 * EncodedOutputArray#dataLength encodedOutputArray.dataLength} to{@code 0} so that the {@link EncoderInputStream}
	 * will not repeat old data from {@link EncodedOutputArray#byteArray encodedOutputArray.byteArray}.
	 *
	 * @throws InterruptedIOException if this thread is interrupted while waiting for the permit or the lock.
	 */
	private void initializeByteArrayForWrite() throws InterruptedIOException
	{
	    // The permit is taken before the lock, so the writer waits here until the reader has fully
	    // read and released this array.
	    EncodedOutputArray encodedOutputArray = getCurrentWriteOutputArray();
	    try {
		// Each array starts with one permit, so the first acquire on either array never blocks.
		encodedOutputArray.sem.acquire();
		encodedOutputArray.lock.lockInterruptibly();
	    } catch (InterruptedException ie) {
		throw new InterruptedIOException();
	    }
	    // Now that the permit and lock have been acquired, no old data is left in the array.
	    encodedOutputArray.dataLength = 0;
	}

	/**
	 * Set{@link EncodedOutputArray#dataLength} to current {@link DecoderEncoder#byteArrayWriteIndex} and then release
	 * the data.
	 *
	 * @param encodedOutputArray
	 * @throws InterruptedIOException
	 */
	private void wrapupByteArray(EncodedOutputArray encodedOutputArray) throws InterruptedIOException
	{
	    // A dataLength of 0 tells the reader the stream has ended, so a last array with no bytes
	    // in it ends the stream.
	    encodedOutputArray.dataLength = byteArrayWriteIndex;
	    // Release the lock so the read() method can access the data.
	    encodedOutputArray.lock.unlock();
	}

	/**
	 * Switch {@link #writeState} to the next{@link EncodedOutputArray} in the sequence, lock it for writing and
	 * hand the filled array over to the reader.
	 *
	 * @throws InterruptedIOException if this thread is interrupted while waiting for the next array.
	 */
	private void toggleByteArrays() throws InterruptedIOException
	{
	    // The filled array is captured before writeState changes, because
	    // getCurrentWriteOutputArray() follows writeState.
	    EncodedOutputArray encodedOutputArray = getCurrentWriteOutputArray();
	    if (writeState == ArrayAccessState.ARRAY1) {
		writeState = ArrayAccessState.ARRAY2;
	    } else {
		writeState = ArrayAccessState.ARRAY1;
	    }

	    // Initialize/set the EncodedOutputArray for writing.
	    initializeByteArrayForWrite();

	    // Now wrapup the filled array. This is done after initializeByteArrayForWrite()
	    // so the reader cannot lock the next array before this thread holds it.
	    wrapupByteArray(encodedOutputArray);

	    // Nothing has been written into the new array yet.
	    byteArrayWriteIndex = 0;


	}

	/**
	 * Hands an array still locked by this thread over to the reader, so that a waiting read can return.
	 *
	 * @param encodedOutputArray the array to release if this thread holds its lock.
	 */
	private void releaseHeldArray(EncodedOutputArray encodedOutputArray)
	{
	    if (((ReentrantLock) encodedOutputArray.lock).isHeldByCurrentThread()) {
		encodedOutputArray.dataLength = byteArrayWriteIndex;
		encodedOutputArray.lock.unlock();
	    }
	}

	/**
	 * Get the{@link EncodedOutputArray} that is currently being written to by an <b> internal thread</b>. No locks are
	 * obtained for the returned{@link EncodedOutputArray}.
	 *
	 * @return the current {@link EncodedOutputArray}
	 */
	private EncodedOutputArray getCurrentWriteOutputArray()
	{
	    if (writeState == ArrayAccessState.ARRAY1) {
		return encodedOutputArray1;
	    } else {
		return encodedOutputArray2;
	    }
	}


	/**
	 * An internal class for writing to{@link EncodedOutputArray#byteArray} of {@link EncoderInputStream}. The
	 * data written here can be read from a call to{@link EncoderInputStream#read()} or{@link
	 * EncoderInputStream#read(byte[], int, int)}. When the current{@link EncodedOutputArray} is full, writing
	 * switches to the other{@link EncodedOutputArray}.
	 */
	private class EncodedOutputStream extends OutputStream
	{
	    /**
	     * Writes one byte (0-255) into the{@link EncodedOutputArray#byteArray} of {@link EncoderInputStream}. If the
	     * current array is full, writing switches to the other array first.
	     *
	     * @param b the byte.
	     * @throws InterruptedIOException if this thread is interrupted while waiting for the next array.
	     */
	    @Override
	    public void write(int b) throws IOException
	    {
		// Switching happens only when the next byte has no room, so a completely full array stays
		// locked until one more byte arrives or the stream ends.
		if (byteArrayWriteIndex >= arraysLength) {
		    // The current array is full.
		    toggleByteArrays();
		}

		// Now store the byte.
		getCurrentWriteOutputArray().byteArray[byteArrayWriteIndex++] = (byte) (b & 0xFF);
	    }

	    /**
	     * Write a part of a byte array, switching arrays as often as needed.
	     *
	     * @param b   the array which to read data from.
	     * @param off where to begin reading data from in the array.
	     * @param len the number of bytes to read from the array.
	     * @throws IOException if this thread is interrupted while waiting for the next array.
	     */
	    @Override
	    public void write(byte[] b, int off, int len) throws IOException
	    {
		// A single System.arraycopy() is not enough since b may hold more bytes than fit in the current array.

		// The current offset in the b array that has not yet been written.
		int readBytesOffset = off;

		// the number of bytes written so far.
		int writtenAmount = 0;
		while (writtenAmount < len) {
		    // Zero once the current array is full; the loop then toggles before copying.
		    int available = arraysLength - byteArrayWriteIndex; // room left in the current array

		    if (available <= 0) {
			// If the array is full, then toggle out the array; the new array is empty.
			toggleByteArrays();
			// The new array is empty, because toggleByteArrays() resets byteArrayWriteIndex to 0.
			available = arraysLength;
		    }

		    // Take the minimum of the room left in the array and the bytes still to be written.
		    int writeAmount = len - writtenAmount; // bytes still to be written
		    if (writeAmount > available) {
			writeAmount = available;
		    }

		    // Copies at most the room left in the current array; with arrays of 4 and len 10 this
		    // copies 4, 4 and 2 bytes, toggling twice.
		    System.arraycopy(b, readBytesOffset, getCurrentWriteOutputArray().byteArray, byteArrayWriteIndex,
			    writeAmount);

		    // now advance the counters for the next iteration of the loop
		    readBytesOffset += writeAmount;
		    byteArrayWriteIndex += writeAmount;
		    writtenAmount += writeAmount;
		}

	    }

	    /** Does nothing, bytes are written straight into the arrays.
	     *
	     * @throws IOException
	     */
	    @Override
	    public void flush() throws IOException
	    {
	    }

	    /**
	     * The arrays are handed to the reader by wrapupByteArray(), not here, so closing this
	     * stream releases nothing.
	     */
	    @Override
	    public void close() throws IOException
	    {
		// nothing to buffer or flush, so do nothing.
	    }
	}
    }

    /**
     * Reads one byte of data (0-255) each time.
     *
     * @return an integer of a byte of value between 0 and 255, or {@code -1} at the end of the stream
     * @throws IOException if the current thread is interrupted while waiting for data.
     * @see #read(byte[], int, int)
     */
    @Override
    public int read() throws IOException
    {
	// read an array and only get one byte of response by creating a single length array.
	byte ba[] = new byte[1];
	// A zero-length result would return the byte left in ba, but read(byte[], int, int) returns
	// either -1 or a count from a non-empty array.
	int amountRead = read(ba, 0, 1);
	if (amountRead >= 0) {
	    // mask to 0-255 so that a byte of -1 is not mistaken for the end of the stream.
	    return ba[0] & 0xFF;
	} else {
	    return amountRead; //simply return the results of the input stream.
	}

    }

    /** Keeps track of which of
     * {@link EncoderInputStream#encodedOutputArray1} or {@link
     * EncoderInputStream#encodedOutputArray2} is being read.
     */
    private ArrayAccessState readState;

    /** Index of the next encoded byte to be read from the array being read. It is set to {@code 0} whenever reading
     * switches to another array.
     */
    private int byteArrayReadIndex;



    /**
     * Reads some number of bytes from the encoded data and stores them
     * into the buffer array <code>b</code>. At most the bytes left in the array currently being read are returned.
     * Blocks until the internal thread hands over encoded data.
     *
     * @param b   the buffer into which the data is read.
     * @param off the start offset of the data.
     * @param len the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or
     *         {@code -1} if there is no more data because the end of
     *         the stream has been reached.
     * @throws IOException if the current thread is interrupted while waiting for data.
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException
    {
	// Once FINISHED no array is locked by the reader, so every later call returns -1 at once
	// without waiting.
	if (readState == ArrayAccessState.FINISHED) {
	    // the end of the stream was already reached
	    return -1;
	}

	// The array of encoded bytes that this method will try to read.
	EncodedOutputArray encodedOutputArray;

	try {
	    // The first call blocks here until the worker has filled and unlocked the first array.
	    if (readState == ArrayAccessState.STARTING) {
		// now read the first array
		readState = ArrayAccessState.ARRAY1;

		encodedOutputArray1.lock.lockInterruptibly();
		byteArrayReadIndex = 0;
	    }

	    if (readState == ArrayAccessState.ARRAY1) {
		encodedOutputArray = encodedOutputArray1;
	    } else {
		encodedOutputArray = encodedOutputArray2;
	    }

	    // Check whether all the data of the current array has been read.
	    if (byteArrayReadIndex >= encodedOutputArray.dataLength && encodedOutputArray.dataLength > 0) {
		// All the data has been read from this array, so change to the other array.
		// But first, reset the size of the byte array to be having zero elements.
		encodedOutputArray.dataLength = 0;

		if (readState == ArrayAccessState.ARRAY1) {
		    // The lock is released before the permit, so the worker waiting in
		    // initializeByteArrayForWrite() can take the lock as soon as it gets the permit.
		    encodedOutputArray1.lock.unlock();

		    encodedOutputArray1.sem.release(); // Give a permit back, this allows DecoderEncoder to write to this array again.

		    encodedOutputArray = encodedOutputArray2;

		    readState = ArrayAccessState.ARRAY2;
		} else {
		    encodedOutputArray2.lock.unlock();

		    // Give a permit back, this allows DecoderEncoder to write to this array again.
		    encodedOutputArray2.sem.release();

		    encodedOutputArray = encodedOutputArray1;
		    readState = ArrayAccessState.ARRAY1;
		}
		// Wait until the writer has handed over the next array.
		encodedOutputArray.lock.lockInterruptibly();

		// The index is not carried over from the previous array.
		byteArrayReadIndex = 0;
	    }
	} catch (InterruptedException ie) {
	    // The blocked line of code was interrupted, so do not return any results and exit.
	    throw new InterruptedIOException();
	}

	// An array the worker hands over always has data unless the input ended, so a length of 0 here
	// means the end of the stream.
	if (encodedOutputArray.dataLength == 0) {
	    // No more data exists, simply unlock the array.
	    encodedOutputArray.lock.unlock();
	    readState = ArrayAccessState.FINISHED;
	    return -1;
	}

	// Read as much data as requested, but no more than is left in the array.
	int available = encodedOutputArray.dataLength - byteArrayReadIndex; // bytes left to read in the array
	// len is not checked against b; a negative len makes System.arraycopy throw.
	int readAmount = len; // the maximum amount of bytes capable of being read.
	if (readAmount > available) {
	    // Too much data requested so limit the data requested.
	    readAmount = available;
	}

	System.arraycopy(encodedOutputArray.byteArray, byteArrayReadIndex, b, off, readAmount);

	// The reader returns at most what is left in one array, so a large request may return fewer
	// bytes than len even before the end of the stream.
	byteArrayReadIndex += readAmount;

	return readAmount;
    }

    /**
     * Interrupting makes the worker's waits on the semaphore or lock throw, which ends it through
     * the close calls in run().
     */
    @Override
    public void close() throws IOException
    {
	// Stop the DecoderEncoder thread.
	decoderEncoderThread.interrupt();

	// Finally close the underlying inputStream.
	inputStream.close();
    }



}
