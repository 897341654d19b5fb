/*
 * Deletes the network drive mapping named by $MOUNT_PATH_DIR$ by running "net use <letter> /d"
 * when the install step runs. An execution error is logged through CustomError and otherwise
 * ignored, and uninstalling does nothing.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class UnmountDriveLetterAction extends CustomCodeAction
{

	public String getUninstallStatusMessage() 
	{
        return "Unmounting the drive letter we used";
	}
  
	public String getInstallStatusMessage() 
	{
        return "Unmounting the drive letter we used";
	}
  
	public void install(InstallerProxy installerProxy)
		throws InstallException 
	{
		String tempLetter = null;
        System.out.println("_________________________________________");
        System.out.println("Enter UnmountDriveLetterAction");
		
		// The variable text is passed unchanged, so it must already name the mapping, for example
		// "G:".
		String mountLetter = installerProxy.substitute("$MOUNT_PATH_DIR$");
		removeDriveLetter(mountLetter, installerProxy);
				
		System.out.println("Exit UnmountDriveLetterAction");
        System.out.println("_________________________________________");
	}
	
	private void removeDriveLetter(String mountLetter, InstallerProxy ip)
	{
		boolean notMounted = true;
		
		String executeCommand = "net use " + mountLetter + " /d";
		System.out.println(executeCommand);
	    
		CommandLineExecute nt = null;
		// The result is only printed and logged; no InstallException is raised, so a failed unmap
		// never stops the install.
		nt = new CommandLineExecute (executeCommand, true);     
		
        if (nt != null)
        {
            System.out.println("Output:" + nt.outputString);
    		System.out.println("Error:" + nt.errorString);
            if (nt.exceptionError == 1)
            {
				CustomError error = (CustomError)ip.getService(CustomError.class);
				error.appendError("UnmountDriveLetterAction Class, Command: \n" + executeCommand +
				"\nCommand Line Execution output: " + nt.outputString + 
				"\nCommand Line Execution error: " + nt.errorString +"\n", 97);
				error.log();
            }
        }
        
	}
  
	/**
	 * Left empty: uninstalling removes no mapping.
	 */
	public void uninstall(UninstallerProxy uninstallerProxy)
		throws InstallException {}
	
}
