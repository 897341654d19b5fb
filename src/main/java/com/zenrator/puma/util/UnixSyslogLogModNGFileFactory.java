package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * LogFileFactory that wraps the log files of another factory
 * in a UnixSyslogLogModNGFile.
 * 
 * @see UnixSyslogLogModNGFile
 */
class UnixSyslogLogModNGFileFactory 
	implements LogFileFactory
{
	/*
	 * The Wrapped Factory
	 */
	private LogFileFactory _parent;
	
	/**
	 * Initialize the factory.
	 */
	public UnixSyslogLogModNGFileFactory(LogFileFactory parent)
	{
		_parent = parent;
	}

	/**
	 * Opens a file for reading. 
	 * 
	 * @param fastcenter
	 * 		The IFastCenter Interface for this LogFile.
	 * 
	 * @param configuration
	 * 		The LogFile configuration Udl.
	 * 
	 * @return
	 * 		The LogFile instance.
	 * 
	 * @exception IOException
	 * 		Thrown when there is some problem reading the file.
	 * 
	 * @exception IllegalArgumentException
	 * 		When the supplied Udl formatted configuration was not valid.
	 */
	public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
		throws IOException, IllegalArgumentException 
	{
		// The wrapped factory builds the underlying file, and the result is wrapped so every file
		// it opens gets repeat expansion.
		LogFile lf = new UnixSyslogLogModNGFile(configuration, _parent.getInstance(fastcenter, configuration));
		// The fast center must be set here, because the constructors never set it and the
		// corrupted-line warning needs it.
		lf.setFastCenter(fastcenter);
		
		return lf;
	}
}
