/*
 * Variant of SimpleLogFile whose log path comes only from the currentLogLocation attribute of its
 * configuration; one static factory is shared by all instances through getLogFileFactory.
 */
package com.zenrator.puma.util;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;

/**
 * SimpleLogFile whose location is taken from the currentLogLocation attribute.
 *
 */

public class SimpleDirectoryLogFile extends SimpleLogFile {
    public static final CvsInfo VERSION = new CvsInfo("$Id: SimpleDirectoryLogFile.java 23861 2011-03-11 01:23:07Z mjones $");
    @Override
    public CvsInfo version() {
        return VERSION;
    }
	
    private static final LogFileFactory _factory = new SimpleDirectoryLogFileFactory();
    
    public SimpleDirectoryLogFile(Udl configuration) throws IllegalArgumentException, IOException {
    	super(configuration);
    }
    
    @Override
    protected File getConfigLogFile(Udl configuration) {
    	Udl u = configuration.getAttribute("currentLogLocation");
    	if(u == null) {
    		throw new IllegalArgumentException("LogLocation Udl attribute must exist");
    	}
		return new File(u.getDataAsString());
    }
    
	public static LogFileFactory getLogFileFactory() {
		return _factory;
	}
}
