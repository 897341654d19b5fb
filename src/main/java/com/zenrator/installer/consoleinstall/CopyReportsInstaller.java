/*
 * Copies the reports installer found by GetReportsPathAction into the user install directory with
 * one shell copy run through CommandLineExecute. It depends on $REPORTS_PATH$ and
 * $REPORTS_INSTALLER_NAME$, which that action sets, so it must run afterwards. A failed copy is
 * logged through the CustomError service and not thrown, so installation goes on.
 */
package com.zenrator.installer.consoleinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CopyReportsInstaller extends CustomCodeAction
{
	public CopyReportsInstaller()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage()
	{
		return "Copy Reports Installer";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage()
	{
		return "Copy Reports Installer";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */public void uninstall(UninstallerProxy uninstallerAccess) throws InstallException
	 {
	 }

	 /* (non-Javadoc)
      * @see com.zerog.ia.api.pub.CustomCodeCustomAction#install(com.zerog.ia.api.pub.InstallerProxy)
      */
	 public void install (InstallerProxy installerAccess) throws InstallException
	 {
		 System.out.println("_____________________________________________________");
		 System.out.println("Entering CopyReportsInstaller.install");
		 //Copy the reports installer from its found location to the install directory
		 String command = new String();
		 CommandLineExecute nt = null;

		 command = "cmd /c \"copy ";
		 command += "\"";
		 // The path already ends in a separator because GetReportsPathAction appends one, so it is
		 // joined straight to the name: D:\Extras\reports_installer\ plus setup.exe gives
		 // D:\Extras\reports_installer\setup.exe.
		 command += installerAccess.substitute("$REPORTS_PATH$");
		 command += installerAccess.substitute("$REPORTS_INSTALLER_NAME$");
		 command += "\" ";
		 command += "\"";
		 // The copy keeps the same file name, placed under $USER_INSTALL_DIR$ with an explicit
		 // backslash.
		 command += installerAccess.substitute("$USER_INSTALL_DIR$");
		 command += "\\";
		 command += installerAccess.substitute("$REPORTS_INSTALLER_NAME$");
		 command += "\"";

		 System.out.println( command );
		 // Waits for the process and both stream readers to finish; exceptionError must be checked
		 // as well as exitCode, because exitCode stays 0 when exec throws.
		 nt = new CommandLineExecute(command, true);
		 if(nt != null)
		 {
			 // A copy that could not run, or that copy reports as failed by its exit code, is an error.
			 if(nt.exceptionError == 1 || nt.exitCode != 0)
			 {
				 //	An error has occured
				 CustomError error = (CustomError) installerAccess.getService(CustomError.class);
				 // Output and error text are null here if the command never started; 97 is passed
				 // through as given.
				 error.appendError("CopyReportsInstaller Class, Command: \n" + command +"\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n",97);
				 error.log();
			 }
			 else
				 System.out.println( "file coppied....." );
		 }
		 else
			 System.out.println( "Unable to copy file..." );

		 System.out.println("Exiting CopyReportsInstaller.install");
		 System.out.println("_____________________________________________________");
	 }
}
