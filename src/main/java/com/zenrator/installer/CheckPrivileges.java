package com.zenrator.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Installer action that decides whether the current user may write to the system directory and
 * stores the answer in $BOX_ADMIN$ as "true" or "false".
 */
public class CheckPrivileges extends CustomCodeAction 
{
	//	Instance Variables
	boolean admin = false;
	String systemRoot;
	String boxAdmin;
	File testFile;
	
	/**
	 * Text to display in the "What is this Installshield Doing?" uninstallation dialogue
	 * @return The text to display during uninstallation
	 */
	public String getUninstallStatusMessage()
	{
		//This text should be "-ing"
		//(i.e. "Installing file", "Checking directory" etc)
		return "Uninstalling CheckPrivileges";
	}
	
	/**
	 * Text to display in the "What is this Installshield Doing?" installation dialogue
	 * @return The text to display during installation
	 */
	public String getInstallStatusMessage()
	{
		//This text should be "-ing" 
		//(i.e. "Installing file", "Checking directory" etc)
		return "Installing CheckPrivileges";
	}
	
	/**
	 * The code to run during the installation of this product
	 * @param installerAccess An instance of installerProxy. This object allows you to edit installation variables, report installation errors and get/set other properties of this installation
	 */
	public void install(InstallerProxy installerAccess) throws InstallException
	{
		System.out.println("________________________________________________________________________________\n");
		System.out.println("Enter CheckPrivileges.class\n");
		
		// This value is read but never used; the variable is overwritten below with the probe
		// result.
		boxAdmin = installerAccess.substitute("$BOX_ADMIN$");
		
			{
				systemRoot = installerAccess.substitute("$SYSTEM$");
				System.out.println("System Directory: " + systemRoot);
				
				// Probe write access to the system directory and store the result
				checkPrivilege();
				// The stored value is the result of the last file operation, which is always the
				// final delete in checkPrivilege.
				installerAccess.setVariable( "$BOX_ADMIN$", new Boolean(admin).toString());
			}
			
		System.out.println("Exit CheckPrivileges.class\n");
		System.out.println("________________________________________________________________________________\n");
		
			
	}

	/**
	 * Plain concatenation with no separator, so systemRoot must already end in a path separator
	 * for the test file to land inside the system directory.
	 */
	private void checkPrivilege(){
		
		testFile = new File(systemRoot + "adminTest.txt");
		
		// A leftover test file is removed first so that createNewFile can succeed; createNewFile
		// returns false when the file already exists.
		if(testFile.exists()){
			deleteTestFile();
		}
		
		createTestFile(); 
		// The delete runs after the create and overwrites admin, so a successful create followed
		// by a failed delete reports false.
		deleteTestFile();
		
	}
	
	private void createTestFile(){
		try
		{
		if(testFile.createNewFile()){
				System.out.println("Created file you are Administrator/Root.");
				admin = true;
			}
			
			else{
				System.out.println("Can't create file. You are not an Administrator/Root.");
				admin = false;
			}
		} catch(Exception ex){
			System.out.println("Exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	void deleteTestFile(){
		try
		{
			if(testFile.delete()){
				System.out.println("Deleted file you are Administrator/Root.");
				admin = true;
			} else {
				System.out.println("Can't deleted file. You are not an Administrator/Root.");
				admin = false;
			}
		} catch(Exception ex){
			System.out.println("Exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * The code to run during the uninstallation of this product
	 * @param uninstallerAccess An instance of uninstallerProxy. This object allows you to edit variables, report installation errors and get/set other properties of this installation
	 */
	public void uninstall(UninstallerProxy uninstallerAccess) throws InstallException
	{

	}
	
	public CheckPrivileges()
	{
	}

}
