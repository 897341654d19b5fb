/*
 * Reads a file in fixed-size chunks through a read-only FileChannel. The constructor opens the
 * channel and fails if the file is missing or unreadable. bufferReadLine then returns successive
 * chunks, while rewind and adjustFilePointerBackwards move the position for later reads. close
 * releases the channel, and since only the constructor opens it, a closed instance stays closed.
 */
package com.zenrator.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The QueueFile class reads a file in large fixed-size chunks through
 * a FileChannel.
 */
public class QueueFile implements CvsVersionInterface
{
	/** The string used for a module name */
	@Override
	public String module() { return null; }
	
	public static final CvsInfo VERSION = new CvsInfo("$Id: QueueFile.java 23860 2011-03-11 01:21:32Z devuser $");
	
	/** The version number for this class */
	@Override
	public CvsInfo version() { return VERSION; }

	private final File _file;

	/**
	 * number of bytes read per call to bufferReadLine.
	 */
	private int _amountToRead = 1<<20;
	
	private FileChannel _readFile = null;

	public QueueFile (File file) throws Exception
	{
		if (file == null)
			throw new IllegalArgumentException("file name is null");

		_file = file;			
		
		if (!ensureOpen())
		{
			throw new Exception("Unable to use file");
		}
		
		return;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString ()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(module());
		sb.append(": ");
		if (null != _file) {
			sb.append(_file.getAbsolutePath());
		}
		else
			sb.append("file is null");
		
		return sb.toString();
	}
		
	/**
	 * Takes effect on the next bufferReadLine; a size of 0 yields an empty buffer, a read of 0
	 * bytes and so a null result, while a negative size makes ByteBuffer.allocate throw.
	 */
	public void setReadSize (int readSizeInBytes)
	{
		_amountToRead = readSizeInBytes;
	}
	
	private boolean ensureOpen()
	throws IOException 
	{
		if (null == _readFile)
		{
			if (!_file.exists()) 
			{
				com.zenrator.util.logging.Log._4_warning(this, new Object[]{"file doesn't exist ", _file.getCanonicalPath()});
				return false;
			}

			if (!_file.canRead()) 
			{
				com.zenrator.util.logging.Log._4_warning(this, new Object[]{"file cannot be read ", _file.getCanonicalPath()});
				return false;
			}
	
			
			com.zenrator.util.logging.Log._7_debug(this, new Object[]{"opening file: ", _file});

			_readFile = new RandomAccessFile(_file, "r").getChannel();
		}
		
		return true;
	}
	
	public void close ()
	throws IOException 
	{
		com.zenrator.util.logging.Log.mode_debug(this, new Object[]{"close ", _file});
		
		if (null != _readFile)
		{
			_readFile.close();
			_readFile = null;
		}
	}
	
	/**
	 * Returns null when closed or at end of file. The buffer is left with position at the count
	 * read and limit at capacity, so callers must flip it before reading from it.
	 */
	public ByteBuffer bufferReadLine () 
	throws IOException 
	{
		ByteBuffer result = null;
		if (null != _readFile) {
			int amountread = 0;

			final int size = _amountToRead;
			result = ByteBuffer.allocate(size);
			amountread = _readFile.read(result);

			if (amountread < 1) {
				return null;
			}
		}
		return result;
	}
	
	public void rewind()
	throws IOException 
	{
		_readFile.position(0);
	}
	/**
	 * Moves the read position back by backset bytes, e.g. from 1000 with backset 200 to 800; a
	 * result below zero makes FileChannel.position throw. Requires an open channel, as rewind
	 * does.
	 */
	public void adjustFilePointerBackwards(int backset)
	throws IOException 
	{
		_readFile.position(_readFile.position()-backset);
	}
}
