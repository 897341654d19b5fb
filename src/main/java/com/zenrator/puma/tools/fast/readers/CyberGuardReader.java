package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.CyberGuardLogFile;
import com.zenrator.puma.util.LogFileFactory;

/**
 * A FastFileReader that reads CyberGuard logs through CyberGuardLogFile instances.
 */
public class CyberGuardReader extends FastFileReader {

	/**
	 * One factory is shared by every instance of this reader, and every instance reads through
	 * CyberGuardLogFile objects.
	 */
	private static final LogFileFactory _factory = new CyberGuardLogFile().getFactory();
	private static final String MODULE = "CyberGuardReader";
	public CyberGuardReader(){
		super(_factory);
	}
}
