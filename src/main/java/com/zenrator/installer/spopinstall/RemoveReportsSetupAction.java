package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Custom code action that deletes the reports setup executables from the install directory
 */
public class RemoveReportsSetupAction extends CustomCodeAction
{

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#getUninstallStatusMessage()
     */
    public String getUninstallStatusMessage()
    {
        return "Removing files";
    }//end of the getUninstallStatusMessage()

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#getInstallStatusMessage()
     */
    public String getInstallStatusMessage()
    {
        return "Removing files";
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
     */
    public void install(InstallerProxy installerAccess) throws InstallException
    {
        System.out.println("_____________________________________________________");
        System.out.println("Entering RemoveReportsSetupAction.install");

        CommandLineExecute commandExecute = null;

        // build the command
        String command = "cmd /c del \"" + installerAccess.substitute("$USER_INSTALL_DIR$") +
                "\\setup.exe\"";
        System.out.println(command);

        // invoke the command to delete the setup file
        commandExecute = new CommandLineExecute(command, true);

        // the command was run
        if (commandExecute != null)
        {
            System.out.println("Directory deleted.....");
            // Obtain the CustomError service and use it to log an error message
            if (commandExecute.exceptionError == 1)
            {
                // log the error
                CustomError error = (CustomError) installerAccess.getService(CustomError.class);
                error.appendError("RemoveReportsSetupAction Class, Command: \n" + command + "\n" +
                        "Command Line Execution output: " + commandExecute.outputString + "\n" +
                        "Command Line Execution error: " + commandExecute.errorString + "\n",
                        97);
                error.log();
            }
            // build the command
            command = "cmd /c del \"" + installerAccess.substitute("$USER_INSTALL_DIR$") +
                    "\\setupCR11.exe\"";
            System.out.println(command);

            // The result of the second delete is never checked or logged, unlike the first.
            commandExecute = new CommandLineExecute(command, true);
        }
        else
        {
            System.out.println("Unable to delete directory.");
        }

        System.out.println("Exiting RemoveReportsSetupAction.install");
        System.out.println("_____________________________________________________");
    }


    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
     */
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
