/*
 * Creates a FastFileReader backed by the UnixSyslogLogModNGFile factory. That factory is built
 * once, when the class loads, and shared by all instances.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.UnixSyslogLogModNGFile;

/**
 * Loads the LogFile factory with UnixSyslogLogModNGFile
 * 
 */

public class UnixSyslogModNGFileReader
extends FastFileReader
{
	private final static LogFileFactory _factory = new UnixSyslogLogModNGFile().getFactory();
	public UnixSyslogModNGFileReader(){
		super(_factory);
	}

}
