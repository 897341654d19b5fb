/*
 * Stops the installation when the installer variable $SERVICE_EXISTS$ is false. Before aborting,
 * it appends the machine name to the shared install error file through ErrorInstallingWriteFile.
 */
package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckContinueServiceAction extends CustomCodeAction
{
       
	public String getUninstallStatusMessage()
	{
		return "Checking to see if install can continue"; 
	}  
	
	public String getInstallStatusMessage()
	{
		return "Checking to see if install can continue"; 		
	}


public void install(InstallerProxy installerProxy) throws InstallException
	{
		boolean serviceExists = true;
		System.out.println("_________________________________________");
		System.out.println("Enter CheckContinueServiceAction");	
		// get existence of service
			serviceExists = ((Boolean) installerProxy.getVariable("$SERVICE_EXISTS$")).booleanValue();
		if (serviceExists == false)
		{
			// print out error message to file
			String machineName = installerProxy.substitute("$MACHINE_NAME$");
			// The constructor does the whole write as a side effect, so no reference is kept.
			new ErrorInstallingWriteFile(machineName);
			// The exit code passed here is -1.
			installerProxy.abortInstallation(-1);		
		}
		System.out.println("Exit CheckContinueServiceAction");
		System.out.println("_________________________________________");
	}
	
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
	{
    }  	
}
