package com.zenrator.core.communications.nio.util;

import java.nio.ByteBuffer;

/**
 *
 * ByteBufferPool -- Hands out heap ByteBuffers; buffers are allocated on each request and not pooled.
 *
 */

public class ByteBufferPool
{

    public ByteBufferPool()
	{
	}

	public ByteBuffer getByteBuffer(int capacity)
	{
		// A negative capacity is clamped to zero so allocate never throws for it.
		if(capacity < 0)
		{
			capacity = 0;
		}

        return ByteBuffer.allocate(capacity);
	}

	public void releaseByteBuffer(ByteBuffer bb)
	{
        // Only the local parameter is cleared; the caller's buffer is untouched and nothing is
        // pooled.
        bb = null;
	}

}
