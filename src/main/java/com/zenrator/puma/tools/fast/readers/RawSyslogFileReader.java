/*
 * Supplies FastFileReader with the log file factory of a RawSyslogLogFile, created once when the
 * class loads and shared by all instances.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.RawSyslogLogFile;

/**
 * Reads Raw Syslog data from a file.
 *
 */
public class RawSyslogFileReader extends FastFileReader {

    private static final LogFileFactory _factory;

    static {
        _factory = new RawSyslogLogFile().getFactory();
    }

    public RawSyslogFileReader() {
        super(_factory);
    }
}
