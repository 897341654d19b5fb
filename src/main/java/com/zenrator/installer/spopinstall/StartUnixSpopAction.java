/*
 * Runs a Unix service script from the install directory during install, choosing the script by the
 * $UNIX$ variable. The command's output and error text go to the console. When the run reports
 * exceptionError 1, the command and its output are sent to CustomError and logged. The status
 * messages are empty and uninstall does nothing.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class StartUnixSpopAction extends CustomCodeAction {

	public String getUninstallStatusMessage() {
		return "";
	}

	public String getInstallStatusMessage() {
		return "";
	}

	public void install(InstallerProxy ip) throws InstallException {
		System.out
				.println("___________________________________________________\n");
		System.out.println("Enter StartUnixSpopAction.install\n");
		// Both placeholders are replaced before use; the if chain sets totalCommand in every case.
		String totalCommand = new String();
		String unix = new String();
		String dir = ip.substitute("$USER_INSTALL_DIR$");
		// Matching is exact string equality, so "3" with /opt/app gives
		// /opt/app/linuxServiceScript, while "03", " 3" or an empty value fall through to
		// /opt/app/serviceScript.
		unix = ip.substitute("$UNIX$");
		// $UNIX$ picks the service script: 1 HP-UX, 2 AIX, 3 Linux, otherwise the default one
		if (unix.equals("1"))
			totalCommand = dir + "/HPUXserviceScript";
		else if (unix.equals("2"))
			totalCommand = dir + "/AIXServiceScript";
		else if (unix.equals("3"))
			totalCommand = dir + "/linuxServiceScript";
		else
			totalCommand = dir + "/serviceScript";

		// Stays null only if the constructor throws; that case skips error reporting and prints
		// "Unable to run installer".
		CommandLineExecute cle = null;
		System.out.println(totalCommand);
		try {
			cle = new CommandLineExecute(totalCommand, true);
			// The check sits inside the try, so an exception thrown while reporting is also
			// swallowed, but cle is already set and its output still gets printed.
			if (cle.exceptionError == 1) {
				CustomError ce = (CustomError) ip
						.getService(CustomError.class);
				ce.appendError("StartUnixSpopAction Class, Command: \n"
						+ totalCommand + "\nCommand Line Execution output: "
						+ cle.outputString + "\nCommand Line Execution error: "
						+ cle.errorString + "\n", 97);
				ce.log();
			}
		} catch (Exception e) {
		}
		if (cle != null) {
			System.out.println("Output: " + cle.outputString);
			System.out.println("Error: " + cle.errorString);
		} else {
			System.out.println("Unable to run installer");
		}
		System.out.println("Exit StartUnixSpopAction.install\n");
		System.out
				.println("___________________________________________________\n");
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}
}
