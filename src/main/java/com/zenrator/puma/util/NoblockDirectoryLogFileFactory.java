/*
 * Factory that builds a NoblockingDirectoryLogFile from a Udl configuration and sets the given
 * fastcenter on it before returning it.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * This class implements a factory for NoblockingDirectoryLogFile objects.
 */

class NoblockDirectoryLogFileFactory implements LogFileFactory
{
	public LogFile getInstance( IFastCenter fastcenter, Udl configuration )
		throws IOException, IllegalArgumentException
	{
		LogFile lf = new NoblockingDirectoryLogFile(configuration);
		lf.setFastCenter(fastcenter);
		return lf;
	}
}
