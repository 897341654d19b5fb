package com.zenrator.utilities;

import java.util.Vector;

public class NativeInput
{
    /**
     * A load failure is ignored. The native methods then fail only when first called.
     */
    static 
    {
    	try
    	{
    		System.loadLibrary("NativeInput");
    	}
    	catch(Exception e)
    	{
    		// if the native library does not load just ignore it
    	}
    	catch(Error e)
    	{
    		// if the native library does not load just ignore it
    	}    	
    }
    public static char[] getLineWithoutEcho()
    {
    	Vector line = new Vector();
    	char c = 0;
    	// Reads until LF (10) or CR (13). The size()-1 below drops that terminator from the
    	// result.
    	while(c != 10 && c != 13)
    	{
    		c = NativeInput.getCharWithoutEcho();
    		line.addElement(c);    		
    	}
    	char lineArr[] = new char[line.size()-1];
    	for(int i = 0; i < line.size()-1; i++)
    	{
    		lineArr[i] = ((Character)line.elementAt(i)).charValue();   
    		line.set(i,new Object());
    	}
    	return lineArr;
    }
    public static native char getCharWithoutEcho();
    public static native char getCharWithEcho();
}
