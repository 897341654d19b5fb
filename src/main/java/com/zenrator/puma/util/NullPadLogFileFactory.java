package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class NullPadLogFileFactory implements LogFileFactory{
    
        /**
         * Builds a NullPadLogFile from the configuration, then passes it the IFastCenter via
         * setFastCenter.
         */
        public LogFile getInstance(IFastCenter fastcenter,Udl configuration)throws IOException,IllegalArgumentException{
        	LogFile lf =  new NullPadLogFile(configuration);
    	    lf.setFastCenter(fastcenter);
    	    return lf;
        }
        
}
