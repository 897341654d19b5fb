/*
 * Creates a BufferedReader that reads through the UnixSyslogFullDTLogFile factory, with every
 * instance handing the same static factory to its superclass.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.UnixSyslogFullDTLogFile;

/**
 * Loads the LogFile factory with UnixSyslogFullDTLogFile
 * 
 */

public class UnixSyslogFullDTFileReader
extends  BufferedReader
{
	private final static LogFileFactory _factory = UnixSyslogFullDTLogFile.FACTORY;
	
	public UnixSyslogFullDTFileReader(){
		super(_factory);
	}

}
