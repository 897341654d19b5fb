package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * This class will stop the service.  It checks whether the service exists.  If it exists, it does get stopped.
 *
 * @see com.zerog.ia.api.pub.CustomCodeAction
 */
public class StopServiceAction extends CustomCodeAction
{
    // Initializing the execute commands
    private static final String SC_COMMAND = "\\sc.exe";
    private static final String STOP = " stop ";
    
    /**
     * Not used but the signature is important
     */
    public StopServiceAction() 
    {
        super();
    }
    
    /**
     * This automatically called from InstallAnywhere during uninstallation.  If is used to display Status Message to the user.
     * @inheritDoc
     * @return The text to be displayed during uninstall time.
     */
    public String getUninstallStatusMessage()
    {
        return new String( "Stopping Service" );
    }

    /**
     * This automatically called from InstallAnywhere during installation.  If is used to display Status Message to the user.
     * @inheritDoc
     * @return The text to be displayed during install time.
     */
    public String getInstallStatusMessage()
    {
        return new String( "Stopping Service" );
    } 

    /**
     * This automatically called from InstallAnywhere in the target installation.
     * @param installerProxy The privileges.
     * @see com.zerog.ia.api.pub.InstallException Used to throw an exception in the install time.
     * @see com.zerog.ia.api.pub.InstallerProxy
     * @see com.zerog.ia.api.pub.CustomError
     */    
    public void install( InstallerProxy installerProxy ) throws InstallException
    {
        boolean serviceExists = true;
        System.out.println( "_________________________________________" );
        System.out.println( "Enter StopServiceAction" );
                
        // We're checking to see if the service is installed or not.  If it isn't, stopping it would fail.
        Object varValue = installerProxy.getVariable( "$SERVICE_EXISTS$" );
        // The cast assumes $SERVICE_EXISTS$ holds a Boolean; an unset variable or one of another
        // type throws here, before any command is built.
        serviceExists = ((Boolean) varValue).booleanValue();
        
        if ( serviceExists )
        {
            // This gets the location of sc.exe
            String scDirectory = installerProxy.substitute( "$SC_DIRECTORY$" );
            
            // What we're stopping
            String serviceName = installerProxy.substitute( "$SERVICE_NAME$" );
            
            // The machine the service is stopped on.
            String machineName = installerProxy.substitute( "$MACHINE_NAME$" );
            
            // Building the command.
            String totalCommand = scDirectory + SC_COMMAND + " \\\\" + machineName + STOP + serviceName;
			
			// Create the object that will execute the commands.  This may throw an exception.
			CommandLineExecute nt = null;
			System.out.println( totalCommand );
			try
			{
				// A construction failure is swallowed and leaves nt null, so the install carries
				// on and only "Unable to run installer" is printed.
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
					// The CustomError service comes from the proxy passed into install, so it is
					// tied to this installation run.
					CustomError error = (CustomError) installerProxy.getService( CustomError.class );
					error.appendError( "StopServiceAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: "
						+ nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n",
						97 );
					error.log();
				}
			}
			else
			{
				System.out.println( "Unable to run installer" );
			}
        }
        // This exit line also prints when the service does not exist and nothing was run.
        System.out.println( "Exit StopServiceAction" );
        System.out.println( "_________________________________________" );
    }
  
    /**
     * This automatically caller from InstallAnywhere during Uninstall process time.  This isn't use, it is just here for the 
     * signature.  It is important.
     * @inheritDoc
     */
    public void uninstall( UninstallerProxy uninstaller ) throws InstallException
    {  
    }
}
