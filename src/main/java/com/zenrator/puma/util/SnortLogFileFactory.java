/*
 * Builds SnortLogFile readers from a configuration block and passes on the fast center, which
 * SnortLogFile keeps for posting its wrong-format warning.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * LogFileFactory implementation to create Snort log files.
 */
class SnortLogFileFactory
	implements LogFileFactory 
{
    public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
        throws IOException, IllegalArgumentException
    {
        LogFile lf = new SnortLogFile(configuration);
        lf.setFastCenter(fastcenter);
        return lf;
    }
}
