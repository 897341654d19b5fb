/*
 * Builds a new SudoLogFile from the given configuration and attaches the supplied fast center
 * before returning it as a plain LogFile.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.FileNotFoundException;
import java.io.IOException;

/********************************************************************************************************************
 * This class is a provider of instances of SudoLogFiles.
 */	
class SudoLogFileFactory implements LogFileFactory
	{
	public LogFile getInstance( IFastCenter fastcenter, Udl configuration ) throws FileNotFoundException, IOException, IllegalArgumentException
		{
        LogFile lf = new SudoLogFile(configuration);
		// The fast center is attached only after construction succeeds; a constructor exception
		// reaches the caller with no reader.
		lf.setFastCenter(fastcenter);
        return lf;
		}
	}
