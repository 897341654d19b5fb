package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.SyslogSnortLogFile;

/**
 * The SyslogSnort Reader - reads in SyslogSnort logs using the SyslogSnortLogFile factory.
 */
public class SyslogSnortReader extends FastFileReader {
    private static final LogFileFactory _factory = new SyslogSnortLogFile().getFactory();
    private static final String MODULE = "SyslogSnortReader";

    /**
     * Default constructor
     */
    public SyslogSnortReader() {
        // All reading goes through the SyslogSnortLogFile factory.
        super(_factory);
    }
}
