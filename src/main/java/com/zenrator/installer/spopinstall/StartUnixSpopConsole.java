package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 * This class was created for the console installer.  This will execute the content in a file.  The file to be
 * executed is selected by the $UNIX$ installer variable.
 * 
 * @see com.zerog.ia.api.pub.CustomCodeConsoleAction
 */
public class StartUnixSpopConsole extends CustomCodeConsoleAction {

    /**
     * Not used, but the signature is important.
     */
    public boolean setup()
    {
        return true;
    }
    
	/**
     * This automatically called from InstallAnywhere in the target installation.
     * @exception com.zerog.ia.api.pub.PreviousRequestException This isn't thrown but it needs to be
     * for the InstallAnywhere signature.
     * @see com.zerog.ia.api.pub.CustomError
     */    
	public void executeConsoleAction() throws PreviousRequestException
    {
		System.out.println( "_________________________________________" );
		System.out.println( "Enter StartUnixSpopConsole.executeConsoleAction" );
		
		String unixFlavor = new String();
		String totalCommand = new String();
		
		// We need these to identify the correct file to be run.
		String dir = cccp.substitute( "$USER_INSTALL_DIR$" );
		unixFlavor = cccp.substitute( "$UNIX$" );
		
		// Only "1", "2" and "3" pick a platform script; any other value, including an unset
		// variable, falls through to the generic serviceScript.
		if( unixFlavor.equals( "1" ) ) 
		{
			totalCommand = dir + "/HPUXserviceScript";
		} 
		else if( unixFlavor.equals( "2" ) )
		{
			totalCommand = dir + "/AIXServiceScript";
		}
		else if( unixFlavor.equals( "3" ) )
		{
			totalCommand = dir + "/linuxServiceScript";
		}
		else
		{
			totalCommand = dir + "/serviceScript";
		}
		
		// Create the object that will execute the commands.  This may throw an exception.
		CommandLineExecute nt = null;
		System.out.println( totalCommand );
		try
		{
			// Any failure to start the command is swallowed here and leaves nt null, so the action
			// never aborts the install; it only prints a message below.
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
				CustomError error = (CustomError) cccp.getService( CustomError.class );
				// The 97 passed here is the same value every action in this package uses when it
				// appends an error.
				error.appendError( "StartUnixSpopConsole Class, Command: \n" + totalCommand + "\nCommand Line Execution output: "
					+ nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n",
					97 );
				error.log();
			}
		}
		else
		{
			System.out.println( "Unable to run installer" );
		}
		
		System.out.println( "Exit StartUnixSpopConsole.executeConsoleAction" );
		System.out.println( "_________________________________________" );
    }

    /**
     * This automatically called from InstallAnywhere in the target installation.
     * @return The text to be displayed during install time.
     */
    public String getTitle()
    {
        // An empty title is returned, so the console step shows no heading of its own.
        return new String( "" );
    }
}
