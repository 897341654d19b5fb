/*
 * Builds SolarisSnareLogFile readers from a configuration block. The inherited SimpleLogFile
 * setFastCenter keeps nothing and returns false.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * LogFileFactory implementation to create Solaris Snare log files.
 */
class SolarisSnareLogFileFactory
	implements LogFileFactory 
{
    public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
        throws IOException, IllegalArgumentException
    {
        LogFile lf = new SolarisSnareLogFile(configuration);
        lf.setFastCenter(fastcenter);
        return lf;
    }
}
