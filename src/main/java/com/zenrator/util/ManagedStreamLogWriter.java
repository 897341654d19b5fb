package com.zenrator.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * This class offers methods to provide log and error writing capabilities to
 * a stream or file (similar to the behavior of System.err and System.out
 */
public class ManagedStreamLogWriter
implements LogWriter
{
	/**
	 * The stream to print to if doing stream logging.
	 */
	protected PrintStream _stream = null;

	/**
	 * The maximum amount to write to a file before moving the existing log.
	 */
	protected long _maxsize = 0;

	/**
	 * The name of the file being written.
	 */
	protected String _filename = "";

	/**
	 * The random access file to store writes to.
	 */
	protected RandomAccessFile _out = null;

	/**
	 * this is a wrapper to initializeLogWriter.
	 *
	 * @param filename the name of the file in the form
	 *        /path/to/filename
	 */
	public boolean initializeLogWriter (String filename)
	{
		// Default rollover size is 1048576 bytes, which is 1 MiB.
		return initializeLogWriter(filename,1048576);
	}

	/**
	 * This is a short initialization procedure that allows this object to
	 * provide methods for posting data to a rotating log, or to a specified
	 * stream.
	 *
	 * Note:  If an invalid size value is given, this method throws
	 * IllegalArgumentException.
	 *
	 * @param filename the filename of the log file, which must conform to the
	 *                 typical /path/to/filename format and must include the
	 *                 logfile's name in its entirety.
	 * @param size     the max size before the log should roll over
	 * @return boolean indicating success
	 */
	public synchronized boolean initializeLogWriter (String filename, long size)
	{
		try
		{
			// A null name is rejected before any state changes, so a failed call leaves the
			// previous file settings alone.
			if (filename == null)
				throw new NullPointerException();

			if (size <= 0)
				throw new IllegalArgumentException();

			// The name is stored before the open, so rotation can reuse it later.
			_filename = filename;
			File file = new File(_filename);
			if (!file.exists())
				file.createNewFile();

			// Opening "rw" keeps existing content, and the seek to the length makes every write
			// append.
			_out = new RandomAccessFile(file,"rw");
			_out.seek(_out.length());

			// Set only after a successful open; an IOException above returns false with the old
			// size kept.
			_maxsize = size;

			return true;
		}
		catch (IOException ioEx)
		{
		}

		return false;
	}

	/**
	 * This class is alternatively initializable with a PrintStream.
	 *
	 * @param stream the PrintStream to send Data to (such as System.err)
	 */
	public synchronized boolean initializeLogWriter (PrintStream stream)
	{
		if (stream == null)
			throw new NullPointerException();

		// Once a stream is set it takes priority over any open file in postEvent.
		_stream = stream;

		return true;
	}

	/**
	 * Method to post a logging event.  The method prints the event to the
	 * specified message stream if one has been set.  Otherwise, the posted
	 * event is written to the log file.
	 *
	 * @param type The category of entry.  By default, this value is
	 *             typically "Error" for event entries and "Warning" for
	 *             records of warning conditions.
	 *
	 * @param module The name of the module posting the entry.
	 *
	 * @param message The description of the event.
	 *
	 * @param priority The ordinal value indicating the level of importance of
	 *                 an event.
	 */
	public synchronized void postEvent (String type, String module,
		String message, int priority)
	{
		// Events with any null text field are dropped silently.
		if ((type == null) || (module == null) || (message == null))
			return;

		// Example line: "(Mon Jan 01 ...) ERROR [db] lost connection" followed by CRLF.
		String str = "(" + new Date().toString() + ") " + type.toUpperCase() +
			" [" + module + "] " + message + "\r\n";

		try
		{
			if (_stream != null)
				_stream.print(str);

			else if (_out != null)
			{
				// getBytes uses the platform default charset.
				_out.write(str.getBytes());

				// The check runs after the write, so a file may exceed _maxsize by one entry
				// before rotating.
				if (_maxsize < _out.length())
				{
					// The handle is closed before the rename, because rotation moves the file on
					// disk.
					_out.close();
					_rotateLogs();
				}
			}
		}
		catch (IOException ioEx)
		{
			// IO failures are reported on stdout rather than thrown to the caller.
			System.out.println(ioEx.toString());
		}
	}

	/**
	 * Cleanup code for the stream.
	 */
	protected void finalize ()
	{
		// _out is null if the writer was never file-initialised, and then this throws a
		// NullPointerException.
		try { _out.close(); }
		catch (IOException ioe) { }
	}

	/**
	 * Handles timely rotation of the debug log.
	 */
	private synchronized void _rotateLogs ()
	throws IOException
	{
		File f = new File(_filename);
		synchronized(f)
		{
			// Replaces the last character of the name with '0', so "debug.log" becomes
			// "debug.lo0".
			String tmpname = _filename.substring(0,_filename.length()-1) + "0";
			File tmp = new File(tmpname);
			synchronized(tmp)
			{
				if (tmp.exists())
				{
					if (!tmp.delete())
						System.out.println("Unable to delete temporary file: " + tmpname);
				}

				// The current log is renamed only after the old backup is gone; a failed rename is
				// ignored.
				if ((!tmp.exists()) && (!f.renameTo(tmp)))
				{
				}
			}
			// Reopens the same path, which by now is a fresh empty file or, if the rename failed,
			// the old file again.
			initializeLogWriter(_filename, _maxsize);
		}
	}
}
