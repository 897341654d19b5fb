/*
 * During install, deletes two entries under the Windows Uninstall registry key, ContegoConsole and
 * ContegoSPOP, through SimpleRegistryManagerPlus; uninstall does nothing.
 */
package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Custom code action that removes the Contego uninstall registry keys
 */
public class RemoveContegoRegistryEntries extends CustomCodeAction
{

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#getUninstallStatusMessage()
     */
    public String getUninstallStatusMessage()
    {
        // The install and uninstall phases both show this same status text.
        return "Removing files";
    }//end of the getUninstallStatusMessage()

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#getInstallStatusMessage()
     */
    public String getInstallStatusMessage()
    {
        return "Removing files";
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
     */
    public void install(InstallerProxy installerAccess) throws InstallException
    {
        System.out.println("_____________________________________________________");
        System.out.println("Entering RemoveContegoRegistryEntries.install");

        // Each path starts with the hive name, HKEY_LOCAL_MACHINE, followed by the subkey under
        // Uninstall, the key Windows reads to list installed programs.
        String consoleKeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\ContegoConsole";
        String spopKeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\ContegoSPOP";
        // The manager is built from the installer proxy; the two deletes run in order, console key
        // first, and no result from either is checked here.
        SimpleRegistryManagerPlus registryManager = new SimpleRegistryManagerPlus(installerAccess);

        registryManager.deleteRegistryKey(consoleKeyPath);
        registryManager.deleteRegistryKey(spopKeyPath);

        System.out.println("Exiting RemoveContegoRegistryEntries.install");
        System.out.println("_____________________________________________________");
    }


    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
     */
    public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
    {
    }

}
