package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallerProxy;

/**
 * Edits the Windows registry through reg.exe for an install action; a command that cannot be run
 * is reported through the installer's CustomError service.
 */
public class SimpleRegistryManagerPlus
{
    private static final String REG_COMMAND = "reg.exe";
    private static final String DELETE = " delete ";

    private InstallerProxy installerAccess;

    public SimpleRegistryManagerPlus(InstallerProxy installerAccess)
    {
        this.installerAccess = installerAccess;
    }

    /**
     * Deletes the key with all its values and subkeys, without asking.
     *
     * @param keyPath the full key, e.g. HKEY_LOCAL_MACHINE\SOFTWARE\...
     * @return true if reg.exe ran and exited with 0
     */
    public boolean deleteRegistryKey(String keyPath)
    {
        // The key is quoted so a path with spaces stays one argument; /f stops reg.exe from asking
        // for confirmation.
        String totalCommand = REG_COMMAND + DELETE + "\"" + keyPath + "\" /f";
        System.out.println(totalCommand);
        CommandLineExecute cle = new CommandLineExecute(totalCommand, true);
        System.out.println("Output: " + cle.outputString);
        System.out.println("Error: " + cle.errorString);
        // Only a command that could not be run is logged to CustomError; a run that exits nonzero
        // just returns false.
        if (cle.exceptionError == 1)
        {
            CustomError error = (CustomError) installerAccess.getService(CustomError.class);
            error.appendError("SimpleRegistryManagerPlus Class, Command: \n" + totalCommand
                + "\nCommand Line Execution output: " + cle.outputString
                + "\nCommand Line Execution error: " + cle.errorString + "\n", 97);
            error.log();
            return false;
        }
        return cle.exitCode == 0;
    }
}
