/*
 * Looks for the reports installer setup.exe in a fixed folder on drives C: through K: and stores
 * the outcome in installer variables for CopyReportsInstaller. $REPORTS_INSTALLER_NAME$ is set
 * before searching, whatever the result. $REPORTS_PATH_FOUND$ becomes "1" or "0", and
 * $REPORTS_PATH$ is set only on success.
 */
package com.zenrator.installer.consoleinstall;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class GetReportsPathAction extends CustomCodeAction
{
	/**
	 * Appended to a drive letter, giving e.g. C:\Extras\reports_installer; the Crystal installer
	 * is looked for in this same folder.
	 */
	public static String PATH_TO_REPORTS_INSTALLER = "\\Extras\\reports_installer";
	public static String REPORTS_INSTALLER_NAME = "setup.exe";

	public GetReportsPathAction()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeCustomAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */public void uninstall(UninstallerProxy uninstallerAccess) throws InstallException
	 {
	 }

	 /* (non-Javadoc)
      * @see com.zerog.ia.api.pub.CustomCodeCustomAction#install(com.zerog.ia.api.pub.InstallerProxy)
      */
	 public void install (InstallerProxy installerAccess) throws InstallException
	 {
		 System.out.println("___________________________________________________\n");
		 System.out.println("Enter GetReportsPathAction.install\n");
		 File f = null;
		 String result = null;
		 installerAccess.setVariable("$REPORTS_INSTALLER_NAME$",REPORTS_INSTALLER_NAME);

		 String[] drives = {"C:", "D:", "E:", "F:", "G:", "H:", "I:", "J:", "K:"};

		 // The first drive in list order that holds the file wins; later drives are not checked.
		 for(int i=0;  (result == null) && (i < drives.length); i++)
		 {
			 // File.separator gives a backslash on Windows, matching the backslashes in the folder
			 // constant.
			 f = new File(drives[i] + PATH_TO_REPORTS_INSTALLER + File.separator + REPORTS_INSTALLER_NAME);
			 if(f.exists())
			 {
				 // The parent folder, e.g. D:\Extras\reports_installer, without the file name.
				 result = f.getParent();
				 break;
			 }
		 }

		 if(result == null)
		 {
			 installerAccess.setVariable("$REPORTS_PATH_FOUND$","0");
			 System.out.println("Reports installer NOT found!");
		 }
		 else
		 {
			 // Make sure that the path ends in a slash....
			 if(!result.endsWith(File.separator))
			 {
				 // CopyReportsInstaller appends the file name directly, so the separator must be
				 // present.
				 result = result + File.separator;
			 }
			 installerAccess.setVariable("$REPORTS_PATH_FOUND$","1");
			 installerAccess.setVariable("$REPORTS_PATH$", result);
			 System.out.println("Reports installer found at: " + result);
		 }

		 System.out.println("Exit GetReportsPathAction.install\n");
		 System.out.println("___________________________________________________\n");

	 }
}
