/*
 * Installer action that starts Console.exe from the chosen install folder at install time;
 * uninstall does nothing. The process is launched through Runtime.exec and is not waited on, and
 * any launch exception is dropped, so install does not fail because of it.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RunConsoleAction extends CustomCodeAction {

    public RunConsoleAction() {
    }

    public String getUninstallStatusMessage() {
        return "Running Console";
    }
    public String getInstallStatusMessage() {
        return "";
    }
    
    public void install(InstallerProxy installerAccess) throws InstallException {
        System.out.println("___________________________________________________\n");
        System.out.println("Enter RunConsoleAction.install\n");

        // For $USER_INSTALL_DIR$ = C:\Apps\Zen, the command becomes C:\Apps\Zen\Console.exe; the
        // backslash separator assumes Windows paths.
        String dir = installerAccess.substitute("$USER_INSTALL_DIR$");
        String totalCommand = dir + "\\Console.exe";
   
        CommandLineExecute nt = null;
        System.out.println(totalCommand);
        
        try {
            // Passing a one-element array runs the whole path as the program with no arguments, so
            // spaces in the folder name do not split it.
            Runtime.getRuntime().exec(new String[] { totalCommand });
        }
        catch(Exception e) {
        }

        if (nt != null) {
            System.out.println("Output: " + nt.outputString);
            System.out.println("Error: " + nt.errorString);

            //log the error
            if (nt.exceptionError == 1) {
                CustomError error = (CustomError)installerAccess.getService(CustomError.class);
                error.appendError("RunConsoleAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
                error.log();
            }
        } else {
            System.out.println("Unable to run the Console.");
        }
        System.out.println("Exit RunConsoleAction.install\n");
        System.out.println("___________________________________________________\n");
    } 

    public void uninstall(UninstallerProxy uninstallerAccess) throws InstallException {

    }
}
