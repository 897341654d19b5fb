package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Action that mounts the remote share on the first free drive letter
 */
public class MountDriveLetterAction extends CustomCodeAction
{
    private InstallerProxy access;


    /**
     * Gets the uninstallStatusMessage attribute of the MountDriveLetterAction object
     *
     * @return The uninstallStatusMessage value
     */
    public String getUninstallStatusMessage()
    {
        return "Finding a drive letter to mount";
    }//end of the getUninstallMessage()


    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#getInstallStatusMessage()
     */
    public String getInstallStatusMessage()
    {
        return "Finding a drive letter to mount";
    }


    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
     */
    public void install(InstallerProxy installerProxy) throws InstallException
    {
        String tempLetter = null;

        System.out.println("_________________________________________");
        System.out.println("Enter MountDriveLetterAction");

        access = installerProxy;

        // get the drive letter we want to start looking at
        String mountLetter = installerProxy.substitute("$MOUNT_PATH_DIR$");
        // get the machine name
        String machineName = installerProxy.substitute("$MACHINE_NAME$");
        // the remote share to mount
        String driveLetter = installerProxy.substitute("$DRIVE_LETTER$");

        // find a drive letter to mount too
        tempLetter = getDriveLetter(mountLetter, machineName, driveLetter);

        // no free drive letter
        if (tempLetter == null)
        {
            // log the error
            System.out.println("Failed to acquire a drive letter");

            // record the machine that failed
            new ErrorInstallingWriteFile(machineName);

            // quit the install
            installerProxy.abortInstallation(-1);
        }
        // save this letter
        installerProxy.setVariable("$MOUNT_PATH_DIR$", tempLetter);

        System.out.println("Exit MountDriveLetterAction");
        System.out.println("_________________________________________");
    }


    /**
     * Each letter from startLetter to Z is tried with "net use". For example, with startLetter "x"
     * the commands are for X:, then Y:, then Z:. The first attempt that writes nothing to stderr
     * counts as a free, mounted letter and is returned as "X:". After Z it returns null.
     * startLetter must be non-empty or charAt(0) throws.
     */
    private String getDriveLetter(String startLetter, String machineName, String driveLetter)
    {
        boolean notMounted = true;    // lets assume we are not mounted
        char tempLetter = startLetter.toUpperCase().charAt(0);
        String executeCommand = "";
        String partialCommand = ": \\\\" + machineName + "\\" + driveLetter;

        // loop until we find a unused drive letter or we reach Z
        while (true)
        {
            // build the command
            executeCommand = "net use " + tempLetter + partialCommand;
            System.out.println(executeCommand);

            CommandLineExecute commandExecute = null;

            // invoke the command to mount the remote directory
            commandExecute = new CommandLineExecute(executeCommand, true);

            // the command was run
            if (commandExecute != null)
            {
                String tempOutput = commandExecute.outputString;
                String tempError = commandExecute.errorString;

                // The error text is trimmed so that output made only of whitespace still counts as
                // success.
                tempError = tempError.trim();

                // An execution exception is logged, but the loop still goes on and judges the
                // result only by the error text.
                if (commandExecute.exceptionError == 1)
                {
                    // log the error
                    CustomError error = (CustomError) access.getService(CustomError.class);
                    error.appendError("MountDriveLetterAction Class, Command: \n" + executeCommand + "\n" +
                            "Command Line Execution output: " + commandExecute.outputString + "\n" +
                            "Command Line Execution error: " + commandExecute.errorString + "\n",
                            97);
                    error.log();
                }

                System.out.println("Output:" + commandExecute.outputString);
                System.out.println("Error:" + commandExecute.errorString + '*');
                System.out.println("*****************************");

                // this drive letter is free
                if (tempError.equals(""))
                {
                    return tempLetter + ":";
                } // if

                // stop once we reach Z
                if ((tempLetter == 'z') || (tempLetter == 'Z'))
                {
                    // return to the caller with no drive letter
                    return null;
                } // if

                // try the next drive letter
                tempLetter++;
            } // if
        } // while
    } // getDriveLetter()


    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
     */
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
