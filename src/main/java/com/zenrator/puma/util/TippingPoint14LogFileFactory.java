/*
 * Builds a TippingPoint14LogFile from the given Udl configuration, attaches the fast center, and
 * returns it as a LogFile.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

/**
 *	TippingPoint14LogFile singleton for getting instances of LogFiles
 *
 */
 
class TippingPoint14LogFileFactory implements LogFileFactory
{

	public LogFile getInstance( IFastCenter fastcenter, Udl configuration ) throws IOException, IllegalArgumentException
	{
		LogFile lf = new TippingPoint14LogFile( configuration );
		// This runs only after construction succeeds, because an IOException or
		// IllegalArgumentException from the constructor propagates first.
		lf.setFastCenter( fastcenter );
		return lf;
	}
}
