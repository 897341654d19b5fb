package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileWriter;

/**
 * This class removes the Reports package during uninstallation. It writes a blocker file into the
 * CustomReports directory and then runs MsiExec to uninstall the package quietly.
 *
 * @see com.zerog.ia.api.pub.CustomCodeAction
 */
public class UninstallReportsAction extends CustomCodeAction
{
    /**
     * This automatically called from InstallAnywhere during uninstallation.  If is used to display Status Message to the user.
     * @inheritDoc
     * @return The text to be displayed during uninstall time.
     */
    public String getUninstallStatusMessage()
    {
        return new String( "Removing files" );
    }

    /**
     * This automatically called from InstallAnywhere during installation.  If is used to display Status Message to the user.
     * @inheritDoc
     * @return The text to be displayed during install time.
     */
    public String getInstallStatusMessage()
    {
        return new String( "Removing files" );
    }

	/**
     * Not used but the signature is important
     */
    public UninstallReportsAction() 
    {
        super();
    }

	/**
     * Again, not used but the signature is important.
     * @param installerAccess The privileges.
     * @exception com.zerog.ia.api.pub.InstallException This isn't thrown but it needs to be
     * for the InstallAnywhere signature.
     * @see com.zerog.ia.api.pub.InstallerProxy
     */
	public void install(InstallerProxy installerAccess) throws InstallException 
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Uninstallreports.install" );
		System.out.println( "_________________________________________" );
	}

	/**
     * This automatically caller from InstallAnywhere during Uninstall process time.  It writes the blocker file
     * and runs the Reports uninstall command, logging any errors.
     * @inheritDoc
     */
	public void uninstall(UninstallerProxy uninstaller)
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter Uninstallreports.uninstall" );
		
		String totalCommand = "MsiExec.exe /x {D35091EF-59CA-49AD-BE0B-6A3C4E57FBDC} /q";
		
		CommandLineExecute nt = null;
		System.out.println( totalCommand );
		try 
		{
			// The blocker file is written before MsiExec runs; the order matters because the
			// uninstall command comes after the write.
			File blocker = new File( "C:\\Program Files\\ContegoConsole\\CustomReports\\b.txt" );
			
			// The path is fixed rather than taken from an installer variable, so the write fails
			// if that directory is absent.
			FileWriter out = new FileWriter( blocker );
			out.write( "b" );
			
			// close is skipped if write throws, and the exception is only logged.
			out.close();
		} catch (Exception e) 
		{
			System.out.println( "Exception" );
			CustomError error = (CustomError) uninstaller.getService( CustomError.class );
			error.appendError( "UninstallReportsAction Class, Error: IOExcpetion in method uninstall", 97 );
			error.log();
		}
		
		
		// Create the object that will execute the commands.  This may throw an exception.
		
		try
		{
			// /x uninstalls the product with the given code and /q runs it with no user interface.
			// Failure to start leaves nt null and is only reported on the console.
			nt = new CommandLineExecute( totalCommand, true );
		}
		catch( Exception e ) {}	
		
		// If this succeeded, report the results.
		if ( nt != null )
		{
			// Log out what just happened.
			System.out.println( "Output: " + nt.outputString );
			System.out.println( "Error: " + nt.errorString );
			
			// An execution error was reported; log it.
			if( nt.exceptionError == 1 )
			{
				CustomError error = (CustomError) uninstaller.getService( CustomError.class );
				error.appendError( "UninstallReportsAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: "
					+ nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n",
					97 );
				error.log();
			}
		}
		else
		{
			System.out.println( "Unable to uninstall Reports." );
		}
		System.out.println( "Exit Uninstallreports.uninstall" );
		System.out.println( "_________________________________________" );
	}
}
