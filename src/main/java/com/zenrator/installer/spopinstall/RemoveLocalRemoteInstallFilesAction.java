package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Custom code action that removes the install directory and the first magic folder
 */
public class RemoveLocalRemoteInstallFilesAction extends CustomCodeAction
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
        System.out.println("Entering RemoveLocalRemoteinstallFilesAction.install");

        CommandLineExecute commandExecute = null;
        // build the command
        String command = "cmd /c rd /s /q \"" + installerAccess.substitute("$USER_INSTALL_DIR$") + "\"";
        System.out.println(command);

        // invoke the command to remove the directory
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
                error.appendError("RemoveLocalRemoteInstallFilesAction Class, Command: \n" + command + "\n" +
                        "Command Line Execution output: " + commandExecute.outputString + "\n" +
                        "Command Line Execution error: " + commandExecute.errorString + "\n",
                        97);
                error.log();
            }
        }
        else
        {
            System.out.println("Unable to delete directory.");
        }

        // build the command
        command = "cmd /c rd /s /q \"" + installerAccess.substitute("$USER_MAGIC_FOLDER_1$") + "\"";
        System.out.println(command);

        // invoke the command to remove the directory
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
                error.appendError("RemoveLocalRemoteInstallFilesAction Class, Command: \n" + command + "\n" +
                        "Command Line Execution output: " + commandExecute.outputString + "\n" +
                        "Command Line Execution error: " + commandExecute.errorString + "\n",
                        97);
                error.log();
            }
        }
        else
        {
            System.out.println("Unable to delete directory.");
        }

        System.out.println("Exiting RemoveLocalRemoteinstallFilesAction.install");
        System.out.println("_____________________________________________________");
    }


    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
     */
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
