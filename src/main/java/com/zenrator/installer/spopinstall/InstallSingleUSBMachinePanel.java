/*
 * Installs a Windows service on each machine in an installer-supplied list. It maps a remote
 * share, copies files and drives sc.exe, all from a background thread. setupUI pulls share names,
 * Windows directory paths and other installer variables into fields. panelIsDisplayed then runs
 * runSingleInstall for each machine and writes successes and failures to the text area. Each
 * install checks reachability, mounts a share through getDriveLetter (prompting through
 * getUserInfo when credentials are needed) and finds the Windows directory, then stops, deletes,
 * copies, creates, configures and starts the service before unmounting. The steps pass results
 * through shared fields and installer variables such as $MOUNT_PATH_DIR$, so they must run in this
 * order.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zenrator.installer.util.UndeterminedProgressMonitor;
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
import javax.swing.SwingUtilities;

/**
 * 
 * This custom panel is used to install defender on the actual machine in question.
 * Runs through a series of checks
 */

public class InstallSingleUSBMachinePanel extends CustomCodePanel
{
    private static final String _SYSTEM_DIR = "\\system32";
    /**
     * Relative Windows directory paths for the 2000, XP and 64-bit layouts;
     * windowsDirectoryLocator appends them to the mounted drive letter, and every setupUI call
     * refreshes them from installer variables.
     */
    private String _WINNT = new String();
    private String _WINDOWS = new String();
    private String _64_WINDOWS = new String();
    
    /**
     * The sc subcommands are padded with spaces so they concatenate straight between the machine
     * argument and the service name, giving e.g. <install dir>\sc.exe \\HOST query SVC.
     */
    private static final String SC_COMMAND = "\\sc.exe";
    private static final String QUERY = " query ";
    private static final String STOP = " stop ";
    private static final String DELETE = " delete ";
    private static final String START = " start ";
    private static final String CREATE = " create ";
    private static final String FAILURE = " failure ";
    private static final String CONFIG = " config ";
    private static final String REG_COMMAND = "reg.exe";
    private static final String REG_PATH = "HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    private static final String REG_DATA = "ProductName";
    private static final String REG_VALUE_FLAG = " /v ";

    // these variables are created by installer at startup
    Vector _machine_list = new Vector();
    /**
     * The installer's source directory; copyFiles prefixes it to _usb_directory to form the xcopy
     * source.
     */
    private String _user_install_directory = "";
    private String _usb_directory = "";
    /**
     * Service name passed as the last argument of every sc.exe command.
     */
    private String _USBserviceName = "";
    /**
     * Directory holding sc.exe; it is filled from the same installer variable as
     * _user_install_directory.
     */
    private String _scDirectory = "";
    /**
     * Counts accepted credential prompts in getUserInfo; while it is above zero, getDriveLetter
     * adds the password and /USER option to net use. It is back at 0 whenever getUserInfo returns.
     */
    private int _useLogin = 0;
    private String _userName = new String();
    private String _password = new String();
    private String _domainName = new String();
    /**
     * When this equals "1", an authentication failure during net use still returns the letter but
     * leaves _needUserName false, so no credentials are asked for.
     */
    private String _noPassword = null;
    /**
     * Rewritten by getDriveLetter on each net use that returns a letter or hits a missing share;
     * true only after an authentication failure while $NO_PASSWORD$ is not "1".
     */
    private boolean _needUserName = false;
    /**
     * Suffix appended to the machine name in the failure list; runSingleInstall and getUserInfo
     * set it as a step fails.
     */
    private String _reasonFailed = new String();
    // set flag that the panel has loaded once.  That means it has run through once
    private boolean _hasInitialized = false;
	/**
	 * runSingleInstall sets this true just before copying and reads it after unmounting;
	 * copyFiles, createUSBService and startUSBService clear it when their command fails.
	 */
	private boolean _worked = false;
	/**
	 * Share names tried in order by runSingleInstall: index 0 XP, 1 2000, 2 64-bit, matching the
	 * installer variables read in setupUI.
	 */
	private String []_drives = new String[3];
	
    GridBagLayout _gridBagLayout1 = new GridBagLayout();
    
    JScrollPane _installScrollPane = new JScrollPane();
    JTextArea _installTextArea = new JTextArea();
    
    /**
     * Proxy kept from setupUI; here it is used only to fetch the CustomError service for logging.
     */
    CustomCodePanelProxy _access;
    
