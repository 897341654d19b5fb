package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;

import java.io.File;
import java.io.IOException;

/**
 * LogFile provides an interface for readers to use with file monitors.
 *
 */
public interface LogFile {

	/**
	 * Configuration Keywords
	 */
	public static final String CONFIG_logLocation = "logLocation";
	/**
	 * Configuration key naming where reading should begin in the log.
	 */
	public static final String CONFIG_logStartPoint = "logStartPoint";


	/**
	 * Causes the LogFile to fetch the next available line from the log, if there is one.
	 * If a line is available, it should be sent to the DataHandler held in _dataHandler.
	 * @return
	 *    - null if no line was available to read.
	 * @throws java.io.IOException
	 */
	public abstract String readLine() throws IOException;

	/**
	 * Puts the reader in good position to read from the beginning of the file as if it were a new file.
	 */
	public abstract void rewind();

	/**
	 * Puts the reader at the end of file so it will read only new lines.
	 */
	public abstract void seekToEnd();



	/**
	 * Checks how big the file is. If it's larger than before, it returns true.
	 */
	public abstract boolean isModified();




	/**
	 * If the LogFile's position hasn't changed, try to read it again.
	 * It may read a little more quickly than waiting for it to see a non-zero return from readLine().
	 */
	public abstract void forceRead();



	/**
	 * @return true if the end of the log file has been reached.
	 */
	public abstract boolean isFinishedReading();


	/**
	 * Returns true when the file at the configured name is no longer the one being read;
	 * implementations reopen by name in that case.
	 */
	public abstract boolean hasMoved();


	/**
	 * @return the byte position of the file, reported honestly and correctly, if possible.
	 */
	public abstract long getPosition();

	/**
	 * Allow for graceful close, as to not produce memory leaks or interrupted read/writes.
	 */
	public abstract void close() throws IOException;






    /**
     * Returns the factory able to build another instance of the same reader type.
     */
    public abstract LogFileFactory getFactory(); 

    /**
     * Returns the underlying File object that is used to read from
     * @return the underlying File object
     */
    public abstract File getFile();

    /**
     * Readers send completed lines to this handler.
     */
    public abstract void setDataHandler(DataHandler dh);

    /**
     * The boolean result is set by the implementation; the factories here ignore it.
     */
    public abstract boolean setFastCenter(IFastCenter fc);

}
