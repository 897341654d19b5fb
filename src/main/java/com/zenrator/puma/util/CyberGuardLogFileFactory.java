/*
 * Creates a CyberGuardLogFile from a reader configuration, which may supply its flipSrc and
 * flipDst settings, and attaches the given IFastCenter.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class CyberGuardLogFileFactory
  implements LogFileFactory
{
  public LogFile getInstance(
	  IFastCenter fastcenter, Udl configuration
	)
	throws IOException, IllegalArgumentException
	{
	  LogFile lf = new CyberGuardLogFile(configuration);
	  lf.setFastCenter(fastcenter);
    return lf;
	}
}
