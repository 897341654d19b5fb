/*
 * Installer custom action that runs setupCR11.exe from the installation directory and reports
 * failures to the installer's error log. install builds the command from $USER_INSTALL_DIR$ and
 * runs it through CommandLineExecute, then prints the output and error. It appends a CustomError
 * with code 97 when exceptionError is 1. Uninstall does nothing.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;

public class InstallCrystalAction extends com.zerog.ia.api.pub.CustomCodeAction
{
   /**
    * The leading backslash joins this name onto the install directory, so C:\App becomes
    * C:\App\setupCR11.exe.
    */
   private static final String CRYSTAL_COMMAND = "\\setupCR11.exe";
   public InstallCrystalAction()
        {
        }

    public void install(com.zerog.ia.api.pub.InstallerProxy ip)
    throws com.zerog.ia.api.pub.InstallException
        {
                System.out.println("_________________________________________");
                System.out.println("Enter ReportsAction.install");
                String dir = ip.substitute("$USER_INSTALL_DIR$");

                String totalCommand = dir + CRYSTAL_COMMAND;
                CommandLineExecute nt = null;

                System.out.println(totalCommand);

                // Any exception from starting the command is discarded and leaves nt null, so the
                // else branch reports that the installer could not run.
                try {
                        nt = new CommandLineExecute(totalCommand, true);
                }catch(Exception e) {}

                if(nt != null) {
                        System.out.println("Output: " + nt.outputString);
                        System.out.println("Error: " + nt.errorString);
                        // A failure is logged rather than thrown, so the installer flow continues
                        // either way.
                        if(nt.exceptionError == 1) {
                                com.zerog.ia.api.pub.CustomError error = (com.zerog.ia.api.pub.CustomError)ip.getService(com.zerog.ia.api.pub.CustomError.class);
                                error.appendError("ReportsAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
                                error.log();
                        }
                }else
                {
                        System.out.println("Unable to run installer");
                }

                System.out.println("Exit ReportsAction.install");
                System.out.println("_________________________________________");

        }

    /**
     * Nothing is undone on uninstall, and both status messages are empty.
     */
    public void uninstall(com.zerog.ia.api.pub.UninstallerProxy up)
    throws com.zerog.ia.api.pub.InstallException
    {
    }

   public String getUninstallStatusMessage(){
      return "";
   }

   public String getInstallStatusMessage(){
      return "";
   }
}
