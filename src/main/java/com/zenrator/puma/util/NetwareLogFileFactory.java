/*
 * Factory that asks the parent factory for a log file from the same configuration, wraps it in a
 * NetwareLogFile, then attaches the fastcenter to the wrapper.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 * This class implements a factory for NetwareLogFile objects.
 */

class NetwareLogFileFactory implements LogFileFactory
{
	private LogFileFactory _parent;

	public NetwareLogFileFactory(LogFileFactory parent)
	{
		_parent = parent;
	}

	public LogFile getInstance( IFastCenter fastcenter, Udl configuration )
		throws IOException, IllegalArgumentException
	{
		LogFile lf = new NetwareLogFile(configuration, _parent.getInstance(fastcenter, configuration));
		lf.setFastCenter(fastcenter);
		return lf;
	}
}
