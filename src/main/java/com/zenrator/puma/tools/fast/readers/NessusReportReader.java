/*
 * A BufferedReader built on the shared NessusReportLogFile factory, so log files are created as
 * NessusReportLogFile instances.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.NessusReportLogFile;

public class NessusReportReader extends BufferedReader
{
    private static final LogFileFactory _factory = NessusReportLogFile.FACTORY;
    
	public NessusReportReader()
    {
	    super(_factory);
    }

}