    /**
     * Provides access to product specific (intrainstall)API via the custom code panel.
     */
    public boolean setupUI( CustomCodePanelProxy custom_code_panel_proxy )
    {
        System.out.println("___________________________________________________\n");
        System.out.println("Enter InstallSingleUSBMachinePanel.setupUI\n");
    
        _access = custom_code_panel_proxy;
        
        // Drive shares and Windows paths are reread on every call, outside the initialization
        // guard below.
        _drives[0] = new String();
        _drives[0] = custom_code_panel_proxy.substitute("$XP_DRIVE_LETTER$");
        _drives[1] = new String();
        _drives[1] = custom_code_panel_proxy.substitute("$2K_DRIVE_LETTER$");
        _drives[2] = new String();
        _drives[2] = custom_code_panel_proxy.substitute("$64_DRIVE_LETTER$");
        _WINNT = custom_code_panel_proxy.substitute("$2K_LOCATION$");
        _WINDOWS = custom_code_panel_proxy.substitute("$XP_LOCATION$");
        _64_WINDOWS = custom_code_panel_proxy.substitute("$64_LOCATION$");
        // if panel has initiazed before, don't rerun the initializing setup
        //  especially since it takes part of the info from other fields
        //  which can get changed while this panel is displayed
        if( !_hasInitialized )
        {
            try
            {
                // The layout is built only once, since jbInit adds the scroll pane to the panel
                // each time it runs.
                jbInit();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        
            // _hasInitialized turns true only when the install thread finishes, so until then each
            // setupUI call rereads these variables.
            _machine_list = (Vector)customCodePanelProxy.getVariable( "$MACHINE_LIST$" );
            // directory where installer files are located
            _user_install_directory = customCodePanelProxy.substitute( "$USER_INSTALL_DIR$" );
            // directory where the USB files are store in the installation program file
            _usb_directory = customCodePanelProxy.substitute( "$USB_INSTALL_DIR$" );
            // used to find host and remote directory location of sc.exe
            _scDirectory = customCodePanelProxy.substitute( "$USER_INSTALL_DIR$" );
            // name of the service that will be reported in the SCM
            _USBserviceName = customCodePanelProxy.substitute( "$USB_SERVICE_NAME$" );
            // value of no password allowed.  Check for later
            _noPassword = customCodePanelProxy.substitute( "$NO_PASSWORD$" );
        }
        return true;
    }

    /**
     * This method is called when the panel is displayed.
     * Process the list of machines and add them to machine list display
     */
    public void panelIsDisplayed()
    {
        // errorList entries are the machine name plus _reasonFailed, and they are printed only
        // after every machine has been processed.
        Vector installed = new Vector();
        Vector errorList = new Vector();
    	// don't rerun if already initialized
       	if( !_hasInitialized )
       	{
			// Heading written before the loop starts; machine names are appended below it as each
			// install succeeds.
			_installTextArea.append( "\nUSB Defender was installed on the following machines:\n" );
			
			// find the parent frame so the progress monitor is drawn on top of it
			final JFrame frame = (JFrame)SwingUtilities.
											getAncestorOfClass(JFrame.class, 
															   this);
			// Progress monitor with no definite end; setNote updates its caption for each machine,
			// and it is hidden once the loop ends.
			final UndeterminedProgressMonitor upm = new UndeterminedProgressMonitor( frame, true, false, "Installing USB Defender", "" );
			
			// Installs run off the calling thread; the thread is not started here but handed to
			// upm.launch.
			Thread thread = new Thread(  new Runnable()
												  {
													  public void run()
													  {
														  for ( int i = 0; i < _machine_list.size(); i++)
														  {
														  		int j =0;
														  		String tempMachine = (String)_machine_list.elementAt( i );
														  		j = i+1;
														  		// For the second of five machines the note reads
														  		// "Installing [HOST]  (USB Defender 2 of 5)..."; j
														  		// is the 1-based position.
														  		upm.setNote( "Installing [" + tempMachine + "]  (USB Defender " + j +
														  		" of " + _machine_list.size() + ")..." );
														 	
														 		// Success is shown right away, while a failure is
														 		// queued with its reason for the summary written
														 		// after the loop.
														 		if( runSingleInstall( tempMachine ) )
														 		{
														 			_installTextArea.append( tempMachine +"\n" );
														 			_installTextArea.repaint();
														 			installed.addElement( tempMachine );
														 		}
														 		else
														 		{
														 			errorList.addElement( tempMachine + _reasonFailed );
														 		}
														 }
														 
														 _installTextArea.append( "\n*********************************************" );
														 _installTextArea.append( "\nUSB Defender was not installed on the following machines:\n" );
														 for( int i = 0; i < errorList.size(); i++ )
														 {
														 	String tempMachine = (String)errorList.elementAt( i );
														 	_installTextArea.append( tempMachine + "\n" );
														 }

														 // Set only after every machine is processed, so a
														 // later redisplay skips both the install loop and
														 // setupUI's variable reads.
														 _hasInitialized = true;
														 upm.setVisible( false );
													}
								 						}  );
			upm.launch( thread );
       	}
    }

    
    /**
     * Builds the panel layout.
     */
    private void jbInit() throws Exception
    {
        // The text area sits in a scroll pane with 350 by 239 pixels of internal padding and no
        // horizontal scrollbar; word wrapping keeps long lines visible.
        this.setLayout( _gridBagLayout1 );
        _installScrollPane.setHorizontalScrollBarPolicy( javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

        _installTextArea.setText( "" );
        _installTextArea.setWrapStyleWord( true );
        _installTextArea.setLineWrap( true );
        
        this.add( _installScrollPane, new GridBagConstraints( 7, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 350, 239 ) );
        
        _installScrollPane.getViewport().add( _installTextArea, null );
        
    }
	
	/**
	 * Install individual single machine
	 */
	private boolean runSingleInstall( String machine_name )
	{
		// i indexes _drives: the loop tries the XP, 2000 and 64-bit shares in turn and returns as
		// soon as one share mounts and a Windows directory is found on it.
		int i = 0;
		
/////	Check the machine can be reached
		if( serviceExists( machine_name ) )
		{
		/////* Map computer drive location
			for ( i = 0; i < 3; i++ )
			{
				// mountDriveLetter returns true both on a real mount and on an authentication
				// failure; _needUserName tells the two cases apart.
				if( mountDriveLetter( machine_name, _drives[i] ) )
				{
					// Credentials are prompted for up to three times; if none of them mount, this
					// machine fails without trying the remaining shares.
					if( _needUserName )
					{
					/////* Get username and password
						if( !getUserInfo( machine_name, i ) )
						{
							_reasonFailed = " - Invalid username/password.";
							return false;
						}
					}
					// locate the windows directory on the mounted drive
					if( windowsDirectoryLocator() )
					{
				////*Stop USB service
						stopUSBService( machine_name );
						
					////*Delete USB service
						deleteUSBService( machine_name );
					
					////*Copy files to drive
						_worked = true;
						// _worked is set before copying so that copyFiles, createUSBService and
						// startUSBService can each clear it. The stop, delete and failure-action
						// steps never touch it, so stopping or deleting a service that is absent
						// does not fail the install.
						copyFiles();
					
					////*Create USB service
						createUSBService( machine_name );
					
					////*Set USB failure action
						setUSBFailureAction( machine_name );
					
					////*Start USB service
						startUSBService( machine_name );
					
					/////*Unmount computer drive
						unmountDriveLetter();
						// Checked only after unmounting, so the share is released whether or not
						// the steps succeeded.
						if( !_worked )
						{
							_reasonFailed = " - Unable to copy files, create or start the service.";
							return false;
						}
						
						return true;
					}
					else if( i == 1 )
					{
						// Failure reasons in this loop are recorded only when i == 1, the second
						// share.
						_reasonFailed = " - No password given/No windows directory found.";
						unmountDriveLetter();
					}
				}
				else if ( i == 1 )
				{
					_reasonFailed = " - No available resources to mount to.";
				}
			}
			
		}
		else
		// machine is unreachable or the service query failed
		{
			// false is also returned here when sc.exe could not be run at all, since serviceExists
			// treats a missing execution as false.
			_reasonFailed = "- Unable to create service, or machine is unreachable.";
		}
		
		return false;
	}
	
	/**
	 * Retrieve username and password info
	 * try to mount 3 times.  If it fails after 3 tries, fail that machine.
	 */
	private boolean getUserInfo( String machine_name, int whichDrive )
	{
		// _useLogin is both the loop counter and the flag that makes getDriveLetter pass
		// credentials; setting it to 3 ends the loop early.
		boolean retVal = false;
		_useLogin = 0;
		while( _useLogin < 3 )
		{
			final JFrame frame = (JFrame)SwingUtilities.
											getAncestorOfClass(JFrame.class, 
															   this);
			// The dialog is owned by the installer frame, and its result is read as soon as
			// setVisible returns.
			DomainAdminPasswordDialog getUserNameAndPassword = new DomainAdminPasswordDialog( frame, machine_name );
			getUserNameAndPassword.setVisible( true );
			
			if( !getUserNameAndPassword.isCancelled() )
			{
				_useLogin++;
				_userName = getUserNameAndPassword.getUserName();
				_password = getUserNameAndPassword.getPassword();
				// A non-empty domain becomes a "DOM\" style prefix on the user name in the net use
				// /USER option.
				_domainName = setupDomainName( getUserNameAndPassword.getDomainName() );
				// mountDriveLetter rewrites _needUserName, and it stays false only when the mount
				// did not fail on authentication, which ends the loop with success. Each retry
				// starts at the letter that the previous attempt stored in $MOUNT_PATH_DIR$.
				if( mountDriveLetter( machine_name, _drives[whichDrive] ) && !_needUserName )
				{
					_useLogin = 3;
					retVal = true;
				}
			}
			else
			{
			////** return handled failed message and go to next machine
				_useLogin = 3;
				// Cancelling ends prompting for this machine at once, without using the remaining
				// attempts.
				_reasonFailed = " - Unable to mount drive letters: " + _drives[0] +
								" or " + _drives[1] + ".\n" +
								"Or Credentials provided" +
								"are invalid.";
			}
		}
		
		// Reset so that later mounts, including the next machine's first try, run without
		// credentials.
		_useLogin = 0;
		return retVal;
	}
	
	/**
	 * Check if the service exists
	 */
	private boolean serviceExists( String machine_name )
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter serviceExists" );
		String totalCommand = new String();
		// Builds e.g. <install dir>\sc.exe \\HOST query SVC.
		totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name + QUERY + _USBserviceName;
		
		CommandLineExecute execution = null;
		System.out.println( totalCommand );
		try
    	{
        	// An exception while running the command leaves execution null, which ends in false.
        	execution = new CommandLineExecute( totalCommand, true );
        }
        catch ( Exception e )
        {}
        
        if ( execution != null )
        {
        	System.out.println("Output: "+execution.outputString);
        	System.out.println("Error: "+execution.errorString);
        	// An exceptionError of 1 is logged through the installer's CustomError service, but
        	// the result below is still decided from the output text.
        	if ( execution.exceptionError == 1 )
			{
				// error occurred so log the problem
				CustomError error = (CustomError)_access
                        .getService( CustomError.class);
				error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + totalCommand +
										"\nCommand Line Execution output: " + execution.outputString +
										"\nCommand Line Execution error: " + execution.errorString + "\n" ,
										97 );
				error.log();
			}
			/** an RPC unavailable message means the machine can't be reached.
			 * Any other output is treated as the machine being reachable.
			*/
			String tempOutput = new String();
			tempOutput = execution.outputString;
			tempOutput = tempOutput.trim();
			// Only output containing both "RPC" and "unavailable" returns false. Any other output
			// returns true, whatever the query reports about the service itself, so this tests
			// reachability rather than existence.
			if( tempOutput.indexOf( "RPC" ) == -1 )
			{
				return true;
			}
			else
			{
				if( tempOutput.indexOf( "unavailable" ) != -1 )
				{
					return false;
				}
				return true;
			}
        }
        else
        {
        	System.out.println("Unable to run installer");
        }
            
		return false;
	}
	
