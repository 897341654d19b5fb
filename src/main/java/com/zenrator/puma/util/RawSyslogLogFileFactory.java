/*
 * Builds RawSyslogLogFile instances: the wrapped factory first makes the underlying log from the
 * same configuration, that log is wrapped, and the center is passed on for parse warnings.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class RawSyslogLogFileFactory implements LogFileFactory {
    private LogFileFactory _parent;
    public RawSyslogLogFileFactory(LogFileFactory parent) {
        _parent=parent;
    }    
    public LogFile getInstance(IFastCenter fastcenter, Udl configuration)  throws IOException, IllegalArgumentException {
        LogFile lf = new RawSyslogLogFile(configuration,_parent.getInstance(fastcenter, configuration)); 
		lf.setFastCenter(fastcenter);
		return lf;
    }
}
