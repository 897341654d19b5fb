/*
 * Copies a license file the user picked during installation into the product's install directory.
 * install reads three installer variables: the selected file name, its folder and the install
 * directory. It joins them into a source path and a destination path that share the same file
 * name, then copies the text one character at a time. Any exception is printed and swallowed, so
 * this action never stops the install.
 */
package com.zenrator.installer.managerinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class CopyLicenseFile extends CustomCodeAction {

	public String getUninstallStatusMessage() {
		return "getUninstall";
	}

	public String getInstallStatusMessage() {
		return "getInstall";
	}

	/**
	 * Copy the selected License File to the installed location of the
	 * product.
	 * 
	 * 
	 * @param installerProxy
	 */
	public void install(InstallerProxy installerProxy)
			throws InstallException {
		System.out
				.println("________________________________________________________________________________\n");
		System.out.println("Enter CopyLicenseFile\n");

		// substitute resolves each $NAME$ variable to its current value in the installer.
		String licenseFileStr = installerProxy.substitute("$USER_SELECTED_FILE$");
		String licensePathStr = installerProxy.substitute("$PATH_OF_SELECTED_FILE$");
		String installDirStr   = installerProxy.substitute("$USER_INSTALL_DIR$");

		System.out.println("/n installDirStr: "+installDirStr);
		System.out.println("/n licensePathStr: "+licensePathStr);
		System.out.println("/n licenseFileStr: "+licenseFileStr);
		

		FileReader in;
		FileWriter out;

		try {

			File inFile = new File(licensePathStr+File.separator+licenseFileStr);
			in 	= new FileReader(inFile);
			// The destination keeps the source file name, so a file named license.lic in any
			// folder lands as installDir/license.lic. An older copy is deleted first, so the new
			// one replaces it.
			File outFile = new File(installDirStr +File.separator+licenseFileStr);
			if (outFile.exists()) {
				outFile.delete();
			}
			// Creates new file.
			outFile.createNewFile();
			// FileReader and FileWriter both use the platform default charset.
			out = new FileWriter(outFile);
			System.out.println("inFile: "+inFile.getCanonicalPath());
			System.out.println("outFile: "+outFile.getCanonicalPath());

			if (inFile.exists()){
				int c;
				// read returns -1 at end of stream, which ends the loop. Each other value is one
				// char, written as-is.
				while ((c = in.read()) != -1)
					out.write(c);

				in.close();
				out.flush();
				out.close();
			} else {
				System.out.println("No License File found");
			}


		} catch (Exception e) {
			// The exception is only printed and is not rethrown as an InstallException, so the
			// installer carries on.
			e.printStackTrace();
		}

		System.out.println(installerProxy.substitute("$PLATFORM$"));
		System.out.println("Exit CopyLicenseFile\n");
		System.out.println("________________________________________________________________________________\n");
	}

	public void uninstall(UninstallerProxy uninstallerProxy)
			throws InstallException {
		System.out.println("In Uninstall");
	}

}
