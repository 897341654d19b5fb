/*
 * Removes a Windows service by running sc.exe delete against a named machine, and only when
 * $SERVICE_EXISTS$ is true. The sc.exe folder, service name and machine name are read from
 * installer variables only inside that branch. When the service is absent, nothing runs except the
 * entry and exit trace lines. A failure to run the command is printed, and an error reported by
 * the command is added to the installer's error log. No exception is thrown either way.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class DeleteServiceAction extends CustomCodeAction
{
       /**
        * The leading backslash joins this name onto the $SC_DIRECTORY$ value.
        */
       private static final String SC_COMMAND = "\\sc.exe";
       /**
        * The surrounding spaces keep the verb apart from the machine name and the service name.
        */
       private static final String DELETE = " delete ";
       
       public String getUninstallStatusMessage()
       {
               return "Deleting Service";
       }

       public String getInstallStatusMessage()
       {
               return "Deleting Service";      
       }


       public void install(InstallerProxy installerProxy) throws InstallException
       {
               boolean serviceExists = true;
               System.out.println("_________________________________________");
               System.out.println("Enter DeleteServiceAction");
               
               // get existence of service
               serviceExists = ((Boolean) installerProxy.getVariable("$SERVICE_EXISTS$")).booleanValue();
               if (serviceExists == true)
               {
                       // get name of service, directory for service, etc.
                       String scDirectory = installerProxy.substitute("$SC_DIRECTORY$");
                       String serviceName = installerProxy.substitute("$SERVICE_NAME$");
                       String machineName = installerProxy.substitute("$MACHINE_NAME$");

                       // With scDirectory C:\Windows\System32, machine HOST and service Agent,
                       // this builds C:\Windows\System32\sc.exe \\HOST delete Agent.
                       String totalCommand = scDirectory+SC_COMMAND+" \\\\"+machineName+DELETE+serviceName;
                       CommandLineExecute nt = null;
                       System.out.println( totalCommand );
                       try
                       {
                               // An exception is swallowed here and leaves nt null, so the else
                               // branch reports that the command could not be run.
                               nt = new CommandLineExecute(totalCommand,true);
                       }
                       catch (Exception e)
                       {
                       }

                       if (nt != null)
                       {
                               System.out.println( "Output: " + nt.outputString );
                               System.out.println( "Error: " + nt.errorString );
                               // An exceptionError of 1 is the only value that reaches the
                               // installer's error log. Any other value is only printed.
                               if (nt.exceptionError == 1)
                               {
                                       // The full command, its output and its error text go into
                                       // one message, which is appended and then logged.
                                       CustomError errorAppender = (CustomError) installerProxy.getService( CustomError.class );
                                       String errorString = "DeleteServiceAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n";
                                       errorAppender.appendError(errorString, 97);
                                       errorAppender.log();
                               }
                       }
                       else
                       {
                               System.out.println("Unable to run installer");
                       }
               } // outer if
               System.out.println("Exit DeleteServiceAction");
               System.out.println("_________________________________________");        
       }    

       public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
       {
       }  
}
