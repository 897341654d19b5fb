/*
 * Installer custom action that asks the Windows shell for %windir% and stores the result in the
 * installer variable $USER_MAGIC_FOLDER_1$. install runs the echo through CommandLineExecute and
 * prints the output and error streams. When exceptionError is 1 it logs a CustomError with code
 * 97, then trims the output and sets the variable. Uninstall does nothing.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;

public class GetWinDirAction extends com.zerog.ia.api.pub.CustomCodeAction
{
    public GetWinDirAction()
        {
        }

    public void install(com.zerog.ia.api.pub.InstallerProxy ip)
    throws com.zerog.ia.api.pub.InstallException
        {
        System.out.println("___________________________________________________\n");
                System.out.println(
                                  "Enter GetWinDirAction.install\n");
                String sysDir = "";
                // cmd expands %windir% before echo runs, so stdout carries the Windows directory
                // followed by a line break.
                String totalCommand = "cmd /c echo %windir%";
                CommandLineExecute nt = null;

                System.out.println(totalCommand);

                nt = new CommandLineExecute(totalCommand, true);
                if(nt != null)
                {

                        System.out.println("Output: ---" + nt.outputString + "------");
                        System.out.println("Error: --" + nt.errorString + "-----");

                        // The error is logged but install carries on, so the variable is still set
                        // from whatever output was captured.
                        if(nt.exceptionError == 1)
                        {
                            com.zerog.ia.api.pub.CustomError error = (com.zerog.ia.api.pub.CustomError)ip.getService(com.zerog.ia.api.pub.CustomError.class);
                            error.appendError("GetWinDirAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
                            error.log();
                        }
                        // drop the trailing line break of the echo output
                        sysDir = nt.outputString.substring(0, nt.outputString.length()-1);
                        System.out.println("New output string: ---" + sysDir + "---");

                        // Any installer step that substitutes $USER_MAGIC_FOLDER_1$ receives this
                        // path.
                        ip.setVariable("$USER_MAGIC_FOLDER_1$", sysDir);
                }
                else
                {
                        System.out.println("Unable to find system folder.");
                }
                System.out.println("Exit GetWinDirAction.install\n");
                System.out.println("___________________________________________________\n");

        }

    public void uninstall(com.zerog.ia.api.pub.UninstallerProxy up)
    throws com.zerog.ia.api.pub.InstallException
        {
        }

    /**
     * Fixed status strings; the install message is empty.
     */
    public String getUninstallStatusMessage()
        {
                return "Running Console";
        }
    public String getInstallStatusMessage()
        {
                return "";
        }
}
