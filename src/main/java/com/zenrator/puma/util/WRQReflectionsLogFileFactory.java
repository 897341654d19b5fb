package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Constructs an instance of the WRQReflectionsLogFile.
 * 
 * @see WRQReflectionsLogFile
 */
class WRQReflectionsLogFileFactory 
	implements LogFileFactory
{	
	/**
	 * Opens a file for reading. 
	 * 
	 * @param configuration
	 * 		The LogFile configuration Udl.
	 * 
	 * @return
	 * 		The LogFile instance.
	 * 
	 * @throws FileNotFoundException
	 * 		Thrown when the file cannot be found.
	 * 
	 * @throws IOException
	 * 		Thrown when there is some problem reading the file.
	 * 
	 * @throws IllegalArgumentException
	 * 		When the supplied Udl formatted configuration was not valid.
	 */
	public LogFile getInstance(IFastCenter fastcenter, Udl configuration) 
		throws FileNotFoundException, IOException, IllegalArgumentException 
	{
		LogFile lf = new WRQReflectionsLogFile(configuration);
		// The fast center is set right after construction because the read error path uses it.
		lf.setFastCenter(fastcenter);
		
		return lf;
	}
}
