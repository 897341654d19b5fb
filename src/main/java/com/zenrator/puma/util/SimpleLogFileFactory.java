package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * <p>LogFileFactory implementation to create simple log files.</p>
 */
class SimpleLogFileFactory
	implements LogFileFactory 
{
    /**
     * Create a SimpleLogFile object and hand it the IFastCenter.
     * 
     * @param fastcenter the fast center passed to the new log file
     * @param configuration pass-through attribute of <code>SimpleLogFile</code> 
     * constructor
     * @throws IOException thrown by <code>SimpleLogFile</code> constructor 
     * @return a new SimpleLogFile
     */
    public LogFile getInstance(IFastCenter fastcenter, Udl configuration) throws IOException, IllegalArgumentException
    {
        // Construction may throw before setFastCenter, so a failed instance never sees the fast
        // center.
        LogFile lf = new SimpleLogFile(configuration);
        // SimpleLogFile ignores the fast center and returns false; subclasses may keep it.
        lf.setFastCenter(fastcenter);
        return lf;
    }
}
