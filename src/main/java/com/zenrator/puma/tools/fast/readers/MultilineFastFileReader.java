/*
 * A FastFileReader whose log files are created by the MultilineLogFile factory, which all
 * instances share.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.MultilineLogFile;

public class MultilineFastFileReader extends FastFileReader
{
	private static final LogFileFactory _factory = (new MultilineLogFile()).getFactory();
	
	public MultilineFastFileReader()
	{
		super(_factory);
	}
}