	/**
	 * create net use domain information
	 * 
	 * @param domainName
	 */
	private String setupDomainName ( String domainName )
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter setupDomainName" );
		String finished = new String();
		// Example: "DOM" gives "DOM\", making the option /USER:DOM\name; null or "" gives "",
		// making it /USER:name.
		if ( domainName != null )
		{
			if ( domainName.length() > 0 )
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
		System.out.println( "Exit setupDomainName" );
		System.out.println( "_________________________________________" );
		return finished;
	}
	
	/**
	 * find a drive letter to mount the installation drive to.
	 */
	private boolean mountDriveLetter( String machine_name, String drive )
	{
		String tempLetter = null;
		System.out.println( "_________________________________________" );
		System.out.println( "Enter MountDriveLetterAction" );
		// The search starts at the letter last stored in $MOUNT_PATH_DIR$, and the letter found is
		// written back there. windowsDirectoryLocator, copyFiles and unmountDriveLetter all read
		// it from that variable.
		String mountLetter = customCodePanelProxy.substitute( "$MOUNT_PATH_DIR$" );
		tempLetter = getDriveLetter(mountLetter, machine_name, drive);
		
		if ( tempLetter == null )
		{
			System.out.println( "Failed to acquire a drive letter" );
			// A null result covers both a missing share and running out of letters.
			return false;
		}
		else
		{
			customCodePanelProxy.setVariable("$MOUNT_PATH_DIR$", tempLetter );
		}
		return true;
	}
	
