/*
 * Runs a reports setup.exe found in the install directory and passes it the reports folder as its
 * INSTALLDIR property. Any problem running the command is printed, and a failure is also added to
 * the installer's error log. Nothing is thrown, so the install always continues.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ContegoReportsAction extends CustomCodeAction
{
	/**
	 * The leading backslash joins this name onto the install directory.
	 */
	private static final String REPORTS_COMMAND = "\\setup.exe";
	
	public String getUninstallStatusMessage()
	{
		return ""; 
	}  
   
	public String getInstallStatusMessage()
	{
		return "";   		
	}
		
	public void install(InstallerProxy installerProxy) throws InstallException
	{	
		System.out.println("_________________________________________");
		System.out.println("Enter ContegoReportsAction.install");
		// get install directory
		String dir = installerProxy.substitute("$USER_INSTALL_DIR$");
	   String report_dir = installerProxy.substitute("$USER_MAGIC_FOLDER_9$");
   	// For dir C:\App and report_dir D:\Rep this builds C:\App\setup.exe /v"INSTALLDIR=\"D:\Rep\"".
   	// The escaped quotes keep a folder that contains spaces together as one value.
   	String totalCommand = dir + REPORTS_COMMAND + " /v\"INSTALLDIR=\\\"" + report_dir +"\\\"\"";
      CommandLineExecute nt = null;
      System.out.println( totalCommand );
      try
      {
			// An exception here is swallowed and leaves nt null, which leads to the "Unable to run
			// installer" branch.
			nt = new CommandLineExecute(totalCommand,true);
      }
      catch (Exception e)
      {
      }
		
		if (nt != null)
	   {
		   System.out.println( "Output: " + nt.outputString );
		   System.out.println( "Error: " + nt.errorString );
		
		   // Only an exceptionError of exactly 1 is written to the installer error log. Any other
		   // value is only printed.
		   if (nt.exceptionError == 1)
		   {
			   // CustomError is an installer service. The command and its captured output and
			   // error text are appended to it and then written to the log.
			   CustomError errorAppender = (CustomError) installerProxy.getService( CustomError.class );
		      String errorString = "ContegoReportsAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n";
		      errorAppender.appendError(errorString, 97);
		      errorAppender.log();
		   }
	   }
	   else
		{
			System.out.println("Unable to run installer");
		}
		System.out.println("Exit ContegoReportsAction.install");
		System.out.println("_________________________________________");
	}
	
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
	{
    }  
}
