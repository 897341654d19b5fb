/*
 * Writes spop.conf into $USER_INSTALL_DIR$ as one key=value pair per line ending in "\n". It takes
 * the manager address and three manager ports from installer variables and adds fixed
 * output-level, RMI and log settings. install replaces any existing file by deleting it,
 * recreating it empty and then writing through a FileWriter kept in a field. A failure to create
 * the file is logged through the installer's CustomError service, while a failure to write is only
 * printed, so install never throws for I/O. uninstall deletes a relative "spop.conf", which is
 * resolved against the process working directory.
 */
package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileWriter;

public class WriteSpopConf
    extends CustomCodeAction {
    /**
     * Reassigned by both install and uninstall; no state carries over between the two calls.
     */
    File spopConf;
    FileWriter spopConfWriter;
    private static final String lineFeed =
        "\n";
    private static final String fileName = "spop.conf";

    public String getUninstallStatusMessage() {
        return "Uninstalling spop.conf file";
    }

    public String getInstallStatusMessage() {
        return "Installing spop.conf file";
    }

    public WriteSpopConf() {

    }

    public void install(InstallerProxy installerProxy) throws
        InstallException {
        System.out.println("_____________________________________________________");
        System.out.println("Enter WriteSpopConf" + lineFeed);
        /* Get installer variables */
        String installDir = installerProxy.substitute("$USER_INSTALL_DIR$");
        String managerIp = installerProxy.substitute("$MANAGER_IP$");
        String installPort = installerProxy.substitute(
            "$MANAGER_INSTALL_PORT$");
        String securePort = installerProxy.substitute("$MANAGER_SECURE_PORT$");
        String nioPort = installerProxy.substitute("$MANAGER_NIO_PORT$");

        /*Start of SpopConf file generation*/
        System.out.println("File Location: " + installDir + File.separator +
                           fileName);
        // File.separator is used here, so an install directory of "C:\App" on Windows gives
        // "C:\App\spop.conf".
        spopConf = new File(installDir + File.separator + fileName);
        System.out.println("File exists: " + spopConf.exists());
        // The old file is deleted first because createNewFile returns false, rather than
        // truncating, when the file already exists.
        if (spopConf.exists()) {
            //delete existing spop.conf file
            System.out.println("Deleting File");
            spopConf.delete();
        }
        try {
            System.out.println("Creating File");
            // A false result, for example when the delete above failed, is only printed; the
            // writing step still runs, and FileWriter overwrites the file anyway.
            if (!spopConf.createNewFile()) {
                System.out.println("Can't Create spop.conf file");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Only exceptions thrown by createNewFile reach this block; they are recorded with
            // code 97 and logged, and installation continues.
            CustomError error = (CustomError) installerProxy.getService(
                CustomError.class);
            error.appendError(
                "WriteSpopConf Class, Error: UdlExcpetion in method install",
                97);
            error.log();
        }
        try {
            //Write the necessary information to the spop.conf file
            System.out.println("Writing File");
            // This FileWriter constructor truncates rather than appends and uses the platform
            // default charset.
            spopConfWriter = new FileWriter(spopConf);
            spopConfWriter.write("ManagerAddress=" + managerIp + lineFeed);
            spopConfWriter.write("ManagerInstallPort=" + installPort + lineFeed);
            spopConfWriter.write("ManagerSecurePort=" + securePort + lineFeed);
            spopConfWriter.write("NioManagerSecurePort=" + nioPort + lineFeed);
            // This line is written with spaces around "=", unlike the other keys.
            spopConfWriter.write("OutputLevel = 2" + lineFeed);
            spopConfWriter.write("UseRMI=false" + lineFeed);
            spopConfWriter.write("LogFile=spoplog.txt" + lineFeed);
            spopConfWriter.write("LogFileType=File" + lineFeed);
            spopConfWriter.flush();
            spopConfWriter.close();
        }
        catch (Exception ex) {
            System.out.println("File IO Exception");
            ex.printStackTrace();
        }

        /*End of SpopConf file generation*/

        System.out.println("Exit WriteSpopConf.install" + lineFeed);
        System.out.println("_____________________________________________________");
    }

    public void uninstall(UninstallerProxy uninstallerProxy) throws
        com.zerog.ia.api.pub.InstallException {

        // The relative path means the result depends on the uninstaller's current directory, not
        // on $USER_INSTALL_DIR$.
        spopConf = new File("spop.conf");
        if (spopConf.exists()) {
            spopConf.delete();
        }

    }
}
