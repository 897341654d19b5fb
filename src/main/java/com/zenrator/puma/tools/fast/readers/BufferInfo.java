package com.zenrator.puma.tools.fast.readers;

import java.nio.Buffer;

/**
 * Convenience class for storing buffer size info
 * for Readers.
 * <p>
 * 
 */
class BufferInfo<T extends Buffer> {
	/** record realloc failure */
	public boolean reallocFailed = false;
	/** the default buffer size */
	public int defaultSize = 0;
	/** the buffer size at the end of the last read */
	public int lastSize = -1;
	/** the buffer used to read lines */
	public T buffer = null;
	/** default constructor */
	public BufferInfo() {}
	/** initializing constructor */
	public BufferInfo(int defaultSize, T buffer) {
		// The buffer is held as given, and lastSize stays -1 until a read records a size.
		this.defaultSize = defaultSize;
		this.buffer = buffer;
	}
}
