package com.zenrator.tools.fast;

import com.zenrator.puma.util.LogFile;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implementations of this interface implement the basic functionality required to read/write
 * data to an alert engine.
 */
public interface DataHandler
{
	/**
	 * Starts reading the given log file and sending its data through this handler.
	 * @return a boolean if the reading started successfully.
	 * @param file The log file which should be provided to the DataHandler.
	 */
	public boolean startReading(LogFile file)
		throws IOException, IllegalArgumentException;
	
	/**
	 * This method stops the data reader.  The implementation of the type of data controls
	 * what happens from this point
	 */
	public boolean stopReading();
	
	/**
	 * Allow the reader to soft restart with the supplied log file.
	 */
	public boolean softRestart(LogFile file)
		throws IllegalArgumentException;
	
	/**
	 * Sends the data entity to the LogHandler.
	 * 
	 * @param data		The data to be sent to the LogHandler
	 */
	public void send ( ByteBuffer data );
	
	public void send ( CharSequence data );

	/**
	 * Whether the last send was taken by its destination; a handler that only drops data has
	 * nothing to refuse.
	 */
	public default boolean lastSendOK() { return true; }
}
