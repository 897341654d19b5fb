/*
 * KissReader whose file factory is taken from a new NoblockLogFile in the constructor.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.NoblockLogFile;

public class WindowsRotatingFileReader extends KissReader
{
	public WindowsRotatingFileReader()
	{
		_factory = (new NoblockLogFile()).getFactory();
	}
}//class WindowsRotatingFileReader
