/*
 * Gets a log file from the parent factory and wraps it in an OldUnixSyslogLogFile built from the
 * same configuration, then sets the fast center on the wrapper; the parent must not be null.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class UnixSyslogLogFileFactory implements LogFileFactory {
	private LogFileFactory _parent;

	public UnixSyslogLogFileFactory(LogFileFactory parent) {
		_parent = parent;
	}

	public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
	throws IOException, IllegalArgumentException
	{
		LogFile lf = new OldUnixSyslogLogFile(configuration, _parent.getInstance(fastcenter, configuration));
		lf.setFastCenter(fastcenter);
		return lf;
	}
}
