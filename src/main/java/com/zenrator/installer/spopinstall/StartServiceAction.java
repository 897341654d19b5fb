/*
 * Starts a Windows service during install by building an sc.exe command from the installer
 * variables $SC_DIRECTORY$, $MACHINE_NAME$ and $SERVICE_NAME$ and running it through
 * CommandLineExecute. The command's output and error text go to the console. When the run reports
 * exceptionError 1, the command and its output are sent to the installer's CustomError service and
 * logged. Uninstall takes no action.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class StartServiceAction
extends CustomCodeAction
{
  /**
   * Carries its own leading backslash, so $SC_DIRECTORY$ is expected without a trailing one:
   * C:\Windows\System32, HOST and Svc give C:\Windows\System32\sc.exe \\HOST start Svc.
   */
  private static final String SC_COMMAND = "\\sc.exe";
  private static final String START = " start ";
  
  public String getUninstallStatusMessage()
  {
    return "Starting Service";
  }
  
  public String getInstallStatusMessage()
  {
    return "Starting Service";
  }
  
  public void install(InstallerProxy ip)
    throws InstallException
  {
    System.out.println("_________________________________________");
    System.out.println("Enter StartServiceAction");
    String scDirectory = ip.substitute("$SC_DIRECTORY$");
    String serviceName = ip.substitute("$SERVICE_NAME$");
    String machineName = ip.substitute("$MACHINE_NAME$");
    

    // sc.exe \\machine start service
    String totalCommand = scDirectory + SC_COMMAND + 
      " \\\\" + machineName + START + serviceName;
    
    // Stays null if the constructor throws, because that exception is swallowed, which leads to
    // the "Unable to run installer" branch.
    CommandLineExecute cle = null;
    System.out.println(totalCommand);
    try
    {
      cle = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {}
    if (cle != null)
    {
      System.out.println("Output: " + cle.outputString);
      System.out.println("Error: " + cle.errorString);
      // Only the value 1 raises an installer error; any other value just leaves the printed
      // output.
      if (cle.exceptionError == 1)
      {
        CustomError ce = (CustomError)ip.getService(CustomError.class);
        ce.appendError("StartServiceAction Class, Command: \n" + totalCommand + 
          "\nCommand Line Execution output: " + cle.outputString + 
          "\nCommand Line Execution error: " + cle.errorString + "\n", 
          97);
        // Runs after appendError so that the error just added is the one logged.
        ce.log();
      }
    }
    else
    {
      System.out.println("Unable to run installer");
    }
    System.out.println("Exit StartServiceAction");
    System.out.println("_________________________________________");
  }
  
  public void uninstall(UninstallerProxy up)
    throws InstallException
  {}
}
