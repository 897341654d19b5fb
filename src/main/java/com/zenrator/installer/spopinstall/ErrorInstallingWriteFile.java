/*
 * Appends a machine name and a newline to a fixed error file under C:\ContegoMultiInstall. The
 * whole write happens inside the constructor.
 */
package com.zenrator.installer.spopinstall;

import java.io.File;
import java.io.FileOutputStream;

public class ErrorInstallingWriteFile
{
	public ErrorInstallingWriteFile(String machineName)
	{
		
		String filename = "installerrors.txt";
		String path = "C:\\ContegoMultiInstall";
		String totalPath = path + File.separator + filename;
		machineName = machineName + "\n";
		try
		{
			// The true argument opens the file in append mode, so each call adds one line. The
			// folder must already exist, and a failure is only printed.
			FileOutputStream fos = new FileOutputStream(totalPath,true);
			fos.write(machineName.getBytes());
			System.out.println("wrote file:"+totalPath);
			fos.close();
		}
		catch (Exception ex)
		{
			System.out.println("Unable to write:"+filename+"\n Exception:"+ex);
		}
	}

}
