/*
 * Chooses which system directory to use on the location given by $MOUNT_PATH_DIR$. It checks for
 * \windows\system32 first, then \winnt\system32, and stores the matching suffix (without the mount
 * prefix) in $OS_DIRECTORY$. If neither is a directory, it builds an ErrorInstallingWriteFile with
 * $MACHINE_NAME$ and aborts the installation with -1. Uninstall does nothing.
 */
package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class WinntWindowsCheckAction
    extends CustomCodeAction {
    private static final String SYSTEM_DIR = "\\system32";
    private static final String WINNT = "\\winnt";
    private static final String WINDOWS = "\\windows";

    public String getUninstallStatusMessage() {
        return "Checking where to install";
    }

    public String getInstallStatusMessage() {
        return "Checking where to install";
    }

    public void install(InstallerProxy installerProxy) throws
        InstallException {

        String checkDirectory = "";
        System.out.println("_________________________________________");
        System.out.println("Enter WinntWindowsCheckAction");
        String mountLetter = installerProxy.substitute("$MOUNT_PATH_DIR$");
        checkDirectory = mountLetter + WINDOWS + SYSTEM_DIR;
        File testFile = new File(checkDirectory);
        // The windows path wins when both exist, because winnt is probed only in the else branch;
        // a mount of "C:" checks "C:\windows\system32" and sets $OS_DIRECTORY$ to
        // "\windows\system32".
        if (testFile.isDirectory()) {
            installerProxy.setVariable("$OS_DIRECTORY$",
                                       (WINDOWS + SYSTEM_DIR));
            System.out.println(checkDirectory);
        } else {
            checkDirectory = mountLetter + WINNT + SYSTEM_DIR;
            testFile = new File(checkDirectory);
            if (testFile.isDirectory()) {
                installerProxy.setVariable("$OS_DIRECTORY$",
                                           (WINNT + SYSTEM_DIR));
                System.out.println(checkDirectory);
            } else {
                System.out.println("Failed to find a system directory");
                String machineName = installerProxy.substitute(
                    "$MACHINE_NAME$");
                new ErrorInstallingWriteFile(machineName);
                // Reached only when neither directory exists, so $OS_DIRECTORY$ is left unset on
                // this path.
                installerProxy.abortInstallation( -1);

            }
        }
        System.out.println("Exit WinntWindowsCheckAction");
        System.out.println("_________________________________________");

    }

    /**
     * Nothing to undo, since install only sets an installer variable.
     */
    public void uninstall(UninstallerProxy uninstallerProxy) throws
        InstallException {

    }

}
