/*
 * Uninstalls the product from each remote machine in $MACHINE_LIST$ and shows the outcome in a
 * wrapped text area. setupUI builds the layout and reads installer variables; panelIsDisplayed
 * then calls runSingleUninstall for each machine. For each one it checks the service over sc.exe,
 * maps a remote share to a local letter with net use, asks for credentials if the mapping demands
 * them, finds a system directory on the mapped drive, stops and deletes two services, removes the
 * install directory and unmaps the letter. The chosen letter passes between steps in
 * $MOUNT_PATH_DIR$, while _useLogin, the credential fields and _needUserName link the prompt loop
 * to the net use builder.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class UninstallSingleMachinePanel extends CustomCodePanel
{
	/**
	 * Appended to _scDirectory, so sc.exe is run from the directory read from $USER_INSTALL_DIR$;
	 * the leading backslash joins the two into a path.
	 */
	private static final String SC_COMMAND = "\\sc.exe";
	/**
	 * These spaced operands go between the "\\machine" argument and the service name, giving for
	 * example "...\sc.exe \\HOST stop Svc".
	 */
	private static final String QUERY = " query ";
	private static final String STOP = " stop ";
	private static final String DELETE = " delete ";

	/**
	 * Login attempt counter: getDriveLetter adds the password and /USER options only while it is
	 * above zero. getUserInfo raises it for each confirmed dialog and resets it to zero before
	 * returning.
	 */
	private int _useLogin = 0;
	/**
	 * With _password and _domainName, this holds the last values entered in the dialog.
	 * _domainName already ends in a backslash or is empty, so it is placed directly before the
	 * user name.
	 */
	private String _userName = new String();
	private String _password = new String();
	private String _domainName = new String();
	/**
	 * Read from $NO_PASSWORD$ in setupUI and compared with "1" in getDriveLetter, so setupUI must
	 * run before any mount.
	 */
	private String _noPassword = null;
	/**
	 * Set by getDriveLetter after each net use; runSingleUninstall shows the credential dialog
	 * only while it is true.
	 */
	private boolean _needUserName = false;
	/**
	 * Holds machine names as Strings, read by casting; setupUI replaces it with the $MACHINE_LIST$
	 * value.
	 */
	Vector _machine_list = new Vector();
	private String _serviceName = "";
	private String _USBserviceName = "";
	private String _scDirectory = "";
	/**
	 * Relative to the mapped letter; windowsDirectoryLocator tries it first and stores this exact
	 * text in $OS_DIRECTORY$.
	 */
	private String _64_WINDOWS = "\\windows\\SysWOW64";
	/**
	 * Set true only at the end of panelIsDisplayed. Until then setupUI rereads the variables on
	 * every call; after the first display the uninstall loop never runs again.
	 */
	private boolean hasInitialized = false;
	  
	//Global Visual Variables
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JScrollPane installScrollPane = new JScrollPane();
	JTextArea installTextArea = new JTextArea();
    
	  //Internal Class references
	  CustomCodePanelProxy access;

		public boolean setupUI(CustomCodePanelProxy proxy) 
		{
			System.out.println("___________________________________________________\n");
			System.out.println("Enter UninstallSingleMachinePanel.setupUI\n");
			// Kept for the CustomError lookups made when a command reports exceptionError 1.
			access = proxy;
			
			if (!this.hasInitialized)
			{      
				try
				{
					// A layout failure is only printed, so the variable reads below still run.
					jbInit();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// $MACHINE_LIST$ must hold a Vector whose elements are machine-name Strings,
				// because both the value and its elements are cast.
				this._machine_list = (Vector)customCodePanelProxy.getVariable("$MACHINE_LIST$");
				this._scDirectory = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
				this._serviceName = customCodePanelProxy.substitute("$SERVICE_NAME$");
				this._USBserviceName = customCodePanelProxy.substitute("$USB_SERVICE_NAME$");
				this._noPassword = customCodePanelProxy.substitute("$NO_PASSWORD$");
			}
			
			return true;
		}
		
		public void panelIsDisplayed()
		{
			Vector installed = new Vector();
			Vector errorList = new Vector();
			
			String tempMachine;
			if (!this.hasInitialized)
			{
				// Machines are processed one after another, each finishing, including its unmount,
				// before the next starts.
				for (int i = 0; i < _machine_list.size(); i++)
				{
					tempMachine = (String)_machine_list.elementAt(i);
					
					// For a list [A, B] where B's RPC server is unavailable, A is appended here at
					// once and B is held in errorList, to be printed after the banner.
					if (this.runSingleUninstall(tempMachine))
					{
						installTextArea.append(tempMachine+"\n");
						installTextArea.repaint();
						installed.addElement(tempMachine);
					}
					else 
					{
						errorList.addElement(tempMachine);
					}
				}
				// The banner is appended even when no machine succeeded; failed names follow under
				// the second header.
				installTextArea.append("\nUninstalled to all of the above machines");
				installTextArea.append("\n*********************************************");
				installTextArea.append("\nThe following machines below could not be uninstalled\n");
				
				for (int i = 0; i < errorList.size(); i++)
				{
					tempMachine = (String)errorList.elementAt(i);
					installTextArea.append(tempMachine+"\n");
				}
				
				
				this.hasInitialized = true;
			}	
		}
	  
		private void jbInit() throws Exception
		{
			this.setLayout(gridBagLayout1);
			this.installScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			this.installTextArea.setText("");
			this.installTextArea.setWrapStyleWord(true);
			this.installTextArea.setLineWrap(true);
			this.add(this.installScrollPane, 		new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0,
			        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 350, 239));
			this.installScrollPane.getViewport().add(installTextArea, null);
		}
		
	/**
	 * Runs four checks in order: service query, drive mount, credential prompt when the mount
	 * asked for one, and system directory lookup. The first that fails returns false before any
	 * service or file is changed. After that the result is always true, because the service and
	 * file steps only log their errors.
	 */
	private boolean runSingleUninstall(String machine_name)
	{
		String removeInstallDirectory;
		
		if (!serviceExists(machine_name))
		{
			return false;
		}
		if (!mountDriveLetter(machine_name))
		{
			return false;
		}
		// _needUserName was just set by the mount above: true only for a credential or
		// network-name message while $NO_PASSWORD$ is not "1".
		if (_needUserName && !getUserInfo(machine_name))
		{
			return false;
		}
		// Reads the $MOUNT_PATH_DIR$ value written by mountDriveLetter, so it must come after the
		// mount.
		if(!windowsDirectoryLocator())
		{
			return false;
		}
		
		// Each service is stopped before it is deleted, the main one first and then the USB one.
		this.stopService(machine_name);
		this.deleteService(machine_name);
		this.stopUSBService(machine_name);
		this.deleteUSBService(machine_name);
		
        // Substituted per machine, after $MOUNT_PATH_DIR$ and $OS_DIRECTORY$ have been set for
        // this machine.
        removeInstallDirectory = customCodePanelProxy.substitute("$REMOVE_INSTALL_DIR$");
		this.removeFiles(removeInstallDirectory);
        
        // Unmaps the letter now held in $MOUNT_PATH_DIR$, so the next machine's search can use
        // that letter again.
        this.unmountDriveLetter();
        
        return true;
	}
	
	/**
	 * Queries the service on the remote machine. Returns false only when the RPC server
	 * of the remote machine is unavailable or the command could not be run.
	 */
	private boolean serviceExists(String machine_name)
	{
        System.out.println("_________________________________________");
        System.out.println("Enter serviceExists");
        String totalCommand;
        // For example, install directory C:\App, machine HOST and service Svc give "C:\App\sc.exe
        // \\HOST query Svc".
        totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name + QUERY + _serviceName;
        CommandLineExecute nt = null;

        System.out.println(totalCommand); 
        
        try
		{
			// An exception here leaves nt null, which prints "Unable to run installer" and returns
			// false.
			nt = new CommandLineExecute (totalCommand, true);
		}
		catch (Exception e)
		{
		}
        
        if (nt != null)
        {
            System.out.println("Output: " + nt.outputString);
            System.out.println("Error: " + nt.errorString);
            // A reported execution error is logged but does not decide the result; the output is
            // still examined below.
            if (nt.exceptionError == 1)
            {
              CustomError error = 
                (CustomError)access.getService(CustomError.class);
              error.appendError("UninstallSingleMachinePanel Class, Command" + ": \n" + totalCommand +
                "\nCommand Line Execution output: " + nt.outputString +
                "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
              error.log();
            }
            
			String tempOutput ="";
			tempOutput = nt.outputString;
			
			tempOutput = tempOutput.trim();

			// Only output containing both "RPC" and "unavailable" counts as failure; any other
			// reply, even an empty one, returns true.
			if (tempOutput.indexOf("RPC") != -1)
			{
				if (tempOutput.indexOf("unavailable") != -1)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return true;
			}
        }
        else 
        {
        	System.out.println("Unable to run installer");
        	return false;
        }

	}	
	
	/**
	 * Starts the letter search at the first character of $MOUNT_PATH_DIR$ and maps the
	 * $DRIVE_LETTER$ share of the remote machine. Returns false only when every letter up to Z
	 * failed.
	 */
	private boolean mountDriveLetter(String machine_name)
	{
		String tempLetter = null;
        System.out.println("_________________________________________");
        System.out.println("Enter MountDriveLetterAction");
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
        String driveLetter = customCodePanelProxy.substitute("$DRIVE_LETTER$");
        tempLetter = getDriveLetter(mountLetter, machine_name, driveLetter);
		if (tempLetter == null)
		{
			System.out.println("Failed to acquire a drive letter");
			return false;
		}
		else 
		{
			// Overwrites the start letter with the result, for example "G:", which
			// windowsDirectoryLocator and unmountDriveLetter read later. The next machine's search
			// also starts at G.
			customCodePanelProxy.setVariable("$MOUNT_PATH_DIR$", tempLetter);
		}
		return true;
	}
	
	/**
	 * Asks for the user name, password and domain used for remote logins and tries
	 * to mount the remote machine with them, up to three times or until the user cancels.
	 * 
	 * @postcondition the user name, password and domain fields hold the last values
	 *         the user entered.
	 */
	private boolean getUserInfo(String machine_name)
	{
		boolean retVal = false;
		this._useLogin = 0;
		
		// A cancel sets the counter to 3 and ends with false. A mount that leaves _needUserName
		// false also sets it to 3 and ends with true. Otherwise up to three confirmed attempts are
		// made, and three rejections end with false.
		while (_useLogin < 3)
		{
			JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class,this);
			DomainAdminPasswordDialog getUserNameAndPassword = new DomainAdminPasswordDialog(frame, machine_name);
			getUserNameAndPassword.setVisible(true);
			
			if (!getUserNameAndPassword.isCancelled())
			{
				this._useLogin++;
				this._userName = getUserNameAndPassword.getUserName();
				this._password = getUserNameAndPassword.getPassword();
				this._domainName = setupDomainName(getUserNameAndPassword.getDomainName());
				
				if (this.mountDriveLetter(machine_name))
				{
					if (!_needUserName)
					{
						retVal = true;
						this._useLogin = 3;
					}
				}
			}
			else
			{
				this._useLogin = 3;
			}
		}		
		// Resetting means later mounts, including those for the next machine, omit the stored
		// credentials.
		this._useLogin = 0;
		return retVal;
	}
	
	/**
	 * Formats the domain name so that it could be used to authenticate the user to the remote
	 * machine.  It also deals with a null domain name.
	 * 
	 * @param domainName Domain name information that has not been modified
	 * @postcondition the domain name will be followed by a backslash, or be empty
	 * */
	private String setupDomainName(String domainName)
	{
        System.out.println("_________________________________________");
        System.out.println("Enter setupDomainName");

        String finished = new String();
        // For example "CORP" becomes "CORP\", while both null and "" become "".
        if (domainName != null)
        {
			if (domainName.length() > 0)
			{
				finished = domainName + "\\";
			}
			else
			{
				finished = "";
			}
		}
        else 
        {
        	finished = "";
        }
        System.out.println("Exit setupDomainName");
        System.out.println("_________________________________________");
		return finished;
	}
	
	/**
	 * Tries the drive letters from startLetter up to Z.
     * Executes the command net use X: \\machineName\driveLetter [password /USER:[domain_name\]user_name]
     * which mounts the remote machine onto the local machine.
     * @param startLetter Lowest Letter the search will start at (gathered out of customCodePanelProxy)
     * @param machineName Name of remote machine to mount
     * @param driveLetter Drive to execute on the machine (gathered out of customCodePanelProxy)
     * */
	 
	private String getDriveLetter(String startLetter,String machineName, String driveLetter)
	{
		boolean notMounted = true;
		// Only the first character is used, upper-cased, so "g" and "G:" both start the search at
		// G; the start value must not be empty.
		char tempLetter = startLetter.toUpperCase().charAt(0);
		String executeCommand = "";
		String logCommand = "";
		// For machine HOST and share D, this is ": \\HOST\D", so letter G yields "net use G:
		// \\HOST\D".
		String partialCommand = ": \\\\" + machineName + "\\" + driveLetter; 
		
		while (notMounted)
		{
			if (this._useLogin > 0)
			{
				executeCommand = "net use " + tempLetter 
					+ partialCommand + " " +_password + " /USER:" + _domainName + _userName; 
				// the password is masked in everything that is logged
				logCommand = "net use " + tempLetter 
					+ partialCommand + " ******** /USER:" + _domainName + _userName; 
			}
			else
			{
				executeCommand = "net use " + tempLetter 
				 + partialCommand; 
				logCommand = executeCommand;
			}
			
			System.out.println(logCommand);
			
			CommandLineExecute nt = null;
			nt = new CommandLineExecute (executeCommand, true);
			
			if (nt != null)
			{
				String tempOutput = nt.outputString;
				String tempError = nt.errorString;
				
				tempError = tempError.trim();
				
		        if (nt.exceptionError == 1)
		        {
		          CustomError error = 
		            (CustomError)access.getService(CustomError.class);
		          error.appendError("UninstallSingleMachinePanel Class, Command: \n" + logCommand +
		            "\nCommand Line Execution output: " + nt.outputString +
		            "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
		          error.log();
		        }
				
				System.out.println("Output ?? :" + nt.outputString);
				System.out.println("Error duh:" + nt.errorString + "*");
				System.out.println("*****************************");
				// Each of the four messages below ends the search on the current letter and sets
				// _needUserName unless $NO_PASSWORD$ is "1". The first is matched in the error
				// text, the other three in the output. Because the same letter is stored in
				// $MOUNT_PATH_DIR$, a retry from getUserInfo starts on it.
				if (nt.errorString.indexOf("unknown user name or bad password") > -1)
				{
					if (!_noPassword.equals("1"))
					{
						this._needUserName = true;
					}
					else
					{
						this._needUserName = false;
					}
					return tempLetter + ":";
				}
				if (nt.outputString.indexOf("password is invalid") > -1)
				{
					if (!_noPassword.equals("1"))
					{
						this._needUserName = true;
					}
					else
					{
						this._needUserName = false;
					}
					return tempLetter + ":";
				}
				if (nt.outputString.indexOf("network name cannot") > -1)
				{
					if (!_noPassword.equals("1"))
					{
						this._needUserName = true;
					}
					else
					{
						this._needUserName = false;
					}
					return tempLetter + ":";
				}
				if (nt.outputString.indexOf("password or user name is invalid") > -1)
				{
					if (!_noPassword.equals("1"))
					{
						this._needUserName = true;
					}
					else
					{
						this._needUserName = false;
					}
					return tempLetter + ":";
				}
				// An empty trimmed error text, with none of the messages above, counts as a
				// successful mapping.
				if (tempError.equals(""))
				{
					this._needUserName = false;
					return tempLetter + ":";
				}
				else
				{
					// Any other error moves to the next letter, for example G to H; when Z fails,
					// null is returned and mountDriveLetter reports failure.
					if ((tempLetter == 'z' ) || (tempLetter == 'Z'))
					{
						return null;
					}
					tempLetter++;
				}
			}
		}
		return null;
	}
	
	private void stopService(String machine_name)
	{
        System.out.println("_________________________________________");
        System.out.println("Enter stopService");
        String totalCommand;
        // For example "C:\App\sc.exe \\HOST stop Svc". The outcome is only printed and logged, so
        // runSingleUninstall goes on to the delete either way.
        totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name + STOP + _serviceName;
        CommandLineExecute nt = null;
        
        System.out.println(totalCommand); 
        
        try
		{
			nt = new CommandLineExecute (totalCommand, true);
		}
		catch (Exception e)
		{
		}
        
        if (nt != null)
        {
        	System.out.println("Output: " + nt.outputString);
            System.out.println("Error: " + nt.errorString);
            if (nt.exceptionError == 1)
            {
              CustomError error = 
                (CustomError)access.getService(CustomError.class);
              error.appendError("UninstallSingleMachinePanel Class, Command" + ": \n" + totalCommand +
                "\nCommand Line Execution output: " + nt.outputString +
                "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
              error.log();
            }
        }
        else
        {
        	System.out.println("Unable to run command");
        }
        System.out.println("Exit stopService");
        System.out.println("_________________________________________");
	}
	
	private void deleteService(String machine_name)
	{
        System.out.println("_________________________________________");
        System.out.println("Enter deleteService");
        String totalCommand;
        // Same form as the stop command with " delete "; a failure is only printed or logged.
        totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name + DELETE + _serviceName;
        CommandLineExecute nt = null;
        
        System.out.println(totalCommand); 
        
        try
		{
			nt = new CommandLineExecute (totalCommand, true);
		}
		catch (Exception e)
		{
		}
        
		if (nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if (nt.exceptionError == 1)
			{
			  CustomError error = 
			    (CustomError)access.getService(CustomError.class);
			  error.appendError("UninstallSingleMachinePanel Class, Command" + ": \n" + totalCommand +
			    "\nCommand Line Execution output: " + nt.outputString +
			    "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
			  error.log();
			}
		}
		else
		{
			System.out.println("Unable to run command");
		}
		System.out.println("Exit deleteService");
		System.out.println("_________________________________________");
	}
	
	private void stopUSBService(String machine_name)
	{
        System.out.println("_________________________________________");
        System.out.println("Enter stopUSBService");
        String totalCommand;
        // Built like stopService but from _USBserviceName, so it uses the $USB_SERVICE_NAME$
        // value.
        totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name + STOP + _USBserviceName;
        CommandLineExecute nt = null;
        
        System.out.println(totalCommand); 
        
        try
		{
			nt = new CommandLineExecute (totalCommand, true);
		}
		catch (Exception e)
		{
		}
        
        if (nt != null)
        {
        	System.out.println("Output: " + nt.outputString);
            System.out.println("Error: " + nt.errorString);
            if (nt.exceptionError == 1)
            {
              CustomError error = 
                (CustomError)access.getService(CustomError.class);
              error.appendError("UninstallSingleMachinePanel Class, Command" + ": \n" + totalCommand +
                "\nCommand Line Execution output: " + nt.outputString +
                "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
              error.log();
            }
        }
        else
        {
        	System.out.println("Unable to run command");
        }
        System.out.println("Exit stopUSBService");
        System.out.println("_________________________________________");
	}
	
	private void deleteUSBService(String machine_name)
	{
        System.out.println("_________________________________________");
        System.out.println("Enter deleteUSBService");
        String totalCommand;
        // Deletes the USB service after its stop; like the other three service calls it returns
        // nothing to the caller.
        totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name + DELETE + _USBserviceName;
        CommandLineExecute nt = null;
        
        System.out.println(totalCommand); 
        
        try
		{
			nt = new CommandLineExecute (totalCommand, true);
		}
		catch (Exception e)
		{
		}
        
		if (nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if (nt.exceptionError == 1)
			{
			  CustomError error = 
			    (CustomError)access.getService(CustomError.class);
			  error.appendError("UninstallSingleMachinePanel Class, Command" + ": \n" + totalCommand +
			    "\nCommand Line Execution output: " + nt.outputString +
			    "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
			  error.log();
			}
		}
		else
		{
			System.out.println("Unable to run command");
		}
		System.out.println("Exit deleteUSBService");
		System.out.println("_________________________________________");
	}
	
	/**
	 * Determines the location of the operating system directory. Tries location
	 * for x64, then x32, then Windows NT, and stores the one found in $OS_DIRECTORY$.
	 * Returns false if none of them is found.
	 */
	private boolean windowsDirectoryLocator()
	{
		File testFile;		
		String checkDirectory = "";
        System.out.println("_________________________________________");
        System.out.println("Enter windowsDirectoryLocator");
        // Holds the letter with colon, for example "G:", because mountDriveLetter stored it just
        // before this runs.
        String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
        //first try x64 = windows\SysWOW64 
        checkDirectory = mountLetter + this._64_WINDOWS;
        System.out.println("location 64: " + checkDirectory);
        testFile = new File(checkDirectory);
        // The first existing directory wins, in this order: G:\windows\SysWOW64, then
        // G:\windows\system32, then G:\winnt\system32. $OS_DIRECTORY$ receives the path without
        // the drive letter.
        if (testFile.isDirectory())
        {
        	customCodePanelProxy.setVariable("$OS_DIRECTORY$", _64_WINDOWS);
        	System.out.println(checkDirectory);
        }
        else
        {
        	checkDirectory = mountLetter + "\\windows\\system32";
        	testFile = new File(checkDirectory);
            if (testFile.isDirectory())
            {
            	customCodePanelProxy.setVariable("$OS_DIRECTORY$", "\\windows\\system32");
            	System.out.println(checkDirectory);
            }
            else
            {
            	checkDirectory = mountLetter + "\\winnt\\system32";
            	testFile = new File(checkDirectory);
            	if (testFile.isDirectory())
            	{
            		customCodePanelProxy.setVariable("$OS_DIRECTORY$", "\\winnt\\system32");
                	System.out.println(checkDirectory);
            	}
            	else
            	{
            		System.out.println("Failed to find a system directory");
            		return false;
            	}
            }
        }
        
        System.out.println("Exit windowsDirectoryLocator");
        System.out.println("_________________________________________");
        return true;
	}
	
	
	/**
	 * Removes the directory the files were installed to, with everything in it.
	 * 
	 * Executes <CODE>rmdir "userInstallDirectory" /q /s</CODE>
	 * 
	 * @param userInstallDirectory Directory where files were installed
	 */
	private void removeFiles(String userInstallDirectory)
	{
        System.out.println("_________________________________________");
        System.out.println("Enter removeFiles");
        // The quotes keep a path containing spaces as one argument; /s removes the whole tree and
        // /q skips the confirmation prompt.
        String executeCommand = "rmdir " + "\"" + userInstallDirectory +"\"" + " /q /s";
		System.out.println(executeCommand);
        
		CommandLineExecute nt = null;
		nt = new CommandLineExecute (executeCommand);
		if (nt != null)
		{
			System.out.println("Output:" + nt.outputString);
			System.out.println("Error:" + nt.errorString);
	        if (nt.exceptionError == 1)
	        {
	          CustomError error = 
	            (CustomError)access.getService(CustomError.class);
	          error.appendError("UninstallSingleMachinePanel Class, Command" + ": \n" + executeCommand +
	            "\nCommand Line Execution output: " + nt.outputString +
	            "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
	          error.log();
	        }
		}		
        System.out.println("Exit removeFiles");
        System.out.println("_________________________________________");
	}

	/**
	 * Unmounts the drive letter that was mounted for the remote machine
	 * 
	 * Invoke "net use $MOUNT_PATH_DIR$ /d"
	 */
	private void unmountDriveLetter()
	{
        System.out.println("_________________________________________");
        System.out.println("Enter unmountDriveLetter");
        String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
        // For example "net use G: /d" deletes the mapping made by getDriveLetter.
        String executeCommand = "net use " + mountLetter + " /d";
		System.out.println(executeCommand);
        
		CommandLineExecute nt = null;
		nt = new CommandLineExecute (executeCommand, true);
		if (nt != null)
		{
			System.out.println("Output:" + nt.outputString);
			System.out.println("Error:" + nt.errorString);
	        if (nt.exceptionError == 1)
	        {
	          CustomError error = 
	            (CustomError)access.getService(CustomError.class);
	          error.appendError("UninstallSingleMachinePanel Class, Command" + ": \n" + executeCommand +
	            "\nCommand Line Execution output: " + nt.outputString +
	            "\nCommand Line Execution error: " + nt.errorString + "\n", 97);
	          error.log();
	        }
		}		
        System.out.println("Exit unmountDriveLetter");
        System.out.println("_________________________________________");
	}
	
}
