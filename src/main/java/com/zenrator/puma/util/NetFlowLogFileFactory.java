package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * Factory for NetFlowLogFile instances.
 */
class NetFlowLogFileFactory implements LogFileFactory {
    /**
     * @see LogFileFactory#getInstance(IFastCenter,Udl)
     * @param fastcenter
     * @param configuration
     * @return A NetFlowLogFile instance.
     * @throws IOException Some file read error occurred.
     * @throws IllegalArgumentException The bad Udl
     */
    public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
        throws IOException, IllegalArgumentException {
        // Builds the file from the Udl; the constructor loads netflow.cfg, but no clients start
        // until the first readLine.
        LogFile lf = null;
        lf = new NetFlowLogFile(configuration);
        lf.setFastCenter(fastcenter);
        return lf;
    }
}
