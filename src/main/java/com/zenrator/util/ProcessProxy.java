/*
 * Wraps a Process so that its standard output is routed through a StoredInputEnumeration and then
 * read as one SequenceInputStream. All other Process methods pass straight to the wrapped process.
 * fill pulls data into the store, and getInputStream detaches the store before handing out the
 * combined stream.
 */
package com.zenrator.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;

/**
 * Stateful wrapper around another class similar to the java Process type.
 *
 * Particularly useful for canning output for later reading, possibly for
 * error reporting purposes.
 */
public class ProcessProxy
extends Process
{
	static final long DEFAULT_LIMIT = 8388608;
	static final int DEFAULT_FILL_SIZE = 65536;
	
	private final Process _p;
	private final InputStream _dataSource;
	private final StoredInputEnumeration _dataSink;
	private final InputStream _output;
	
	public ProcessProxy (Process p) {
		this(p,DEFAULT_LIMIT,false); }
	
	private ProcessProxy (Process p, long outputLimit, boolean joinStreams)
	{
		_p = p;
		_dataSource = _p.getInputStream();
		_dataSink =
			new StoredInputEnumeration(_dataSource,joinStreams);
		// SequenceInputStream reads the streams the enumeration yields one after another, so reads
		// on _output see the stored data in order.
		_output = new SequenceInputStream(_dataSink);
	}
	
	public int fill ()
	throws IOException
	{
		return _dataSink.fill();
	}
	
	public OutputStream getOutputStream ()
	{
		return _p.getOutputStream();
	}

	public void detach ()
	{
		_dataSink.detach();
	}
	
	/**
	 * Detaches on every call before returning the same stream instance.
	 */
	public InputStream getInputStream ()
	{
		detach();
		return _output;
	}
	
	public InputStream getErrorStream ()
	{
		return _p.getErrorStream();
	}
	
	public int waitFor ()
	throws InterruptedException
	{
		return _p.waitFor();
	}

	public int exitValue ()
	throws IllegalThreadStateException
	{
		return _p.exitValue();
	}
	
	public void destroy ()
	{
		_p.destroy();
	}
}