	/**
	 * Map the remote share to a drive letter, starting at the given letter
	 * and moving on until one works or Z is reached.
	 */
	private String getDriveLetter(String startLetter, String machineName,
								  String driveLetter)
	{
		boolean notMounted = true;
		// Only the first character of the start value is used, upper-cased; e.g. "f:" gives 'F'.
		char tempLetter = startLetter.toUpperCase().charAt(0);
		String executeCommand = "";
		String loggedCommand = "";
		// With letter 'F', machine HOST and share name S, the command becomes net use F: \\HOST\S.
		String partialCommand = ": \\\\" + machineName + "\\" +
		driveLetter;
		
		// Loops until a return: each pass runs net use once and then either returns or moves on to
		// the next letter.
		while ( true )
		{
			if ( _useLogin > 0 )
			{
				// Credentials go on the command line only while getUserInfo is prompting, that is
				// while _useLogin is above zero.
				executeCommand = "net use " + tempLetter + partialCommand + " " + _password + " /USER:" + _domainName + _userName;
				// keep the password out of the console and the error log
				loggedCommand = "net use " + tempLetter + partialCommand + " ******** /USER:" + _domainName + _userName;
			}
			else
			{
				executeCommand = "net use " + tempLetter + partialCommand;
				loggedCommand = executeCommand;
			}
			
			System.out.println("COMMAND LINE COMMAND: " + loggedCommand);
			CommandLineExecute execution = null;
		
    		execution = new CommandLineExecute(executeCommand, true);
    
        	if ( execution!= null )
        	{
        		if ( execution.exceptionError == 1 )
				{
					// error occurred so log the problem
					CustomError error = (CustomError)_access
						.getService( CustomError.class);
					error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + loggedCommand +
											"\nCommand Line Execution output: " + execution.outputString +
											"\nCommand Line Execution error: " + execution.errorString +
											"\n" , 97 );
					error.log();
	  			} 
				String tempOutput = execution.outputString;
				String tempError = execution.errorString;
				tempError = tempError.trim();
				
				System.out.println("Output:"+execution.outputString);
            	System.out.println("Error:"+execution.errorString +"*");
            
            	System.out.println("*****************************");
            	// Authentication failures return the letter even though nothing was mounted, so
            	// the caller can retry the same letter with credentials; whether it asks for them
            	// depends on $NO_PASSWORD$.
            	if ( execution.errorString.indexOf("unknown user name or bad password") > -1 )
            	{
            		if ( !_noPassword.equals("1") )
            		{
	            		_needUserName = true;
	            		return String.valueOf(tempLetter) + ":";
	            	}
	            	else
					{
						_needUserName = false;
						return String.valueOf(tempLetter) + ":";
					} 
            	}
            	else if ( execution.outputString.indexOf("password is invalid") > -1 )
            	{
            		if ( !_noPassword.equals("1") )
            		{
	            		_needUserName = true;
	            		return String.valueOf(tempLetter) + ":";
	            	}
	            	else
					{
						_needUserName = false;
						return String.valueOf(tempLetter) + ":";
					}
            	}
            	else if ( execution.outputString.indexOf("network name cannot") > -1 )
            	{
            		// the share does not exist on this machine, so another drive is tried
            		_needUserName = false;
            		// Unlike other errors, this message stops the letter search at once instead of
            		// trying the next letter.
            		return null;
            	}
            	else if ( execution.outputString.indexOf("password or user name is invalid") > -1 )
            	{
            		if ( !_noPassword.equals("1") )
            		{
	            		_needUserName = true;
	            		return String.valueOf(tempLetter) + ":";
	            	}
	            	else
					{
						_needUserName = false;
						return String.valueOf(tempLetter) + ":";
					}
            	}
            	
            	// A trimmed empty error stream counts as a successful mount. Otherwise the next
            	// letter is tried, e.g. F then G, up to Z, after which null is returned.
            	if( tempError.equals("") )
				{
					_needUserName = false;
					return String.valueOf(tempLetter) + ":";
				}
				else if ( tempLetter == 'z' || tempLetter == 'Z' )
				{
					return null;
				}
				else
				{
					// Incrementing the char moves to the next letter; because the start letter was
					// upper-cased, the search ends at 'Z'.
					tempLetter++;
				}
			}
		}
	}
	
	/**
	 * stop the USB service
	 */
	private void stopUSBService( String machine_name )
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter stopUSBService" );
		String totalCommand = new String();
		// The outcome of sc stop is only printed and logged, never stored, so a service that is
		// not running or not installed does not fail the install.
		totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name + 
		STOP + _USBserviceName;
		
		CommandLineExecute execution = null;
		System.out.println( totalCommand );
		try
    	{
        	execution = new CommandLineExecute( totalCommand, true );
        }
        catch ( Exception e )
        {}
        
        if ( execution != null )
        {
        	System.out.println("Output: "+execution.outputString);
        	System.out.println("Error: "+execution.errorString);
        	if ( execution.exceptionError == 1 )
			{
				// error occurred so log the problem
				CustomError error = (CustomError)_access
                        .getService( CustomError.class);
				error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + totalCommand +
										"\nCommand Line Execution output: " + execution.outputString +
										"\nCommand Line Execution error: " + execution.errorString + "\n" ,
										97 );
				error.log();
			}
        }
        else
        {
        	System.out.println("Unable to run command");
        }
        
        System.out.println("Exit stopUSBService");
        System.out.println( "_________________________________________" );	
	}
	
	/**
	 * Delete the USB service
	 */
	private void deleteUSBService( String machine_name )
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter deleteUSBService" );
		String totalCommand = new String();
		// Removes any service of this name before createUSBService registers it again; as with the
		// stop step, failures are only printed and logged.
		totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name +
		DELETE + _USBserviceName;
		
		CommandLineExecute execution = null;
		System.out.println( totalCommand );
		try
    	{
        	execution = new CommandLineExecute( totalCommand, true );
        }
        catch ( Exception e )
        {}
        
        if ( execution != null )
        {
        	System.out.println("Output: "+execution.outputString);
        	System.out.println("Error: "+execution.errorString);
        	if ( execution.exceptionError == 1 )
			{
				// error occurred so log the problem
				CustomError error = (CustomError)_access
                        .getService( CustomError.class);
				error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + totalCommand +
										"\nCommand Line Execution output: " + execution.outputString +
										"\nCommand Line Execution error: " + execution.errorString + "\n" ,
										97 );
				error.log();
			}
        }
        else
        {
        	System.out.println("Unable to run command");
        }
        
        System.out.println("Exit deleteUSBService");
        System.out.println( "_________________________________________" );	
	}
	
	/**
	 * Create the USB service on the target machine.
	 */
	private void createUSBService( String machine_name )
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter createUSBService" );
		
		String displayName = customCodePanelProxy.substitute( "$USB_DISPLAY_NAME$" );
		// binPath uses $USER_PATH_DIR$, the target's local drive letter set by
		// windowsDirectoryLocator, rather than the mounted letter, because the target's service
		// manager resolves the path locally.
		String userPath = customCodePanelProxy.substitute( "$USER_PATH_DIR$" );
		String mainInstallDir = customCodePanelProxy.substitute( "$MAIN_INSTALL_DIR$" );
    	
		String totalCommand = new String();
		totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name +
		CREATE + _USBserviceName + " binPath= \"" + userPath + mainInstallDir + "\\USBDefender\\usbdefender.exe\" " +
		"DisplayName= \"" + displayName + "\" " + "type= own " + "start= auto";
		
		CommandLineExecute execution = null;
		System.out.println( totalCommand );
		try
    	{
        	execution = new CommandLineExecute( totalCommand, true );
        }
        catch ( Exception e )
        {}
        
        if ( execution != null )
        {
        	System.out.println("Output: "+execution.outputString);
        	System.out.println("Error: "+execution.errorString);
        	if ( execution.exceptionError == 1 )
			{
				// error occurred so log the problem
				CustomError error = (CustomError)_access
                        .getService( CustomError.class);
				error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + totalCommand +
										"\nCommand Line Execution output: " + execution.outputString +
										"\nCommand Line Execution error: " + execution.errorString + "\n" ,
										97 );
				error.log();
			}
        }
        else
        {
        	System.out.println("Unable to run command");
        }
        
        // A null execution, a logged exception or any nonzero exit code clears _worked.
        if ( execution == null || execution.exceptionError == 1 || execution.exitCode != 0 )
        {
        	_worked = false;
        }
        System.out.println("Exit createUSBService");
        System.out.println( "_________________________________________" );
	}
	
	/**
	 * Set the USB failure action to restart the service two minutes after a failure.
	 * The failure count is reset after an hour.
	 */
	private void setUSBFailureAction( String machine_name )
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter setUSBFailureAction" );
		
		String totalCommand = new String();
		// The reset= value is in seconds and the restart delay is in milliseconds.
		totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name +
		FAILURE + _USBserviceName + " reset= 3600 actions= restart/120000";
		
		CommandLineExecute execution = null;
		System.out.println( totalCommand );
		try
    	{
        	execution = new CommandLineExecute( totalCommand, true );
        }
        catch ( Exception e )
        {}
        
        if ( execution != null )
        {
        	System.out.println("Output: "+execution.outputString);
        	System.out.println("Error: "+execution.errorString);
        	if ( execution.exceptionError == 1 )
			{
				// error occurred so log the problem
				CustomError error = (CustomError)_access
                        .getService( CustomError.class);
				error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + totalCommand +
										"\nCommand Line Execution output: " + execution.outputString +
										"\nCommand Line Execution error: " + execution.errorString + "\n" ,
										97 );
				error.log();
			}
        }
        else
        {
        	System.out.println("Unable to run command");
        }
        
        System.out.println("Exit setUSBFailureAction");
        System.out.println( "_________________________________________" );
	}
	
	/**
	 * start the USB service on the target machine.
	 */
	private void startUSBService( String machine_name )
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter startUSBService" );
		String totalCommand = new String();
		totalCommand = _scDirectory + SC_COMMAND + " \\\\" + machine_name +
		START + _USBserviceName;
		
		CommandLineExecute execution = null;
		System.out.println( totalCommand );
		try
    	{
        	execution = new CommandLineExecute( totalCommand, true );
        }
        catch ( Exception e )
        {}
        
        if ( execution != null )
        {
        	System.out.println("Output: "+execution.outputString);
        	System.out.println("Error: "+execution.errorString);
        	if ( execution.exceptionError == 1 )
			{
				// error occurred so log the problem
				CustomError error = (CustomError)_access
                        .getService( CustomError.class);
				error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + totalCommand +
										"\nCommand Line Execution output: " + execution.outputString +
										"\nCommand Line Execution error: " + execution.errorString + "\n" ,
										97 );
				error.log();
			}
        }
        else
        {
        	System.out.println("Unable to run command");
        }
        
        // Same failure rule as createUSBService: a service that fails to start makes
        // runSingleInstall report the machine as failed.
        if ( execution == null || execution.exceptionError == 1 || execution.exitCode != 0 )
        {
        	_worked = false;
        }
        System.out.println("Exit startUSBService");
        System.out.println( "_________________________________________" );
	}
	
	/**
	 * Locate where the windows directory can be found and use to set the system Directory.
	 * Checks the 64 bit location first, then the XP location, then the 2000 location.
	 */
	private boolean windowsDirectoryLocator()
	{
		String checkDirectory = "";
		System.out.println( "_________________________________________" );
		System.out.println( "Enter windowsDirectoryLocator" );
		String mountLetter = customCodePanelProxy.substitute( "$MOUNT_PATH_DIR$" );
		
		// The directory is checked through the mounted letter with java.io.File, e.g. "G:" plus
		// the 64-bit path, so the check runs over the network share.
		checkDirectory = mountLetter + _64_WINDOWS;
		System.out.println("location 64: "+checkDirectory);
		File testFile = new File( checkDirectory );
		if ( testFile.isDirectory() )
		{
			customCodePanelProxy.setVariable( "$OS_DIRECTORY$", _64_WINDOWS );
			// $USER_PATH_DIR$ becomes the first character of the matching share name plus a colon,
			// e.g. a share starting with C gives "C:". It is chosen by which Windows directory
			// exists, not by which share was mounted.
			String tempDir = _drives[2].charAt(0) + ":";
			customCodePanelProxy.setVariable( "$USER_PATH_DIR$", tempDir );
			System.out.println( checkDirectory );
		}
		else
		{
			checkDirectory = mountLetter + _WINDOWS;
			System.out.println("location: "+checkDirectory);
			testFile = new File( checkDirectory );
			if( testFile.isDirectory() )
			{
				customCodePanelProxy.setVariable( "$OS_DIRECTORY$", _WINDOWS );
				String tempDir = _drives[0].charAt(0) + ":";
				customCodePanelProxy.setVariable( "$USER_PATH_DIR$", tempDir );
				System.out.println( checkDirectory );
			}
			else
			{
				checkDirectory = mountLetter + _WINNT;
				System.out.println("location_nt: "+checkDirectory);
				testFile = new File( checkDirectory );
				if( testFile.isDirectory() )
				{
					customCodePanelProxy.setVariable( "$OS_DIRECTORY$", _WINNT );
					String tempDir = _drives[1].charAt(0) + ":";
					customCodePanelProxy.setVariable( "$USER_PATH_DIR$", tempDir );
					System.out.println( checkDirectory );
				}
				else
				{
					System.out.println( "Failed to find a system directory" );
					return false;
				}
			}
		}

		System.out.println( "Exit windowsDirectoryLocator" );
		System.out.println( "_________________________________________" );
		
		return true;
	}
	
	/**
	 * copy files to target directory
	 */
	private void copyFiles()
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter copyFiles" );
		
		String executeCommand = new String();
		// these variables have already been set.
		String mountLetter = customCodePanelProxy.substitute( "$MOUNT_PATH_DIR$" );
		String mainInstallDir = customCodePanelProxy.substitute( "$MAIN_INSTALL_DIR$" );
		// $PLATFORM_$ picks the xcopy flags: /i treats the destination as a directory, /s copies
		// subdirectories, and the value "2" adds /Y to overwrite without prompting.
		String platform = customCodePanelProxy.substitute( "$PLATFORM_$" );
		
		if ( platform.equals( "1" ) )
		{
			// The source is the installer directory plus the USB subdirectory; the destination is
			// the same subdirectory under the main install directory on the mounted drive.
			executeCommand = "xcopy /i /s " + _user_install_directory + _usb_directory + " " + 
					mountLetter + mainInstallDir + _usb_directory; 
		}
		else if ( platform.equals( "2" ) )
		{
			// overwrite existing files without prompting
			executeCommand = "xcopy /Y /i /s " + _user_install_directory + _usb_directory + " " +
					mountLetter + mainInstallDir + _usb_directory; 
		}
		
		System.out.println( executeCommand );
		CommandLineExecute execution = null;
		execution = new CommandLineExecute( executeCommand, true );
    
    	if ( execution != null )
    	{
			System.out.println("Output:"+execution.outputString);
			System.out.println("Error:"+execution.errorString);
			
			if ( execution.exceptionError == 1 )
			{
				// error occurred so log the problem
				CustomError error = (CustomError)_access
                        .getService( CustomError.class);
				error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + executeCommand +
										"\nCommand Line Execution output: " + execution.outputString +
										"\nCommand Line Execution error: " + execution.errorString + "\n" ,
										97 );
				error.log();
  			}
  		}
  		
		if ( execution == null || execution.exceptionError == 1 || execution.exitCode != 0 )
		{
			_worked = false;
		}
		System.out.println( "Exit copyFiles" );
		System.out.println( "_________________________________________" );
	}
	
	/**
	 * unmount the drive letter located on the remote machine.
	 */
	private void unmountDriveLetter()
	{
		System.out.println( "_________________________________________" );
		System.out.println( "Enter unmountDriveLetter" );
		String mountLetter = customCodePanelProxy.substitute( "$MOUNT_PATH_DIR$" );
		// Releases the letter stored in $MOUNT_PATH_DIR$; the result is only printed and logged,
		// so a failed unmount does not change the install result.
		String executeCommand = "net use " + mountLetter + " /d";
		System.out.println( executeCommand );
		CommandLineExecute execution = null;
		execution = new CommandLineExecute( executeCommand, true );
    
    	if ( execution!= null )
    	{
			System.out.println("Output:"+execution.outputString);
			System.out.println("Error:"+execution.errorString);
			
			if ( execution.exceptionError == 1 )
			{
				// error occurred so log the problem
				CustomError error = (CustomError)_access
                        .getService( CustomError.class);
				error.appendError( "InstallSingleUSBMachinePanel Class, Command: \n" + executeCommand +
										"\nCommand Line Execution output: " + execution.outputString +
										"\nCommand Line Execution error: " + execution.errorString +
										 "\n", 97 );
				error.log();
  			} 
  		}
  		
  		System.out.println( "Exit unmountDriveLetter" );
  		System.out.println( "_________________________________________" );  		
	}
}
