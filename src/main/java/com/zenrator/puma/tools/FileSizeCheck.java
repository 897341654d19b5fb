/*
 * Detects when the file at a fixed path gets shorter between successive checkReset calls, and
 * keeps a flag set until clearReset clears it.
 */
package com.zenrator.puma.tools;

import java.io.File;


public class FileSizeCheck
{
	boolean resetFlag = false;
	
	File logFile;
	long currentLen;
	long oldLen;

	String path;
	
	
	public FileSizeCheck(String pathname) {
		if (pathname == null) {
			throw new NullPointerException();
		}
		path = pathname;
	}
	
	public FileSizeCheck(String pathname, int time)
	{
		if (pathname == null) {
			throw new NullPointerException();
		}
		path = pathname;
	}
	
	/**
	 * The first call compares against 0, so it returns false unless the flag is already set.
	 * Lengths 100, 40, 60 return false, true, true.
	 */
	public boolean checkReset() {
		
		logFile = new File (path);
		
		currentLen = 0;
		
		currentLen = logFile.length();
		
		// a file shorter than at the previous check has been reset
		if(currentLen < oldLen) {
			resetFlag = true;
			oldLen = currentLen;
		}
		else {
			oldLen = currentLen;
		}
		return resetFlag;
	}
	
	public void clearReset() {
		resetFlag = false;
	}
	
	public void kill() {
	}
}
