package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Builds a LogFile from a configuration; implementations set the fast center before returning the
 * reader.
 */
public interface LogFileFactory {
	
    /**
     * Creates a LogFile Instance.
     * 
     * @param configuration - The configuration for the LogFile.
     */
	public LogFile getInstance(IFastCenter fastcenter, Udl configuration)
			throws FileNotFoundException, IOException, IllegalArgumentException;
	
}
