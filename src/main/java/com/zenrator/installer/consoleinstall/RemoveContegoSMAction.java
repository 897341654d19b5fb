/*
 * Deletes a Contego program folder from the all-users Start Menu by running one shell command
 * chosen by the $OS$ installer variable. The command runs through CommandLineExecute. Only a
 * failure to start or wait for it is logged through the CustomError service, and nothing is
 * thrown.
 */
package com.zenrator.installer.consoleinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RemoveContegoSMAction extends CustomCodeAction
{
	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage()
	{
        return "Removing files";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage()
	{
        return "Removing files";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy uninstallerAccess) throws InstallException
	{
	}
	 /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeCustomAction#install(com.zerog.ia.api.pub.InstallerProxy)
     */
	public void install(InstallerProxy installerAccess) throws InstallException
    {
		System.out.println("_____________________________________________________");
		System.out.println("Entering RemoveTNSStartMenuAction.install");

		// compareTo returning 0 is plain string equality, so "1" and "2" select the first two
		// paths and every other value, including an empty one, falls through to deltree.
		String os = installerAccess.substitute("$OS$");
		String command = new String();
		CommandLineExecute nt = null ;

		if (os.compareTo("1") == 0)
		{
			// rd /s /q removes the folder and everything under it without asking; the inner quotes
			// keep the path with spaces together.
			command = "cmd /c \"rd /s /q \"C:\\Documents and Settings\\All Users\\Start Menu\\Programs\\Contego\"\"";
		}
		else
		{
			if (os.compareTo("2") == 0)
			{
				command = "cmd /c \"rd /s /q \"C:\\WINNT\\Profiles\\All Users\\Start Menu\\Programs\\Contego\"\"";
			}
			else
			{
				// This fallback targets the same "Contego" folder as the other branches.
				command = "deltree /y \"C:\\WINDOWS\\Start Menu\\Programs\\Contego\"";
			}
		}

		System.out.println( command );
		// Logging below depends only on exceptionError, which is set when the command cannot be
		// started or waited on.
		nt = new CommandLineExecute(command, true);
		if(nt != null)
		{
			System.out.println( "file deleted....." );
			if(nt.exceptionError == 1)
			{
				//	An error has occured
				CustomError error = (CustomError) installerAccess.getService(CustomError.class);
				// Output and error text are null if the command never started; 97 is passed
				// through as given.
				error.appendError("RemoveTNSStartMenuAction Class, Command: \n" + command +"\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n",97);
				error.log();
			}
		}
		else
			System.out.println( "Unable to delete file..." );

		System.out.println("Exiting RemoveTNSStartMenuAction.install");
		System.out.println("_____________________________________________________");
		return ;
	}
}
