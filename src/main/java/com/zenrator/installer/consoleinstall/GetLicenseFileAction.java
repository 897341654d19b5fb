/*
 * Locates an existing conLicense.xml and reports its location through installer variables. Phase 1
 * checks the user install directory; if the file is there, it sets $LICENSE_EXISTS$ and
 * $SEARCH_RESULTS$ and returns at once. Otherwise phase 2 searches a license folder on each drive
 * C: through K: breadth-first via searchPath. It then sets $USER_LICENSE_FILE$, plus
 * $SEARCH_RESULTS$ on a hit.
 */
package com.zenrator.installer.consoleinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Vector;

public class GetLicenseFileAction extends CustomCodeAction {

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
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy installerAccess) throws InstallException {
		System.out.println("___________________________________________________\n");
		System.out.println("Enter GetLicenseFileAction.install\n");
		boolean license_exist = false;
		String result = null;
		String user_dir = installerAccess.substitute("$USER_INSTALL_DIR$");
		System.out.println("Phase 1: Install directory = " + user_dir);
		File f = new File(user_dir + File.separator + "conLicense.xml");

		license_exist = checkLicense(f);
		if (license_exist) {
			result = f.getAbsolutePath();
			installerAccess.setVariable("$LICENSE_EXISTS$", "1");
			installerAccess.setVariable("$SEARCH_RESULTS$", result);
			System.out.println("Phase 1: License exists " + result);
			// Returning here leaves $USER_LICENSE_FILE$ unset and skips the exit banner.
			return;
		} else {
			installerAccess.setVariable("$LICENSE_EXISTS$", "0");
			System.out.println("Phase 1: License does not exist");

			// See if there's a license in the standard location on any drive
			f = null;
			String[] cases = { "C:", "D:", "E:", "F:", "G:", "H:", "I:", "J:", "K:" };

			// The loop ends at the first drive that yields a match, so C:\license wins over
			// D:\license.
			for (int i = 0; (result == null) && (i < cases.length); i++) {
				f = new File(cases[i] + File.separator + "license");
				f = searchPath(f, "conLicense.xml");
				if (f != null) {
					result = f.getAbsolutePath();
				}
			}
		}
		if (result == null) {
			installerAccess.setVariable("$USER_LICENSE_FILE$", "0");
		} else {
			installerAccess.setVariable("$USER_LICENSE_FILE$", "1");
			installerAccess.setVariable("$SEARCH_RESULTS$", result);
			System.out.println("Phase 2: Found the license in " + result);
		}

		System.out.println("Exit GetLicenseFileAction.install\n");
		System.out.println("___________________________________________________\n");
	}

	public boolean checkLicense(File f) {
		// The result always equals f.exists(), so a directory named conLicense.xml also counts as
		// a license.
		if (f.exists()) {
			System.out.println("Phase 1: file exists true");
			return true;
		}
		if (f.isDirectory()) {
			System.out.println("Phase 1: is directory false");
			return false;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy uninstallerAccess) throws InstallException {
	}

	/*
	 * Searches through all files and files contained within directories of a certain parent,
	 * returning the first file found with the name "value". This is a breadth-first search
	 * algorithm.
	 */
	public File searchPath(File f, String value) throws NullPointerException {
		int errorLimit = 100;
		// value is dereferenced first, so it must not be null; the start itself is compared by
		// exact, case-sensitive name before anything is listed.
		if (value.equals(f.getName())) {
			return f;
		} else {
			if (f.exists() && f.canRead()) {
				if (f.isDirectory()) {
					Vector dirs = new Vector();
					// The queue holds whole listings rather than single files; listFiles returns
					// null for a directory it cannot read, which is why null arrays are skipped
					// below.
					dirs.add(f.listFiles());
					// Do a breadth first search to find the file quickly
					while (dirs.size() > 0) {
						// Taking from the front makes the queue first-in first-out, so every entry
						// of one level is checked before any deeper one. Given
						// C:\license\a\conLicense.xml and C:\license\conLicense.xml, the second is
						// returned.
						File[] dir = (File[]) dirs.remove(0);
						if (dir == null) {
							// unreadable directory, skip it
						} else {
							for (int i = 0; i < dir.length; i++) {
								if ((dir[i] == null) || !dir[i].exists() || !dir[i].canRead()) {
									// skip entries that cannot be read
								} else {
									if (value.equals(dir[i].getName())) {
										return dir[i];
									} else if (dir[i].isDirectory()) {
										dirs.add(dir[i].listFiles());
									}
								}
							}
						}
					}
					return null;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}

}
