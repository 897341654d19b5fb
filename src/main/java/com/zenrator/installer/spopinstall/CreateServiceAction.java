/*
 * Registers a Windows service on a named machine by running sc.exe create. The service name,
 * display name, machine, sc.exe folder and program path all come from installer variables. The
 * service is set to start automatically and to run the agent executable with the service name as
 * an argument. The outcome is handled the same way as in the other command actions: the output is
 * printed, failures are logged, and nothing is thrown.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CreateServiceAction extends CustomCodeAction
{
    /**
     * The leading backslash joins this name onto the $SC_DIRECTORY$ value.
     */
    private static final String SC_COMMAND = "\\sc.exe";
    /**
     * The spaces on both sides keep the verb apart from the machine name and the service name.
     */
    private static final String CREATE = " create ";
   
    public String getUninstallStatusMessage()
    {
        // The install and uninstall status messages are the same text.
        return "Creating service";
    }

    public String getInstallStatusMessage()
    {
        return "Creating service";      
    }

    public void install(InstallerProxy installerProxy) throws InstallException
    {
        System.out.println("_________________________________________");
        System.out.println("Enter CreateServiceAction");

        // get name of service, directory for service, etc
        String scDirectory = installerProxy.substitute("$SC_DIRECTORY$");
        String serviceName = installerProxy.substitute("$SERVICE_NAME$");
        String displayName = installerProxy.substitute("$DISPLAY_NAME$");
        String machineName = installerProxy.substitute("$MACHINE_NAME$");
        // userPath and mainInstallDir are joined with no separator, so userPath must end with one.
        // For example, "C:\Program Files\" plus "Agent" gives C:\Program
        // Files\Agent\ZenraTorAgent.exe.
        String userPath = installerProxy.substitute("$USER_PATH_DIR$");
        String mainInstallDir = installerProxy.substitute("$MAIN_INSTALL_DIR$");

        // sc \\machine create <service> binPath= "<dir>\TriGeoAgent.exe -zglaxservice <service>" DisplayName= "<name>" start= auto
                
        String totalCommand = scDirectory+SC_COMMAND+" \\\\"+machineName+CREATE+serviceName +" binPath= " + "\"" + userPath +mainInstallDir+ "\\ZenraTorAgent.exe -zglaxservice " + serviceName + "\" "+ "DisplayName= " + "\"" + displayName + "\" "+"start= auto";
        CommandLineExecute nt = null;
        // The " \\\\" literal puts \\ in front of the machine name, which is the form sc.exe
        // expects for a target computer.
        System.out.println( totalCommand );
        try
        {
            // If construction throws, nt stays null and only "Unable to run installer" is printed.
            nt = new CommandLineExecute(totalCommand,true);
        }
        catch (Exception e)
        {
        }

        if (nt != null)
        {
            System.out.println( "Output: " + nt.outputString );
            System.out.println( "Error: " + nt.errorString );
            // Only an exceptionError value of 1 is added to the installer's error log.
            if (nt.exceptionError == 1)
            {
                CustomError errorAppender = (CustomError) installerProxy.getService( CustomError.class );
                String errorString = "CreateServiceAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n";
                errorAppender.appendError(errorString, 97);
                errorAppender.log();
            }
        }
        else
        {
            System.out.println("Unable to run installer");
        }
        System.out.println("Exit CreateServiceAction");        
        System.out.println("_________________________________________");        
    } // install     

    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }
}
