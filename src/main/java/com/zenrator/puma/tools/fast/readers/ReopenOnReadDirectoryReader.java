package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.ReopenOnReadLogFile;

/**
 * A DirectoryReader that uses LogFiles which are reopened when read.
 */
public class ReopenOnReadDirectoryReader extends DirectoryReader {

    public ReopenOnReadDirectoryReader() {
        super();
        // Only the file factory differs from DirectoryReader; every LogFile this reader creates
        // comes from the reopen-on-read factory.
        _factory = ReopenOnReadLogFile.FACTORY;
    }
    
}
