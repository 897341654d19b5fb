/*
 * Installer action that runs sc.exe against a named service on a named machine and sets the
 * installer variable $SERVICE_EXISTS$ from the result. The command is built from three installer
 * variables, run through CommandLineExecute, and its output is scanned for an unavailable RPC
 * server. When the runner reports a failure, the details are logged through the installer's
 * CustomError service; uninstall does nothing.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ServiceExistsAction extends CustomCodeAction {

   private static final String SC_COMMAND = "\\sc.exe";
   private static final String QUERY = " query ";
   
    public String getUninstallStatusMessage() {
        return "Checking service exists";
    }

    
    public String getInstallStatusMessage() {
        return "Checking service exists";
    }

    
    public void install(InstallerProxy installerAccess) throws InstallException {
        boolean set = true;
        System.out.println("_________________________________________");
        System.out.println("Enter ServiceExistsAction");
        
        // Build the sc.exe query command for the service on the target machine
        String scDirectory = installerAccess.substitute("$SC_DIRECTORY$");
        String serviceName = installerAccess.substitute("$SERVICE_NAME$");
        String machineName = installerAccess.substitute("$MACHINE_NAME$");
        // With $SC_DIRECTORY$ = C:\Windows\System32, $MACHINE_NAME$ = HOST and $SERVICE_NAME$ =
        // Svc, this builds C:\Windows\System32\sc.exe \\HOST query Svc; the four backslashes in
        // the literal produce the two before the machine name.
        String totalCommand = scDirectory + SC_COMMAND + " \\\\" + machineName + QUERY + serviceName;
        CommandLineExecute nt = null;
        System.out.println(totalCommand);
        
        try {
            // A constructor exception is swallowed and leaves nt null, which the else branch below
            // treats as a negative result.
            nt = new CommandLineExecute(totalCommand, true);
        } catch(Exception e) {
        }

        if (nt != null) {
            System.out.println("Output: " + nt.outputString);
            System.out.println("Error: " + nt.errorString);

            //log the error
            if (nt.exceptionError == 1) {
                CustomError error = (CustomError)installerAccess.getService(CustomError.class);
                error.appendError("ServiceExistsAction Class, Command: \n" + totalCommand + "\nCommand Line Execution output: " + nt.outputString + "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
                error.log();
            }
            
            String tempOutput = "";
            tempOutput = nt.outputString;
            tempOutput = tempOutput.trim();
            // The flag goes false only when the output contains both "RPC" and "unavailable". Any
            // other output, including other RPC errors or a missing service, leaves it true.
            if(tempOutput.indexOf("RPC") != -1) {
            	 // Some sort of RPC error happened
            	if(tempOutput.indexOf("unavailable") != -1) {
            		// The RPC server is unavailable
            		set = false;
            	} else {
            		// Some other RPC error
            		set = true;
            	}
            } else {
            	 set = true;
            }
        } else {
            System.out.println("Unable to run installer");
            set = false;

        }
        
        // Stores Boolean objects, unlike the "1"/"0" strings that the panels in this package
        // write.
        if(set) {
        	System.out.println("We can install a service");
        	installerAccess.setVariable("$SERVICE_EXISTS$", Boolean.TRUE);
        } else {
        	System.out.println("We can not install a service");
        	installerAccess.setVariable("$SERVICE_EXISTS$", Boolean.FALSE);
        }

        System.out.println("Exit ServiceExistsAction");
        System.out.println("_________________________________________");
    } 

    
    public void uninstall(UninstallerProxy uninstallerAccess) throws InstallException {

    }

}
