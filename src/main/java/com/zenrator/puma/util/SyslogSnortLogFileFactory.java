/*
 * Each call builds a new SyslogSnortLogFile from the configuration and attaches the given fast
 * center before returning it.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/********************************************************************************************************************
 * This class is a provider of instances of SyslogSnortLogFiles.
 */	
class SyslogSnortLogFileFactory implements LogFileFactory
	{
	public LogFile getInstance(IFastCenter fastcenter, Udl configuration ) throws IOException, IllegalArgumentException
		{
		// Constructor IOException or IllegalArgumentException passes straight to the caller.
		LogFile lf = new SyslogSnortLogFile(configuration);
		lf.setFastCenter(fastcenter);
		return lf;
		}
	}
