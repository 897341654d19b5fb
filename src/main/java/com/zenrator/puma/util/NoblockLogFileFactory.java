/*
 * Builds a NoblockLogFile from its configuration and then hands it the IFastCenter through
 * setFastCenter.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class NoblockLogFileFactory implements LogFileFactory {
    public LogFile getInstance(IFastCenter fastcenter,Udl configuration) throws IOException,IllegalArgumentException{
	LogFile lf = new NoblockLogFile(configuration);
	lf.setFastCenter(fastcenter);
	return lf;
    }
}
