/*
 * Buffered reader whose superclass constructor receives the shared factory of
 * WRQReflectionsLogFile.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.WRQReflectionsLogFile;

public class WRQReflectionsMultilineReader extends BufferedReader
{
	public WRQReflectionsMultilineReader()
	{
		super(WRQReflectionsLogFile._factory);
	}//constructor WRQReflectionsMultilineReader

}//class WRQReflectionsMultilineReader
