/*
 * Deletes the TNS Contego program folder from the all-users Start Menu, choosing the command by
 * the $OS$ installer variable and running it through CommandLineExecute. Success is judged by what
 * the command writes to standard error rather than by its exit code. A failure is logged through
 * the CustomError service, not thrown.
 */
package com.zenrator.installer.consoleinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RemoveTNSStartMenuAction extends CustomCodeAction
{
	public RemoveTNSStartMenuAction()
	{
		super();
	}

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
		// $OS$ is read before the banner; "1" and "2" pick the rd paths, and any other value falls
		// to deltree.
		String os = installerAccess.substitute("$OS$");
		String command = new String();
		System.out.println("_____________________________________________________");
		System.out.println("Entering RemoveTNSStartMenuAction.install");
		CommandLineExecute nt = null ;

		if (os.compareTo("1") == 0)
		{
			// The inner quotes keep the path with spaces together; rd /s /q removes the folder and
			// its contents without a prompt.
			command = "cmd /c \"rd /s /q \"C:\\Documents and Settings\\All Users\\Start Menu\\Programs\\TNS Contego\"\"";
		}
		else
		{
			if (os.compareTo("2") == 0)
			{
				command = "cmd /c \"rd /s /q \"C:\\WINNT\\Profiles\\All Users\\Start Menu\\Programs\\TNS Contego\"\"";
			}
			else
			{
				command = "deltree /y \"C:\\WINDOWS\\Start Menu\\Programs\\TNS Contego\"";
			}
		}

		System.out.println( command );
		// The two-argument constructor returns only after the process exits and both streams have
		// been read.
		nt = new CommandLineExecute(command, true);
		if(nt != null)
		{
			System.out.println( "file deleted....." );
			// errorString stays null when the command could not be started
			if(nt.errorString == null || nt.errorString.length() > 0)
			{
				//	An error has occured
				CustomError error = (CustomError) installerAccess.getService(CustomError.class);
				// Each line read from standard error is stored with a trailing newline, so even
				// one blank line there makes errorString non-empty and leads to this log entry.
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
