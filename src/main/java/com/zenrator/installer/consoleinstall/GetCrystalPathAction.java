/*
 * Looks for the Crystal installer in a fixed folder on drives C: through K: and records the result
 * in installer variables for the copy action that follows. The installer name is published first,
 * whether or not the file is found. $CRYSTAL_PATH_FOUND$ is then set to "1" or "0", and
 * $CRYSTAL_PATH$ is set only on success.
 */
package com.zenrator.installer.consoleinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class GetCrystalPathAction extends CustomCodeAction {
	/**
	 * Joined after a drive letter, as in C:\Extras\reports_installer; the reports installer is
	 * sought in this same folder.
	 */
	public static String PATH_TO_CRYSTAL_INSTALLER = "\\Extras\\reports_installer";
	public static String CRYSTAL_INSTALLER_NAME = "setupCR11.exe";

	public GetCrystalPathAction() {
		super();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy uninstallerAccess) throws InstallException {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy installerAccess) throws InstallException {
		System.out.println("___________________________________________________\n");
		System.out.println("Enter GetCrystalPathAction.install\n");
		File f = null;
		String result = null;
		installerAccess.setVariable("$CRYSTAL_INSTALLER_NAME$", CRYSTAL_INSTALLER_NAME);

		String[] drives = { "C:", "D:", "E:", "F:", "G:", "H:", "I:", "J:", "K:" };

		// Drives are tried in the listed order and the first match wins, so a copy on D: hides one
		// on E:.
		for (int i = 0; (result == null) && (i < drives.length); i++) {
			f = new File(drives[i] + PATH_TO_CRYSTAL_INSTALLER + File.separator + CRYSTAL_INSTALLER_NAME);
			if (f.exists()) {
				// getParent drops the file name and leaves the folder, e.g.
				// D:\Extras\reports_installer.
				result = f.getParent();
				break;
			}
		}

		if (result == null) {
			installerAccess.setVariable("$CRYSTAL_PATH_FOUND$", "0");
			System.out.println("Crystal installer NOT found!");
		} else {
			// Make sure that the path ends in a slash....
			if (!result.endsWith(File.separator)) {
				// CopyCrystalInstaller joins this value directly to the file name, so the
				// separator is required.
				result = result + File.separator;
			}
			installerAccess.setVariable("$CRYSTAL_PATH_FOUND$", "1");
			installerAccess.setVariable("$CRYSTAL_PATH$", result);
			System.out.println("Crystal installer found at: " + result);
		}

		System.out.println("Exit GetCrystalPathAction.install\n");
		System.out.println("___________________________________________________\n");

	}
}
