package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.NoblockingDirectoryLogFile;

/**
 * Directory reader that uses the non blocking directory log file.
 * 
 * 
 */
public class NoblockDirectoryReader extends NovellDirectoryReader
{
    public NoblockDirectoryReader()
    {
        // This reader inherits all of NovellDirectoryReader's behaviour and swaps only the log
        // file factory.
        _factory = NoblockingDirectoryLogFile.getLogFileFactory();
    }
}
