/*
 * Factory that builds a NetTopTalkerLogFile from a Udl configuration and attaches the given
 * fastcenter to it.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * This class implements a factory for NetTopTalkerLogFile objects.
 */

class NetTopTalkerLogFileFactory implements LogFileFactory
{
	public LogFile getInstance( IFastCenter fastcenter, Udl configuration )
		throws IOException, IllegalArgumentException
	{
		LogFile lf = new NetTopTalkerLogFile(configuration);
		lf.setFastCenter(fastcenter);
		return lf;
	}
}
