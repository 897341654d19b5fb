/*
 * Copies the Udl configuration into a new HashMap-backed SimplePropertyMap, builds a
 * UnixSyslogFullDTLogFile from that map, and sets the fast center on it before returning it.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.IOException;
import java.util.HashMap;

class UnixSyslogFullDTLogFileFactory implements LogFileFactory {
	public LogFile getInstance(IFastCenter fastcenter, Udl configuration) throws IOException, IllegalArgumentException {
		SimplePropertyMap settings = new SimplePropertyMap(new HashMap(), null);
		UdlMap.putAll(settings, configuration);
		LogFile lf = new UnixSyslogFullDTLogFile(settings);
		lf.setFastCenter(fastcenter);
		return lf;
	}
}
