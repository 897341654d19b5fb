package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * <p>LogFileFactory implementation to create simple directory log files.</p>
 */
class SimpleDirectoryLogFileFactory
	implements LogFileFactory 
{
    /**
     * Create a SimpleDirectoryLogFile object and hand it the IFastCenter.
     * 
     * @param fastcenter the fast center passed to the new log file
     * @param configuration pass-through attribute of <code>SimpleDirectoryLogFile</code> 
     * constructor
     * @throws IOException thrown by <code>SimpleDirectoryLogFile</code> constructor 
     * @return a new SimpleDirectoryLogFile
     */
    public LogFile getInstance(IFastCenter fastcenter, Udl configuration) throws IOException, IllegalArgumentException
    {
        // The constructor reads "logLocation" and opens the file, so an IllegalArgumentException
        // or IOException surfaces here before the fast center is handed over.
        LogFile lf = new SimpleDirectoryLogFile(configuration);
        // The boolean result is ignored; whether the fast center is kept depends on the concrete
        // log file class.
        lf.setFastCenter(fastcenter);
        return lf;
    }
}
