/*
 * Installs an agent service on each remote Windows machine in an installer-supplied list, running
 * every step as an external command. When the panel is shown, a background thread takes each
 * machine in turn. For each one it checks that the machine can be reached with sc.exe and maps one
 * of three configured shares to a free local drive letter with net use, asking for credentials
 * when the share refuses access. It then finds which system directory exists on the mapped drive.
 * The chosen mount letter, OS directory and remote drive letter are stored in installer variables,
 * and the later steps read them to replace any old service, build and copy uninstaller data, copy
 * the install tree, write registry uninstall entries and spop.conf, create and start the service,
 * and unmap the drive. Successes and failure reasons are appended to the panel's text area.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zenrator.installer.util.SubTokenInTemplateToFile;
import com.zenrator.installer.util.UndeterminedProgressMonitor;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class InstallSingleMachinePanel extends CustomCodePanel
{
	//This class installs agents on each machine in the machine list.
	//The install process runs in a separate thread behind a progress monitor.
	//Only the drive shares configured for the installer are used; local drive
	//letters are tried in order until one can be mounted to the remote machine.
	
	private static final String _SYSTEM_DIR = "\\system32";
	/**
	 * Relative system-directory locations for the three Windows layouts, read from installer
	 * variables in setupUI; windowsDirectoryLocator appends each to the mapped drive letter and
	 * probes the 64-bit location first, then the XP-style one, then the 2K-style one.
	 */
	private String _WINNT = new String();
	private String _WINDOWS = new String();
	private String _64_WINDOWS = new String();
	/**
	 * Begins with a backslash so it can be appended directly to _scDirectory, giving the local
	 * install directory followed by \sc.exe.
	 */
	private static final String SC_COMMAND = "\\sc.exe";
	/**
	 * Each sc verb has a space on both sides, so a command is built by plain concatenation of
	 * path, \\machine, verb and service name, for example ...\sc.exe \\host stop svc.
	 */
	private static final String QUERY = " query ";
	private static final String STOP = " stop ";
	private static final String DELETE = " delete ";
	private static final String START = " start ";
	private static final String CREATE = " create ";
	private static final String FAILURE = " failure ";
	private static final String CONFIG = " config ";
	private static final String ADD = " add ";
	/**
	 * reg.exe is run bare for the XP and 64-bit syntax, and prefixed with _scDirectory and a
	 * backslash for the 2K/NT syntax.
	 */
	private static final String REG_COMMAND = "reg.exe";
	/**
	 * Key and value name that isVistaOr2008 queries on the remote machine; the returned product
	 * name is then searched for Vista or 2008.
	 */
	private static final String REG_PATH = "HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
	private static final String REG_DATA = "ProductName";
	private static final String REG_VALUE_FLAG = " /v ";
	private static final String REG_DATA_FLAG = " /d ";
	private static final String REG_F_FLAG = " /f";
	/**
	 * Uninstall registry key written on the remote machine for the XP and 2K layouts; the _64
	 * variant puts the same key under Wow6432Node for the 64-bit layout.
	 */
	private static final String REG_ADD_REMOVE_BODY = "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\ZenraTor Agent";
	private static final String REG_ADD_REMOVE_BODY_64 = "HKLM\\SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\ZenraTor Agent";
	/**
	 * Value names pair with the data constants below by their digit, so NAME2 is written with
	 * DATA2; InstallDate and InstallLocation get values computed in
	 * add_remove_programs_registryentries.
	 */
	private static final String REG_ADD_REMOVE_NAME0 = "Contact";
	private static final String REG_ADD_REMOVE_NAME1 = "DisplayName";
	private static final String REG_ADD_REMOVE_NAME2 = "DisplayVersion"; 
	private static final String REG_ADD_REMOVE_NAME3 = "InstallDate";
	private static final String REG_ADD_REMOVE_NAME4 = "InstallLocation";
	private static final String REG_ADD_REMOVE_NAME5 = "ProductID";
	private static final String REG_ADD_REMOVE_NAME6 = "Publisher";
	private static final String REG_ADD_REMOVE_NAME7 = "UninstallString";
	private static final String REG_ADD_REMOVE_DATA0 = "support@vendor.example";
	private static final String REG_ADD_REMOVE_DATA1 = "ZenraTor Agent";
	private static final String REG_ADD_REMOVE_DATA2 = "4.6.0.0";
	private static final String REG_ADD_REMOVE_DATA3 = "Fri Sep 17 12:00:00 PDT 2008";
	private static final String REG_ADD_REMOVE_DATA4 = "C:\\WINDOWS\\system32\\ContegoSPOP";
	private static final String REG_ADD_REMOVE_DATA5 = "296107a6-1ecc-11b2-9046-abf173a3e6ee";
	private static final String REG_ADD_REMOVE_DATA6 = "ZenraTor Network Security";
	private static final String REG_ADD_REMOVE_DATA7 = "\\UninstallerData\\Uninstall Agent.exe";
	/**
	 * Names of the three uninstall descriptors that createUninstallFile fills from templates in
	 * the local UninstallerData folder; copyUninstallerFiles later picks one of them by the
	 * detected OS directory.
	 */
	private static final String UNINSTALL_64 = "uninstall64.xml";
	private static final String UNINSTALL_WINDOWS = "uninstallwindows.xml";
	private static final String UNINSTALL_WINNT = "uninstallwinnt.xml";
	private static final String UNINSTALLDATA_DIR = "\\UninstallerData\\";
	/**
	 * Machine names from $MACHINE_LIST$, each cast to String in the install loop; reloaded by
	 * setupUI until a full pass has finished.
	 */
	Vector _machine_list = new Vector();
	private String _user_install_directory = "";
	private String _managerIp = "";
	private String _installPort = "";
	private String _securePort = "";
	private String _nioPort = "";
	private String _serviceName = "";
	private String _USBserviceName = "";
	private String _installUSBservice = "";
	/**
	 * Holds the same path as _user_install_directory; sc.exe, and reg.exe on the 2K/NT path, are
	 * started from this local directory and address the remote machine by name.
	 */
	private String _scDirectory = "";
	/**
	 * Raw $FORCE_VISTA$ value: "0" turns on detection per machine, "1" forces the Vista
	 * reader-state file for every machine, and any other value leaves both flags false, so the
	 * default file is used.
	 */
	private String _forceVistaProperty = "0";
	private boolean _auto_detect = false;
	private boolean _force_vista = false;
	/**
	 * Counts credential attempts in getUserInfo; any value above zero makes getDriveLetter add the
	 * stored password and /USER to net use, and getUserInfo sets it back to zero before returning.
	 */
	private int _useLogin = 0;
	private String _userName = new String();
	private String _password = new String();
	private String _domainName = new String();
	/**
	 * $NO_PASSWORD$ value; when it equals "1", a credential refusal from net use is reported as a
	 * mounted letter without asking for a username.
	 */
	private String _noPassword =null;
	/**
	 * Set by getDriveLetter whenever it ends on a recognised message: true when the share refused
	 * the credentials and a login is needed, false otherwise; runSingleInstall and getUserInfo
	 * read it right after mounting.
	 */
	private boolean _needUserName = false;
	/**
	 * Reason text shared by all machines and assigned on the failure paths of runSingleInstall and
	 * getUserInfo; the worker thread appends it to the machine name in the error list.
	 */
	private String reasonFailed = new String();
	/**
	 * Becomes true only once the worker thread has gone through the whole list; until then setupUI
	 * repeats its layout and variable loading and panelIsDisplayed starts a pass, and afterwards
	 * both skip that work.
	 */
	private boolean hasInitialized = false;
	private boolean _worked = false;
	/**
	 * Cleared before createService for each machine and raised when the sc create or start output
	 * contains FAILED; runSingleInstall turns it into a failure after unmapping the drive.
	 */
	private boolean _serviceFailed = false;
	/**
	 * Share names in index order XP, 2K, 64-bit; runSingleInstall tries them in that order, and
	 * windowsDirectoryLocator takes the first character of an entry as the drive letter the remote
	 * machine uses.
	 */
	private String[] _drives = new String[3];
	
	//UI Controls
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JScrollPane installScrollPane = new JScrollPane();
	/**
	 * Receives the names of machines that succeeded, then the failure list with reasons; the
	 * worker thread appends to it directly.
	 */
	JTextArea installTextArea = new JTextArea();

	//CustomCodePanelProxy
	CustomCodePanelProxy access;
	
	/**
	 * Called by the installer framework to build the panel. It reads the drive shares and OS
	 * locations on every call, and lays out the text area and loads the install settings only
	 * while no pass has finished. Always returns true.
	 */
	public boolean setupUI(CustomCodePanelProxy panelProxy)
	{
		System.out.println("___________________________________________________\n");
		System.out.println("Enter InstallSingleMachinePanel.setupUI\n");
		access = panelProxy;
		
		// The shares and the three OS locations are refreshed on every call, ahead of the
		// hasInitialized guard.
		_drives[0] = new String();
		_drives[0] = panelProxy.substitute("$XP_DRIVE_LETTER$");
		_drives[1] = new String();
		_drives[1] = panelProxy.substitute("$2K_DRIVE_LETTER$");
		_drives[2] = new String();
		_drives[2] = panelProxy.substitute("$64_DRIVE_LETTER$");
		_WINNT = panelProxy.substitute("$2K_LOCATION$");
		_WINDOWS = panelProxy.substitute("$XP_LOCATION$");
		_64_WINDOWS = panelProxy.substitute("$64_LOCATION$");
		
		// Once an install pass has completed, layout and settings loading are not repeated.
		if(!hasInitialized)
		{
			try
			{
				jbInit();
			}
			catch(Exception e)
		    {
					e.printStackTrace();
			}
			
			//Get all variables needed to build command lines
			_machine_list = (Vector)customCodePanelProxy.getVariable("$MACHINE_LIST$");
			_user_install_directory = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
			_managerIp = customCodePanelProxy.substitute("$MANAGER_IP$");
			_installPort = customCodePanelProxy.substitute("$MANAGER_INSTALL_PORT$");
			_securePort = customCodePanelProxy.substitute("$MANAGER_SECURE_PORT$");
			_nioPort = customCodePanelProxy.substitute("$MANAGER_NIO_PORT$");
			_scDirectory = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
			_serviceName = customCodePanelProxy.substitute("$SERVICE_NAME$");
			_USBserviceName = customCodePanelProxy.substitute("$USB_SERVICE_NAME$");
			_installUSBservice = customCodePanelProxy.substitute("$INSTALL_USB_DEFENDER$");
			_forceVistaProperty = customCodePanelProxy.substitute("$FORCE_VISTA$");
			System.out.println("runSingleInstall: forceVista was set to " + _forceVistaProperty);
			// Only the exact strings "0" and "1" change behaviour; for example "2" leaves
			// auto-detect and force both off.
			if(_forceVistaProperty.equals("0"))
			{
				_auto_detect = true;
			}
			else if(_forceVistaProperty.equals("1"))
			{
				_force_vista = true;
			}
			// Read here for getDriveLetter, which compares it with "1" each time net use reports
			// bad credentials.
			_noPassword = customCodePanelProxy.substitute("$NO_PASSWORD$");
		}
		
		return true;
	}
	
	public void setWorked(boolean worked)
	{
		_worked = worked;
		System.out.println("Setting worked to " + _worked);
	}
		
	/**
	 * Starts the install pass the first time the panel is shown. A worker thread installs each
	 * machine in list order while an indeterminate progress monitor names the current one, then
	 * hides the monitor. Both vectors are created here and captured by the anonymous Runnable.
	 */
	public void panelIsDisplayed()
	{
		Vector installed = new Vector();
		Vector errorList = new Vector();
		if(!hasInitialized)
		{
			//Call runSingleInstall passing each machine name from vector
			installTextArea.append("\nAgents were installed on the following machines:\n");
			// The enclosing JFrame becomes the parent of the progress monitor; getAncestorOfClass
			// gives null when the panel is not inside a JFrame.
			JFrame frame = ((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this));
			final UndeterminedProgressMonitor upm = new UndeterminedProgressMonitor(frame
				, true, false, "Installing Agents", "");
			// The loop runs on its own thread so that blocking remote commands do not hold up the
			// UI thread; the thread is handed to upm.launch below.
			Thread thread = new Thread(
				new Runnable()
				{
					public void run()
					{
						for(int i = 0 ; i < _machine_list.size() ; i++)
						{
							String tempMachine = (String)_machine_list.elementAt(i);
							// j is the one-based position shown in the note; for example, the
							// first of three machines reads Agent 1 of 3.
							int j = i+1;
							upm.setNote("Installing ["+tempMachine + "]  (Agent " + j + " of "
								+ _machine_list.size()+")...");
														
							// Each machine runs to completion before the next one starts; a false
							// result leaves reasonFailed describing why, and that text is appended
							// directly after the name.
							if(runSingleInstall(tempMachine))
							{
								installTextArea.append(tempMachine+"\n");
								installTextArea.repaint();
								installed.addElement(tempMachine);
							}
							else
							{
								// Reason strings start with " - " or "- ", so an entry reads like
								// host - Invalid username/password.
								errorList.addElement(tempMachine + reasonFailed);
							}
						}
						
						installTextArea.append("\n*********************************************");
						//Next put in list of machines that were not installed.
						installTextArea.append("\nAgents were not installed on the following machines:\n");
						for(int i = 0 ; i < errorList.size() ; i++)
						{
							String tempMachine = (String)errorList.elementAt(i);
							installTextArea.append(tempMachine+"\n");							
						}
						// Set at the very end of the pass, so revisiting the panel afterwards
						// neither reloads settings nor installs again.
						hasInitialized = true;
						upm.setVisible(false);
					}
				}
			);
			upm.launch( thread );
		}
	}
	
	/**
	 * Puts the scroll pane in a GridBagLayout with a fixed padded size and no horizontal
	 * scrolling; the text area wraps at word boundaries instead.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout1);
		this.installScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		installTextArea.setText("");
		installTextArea.setWrapStyleWord(true);
		installTextArea.setLineWrap(true);
		// Internal padding of 350 by 239 pixels sets the scroll pane's size, because both weights
		// are zero and fill is NONE.
		this.add(installScrollPane, 
			new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 350, 239));
      installScrollPane.getViewport().add(installTextArea, null);
	}

	/**
	 * Installs one machine and reports success. The steps depend on state set along the way:
	 * mounting stores the drive in $MOUNT_PATH_DIR$, windowsDirectoryLocator stores $OS_DIRECTORY$
	 * and $USER_PATH_DIR$, and the later copy, registry and service steps read those variables, so
	 * the order of the calls must be kept.
	 */
	private boolean runSingleInstall(String machine_name)
	{	
		// Starts from the forced setting and is replaced by remote detection only when auto-detect
		// is on.
		boolean vista_2008 = _force_vista;
		int i = 0;
		//first check that the machine can be reached
		if(serviceExists(machine_name))
		{
			// Tries each configured share in turn; the first one that both mounts and contains a
			// known system directory is used for the whole install.
			for(i = 0 ; i < 3 ; i++)
			{
				if(mountDriveLetter(machine_name, _drives[i]))
				{
					// getDriveLetter returns a letter even when the share asked for credentials,
					// so _needUserName decides whether a login prompt must come first.
					if(_needUserName)
					{		
						if(!getUserInfo(machine_name, i))
						{
							reasonFailed = " - Invalid username/password.";
							return false;
						}
					}
					// Must run before the copy steps, because it sets the OS directory and user
					// path variables they build their paths from.
					if(windowsDirectoryLocator())
					{
						// Any existing agent service is stopped and deleted first so that create
						// can register the name again; both steps only log their failures, for
						// example when no service is present.
						stopService(machine_name);
						deleteService(machine_name);
						
						// Detection has to happen before copy_readerState, which picks the
						// reader-state source from this flag.
						if(_auto_detect)
						{
							vista_2008 = isVistaOr2008(machine_name);
						}
						
						if(_installUSBservice.equals("1"))
						{
							stopUSBService(machine_name);
							deleteUSBService(machine_name);
						}
						// createUninstallFile and copyUninstallerFiles prepare files inside the
						// local install tree, and copyFiles then copies that tree to the target,
						// so the uninstaller data must be ready first; copyUninstallerJar runs
						// afterwards to replace the jar for the 2K and 64-bit layouts.
						createUninstallFile();
						copyUninstallerFiles();
						copyFiles();
						copyUninstallerJar();
						copy_readerState(vista_2008);
						add_remove_programs_registryentries(machine_name);
						dbcfgExists();
						// Cleared just before the service steps, so only this machine's create and
						// start results decide the outcome.
						_serviceFailed = false;
						createService(machine_name);
						setFailureAction(machine_name);
						// Written after copyFiles, so the freshly generated spop.conf replaces any
						// copy that came with the tree.
						writeSpopConf();
						startService(machine_name);
						if(_installUSBservice.equals("1"))
						{
							createUSBService(machine_name);
							setUSBFailureAction(machine_name);
							startUSBService(machine_name);
						}
						// The drive is unmapped before _serviceFailed is checked, so the mapping
						// is released whether or not the service steps failed.
						unmountDriveLetter();
						if(_serviceFailed)
						{
							reasonFailed = " - Unable to create or start service.";
							return false;
						}
						return true;
					}
					else if(i==1)
					{
						// When the second share mounts but holds no recognised system directory,
						// the reason is recorded and the drive unmapped before the third share is
						// tried.
						reasonFailed = " - No password given/No windows directory found.";
						unmountDriveLetter();
					}
				}
				else if(i==1)
				{
					// A mount failure on the second share records that no drive letter could be
					// found; the third share can still succeed.
					reasonFailed = " - No available resources to mount to.";
				}
			}
		}
		else
		{
			// serviceExists returns false only when the command could not be built or sc reports
			// the RPC server unavailable, so this branch means the machine could not be contacted.
			reasonFailed = "- Unable to create service, or machine is unreachable.";
		}
		return false;
		
	}
	
	/**
	 * Reads the remote ProductName value with reg.exe and returns true when it contains Vista or
	 * 2008. It returns false when the command cannot be built, when its output is null, or when
	 * neither text appears.
	 */
	private boolean isVistaOr2008(String machine_name)
	{
		
		System.out.println("_________________________________________");
		System.out.println("Enter isVista");
		String totalCommand = new String();
		
		// When $PLATFORM_WIN2KNT$ is "1", the older reg syntax is used: reg.exe is taken from
		// _scDirectory and the machine is named after the quoted key path.
		String win2knt = customCodePanelProxy.substitute("$PLATFORM_WIN2KNT$");
		
		if(win2knt.equals("1"))
		{
			totalCommand = _scDirectory + 
				"\\"+REG_COMMAND+
				QUERY + 
				"\""+ 
				REG_PATH +"\\"+
				REG_DATA +
				"\" \\\\" + 
				machine_name;
		}
		else
		{
			// Otherwise the machine is folded into the key path and the value is chosen with /v,
			// for example reg.exe query "\\host\HKLM\...\CurrentVersion" /v ProductName.
			totalCommand =REG_COMMAND+
				QUERY +
				"\"\\\\"+machine_name+"\\"+
				REG_PATH +
				"\""+
				REG_VALUE_FLAG+
				REG_DATA;
		}
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			// An exceptionError of 1 from CommandLineExecute is logged through the installer's
			// CustomError service, but detection still goes on with whatever output was captured.
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
			String tempOutput = "";
			//Check the product name in the output
			tempOutput = nt.outputString;
			if(tempOutput == null)
				return false;
			tempOutput = tempOutput.trim();
			// Matching is a plain substring test, so any product name containing 2008 counts.
			if(tempOutput.indexOf("Vista") != -1)
			{
				return true;
			}
			else if(tempOutput.indexOf("2008") != -1)
			{
				return true;
			}
			else return false;
		}
		else
		{
			System.out.println("Unable to run installer");
			return false;
		}
	}
	
	/**
	 * Prompts up to three times for domain credentials and retries mounting the same share with
	 * each set; returns true as soon as a mount succeeds without another credential refusal.
	 * Cancel ends the loop at once and records a failure reason.
	 */
	private boolean getUserInfo(String machine_name, int whichDrive)
	{
		boolean retVal = false;
		_useLogin = 0;
		while(_useLogin < 3)
		{
			JFrame frame = ((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this));
			DomainAdminPasswordDialog getUserNameAndPassword = new DomainAdminPasswordDialog(frame,
				machine_name);
			getUserNameAndPassword.setVisible(true);
			
			//Get the values that were entered in the password dialog
			if(!getUserNameAndPassword.isCancelled())
			{
				// The counter is raised before the mount, which both counts the attempt and, once
				// above zero, makes getDriveLetter include the entered password and user.
				_useLogin++;
				_userName = getUserNameAndPassword.getUserName();
				_password = getUserNameAndPassword.getPassword();
				// The domain is stored with a trailing backslash, or as an empty string, so it can
				// be put straight in front of the user name in /USER:.
				_domainName = setupDomainName(getUserNameAndPassword.getDomainName());
				// A non-null letter with _needUserName still true means the credentials were
				// refused again, so the loop prompts once more until three attempts are used.
				if(mountDriveLetter(machine_name, _drives[whichDrive]) && !_needUserName)
				{
					_useLogin = 3;
					retVal = true;
				}
			}
			else
			{
				// Setting the counter to the loop limit is how cancel leaves the while loop.
				_useLogin = 3;
				reasonFailed = " - Unable to mount drive letters: "+_drives[0]+" or " +
					_drives[1] + ".\n"+"Or Credentials provided " + "are invalid.";
			}
		}
		// Reset so that later mounts, including those for the next machine, start without
		// credentials.
		_useLogin = 0;
		return retVal;
	}
	
	/**
	 * Serves as a reachability check: it queries the agent service on the remote machine and
	 * treats every result as reachable except output that contains both RPC and unavailable.
	 */
	private boolean serviceExists(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter serviceExists");
		String totalCommand = _scDirectory + 
			SC_COMMAND +" "+
			"\\\\" + machine_name +
			QUERY + _serviceName;
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
			String tempOutput = "";
			tempOutput = nt.outputString;
			tempOutput = tempOutput.trim();
			// A reply that the service does not exist still returns true, because only the
			// RPC-unavailable case means the machine itself cannot be reached.
			if(tempOutput.indexOf("RPC") != -1)
			{
				if(tempOutput.indexOf("unavailable") != -1)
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
	 * Turns a domain name into the prefix used in /USER:, so CORP becomes CORP\; null or empty
	 * input gives an empty prefix and the user name stands alone.
	 */
	private String setupDomainName(String domainName)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter setupDomainName");
		String finished = new String();
		if(domainName != null)
		{
			if(domainName.length() > 0)
			{
				finished = domainName+"\\";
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
	 * Maps the given share to the first usable local letter, starting from $MOUNT_PATH_DIR$, and
	 * stores that letter back in the same variable, which later steps use as the root of every
	 * remote path.
	 */
	private boolean mountDriveLetter(String machine_name, String drive)
	{
		String tempLetter = null;
		System.out.println("_________________________________________");
		System.out.println("Enter MountDriveLetterAction");
		// Because the letter found is written back to this variable, the next search, such as a
		// retry in getUserInfo, starts at the letter used last time.
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
		tempLetter = getDriveLetter(mountLetter, machine_name, drive);
		if(tempLetter == null)
		{
			System.out.println("Failed to acquire a drive letter");
			return false;
		}
		customCodePanelProxy.setVariable("$MOUNT_PATH_DIR$", tempLetter);
		return true;
	}
	
	/**
	 * Runs net use for successive drive letters and sorts the result by message text. A credential
	 * refusal returns the letter and sets _needUserName unless $NO_PASSWORD$ is "1"; a missing
	 * network name returns null; empty error output counts as success; any other result moves to
	 * the next letter, up to Z.
	 */
	private String getDriveLetter(String startLetter, String machineName, String driveLetter)
	{
		boolean notMounted = true;
		// Only the first character of the start value is used, in upper case, so "f:" begins the
		// search at F.
		char tempLetter = startLetter.toUpperCase().charAt(0);
		String executeCommand = "";
		// Suffix shared by every attempt; for machine host and share C$ the letter is followed by
		// ": \\host\C$".
		String partialCommand = ": \\\\"+machineName+"\\"+driveLetter;
		do
		{
			//Keep trying until you run out of letters or find one that works
			//Set up command
			String loggedCommand = "";
			// With credentials, the real password goes into the executed command, while the logged
			// copy shows asterisks in its place for the console and the error log.
			if(_useLogin >0)
			{	
				executeCommand = "net use "+tempLetter+partialCommand+" "+_password+" "+"/USER:"+_domainName+_userName;
				loggedCommand = "net use "+tempLetter+partialCommand+" ******** "+"/USER:"+_domainName+_userName;
			}
			else
			{
				executeCommand = "net use "+tempLetter+partialCommand;
				loggedCommand = executeCommand;
			}
			System.out.println("COMMAND LINE COMMAND: "+loggedCommand);
			CommandLineExecute nt = null;
			nt = new CommandLineExecute(executeCommand, true);
			if(nt != null)
			{
				// Failures reported by CommandLineExecute are logged using the masked command.
				if(nt.exceptionError == 1)
				{
					CustomError error = (CustomError)access.getService(CustomError.class);
					error.appendError("InstallSingleMachinePanel Class, Command: \n" 
						+loggedCommand+"\nCommand Line Execution output: "
						+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
						97);
					error.log();
				}
			String tempOutput = nt.outputString;
			String tempError = nt.errorString;
			tempError = tempError.trim();
			System.out.println("Output:"+nt.outputString);
			System.out.println("Error:"+nt.errorString+"*");
			System.out.println("*****************************");
				//Access was refused: credentials are needed unless no password is allowed
				if(nt.errorString.indexOf("unknown user name or bad password")>-1)
				{
					// Credential refusal: the letter is returned in both cases, and $NO_PASSWORD$
					// only decides whether a login prompt is needed.
					if(!_noPassword.equals("1"))
					{
						_needUserName = true;
						return String.valueOf(tempLetter)+":";
					}
					else
					{
						_needUserName = false;
						return String.valueOf(tempLetter)+":";
					}
				}
				else if(nt.outputString.indexOf("password is invalid")>-1)
				{
					if(!_noPassword.equals("1"))
					{
						_needUserName = true;
						return String.valueOf(tempLetter)+":";
					}
					else
					{
						_needUserName = false;
						return String.valueOf(tempLetter)+":";
					}
				}
				else if(nt.outputString.indexOf("network name cannot")>-1)
				{
					// The share name does not exist on the target, so no other letter would help
					// and the search stops with null.
					if(!_noPassword.equals("1"))
					{
						_needUserName = false;
						return null;
					}
					else
					{
						_needUserName = false;
						return null;
					}
				}
				else if(nt.outputString.indexOf("password or user name is invalid")>-1)
				{
					if(!_noPassword.equals("1"))
					{
						_needUserName = true;
						return String.valueOf(tempLetter)+":";
					}
					else
					{
						_needUserName = false;
						return String.valueOf(tempLetter)+":";
					}
				}
				else if(tempError.equals(""))
				{
					// Empty error output is taken as a successful mapping of this letter.
					_needUserName = false;
					return String.valueOf(tempLetter)+":";
				}
				//else increment the tempLetter
				if(tempLetter == 'z' || tempLetter == 'Z')
				{
					// Z is the last letter tried; starting at X, for example, the loop tries X, Y
					// and Z before giving up.
					return null;
				}
				// Any other error output moves the search on to the next letter.
				tempLetter++;
			}
		}
		while(notMounted);
		return null;
	}
	
	/**
	 * Stops the agent service on the remote machine with sc; the result is only logged, so a
	 * service that is absent or already stopped does not halt the install.
	 */
	private void stopService(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter stopService");
		
		String totalCommand = _scDirectory +
			SC_COMMAND +
			" "+"\\\\" + machine_name +
			STOP + _serviceName;
			
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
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
	
	/**
	 * Deletes the earlier service registration so that createService can register the name again;
	 * errors are logged and otherwise ignored.
	 */
	private void deleteService(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter deleteService");
		
		String totalCommand = _scDirectory +
			SC_COMMAND +" "+
			"\\\\" + machine_name +
			DELETE + _serviceName;
		
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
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
	
	/**
	 * Registers the agent service on the remote machine so that it points at the executable on the
	 * target drive, then applies the type settings again with sc config. Sets _serviceFailed when
	 * the create command could not be built or its output contains FAILED.
	 */
	private void createService(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter createService");
		
		String displayName = customCodePanelProxy.substitute("$DISPLAY_NAME$");
		String userPath = customCodePanelProxy.substitute("$USER_PATH_DIR$");
		String mainInstallDir = customCodePanelProxy.substitute("$MAIN_INSTALL_DIR$");
		
		// sc expects each option as name= value with a space after the equals sign; binPath joins
		// the remote drive letter from $USER_PATH_DIR$ with $MAIN_INSTALL_DIR$, so C: and \Agent
		// give a path under C:\Agent as the target machine sees it.
		String totalCommand = _scDirectory +
			SC_COMMAND +" "+
			"\\\\" + machine_name +
			CREATE + _serviceName +
			" binPath= \"" + userPath + mainInstallDir +
			"\\ZenraTorAgent.exe -zglaxservice " + _serviceName + "\" " + 
			"DisplayName= \"" + displayName + "\" " +
			"type= own " + 
			"type= interact start= auto";
		
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		else
		{
			System.out.println("Unable to run command");
		}
		
		// Output and error text are searched together, so FAILED in either marks the service as
		// failed.
		if(nt == null || (nt.outputString + nt.errorString).indexOf("FAILED") > -1)
		{
			_serviceFailed = true;
		}
		// The sc config result is not checked and does not change _serviceFailed.
		totalCommand = _scDirectory +
			SC_COMMAND + " "+
			"\\\\" + machine_name + 
			CONFIG + _serviceName + 
			" type= own " + 
			"type= interact";
		CommandLineExecute nextCommand = null;
		try
		{
			nextCommand = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		System.out.println("Exit createService");
		System.out.println("_________________________________________");
	}
	
	/**
	 * Sets the recovery policy: restart the service 120000 ms (two minutes) after a failure, and
	 * reset the failure count after 3600 s (one hour) without failures. The output is only logged.
	 */
	private void setFailureAction(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter setFailureAction");
		
		String totalCommand = _scDirectory +
			SC_COMMAND +" "+
			"\\\\" + machine_name +
			FAILURE + _serviceName +
			" reset= 3600 actions= restart/120000";
		
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		else
		{
			System.out.println("Unable to run command");
		}
		
		System.out.println("Exit setFailureAction");
		System.out.println("_________________________________________");
	}
	
	/**
	 * Writes spop.conf afresh in the install directory on the mapped drive, with the manager
	 * address, the three ports and fixed logging settings; any existing file is deleted first, so
	 * no old keys remain.
	 */
	private void writeSpopConf()
	{
		String fileName = "spop.conf";
		System.out.println("_____________________________________________________");
		System.out.println("Enter writeSpopConf");
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
		String mainInstallDir = customCodePanelProxy.substitute("$MAIN_INSTALL_DIR$");
		// Mount letter F: and main directory \Agent give F:\Agent\spop.conf, which is the local
		// mapping of the remote share.
		String totalPath = mountLetter + mainInstallDir + File.separator + fileName;
		System.out.println("File Location: " + totalPath);
		File spopConf = new File(totalPath);
		
		System.out.println("File exists: " + spopConf.exists());
		if(spopConf.exists())
		{
			System.out.println("Deleting File");
			spopConf.delete();
		}
		try
		{
			System.out.println("Creating File");
			// A false result from createNewFile is only reported; the FileWriter below opens the
			// path in any case.
			if(!spopConf.createNewFile())
			{
				System.out.println("Can't Create spop.conf file");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			System.out.println("Writing File");
			// Keys are written one per line with \n endings; write errors are logged through
			// CustomError.
			FileWriter spopConfWriter = new FileWriter(spopConf);
			spopConfWriter.write("ManagerAddress="+ _managerIp + "\n");
			spopConfWriter.write("ManagerInstallPort=" + _installPort + "\n");
			spopConfWriter.write("ManagerSecurePort=" + _securePort + "\n");
			spopConfWriter.write("NioManagerSecurePort=" + _nioPort + "\n");
			spopConfWriter.write("OutputLevel = 2\n");
			spopConfWriter.write("UseRMI=false\n");
			spopConfWriter.write("LogFile=spoplog.txt\n");
			spopConfWriter.write("LogFileType=File\n");
			spopConfWriter.flush();
			spopConfWriter.close();
		}
		catch(Exception ex)
		{
			System.out.println("File IO Exception");
			ex.printStackTrace();
			CustomError error = (CustomError)customCodePanelProxy.getService(CustomError.class);
			error.appendError("InstallSingleMachinePanel Class, Error: IOExcpetion" +
				" in method writeSpopConf", 97);
			error.log();
		}
		System.out.println("Exit writeSpopConf");
		System.out.println("_____________________________________________________");
	}
	
	/**
	 * Starts the agent service on the remote machine and sets _serviceFailed when sc could not be
	 * run or reported FAILED; this check and the one in createService decide whether
	 * runSingleInstall succeeds.
	 */
	private void startService(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter startService");
		
		String totalCommand = _scDirectory +
			SC_COMMAND +
			" "+"\\\\" + machine_name +
			START + _serviceName;
			
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		else
		{
			System.out.println("Unable to run command");
		}
		if(nt == null || (nt.outputString + nt.errorString).indexOf("FAILED") > -1)
		{
			_serviceFailed = true;
		}
		System.out.println("Exit startService");
		System.out.println("_________________________________________");
	}

	/**
	 * The USB service methods mirror the agent service steps for _USBserviceName, and
	 * runSingleInstall calls them only when $INSTALL_USB_DEFENDER$ is "1".
	 */
	private void stopUSBService(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter stopUSBService");
		
		String totalCommand = _scDirectory +
			SC_COMMAND +
			" "+"\\\\" + machine_name +
			STOP + _USBserviceName;
			
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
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
	
	/**
	 * Errors are logged and otherwise ignored, as for the agent service delete.
	 */
	private void deleteUSBService(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter deleteUSBService");
		
		String totalCommand = _scDirectory +
			SC_COMMAND +" "+
			"\\\\" + machine_name +
			DELETE + _USBserviceName;
		
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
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
	 * Unlike createService, this result is not checked for FAILED and no sc config follows, so a
	 * USB service problem never changes the install outcome.
	 */
	private void createUSBService(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter createUSBService");
		
		String displayName = customCodePanelProxy.substitute("$USB_DISPLAY_NAME$");
		String userPath = customCodePanelProxy.substitute("$USER_PATH_DIR$");
		String mainInstallDir = customCodePanelProxy.substitute("$MAIN_INSTALL_DIR$");
		
		// binPath points at the executable in a subfolder of the main install directory on the
		// target drive, and the service starts automatically.
		String totalCommand = _scDirectory +
			SC_COMMAND +" "+
			"\\\\" + machine_name +
			CREATE + _USBserviceName +
			" binPath= \"" + userPath + mainInstallDir +
			"\\USBDefender\\usbdefender.exe\" " +
			"DisplayName= \"" + displayName + "\" " +
			"type= own " + 
			"start= auto";
		
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		else
		{
			System.out.println("Unable to run command");
		}
		
		System.out.println("Exit createUSBService");
		System.out.println("_________________________________________");
	}
	
	/**
	 * Same recovery policy as the agent service: restart after two minutes, and reset the failure
	 * count after one hour.
	 */
	private void setUSBFailureAction(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter setUSBFailureAction");
		
		String totalCommand = _scDirectory +
			SC_COMMAND +" "+
			"\\\\" + machine_name +
			FAILURE + _USBserviceName +
			" reset= 3600 actions= restart/120000";
		
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		else
		{
			System.out.println("Unable to run command");
		}
		
		System.out.println("Exit setUSBFailureAction");
		System.out.println("_________________________________________");
	}
	
	/**
	 * The start result is logged but not checked for FAILED.
	 */
	private void startUSBService(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter startUSBService");
		
		String totalCommand = _scDirectory +
			SC_COMMAND +
			" "+"\\\\" + machine_name +
			START + _USBserviceName;
			
		CommandLineExecute nt = null;
		System.out.println(totalCommand);
		try
		{
			nt = new CommandLineExecute(totalCommand, true);
		}
		catch(Exception e)
		{
		}
		
		if(nt != null)
		{
			System.out.println("Output: " + nt.outputString);
			System.out.println("Error: " + nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+totalCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		else
		{
			System.out.println("Unable to run command");
		}
		System.out.println("Exit startUSBService");
		System.out.println("_________________________________________");
	}
	
	/**
	 * Finds which Windows layout the mounted share holds by checking for the 64-bit, XP-style and
	 * 2K-style system directories in that order. The first one found sets $OS_DIRECTORY$ to that
	 * location and $USER_PATH_DIR$ to a remote drive letter. Returns false when none exists.
	 */
	private boolean windowsDirectoryLocator()
	{
		String checkDirectory = "";
		System.out.println("_________________________________________");
		System.out.println("Enter windowsDirectoryLocator");
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
		checkDirectory = mountLetter + _64_WINDOWS;
		System.out.println("location 64: "+checkDirectory);
		File testFile = new File(checkDirectory);
		if(testFile.isDirectory())
		{
			customCodePanelProxy.setVariable("$OS_DIRECTORY$", _64_WINDOWS);
			// Built from the first character of the 64-bit share entry, so C$ gives C:; this is
			// the letter the target machine itself uses, unlike the local mount letter.
			String tempDir = _drives[2].charAt(0)+":";
			customCodePanelProxy.setVariable("$USER_PATH_DIR$", tempDir);
			System.out.println(checkDirectory);
		}
		else
		{
			checkDirectory = mountLetter + _WINDOWS;
			System.out.println("location: "+checkDirectory);
			testFile = new File(checkDirectory);
			if(testFile.isDirectory())
			{
				customCodePanelProxy.setVariable("$OS_DIRECTORY$", _WINDOWS);
				String tempDir = _drives[0].charAt(0)+":";
				customCodePanelProxy.setVariable("$USER_PATH_DIR$", tempDir);
				System.out.println(checkDirectory);
			}
			else
			{
				checkDirectory = mountLetter + _WINNT;
				System.out.println("location_nt: "+checkDirectory);
				testFile = new File(checkDirectory);
				if(testFile.isDirectory())
				{
					customCodePanelProxy.setVariable("$OS_DIRECTORY$", _WINNT);
					String tempDir = _drives[1].charAt(0) +":";
					customCodePanelProxy.setVariable("$USER_PATH_DIR$", tempDir);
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
	 * Copies the whole local install tree to the main install directory on the mapped drive with
	 * xcopy, then deletes sc.exe from the copy.
	 */
	private void copyFiles()
	{
		System.out.println("_________________________________________");
		System.out.println("Enter copyFiles");
		
		String executeCommand = new String();
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
		String mainInstallDir = customCodePanelProxy.substitute("$MAIN_INSTALL_DIR$");
		
		// $PLATFORM_$ chooses the xcopy flags: /i treats the target as a directory and /s includes
		// non-empty subdirectories, and "2" adds /Y to overwrite without prompting.
		String platform = customCodePanelProxy.substitute("$PLATFORM_$");
		if(platform.equals("1"))
		{
			executeCommand = "xcopy"+" /i /s "+
				_user_install_directory+" "+
				mountLetter+mainInstallDir;
		}
		else if(platform.equals("2"))
		{
			executeCommand = "xcopy"+" /Y /i /s "+
				_user_install_directory+" "+
				mountLetter+mainInstallDir;
		}
		System.out.println(executeCommand);
		CommandLineExecute nt = null;
		nt = new CommandLineExecute(executeCommand, true);
		if(nt != null)
		{
			System.out.println("Output:"+nt.outputString);
			System.out.println("Error:"+nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+executeCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		// sc.exe is run from the local install directory (_scDirectory), so the tree copy also
		// carries it to the target; this command deletes that copy.
		executeCommand = "cmd /c del /q "+mountLetter+mainInstallDir+"\\sc.exe";
		System.out.println(executeCommand);
		CommandLineExecute nt1 = null;
		nt1 = new CommandLineExecute(executeCommand, true);
		if(nt1 != null)
		{
			System.out.println("Output:"+nt1.outputString);
			System.out.println("Error:"+nt1.errorString);
			if(nt1.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+executeCommand+"\nCommand Line Execution output: "
					+nt1.outputString+"\nCommand Line Execution error: "+nt1.errorString+"\n",
					97);
				error.log();
			}
		}
		
		System.out.println("Exit copyFiles");
		System.out.println("_________________________________________");
	}

	/**
	 * Puts readerState.xml into the target's tools folder from one of two default sets, Vista/2008
	 * or standard, but never replaces a file that is already there, so existing reader state
	 * survives a reinstall.
	 */
	private void copy_readerState(boolean vista_2008)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter copy_readerState");
		String executeCommand = new String();
		String vista_readerState_dir = "\\default_vista\\";
		String default_readerState_dir = "\\default_readerState\\";
		String source_path = _user_install_directory;
		String readerState = "readerState.xml";
		String toolsdir = "\\tools\\";
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
		String mainInstallDir = customCodePanelProxy.substitute("$MAIN_INSTALL_DIR$");
		String destination_path = mountLetter+mainInstallDir+toolsdir+readerState;
		File readerState_file = new File(destination_path);
		//Checking to see if readerState.xml already exists, if it does then not to copy over it.
		if(readerState_file.exists())
		{
			System.out.println(readerState+" already exists not overwriting");
			System.out.println("Exit copy_readerState");
			System.out.println("_________________________________________");
			return;
		}
		readerState_file = null;
		// With vista_2008 true, the source is the local install directory followed by
		// \default_vista\readerState.xml.
		if(vista_2008)
		{
			source_path = source_path + vista_readerState_dir + readerState;
		}
		else
		{
			source_path = source_path + default_readerState_dir + readerState;
		}	
		// Both platform values build the same copy /y command.
		String platform = customCodePanelProxy.substitute("$PLATFORM_$");
		if(platform.equals("1"))
		{
			executeCommand = "cmd /c copy /y " + source_path + " " +destination_path;
		}
		else if(platform.equals("2"))
		{
			executeCommand = "cmd /c copy /y "+source_path+" "+destination_path;
		}
		System.out.println(executeCommand);
		CommandLineExecute nt = null;
		nt = new CommandLineExecute(executeCommand, true);
		if(nt != null)
		{
			System.out.println("Output:"+nt.outputString);
			System.out.println("Error:"+nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+executeCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}	
		System.out.println("Exit copy_readerState");
		System.out.println("_________________________________________");
	}

	
	
	/**
	 * Builds three uninstall descriptors in the local UninstallerData folder, one each for the XP,
	 * 64-bit and 2K layouts, by putting the full remote install path in place of the placeholder
	 * token in a template. All three are generated for every machine, and copyUninstallerFiles
	 * chooses among them.
	 */
	private void createUninstallFile()
	{
		
		System.out.println("Enter createUninstallFile");
		System.out.println("_________________________________________");
		
		String directory_name = customCodePanelProxy.substitute("$DIRECTORY_NAME$");
		String userPath = customCodePanelProxy.substitute("$USER_PATH_DIR$");
		String template_name = "uninstalltemplate.xml";
		String template_64_name = "uninstalltemplate64.xml";
		String regString = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows";
		String replace_reg64String = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Windows";
		String matchString = "THISWILLBEREPLACEDBYAFULLPATH";
		boolean testtemplate = true;
		try
		{
			// The replacement path is the remote drive letter, then the OS location, then
			// $DIRECTORY_NAME$. Each section has its own try, so an IOException in one does not
			// stop the others.
			testtemplate = new SubTokenInTemplateToFile().createFile(userPath+_WINDOWS+"\\"+directory_name
				,matchString,_user_install_directory+"\\UninstallerData\\"+template_name
				,_user_install_directory+"\\UninstallerData\\"+UNINSTALL_WINDOWS);
		}
		catch(IOException e)
		{
			System.out.println("Unable to create file "+UNINSTALL_WINDOWS);
			e.printStackTrace();
		}
		
		try
		{
			// The 64-bit template is built first by switching the registry root to the Wow6432Node
			// branch, and the path token is then filled in from that new template.
			testtemplate = new SubTokenInTemplateToFile().createFile(replace_reg64String, regString
				,_user_install_directory+"\\UninstallerData\\"+template_name
				,_user_install_directory+"\\UninstallerData\\"+template_64_name);
				testtemplate = new SubTokenInTemplateToFile().createFile(userPath+_64_WINDOWS+"\\"+directory_name
				,matchString,_user_install_directory+"\\UninstallerData\\"+template_64_name
				,_user_install_directory+"\\UninstallerData\\"+UNINSTALL_64);
		}
		catch(IOException e)
		{
			System.out.println("Unable to create file "+UNINSTALL_64);
			e.printStackTrace();
		}
		
		try
		{
			testtemplate = new SubTokenInTemplateToFile().createFile(userPath+_WINNT+"\\"+directory_name
				,matchString,_user_install_directory+"\\UninstallerData\\"+template_name
				,_user_install_directory+"\\UninstallerData\\"+UNINSTALL_WINNT);
		}
		catch(IOException e)
		{
			System.out.println("Unable to create file "+UNINSTALL_WINNT);
			e.printStackTrace();
		}
		
		System.out.println("Exit createUninstallFile");
		System.out.println("_________________________________________");
	}
	

	/**
	 * Copies the descriptor that matches $OS_DIRECTORY$ to the registry file name inside the local
	 * UninstallerData folder, so the copyFiles call that follows carries it to the target with the
	 * rest of the tree.
	 */
	private void copyUninstallerFiles()
	{
		
		System.out.println("_________________________________________");
		System.out.println("Enter copyUninstallerFiles");
		
		String executeCommand = new String();
		String sourceFile = UNINSTALL_WINDOWS;
		String destinationFile = ".com.zerog.registry.xml";
		String os_directory = customCodePanelProxy.substitute("$OS_DIRECTORY$");
		String platform = customCodePanelProxy.substitute("$PLATFORM_$");
		
		// The comparison ignores case; anything that is neither the 64-bit nor the 2K location
		// falls back to the XP descriptor.
		if(os_directory.equalsIgnoreCase(_64_WINDOWS))
		{
			sourceFile = UNINSTALL_64;
		}
		else if(os_directory.equalsIgnoreCase(_WINNT))
		{
			sourceFile = UNINSTALL_WINNT;
		}
		
		// Platform "2" adds /Y, so a destination file left by an earlier machine is overwritten
		// without a prompt.
		if(platform.equals("1"))
		{
			executeCommand = "xcopy"+" /i /s "+
				_user_install_directory+UNINSTALLDATA_DIR+sourceFile+" "+
				_user_install_directory+UNINSTALLDATA_DIR+destinationFile;
		}
		else if(platform.equals("2"))
		{
			executeCommand = "xcopy"+" /Y /i "+
				_user_install_directory+UNINSTALLDATA_DIR+sourceFile+" "+
				_user_install_directory+UNINSTALLDATA_DIR+destinationFile;
		}
		System.out.println(executeCommand);
		CommandLineExecute nt = null;
		nt = new CommandLineExecute(executeCommand, true);
		if(nt != null)
		{
			System.out.println("Output:"+nt.outputString);
			System.out.println("Error:"+nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+executeCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		
		System.out.println("Exit copyUninstallerFiles");
		System.out.println("_________________________________________");
	}

/**
 * Replaces uninstaller.jar in the target's UninstallerData folder with a layout-specific copy for
 * the 2K and 64-bit layouts; any other layout keeps the jar from the tree copy. It must run after
 * copyFiles, so the layout-specific jar is the one left in place.
 */
private void copyUninstallerJar()
	{
		
		System.out.println("_________________________________________");
		System.out.println("Enter copyUninstallerJar");
		
		String executeCommand = new String();
		String jarFile = "uninstaller.jar";
		String os_directory = customCodePanelProxy.substitute("$OS_DIRECTORY$");
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
		String mainInstallDir = customCodePanelProxy.substitute("$MAIN_INSTALL_DIR$");
		
		if(os_directory.equalsIgnoreCase(_WINNT))
		{
			executeCommand = "xcopy /i /s /y "+_user_install_directory+
				UNINSTALLDATA_DIR+"winnt_jar\\"+
				jarFile+" "+mountLetter+mainInstallDir+UNINSTALLDATA_DIR+jarFile;
		}
		else if(os_directory.equalsIgnoreCase(_64_WINDOWS))
		{
			// /Y and /y are the same xcopy switch; both overwrite the jar that came with the tree.
			executeCommand = "xcopy /Y /i "+_user_install_directory+
				UNINSTALLDATA_DIR+"windows64_jar\\"+
				jarFile+" "+mountLetter+mainInstallDir+UNINSTALLDATA_DIR+jarFile;
		}
		else
		{
			System.out.println("Not winnt or windows 64 so no need to copy jar");
			System.out.println("Exit copyUninstallerJar");
			System.out.println("_________________________________________");
			return;
		}
		
		System.out.println(executeCommand);
		CommandLineExecute nt = null;
		nt = new CommandLineExecute(executeCommand, true);
		if(nt != null)
		{
			System.out.println("Output:"+nt.outputString);
			System.out.println("Error:"+nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+executeCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		
		System.out.println("Exit copyUninstallerJar");
		System.out.println("_________________________________________");
	}

	
	
	/**
	 * Copies the spop folder to the target only when spop\database_cfg.xml is not there yet, so an
	 * existing database configuration on a machine being reinstalled is left untouched.
	 */
	private void dbcfgExists()
	{
		System.out.println("_____________________________________________");
		System.out.println("Enter InstallSingleMachinePanel.dbcfgExists");
		String mainInstallDir = customCodePanelProxy.substitute("$MAIN_INSTALL_DIR$");
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
		String tempDir = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
		String executeCommand = new String();
		String checkDirectory = "";
		checkDirectory = mountLetter + mainInstallDir + "\\spop\\database_cfg.xml";
		File testFile = new File(checkDirectory);
		if(testFile.isFile())
		{
			System.out.println("Found database_cfg.xml, doing nothing.");
		}
		else
		{
			// /s brings subfolders, and platform "2" adds /Y to overwrite without prompting.
			String platform = customCodePanelProxy.substitute("$PLATFORM_$");
			if(platform.equals("1"))
			{
				executeCommand = "xcopy"+" /i /s "+tempDir+"\\spop "+
					mountLetter+mainInstallDir+"\\spop";
			}
			else if(platform.equals("2"))
			{
				executeCommand = "xcopy"+" /Y /i /s "+tempDir+"\\spop "+
					mountLetter+mainInstallDir+"\\spop";
			}
			System.out.println(executeCommand);
			CommandLineExecute nt = null;
			nt = new CommandLineExecute(executeCommand, true);
			if(nt != null)
			{
				System.out.println("Output:"+nt.outputString);
				System.out.println("Error:"+nt.errorString);
				if(nt.exceptionError == 1)
				{
					CustomError error = (CustomError)access.getService(CustomError.class);
					error.appendError("InstallSingleMachinePanel Class, Command: \n" 
						+executeCommand+"\nCommand Line Execution output: "
						+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
						97);
					error.log();
				}
			}
			else
			{
				System.out.println("Command DID NOT execute!");
			};
		}

		System.out.println("Exit InstallSingleMachinePanel.dbcfgExists");
		System.out.println("_____________________________________________");
	}

	
	/**
	 * Removes the mapping made by mountDriveLetter, using the letter stored in $MOUNT_PATH_DIR$,
	 * for example net use F: /d.
	 */
	private void unmountDriveLetter()
	{
		System.out.println("_________________________________________");
		System.out.println("Enter unmountDriveLetter");
		
		String mountLetter = customCodePanelProxy.substitute("$MOUNT_PATH_DIR$");
		String executeCommand = "net use " + mountLetter + " /d";
		System.out.println(executeCommand);
		CommandLineExecute nt = null;
		nt = new CommandLineExecute(executeCommand, true);
		if(nt != null)
		{
			System.out.println("Output:"+nt.outputString);
			System.out.println("Error:"+nt.errorString);
			if(nt.exceptionError == 1)
			{
				CustomError error = (CustomError)access.getService(CustomError.class);
				error.appendError("InstallSingleMachinePanel Class, Command: \n" 
					+executeCommand+"\nCommand Line Execution output: "
					+nt.outputString+"\nCommand Line Execution error: "+nt.errorString+"\n",
					97);
				error.log();
			}
		}
		
		System.out.println("Exit unmountDriveLetter");
		System.out.println("_________________________________________");
	}
	
	/**
	 * Writes eight Add/Remove Programs values for the agent on the remote machine, choosing the
	 * reg syntax and key by $OS_DIRECTORY$. The 2K layout uses the older syntax with reg.exe from
	 * _scDirectory, the 64-bit layout writes under Wow6432Node, and the rest use the standard key
	 * with /v, /d and /f.
	 */
	private void add_remove_programs_registryentries(String machine_name)
	{
		System.out.println("_________________________________________");
		System.out.println("Enter add_remove_programs_registryentries");
		String os_directory = customCodePanelProxy.substitute("$OS_DIRECTORY$");
		String userPath = customCodePanelProxy.substitute("$USER_PATH_DIR$");
		String mainInstallDir = customCodePanelProxy.substitute("$MAIN_INSTALL_DIR$");
		// $USER_PATH_DIR$ C: and main directory \Agent give C:\Agent, which is stored as
		// InstallLocation and used to build UninstallString.
		String InstallPath_DATA4 = userPath +mainInstallDir;
		// InstallDate is the local time of this run, in Date.toString form.
		String Time_DATA3 = new Date().toString();
		String totalCommand = new String();
		String[] commandVector = new String[8];
		// The older syntax packs key\name=data into one quoted argument and names the machine
		// last.
		if(os_directory.equalsIgnoreCase(_WINNT))
		{
			commandVector[0] = new String(_scDirectory+
				"\\"+REG_COMMAND+ADD+"\""+REG_ADD_REMOVE_BODY+"\\"+REG_ADD_REMOVE_NAME0+"="+
				REG_ADD_REMOVE_DATA0+"\" \\\\"+machine_name);
			commandVector[1] = new String(_scDirectory+
				"\\"+REG_COMMAND+ADD+"\""+REG_ADD_REMOVE_BODY+"\\"+REG_ADD_REMOVE_NAME1+"="+
				REG_ADD_REMOVE_DATA1+"\" \\\\"+machine_name);
			commandVector[2] = new String(_scDirectory+
				"\\"+REG_COMMAND+ADD+"\""+REG_ADD_REMOVE_BODY+"\\"+REG_ADD_REMOVE_NAME2+"="+
				REG_ADD_REMOVE_DATA2+"\" \\\\"+machine_name);
			commandVector[3] = new String(_scDirectory+
				"\\"+REG_COMMAND+ADD+"\""+REG_ADD_REMOVE_BODY+"\\"+REG_ADD_REMOVE_NAME3+"="+
				Time_DATA3+"\" \\\\"+machine_name);
			commandVector[4] = new String(_scDirectory+
				"\\"+REG_COMMAND+ADD+"\""+REG_ADD_REMOVE_BODY+"\\"+REG_ADD_REMOVE_NAME4+"="+
				InstallPath_DATA4+"\" \\\\"+machine_name);
			commandVector[5] = new String(_scDirectory+
				"\\"+REG_COMMAND+ADD+"\""+REG_ADD_REMOVE_BODY+"\\"+REG_ADD_REMOVE_NAME5+"="+
				REG_ADD_REMOVE_DATA5+"\" \\\\"+machine_name);
			commandVector[6] = new String(_scDirectory+
				"\\"+REG_COMMAND+ADD+"\""+REG_ADD_REMOVE_BODY+"\\"+REG_ADD_REMOVE_NAME6+"="+
				REG_ADD_REMOVE_DATA6+"\" \\\\"+machine_name);
			// The inner escaped quotes are kept in the stored value, so the uninstaller path is
			// saved wrapped in quotes although it contains spaces.
			commandVector[7] = new String(_scDirectory+
				"\\"+REG_COMMAND+ADD+"\""+REG_ADD_REMOVE_BODY+"\\"+REG_ADD_REMOVE_NAME7+"=\\\""+
				InstallPath_DATA4+REG_ADD_REMOVE_DATA7+"\\\"\" \\\\"+machine_name);
		}
		else if(os_directory.equalsIgnoreCase(_64_WINDOWS))
		{
			// /f overwrites existing values without prompting, so a reinstall replaces the old
			// entries; values containing spaces are quoted after /d.
			commandVector[0] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY_64+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME0+REG_DATA_FLAG+REG_ADD_REMOVE_DATA0+REG_F_FLAG);
			commandVector[1] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY_64+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME1+REG_DATA_FLAG+
				"\""+REG_ADD_REMOVE_DATA1+"\""+REG_F_FLAG);
			commandVector[2] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY_64+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME2+REG_DATA_FLAG+REG_ADD_REMOVE_DATA2+REG_F_FLAG);
			commandVector[3] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY_64+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME3+REG_DATA_FLAG+
				"\""+Time_DATA3+"\""+REG_F_FLAG);
			commandVector[4] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY_64+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME4+REG_DATA_FLAG+
				"\""+InstallPath_DATA4+"\""+REG_F_FLAG);
			commandVector[5] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY_64+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME5+REG_DATA_FLAG+REG_ADD_REMOVE_DATA5+REG_F_FLAG);
			commandVector[6] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY_64+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME6+REG_DATA_FLAG+
				"\""+REG_ADD_REMOVE_DATA6+"\""+REG_F_FLAG);
			commandVector[7] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY_64+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME7+REG_DATA_FLAG+"\"\\\""+
				InstallPath_DATA4+REG_ADD_REMOVE_DATA7+"\\\"\""+REG_F_FLAG);
		}
		else //default windows directory
		{
			// Any layout other than 2K and 64-bit, XP included, writes the standard key.
			commandVector[0] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME0+REG_DATA_FLAG+REG_ADD_REMOVE_DATA0+REG_F_FLAG);
			commandVector[1] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME1+REG_DATA_FLAG+
				"\""+REG_ADD_REMOVE_DATA1+"\""+REG_F_FLAG);
			commandVector[2] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME2+REG_DATA_FLAG+REG_ADD_REMOVE_DATA2+REG_F_FLAG);
			commandVector[3] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME3+REG_DATA_FLAG+
				"\""+Time_DATA3+"\""+REG_F_FLAG);
			commandVector[4] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME4+REG_DATA_FLAG+
				"\""+InstallPath_DATA4+"\""+REG_F_FLAG);
			commandVector[5] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME5+REG_DATA_FLAG+REG_ADD_REMOVE_DATA5+REG_F_FLAG);
			commandVector[6] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME6+REG_DATA_FLAG+
				"\""+REG_ADD_REMOVE_DATA6+"\""+REG_F_FLAG);
			commandVector[7] = new String(REG_COMMAND+ADD+"\"\\\\"+machine_name + "\\"+REG_ADD_REMOVE_BODY+
				"\""+REG_VALUE_FLAG+REG_ADD_REMOVE_NAME7+REG_DATA_FLAG+"\"\\\""+
				InstallPath_DATA4+REG_ADD_REMOVE_DATA7+"\\\"\""+REG_F_FLAG);
		}
			
		CommandLineExecute nt = null;
		// The commands run in index order and their outputs are not inspected, so a failed
		// registry write does not change the install result.
		for(int r = 0 ; r < commandVector.length ; r++)
		{
			totalCommand = commandVector[r];
			System.out.println(totalCommand);
			try
			{
				nt = new CommandLineExecute(totalCommand, true);
			}
			catch(Exception e)
			{
			}
		}
		System.out.println("Exit add_remove_programs_registryentries");
		System.out.println("_________________________________________");
	}

}
