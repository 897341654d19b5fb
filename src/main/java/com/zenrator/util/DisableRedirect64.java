package com.zenrator.util;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.zenrator.util.logging.Log;

/**
 * A simple class that disables redirection on 64 bit machines.
 * This is necessary because on 64bit machines 32 bit applications
 * are redirected away from the default system file location and
 * instead placed in the "Windows\SysWOW64" directory.  The use
 * of this utility disables that re-directory so that the
 * log files in the system32 directory are available.
 *
 */
public final class DisableRedirect64
{
	public static final CvsInfo VERSION=new CvsInfo ("$Id: DisableRedirect64.java 23860 2011-03-11 01:21:32Z builduser $");
	
	public interface Kernel32 extends StdCallLibrary
	{
		/**
		 * The library is loaded as soon as this interface is first used, so that use fails off
		 * Windows; the caller checks the OS name first.
		 */
		public static Kernel32 clInst=Native.loadLibrary ("kernel32",Kernel32.class);
		public int Wow64DisableWow64FsRedirection(PointerByReference oldValue);
		public Pointer GetModuleHandleW(WString lpModuleName);
		public int GetProcAddress(Pointer hModule,String lpProcName);
	}
	
	/**
	 * Method to disable redirection of log files on 64 bit machines
	 */
	public static void disableWow64Redirection()
	{
		String osName = System.getProperty("os.name");
		if(osName.contains("Win") || osName.contains("win"))
		{
			try
			{
				WString lpModuleName=new WString("kernel32.dll");
				// The name is passed to GetProcAddress as a narrow string, while GetModuleHandleW
				// takes a wide one.
				String lpProcName=new String("Wow64DisableWow64FsRedirection");
				Pointer hHandle=null;
				hHandle=Kernel32.clInst.GetModuleHandleW (lpModuleName);
				int hModule=0;
				// Looking the function up first lets the call be skipped on kernels that do not
				// export it.
				hModule = Kernel32.clInst.GetProcAddress (hHandle,lpProcName);
				if(hHandle != null && hModule != 0)
				{
					PointerByReference p = new PointerByReference();
					// A zero return means the redirection could not be disabled.
					if(Kernel32.clInst.Wow64DisableWow64FsRedirection(p) == 0)
					{
						Log.info(VERSION, DisableRedirect64.class, "If this is a 64-bit O/S, log files in the system32 directory are unavailable.");
					}
					else
					{
						Log.info(VERSION, DisableRedirect64.class, "Any log files in the system32 directory are now available.");
					}
				}
			}
			catch (Exception e)
			{
				Log.err(VERSION, DisableRedirect64.class, e);
			}
		}
	}
}
