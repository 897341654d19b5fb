/*
 * Presents a Reader as an InputStream by returning one char per read call as its int value, with
 * no byte encoding, and -1 at the end. Mark, reset, skip and close pass to the reader, and
 * available reports 1 when the reader is ready, else 0.
 */
package com.zenrator.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class ReaderInputStream extends InputStream
{
	private final Reader _r;

	public ReaderInputStream (Reader r)
	{
		if (null == r)
			throw new NullPointerException();

		_r = r;
	}


	public int read ()
	throws IOException {
		return _r.read();
	}

	public int available ()
	throws java.io.IOException {
		return _r.ready() ? 1 : 0; }

	public void close ()
	throws IOException {
		_r.close(); }

	public synchronized void mark (int readlimit) {
		try { _r.mark(readlimit); }
		catch (IOException ex) { }
	}

	public boolean markSupported () {
		return _r.markSupported(); }

	public synchronized void reset ()
	throws IOException {
		_r.reset(); }

	public long skip (long n)
	throws IOException {
		return _r.skip(n); }
}
