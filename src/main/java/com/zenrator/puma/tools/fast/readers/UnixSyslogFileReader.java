/*
 * Creates a BufferedReader that reads through the UnixSyslogLogFile factory, passing the single
 * class-wide factory to the superclass constructor.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.UnixSyslogLogFile;

/**
 * Loads the LogFile factory with UnixSyslogLogFile
 * 
 */

public class UnixSyslogFileReader
extends  BufferedReader
{
	private final static LogFileFactory _factory = UnixSyslogLogFile.FACTORY;
	
	public UnixSyslogFileReader(){
		super(_factory);
	}

}
