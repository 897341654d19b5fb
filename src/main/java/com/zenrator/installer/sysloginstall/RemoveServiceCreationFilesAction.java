/*
 * Deletes WinPcap2.1.exe from $USER_INSTALL_DIR$ during install by running a cmd /c del command
 * through CommandLineExecute. When that helper reports exceptionError 1, the command, its captured
 * output and its error text are logged through the installer's CustomError service. Uninstall does
 * nothing.
 */
package com.zenrator.installer.sysloginstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RemoveServiceCreationFilesAction
    extends CustomCodeAction {

    public RemoveServiceCreationFilesAction() {

    }

    public String getUninstallStatusMessage() {
        return "Removing files";
    }

    public String getInstallStatusMessage() {
        return "Removing files";
    }

    public void install(InstallerProxy installerAccess) throws
        com.zerog.ia.api.pub.InstallException {
        System.out.println(
            "_____________________________________________________");
        System.out.println("Entering RemoveServiceCreationFilesAction.install");

        String command;

        CommandLineExecute nt = null;
        // For an install directory of "C:\App", this builds: cmd /c del "C:\App\WinPcap2.1.exe".
        // The quotes keep a path that contains spaces as one argument.
        command = "cmd /c del \"" +
            installerAccess.substitute("$USER_INSTALL_DIR$") +
            "\\WinPcap2.1.exe\"";
        System.out.println(command);
        nt = new CommandLineExecute(command, true);
        if (nt != null) {
            // This is printed whatever del did; the only check on the outcome is exceptionError.
            System.out.println("file deleted.....");
            // Only the value 1 triggers logging; any other value passes silently.
            if (nt.exceptionError == 1) {
                CustomError err = (CustomError) installerAccess.getService(
                    CustomError.class);
                // Code 97 matches the code WriteSpopConf uses for its CustomError entries.
                err.appendError(
                    "RemoveServiceCreationFilesAction Class, Command: \n" +
                    command + "\nCommand Line Execution output: " +
                    nt.outputString +
                    "\nCommand Line Execution error: " + nt.errorString + "\n",
                    97);
                err.log();

            }
        }
        else {
            System.out.println("Unable to delete file...");
        }
        System.out.println("Exiting RemoveServiceCreationFilesAction.install");
        System.out.println(
            "_____________________________________________________");

    }

    /**
     * Nothing to undo, because the file was deleted during install.
     */
    public void uninstall(UninstallerProxy uninstaller) throws
        com.zerog.ia.api.pub.InstallException {

    }

}
