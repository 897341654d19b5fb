/*
 * Creates a FortiSnortLogFile from a Udl configuration and attaches the given fast center before
 * returning it.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class FortiSnortLogFileFactory implements LogFileFactory {
	public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
			throws IOException, IllegalArgumentException {
		LogFile lf = new FortiSnortLogFile(configuration);
		lf.setFastCenter(fastcenter);
		return lf;
	}
}
