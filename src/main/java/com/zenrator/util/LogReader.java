package com.zenrator.util;

import java.io.IOException;
import java.text.ParseException;

/**
 * Interface owning stateful wrapper around some logfile-like data source.
 */
public interface LogReader
{
	/**
	 * @return: information about the next log entry, in the style of a
	 *          single line from a logfile.
	 */
	public String readLine ()
	throws ParseException, IOException;
	
	/**
	 * rewinds to the 0'th line
	 */
	public void rewind ();

	/**
	 * positions set to end of log.
	 */
	public void seekToEnd ();
	
	/**
	 * @return: boolean indicating if the log has been modified (so that
	 *          the caller may know if it should attempt a 'next' query)
	 */
	public boolean isModified ();
	
	/**
	 * @return: boolean that should indicate whether or not the file
	 *          can be advanced in some way.
	 */
	public boolean isFinishedReading ();
	
	/**
	 * closes resources associated with the log.
	 */
	public void close ()
	throws IOException;
}
