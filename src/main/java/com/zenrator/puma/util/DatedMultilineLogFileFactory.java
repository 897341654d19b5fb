/*
 * Builds a DatedMultilineLogFile from a Udl configuration, attaches the given fast center, and
 * turns a pattern compile failure into an IllegalArgumentException carrying its text.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

import org.apache.oro.text.regex.MalformedPatternException;

class DatedMultilineLogFileFactory implements LogFileFactory {
	public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
			throws IOException, IllegalArgumentException {
		try {
			LogFile lf = new DatedMultilineLogFile(configuration);
			lf.setFastCenter(fastcenter);
			return lf;
		} catch (MalformedPatternException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
}
