/*
 * KissReader whose file factory is taken from a NetwareLogFile wrapping a new NoblockLogFile.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.NetwareLogFile;
import com.zenrator.puma.util.NoblockLogFile;

public class WindowsSyslogFileReader extends KissReader
{
	public WindowsSyslogFileReader()
	{
		_factory = (new NetwareLogFile(new NoblockLogFile())).getFactory();
	}
}//class WindowsSyslogFileReader
