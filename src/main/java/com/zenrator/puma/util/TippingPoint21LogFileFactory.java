/*
 * Builds the version 2.1 log file from a Udl configuration and sets its fast center before handing
 * it back.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class TippingPoint21LogFileFactory implements LogFileFactory {

	public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
	throws IOException, IllegalArgumentException
	{
		LogFile lf = new TippingPoint21LogFile(configuration);
		lf.setFastCenter(fastcenter);
		return lf;
	}
	
}
