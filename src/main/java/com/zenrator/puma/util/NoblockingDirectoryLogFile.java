/*
 * Reads the log path from the currentLogLocation configuration attribute instead of logLocation.
 * All reading behavior comes from NoblockLogFile unchanged.
 */
package com.zenrator.puma.util;

import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;

public class NoblockingDirectoryLogFile extends NoblockLogFile {
    private static final LogFileFactory _factory = new NoblockDirectoryLogFileFactory();
    
    public NoblockingDirectoryLogFile(Udl configuration) throws IllegalArgumentException,IOException {
	super(configuration);
    }

    /**
     * Invoked from the NoblockLogFile constructor during super(configuration).
     */
    protected File getConfigLogFile(Udl configuration){
    	
	Udl u = configuration.getAttribute("currentLogLocation");
	if( u != null ){
	 return(new File(u.getDataAsString()));
	}else{
          throw new IllegalArgumentException( "LogLocation Udl attribute must exist" );
	}
    }
    
    /**
     * Static access to this class's own factory instance.
     */
    public static LogFileFactory getLogFileFactory(){
	 return _factory;
    }

}
