package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.CircularLogFile;
import com.zenrator.util.CvsInfo;

/**
 * A KissReader that reads its log through CircularLogFile instances.
 */
public class CircularFileReader extends KissReader {
	/**
	 * Log files for this reader are built by the CircularLogFile factory.
	 */
	public static final CvsInfo VERSION = new CvsInfo("$Id: CircularFileReader.java,v 1.00 2011-02-91 10:08:33 asmith Exp $");
	public CvsInfo version(){return VERSION;}
	public CircularFileReader(){
		// All reading behaviour comes from KissReader; only the log file type is different.
		super(CircularLogFile._factory);
	}
}
