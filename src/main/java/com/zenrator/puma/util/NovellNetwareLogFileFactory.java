package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

class NovellNetwareLogFileFactory implements LogFileFactory{
    
        /**
         * Builds a NovellNetwareLogFile from the configuration, then passes it the IFastCenter via
         * setFastCenter.
         */
        public LogFile getInstance(IFastCenter fastcenter,Udl configuration)throws IOException,IllegalArgumentException{
        	LogFile lf =  new NovellNetwareLogFile(configuration);
    	    lf.setFastCenter(fastcenter);
    	    return lf;
        }
        
}
