/*
 * Installs an agent on each machine in a list, running Windows commands (sc.exe, net use, xcopy,
 * reg.exe) through CommandLineExecute from an installer panel. setupUI reads installer variables
 * into fields. panelIsDisplayed starts a worker thread behind a progress monitor; it calls
 * runSingleInstall for each machine and writes successes and failures into a text area.
 * runSingleInstall checks the remote service with sc query and maps a remote share to a local
 * drive letter, prompting for credentials when net use reports a login error. It then finds the
 * remote system folder, stops the service, copies files, starts the service and removes the
 * mapping. The mapped letter passes between steps through the $MOUNT_PATH_DIR$ variable, and
 * failure text through the shared reasonFailed field, so the steps depend on running in this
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
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * panelIsDisplayed relies on setupUI having filled the fields first, because the worker reads
 * _machine_list and the manager and service settings set there. Per-machine state (credentials,
 * _needUserName, reasonFailed, _serviceFailed) lives in fields and carries over from one machine
 * to the next. Error reporting goes through the proxy saved in access, while most variable reads
 * and writes use customCodePanelProxy.
 */
public class InstallDST2007SingleMachinePanel
    extends CustomCodePanel {

  /**
   * used in windowsDirectoryLocator() to search for Windows Directory
   */
  private static final String SYSTEM_DIR = "\\system32";
  /**
   * Folder path read from $2K_LOCATION$ in setupUI. windowsDirectoryLocator tries it second, after
   * WINDOWS, by joining the mount letter, this path and SYSTEM_DIR.
   */
  private String WINNT = new String();
  /**
   * Folder path read from $XP_LOCATION$. windowsDirectoryLocator tests mount letter + WINDOWS +
   * SYSTEM_DIR first, so a match here wins over WINNT even when both exist.
   */
  private String WINDOWS = new String();

  /**
   * These variables are used for manipulating the Windows Services
   */
  private static final String SC_COMMAND = "\\sc.exe";
  /**
   * Each sc verb carries a space on both sides so commands can be built by plain concatenation,
   * e.g. the install folder + \sc.exe + " \\pc1" + QUERY + the service name gives "...\sc.exe
   * \\pc1 query Agent".
   */
  private static final String QUERY = " query ";
  private static final String STOP = " stop ";
  private static final String DELETE = " delete ";
  private static final String START = " start ";
  private static final String CREATE = " create ";
  private static final String FAILURE = " failure ";
  private static final String CONFIG = " config ";
  /**
   * Unlike SC_COMMAND, this has no leading backslash. isVista adds one itself when it prefixes
   * _scDirectory, and uses the bare name in its other branch.
   */
  private static final String REG_COMMAND = "reg.exe";
  /**
   * Key and value that isVista queries. The result depends only on whether the text Vista appears
   * in the command output, not on parsing the value.
   */
  private static final String REG_PATH = "HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
  private static final String REG_DATA = "ProductName";
  private static final String REG_VALUE_FLAG = " /v ";

  /**
   * Vector of any machines from the GUI that are going to
   * be installed with this gui
   */
  Vector _machine_list = new Vector();

  /**
   * This is the source of the instalation, used for copy
   */
  private String _user_install_directory = "";

  /**
   * This is the IP of the manager into which this Agent
   * will be reporting.
   */
  private String _managerIp = "";

  /**
   * This is the install port of the manager into which
   * this Agent will be reporting.
   */
  private String _installPort = "";

  /**
   * This is the secure port of the manager into which
   * this Agent will be reporting.
   */
  private String _securePort = "";

  /**
   * This is the NIO port of the manager into which
   * this Agent will be reporting.
   */
  private String _nioPort = "";

  /**
   * This is the Service Name for the Agent.
   */
  private String _serviceName = "";

  /**
   * This is the Service Name for the USBDefender Agent.
   */
  private String _USBserviceName = "";

  /**
   * Flag telling whether the USBDefender service should be installed.
   */
  private String _installUSBservice = "";

  /**
   * This is the directory where all of the SC.exe commands will be pulled
   * from.
   */
  private String _scDirectory = "";

  /**
   * Count of login attempts; above zero, the entered credentials are used
   * when mounting
   */
  private int _useLogin = 0;

  /**
   * This is the username of user being asked to login
   */
  private String _userName = new String();

  /**
   * this is the password of the user being asked to login
   */
  private String _password = new String();

  /**
   * this is the domain name of the user being asked to login
   */
  private String _domainName = new String();

  /**
   * variable to determine whether or not the user has selected
   * to use a blank password or not
   */
  private String _noPassword = null;

  /**
   * Flag indicating whether or not to re--ask for a
   * password based on if the user might want to try
   * for an alternate drive letter
   */
  private boolean _needUserName = false;

  /**
   * This is the reason for the failure of machines.
   */
  private String reasonFailed = new String();

  /**
   * Internal variable telling if this panel has initialized yet
   */
  private boolean hasInitialized = false;

  /**
   * Variable listing if everything worked or not.
   */
  private boolean _worked = false;
  /**
   * Set by startService when sc start reports FAILED or cannot be run. runSingleInstall clears it
   * before each start and reads it only after unmounting.
   */
  private boolean _serviceFailed = false;

  /**
   * This is a string array containing at most 2 drive letter to mount
   * the agent to.  Usually 2 are used, but this allows for only one
   * to be used.
   */
  private String _drives[] = new String[2];

  // UI Variables.
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Scroll view for the install log. jbInit adds it to the panel with fixed padding and disables
   * horizontal scrolling.
   */
  JScrollPane installScrollPane = new JScrollPane();
  /**
   * Receives the installed machine names and, after the divider, the failed names with their
   * reasons. The worker thread appends to it directly.
   */
  JTextArea installTextArea = new JTextArea();
  /**
   * Proxy saved by setupUI. The error branches fetch the CustomError service through it.
   */
  CustomCodePanelProxy access;

  /**
   * Method that establishes the CustomCodePanelProxy and, on first use,
   * builds the UI and reads the installer variables.
   */
  public boolean setupUI(CustomCodePanelProxy proxy) {
    System.out.println("___________________________________________________\n");
    System.out.println("Enter InstallDST2007SingleMachinePanel.setupUI\n");

    access = proxy;

    // The share names and OS folder paths are re-read on every call, outside the hasInitialized
    // guard, so any change to these variables before the panel is shown again is picked up.
    _drives[0] = new String();
    _drives[0] = proxy.substitute("$XP_DRIVE_LETTER$");
    _drives[1] = new String();
    _drives[1] = proxy.substitute("$2K_DRIVE_LETTER$");
    WINNT = proxy.substitute("$2K_LOCATION$");
    WINDOWS = proxy.substitute("$XP_LOCATION$");

    // hasInitialized becomes true only when the install thread in panelIsDisplayed finishes. Until
    // then, each call repeats this block: it builds the layout and re-reads the machine list and
    // the manager and service settings.
    if (!hasInitialized) {

      try {
        jbInit();
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      // The machine list arrives as a raw Vector; the worker thread casts each element to String,
      // so any other element type would fail there.
      _machine_list = (Vector) customCodePanelProxy.getVariable("$MACHINE_LIST$");

      _user_install_directory = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
      _managerIp = customCodePanelProxy.substitute("$MANAGER_IP$");
      _installPort = customCodePanelProxy.substitute("$MANAGER_INSTALL_PORT$");
      _securePort = customCodePanelProxy.substitute("$MANAGER_SECURE_PORT$");
      _nioPort = customCodePanelProxy.substitute("$MANAGER_NIO_PORT$");
      // _scDirectory comes from the same variable as _user_install_directory. sc.exe, and reg.exe
      // in one isVista branch, are therefore run from the install source folder, which copyFiles
      // also copies to each target.
      _scDirectory = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
      _serviceName = customCodePanelProxy.substitute("$SERVICE_NAME$");
      _USBserviceName = customCodePanelProxy.substitute("$USB_SERVICE_NAME$");
      _installUSBservice = customCodePanelProxy.substitute("$INSTALL_USB_DEFENDER$");
      // A value of "1" makes getDriveLetter accept a credential error as a usable mount without
      // asking for a login. Any other value sets _needUserName so the user is prompted.
      _noPassword = customCodePanelProxy.substitute("$NO_PASSWORD$");
    }
    // Always returns true, whether or not jbInit threw.
    return true;
  }

  /**
   * Method that sets whether or not this action worked.
   *
   * @param worked the state of whether or not the installation worked
   */
  public void setWorked(boolean worked) {
    // Only stores the flag and echoes it to the console; nothing in the install loop reads
    // _worked.
    _worked = worked;
    System.out.println("Setting worked to " + _worked);
  }

  /**
   * Method that runs the install for each machine in a background thread
   * and lists the machines that were and were not installed in the install
   * JTextArea.
   */
  public void panelIsDisplayed() {
    // Successful names go into installed and failures into errorList. Failures are printed only
    // after the whole list has been processed, below the divider.
    Vector installed = new Vector();
    Vector errorList = new Vector();

    // Once the thread below has set hasInitialized, showing the panel again keeps the existing
    // text and runs no second install.
    if (!hasInitialized) {

      installTextArea.append("\nAgents were installed on the following " +
                             "machines:\n");

      // Run the installer for each machine in the list and print out the agents
      // that were not installed to the panel.
      final JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
      // The monitor is parented to the JFrame found by walking up the component tree.
      // getAncestorOfClass returns null when the panel has no JFrame ancestor.
      final UndeterminedProgressMonitor upm = new UndeterminedProgressMonitor(frame,
          true, false, "Installing Agents", "");

      // All remote commands run on this thread rather than the Swing event thread, so each
      // blocking net use, xcopy or sc call keeps the window responsive while the monitor shows
      // progress.
      Thread thread = new Thread(new Runnable() {
        public void run() {
          String tempMachine;
          int j = 0;
          // Machines are handled one at a time, and a failure on one does not stop the rest. For a
          // three-machine list the note reads Agent 1 of 3, then 2 of 3, then 3 of 3.
          for (int i = 0; i < _machine_list.size(); i++) {
            tempMachine = (String) _machine_list.elementAt(i);
            // Set label to reflect the current index.
            j = i + 1;
            upm.setNote("Installing [" + tempMachine + "]  (Agent " + j + " of " +
                        _machine_list.size() + ")...");

            // Run the install process.  If true, then it was succesful on this
            // machine.  Otherwise, it returns false which adds the error
            // message to the error vector.
            if (runSingleInstall(tempMachine)) {
              // The name is shown as soon as its install succeeds, so the list grows while the
              // loop runs.
              installTextArea.append(tempMachine + "\n");
              installTextArea.repaint();
              installed.addElement(tempMachine);
            }
            else {
              // reasonFailed is the field that runSingleInstall writes on its failure paths. It is
              // read right after the call, before the next machine can overwrite it; e.g. "pc2 -
              // Unable to start service.".
              errorList.addElement(tempMachine + reasonFailed);
            }
          }

          // Add a line divider and write out failed list.
          installTextArea.append(
              "\n*********************************************");
          installTextArea.append(
              "\nAgents were not installed on the following " + "machines:\n");

          // Each entry already holds the machine name and reason joined together, so it is printed
          // as it stands, one per line.
          for (int i = 0; i < errorList.size(); i++) {
            tempMachine = (String) errorList.elementAt(i);
            installTextArea.append(tempMachine + "\n");
          }

          // Set flags and close the progress bar.
          hasInitialized = true;
          // Hiding the monitor here ends the progress display once every machine has been tried.
          upm.setVisible(false);
        }
      });

      // Launch the thread and close the progress bar once finished.
      upm.launch(thread);

    }
  }

  /**
   * UI initialization method called from setupUI.
   *
   * @throws Exception
   */
  private void jbInit()
      throws Exception {
    this.setLayout(gridBagLayout1);
    // Horizontal scrolling is turned off and word wrap on below, so long failure reasons wrap
    // instead of widening the view.
    installScrollPane.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    installTextArea.setText("");
    installTextArea.setWrapStyleWord(true);
    installTextArea.setLineWrap(true);
    // Fill NONE keeps the pane at its own size, and the internal padding of 350 by 239 pixels is
    // added to its minimum size, which fixes the visible log area.
    this.add(installScrollPane,
             new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 350, 239));
    // The text area becomes the viewport's view, so the pane scrolls it vertically as lines are
    // appended.
    installScrollPane.getViewport().add(installTextArea, null);
  }

  /**
   * Method that handles the bulk of the actual install.  Basically this method
   * runs all of the other methods into a chronological order.
   *
   * @param machine_name
   * @return boolean (true if succesful)
   */
  private boolean runSingleInstall(String machine_name) {

    // The drive loop tries _drives[0] first and moves to _drives[1] only when the first attempt
    // does not return, so one share is enough for success.
    int i = 0;

    /************************************************************
     * Step 1: Check to see if the service exists on this machine.
     *         Failure = abort installation
     *         Success = continue installation
     ************************************************************/

    if (serviceExists(machine_name)) {

      /************************************************************
       * Step 2: Mount the Drive letter.  This step also covers
       *         windows integrated security.
       *         Failure = abort installation
       *         Success = continue installation
       ************************************************************/
      for (i = 0; i < 2; i++) {
        // A true result means a letter was stored in $MOUNT_PATH_DIR$, but not always that the
        // share is mapped. getDriveLetter also returns a letter on a credential error, in which
        // case it sets _needUserName.
        if (mountDriveLetter(machine_name, _drives[i])) {

          // After a login error, getUserInfo asks for credentials and retries the same share. A
          // cancelled dialog or three failed tries end this machine with the invalid
          // username/password reason, which replaces any text getUserInfo set.
          if (_needUserName) {
            if (!getUserInfo(machine_name, i)) {
              reasonFailed = " - Invalid username/password.";
              return false;
            }
          }

          /************************************************************
           * Step 3: Determine which subdirectory we are in to which
           *         we will copy the installation contents.
           *         Failure = abort installation
           *         Success = continue installation
           ************************************************************/
          if (windowsDirectoryLocator()) {

            /************************************************************
             * Step 4: Stop old instance that is running.
             ************************************************************/
            stopService(machine_name);

            /************************************************************
             * Step 5: Copy files to the agent machine.
             ************************************************************/
            copyFiles();

            /************************************************************
             * Step 6: Start the service to activate the agent.
             ************************************************************/
            _serviceFailed = false;
            // Stop, copy and start all use the existing service name; this path creates no
            // service, so step 1 must already have found it on the machine.
            startService(machine_name);

            /************************************************************
             * Step 7: Unmount the drive for single disk mounting only.
             ************************************************************/
            unmountDriveLetter();
            // The flag is checked only after unmounting, so the drive mapping is removed whether
            // or not sc start reported FAILED.
            if (_serviceFailed) {
              reasonFailed = " - Unable to start service.";
              return false;
            }
            // Success needs four things: the service was found, a share mounted, a system folder
            // was found under it, and the start did not report FAILED.
            return true;
          }
          else if (i == 1) {
            // Reached when the second share mounted but no system folder was found under it; that
            // mapping is removed here. When the first share has the same problem, nothing is
            // unmounted or recorded and the loop moves on to the second share.
            reasonFailed = " - No password given/No windows directory found.";
            unmountDriveLetter();
          }
        }
        else if (i == 1) {
          // The second share also failed to map. A failure of the first share alone sets no
          // reason.
          reasonFailed = " - No available resources to mount to.";
        }
      }

    }
    else {
      // sc query either could not reach the machine (RPC unavailable) or did not find the service.
      // serviceExists does not tell these apart.
      reasonFailed = "- Unable to create service, or machine is unreachable.";
    }

    // Reached when neither share led to an earlier return.
    return false;
  }

  /********************************************************************
   * Method to determine if machine is a vista machine
   ********************************************************************/
  private boolean isVista(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter isVista");
    String totalCommand = new String();
    // A value of "1" selects reg.exe from _scDirectory, with the machine placed after the key.
    // Otherwise the bare reg.exe is used, with the machine prefixed to the key and the value named
    // by /v; for pc1 this gives reg.exe query "\\pc1\HKLM\SOFTWARE\Microsoft\Windows
    // NT\CurrentVersion" /v ProductName.
    String win2knt = customCodePanelProxy.substitute("$PLATFORM_WIN2KNT$");

    if (win2knt.equals("1")) {
      totalCommand = _scDirectory + "\\" + REG_COMMAND + QUERY + "\"" +
          REG_PATH + "\\" + REG_DATA + "\" \\\\" + machine_name;
    }
    else {
      totalCommand = REG_COMMAND + QUERY + "\"\\\\" + machine_name + "\\" +
          REG_PATH + "\"" + REG_VALUE_FLAG + REG_DATA;
    }

    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    // A failure to start the command is swallowed. nt then stays null, and the method prints a
    // message and returns false.
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {}

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      // When exceptionError is 1, the full command and both output streams are reported through
      // the CustomError service and logged. Each command helper below repeats this pattern.
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
      String tempOutput = "";
      tempOutput = nt.outputString;
      // A null output string counts as not Vista rather than as an error.
      if (tempOutput == null) {
        return false;
      }
      tempOutput = tempOutput.trim();
      // Any occurrence of Vista in the trimmed output returns true, e.g. a ProductName line ending
      // in Windows Vista. Error text in the output without that word returns false.
      if (tempOutput.indexOf("Vista") != -1) {
        return true;
      }
      else {
        return false;
      }
    }

    System.out.println("Unable to run installer");
    return false;
  }

  /********************************************************************
   * Method to get userName, password and domainName
   ********************************************************************/
  private boolean getUserInfo(String machine_name, int whichDrive) {
    boolean retVal = false;
    // _useLogin counts accepted dialogs. Once it is above zero, getDriveLetter adds the entered
    // password and /USER: to the net use command.
    _useLogin = 0;

    // Shows up to three dialogs; a success or a cancel sets _useLogin to 3 to end the loop. For
    // example, a wrong password followed by a right one leaves _useLogin at 2 and then forces it
    // to 3, with retVal true.
    while (_useLogin < 3) {
      // A fresh dialog is built for each attempt, parented to the panel's enclosing JFrame.
      final JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
      final DomainAdminPasswordDialog getUserNameAndPassword = new
          DomainAdminPasswordDialog(frame, machine_name);
      getUserNameAndPassword.setVisible(true);

      if (!getUserNameAndPassword.isCancelled()) {
        _useLogin++;
        _userName = getUserNameAndPassword.getUserName();
        _password = getUserNameAndPassword.getPassword();
        _domainName = getUserNameAndPassword.getDomainName();
        // setupDomainName turns a domain such as CORP into CORP followed by a backslash, so it can
        // be placed directly before the user name in /USER:.
        _domainName = setupDomainName(_domainName);
        // Retries the same share as the first attempt. The attempt counts as a success only when
        // net use no longer reports a credential error, which leaves _needUserName false.
        if (mountDriveLetter(machine_name, _drives[whichDrive])) {
          if (!_needUserName) {
            _useLogin = 3;
            retVal = true;
          }
        }
      }
      else {
        // Cancel ends the prompting at once and stores this text. runSingleInstall then replaces
        // it with its own invalid username/password reason.
        _useLogin = 3;
        reasonFailed = " - Unable to mount drive letters: " + _drives[0] +
            " or " + _drives[1] + "." + "\n" + "Or Credentials provided " +
            "are invalid.";
      }
    }
    // With the count back at zero, later mounts, including those for the next machine, run without
    // the stored credentials until a new login error prompts again.
    _useLogin = 0;

    return retVal;
  }

  /********************************************************************
   * Method to check to see if the service already exists for this
   * agent on the given machine.
   ********************************************************************/
  private boolean serviceExists(String machine_name) {

    System.out.println("_________________________________________");
    System.out.println("Enter serviceExists");

    // Builds, for example, "...\sc.exe \\pc1 query Agent". The install path only stops and starts
    // the service, so the service must already exist on the target.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + QUERY +
        _serviceName;
    CommandLineExecute nt = null;
    System.out.println(totalCommand);

    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    // When the command could not be started, nt stays null and the method returns false, the same
    // as an unreachable machine.
    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
      String tempOutput = "";
      tempOutput = nt.outputString;
      // The output text decides the result. RPC together with unavailable means the machine could
      // not be reached. Otherwise only FAILED 1060 counts as the service being absent, and any
      // other text, including other failures, counts as present.
      tempOutput = tempOutput.trim();
      if (tempOutput.indexOf("RPC") != -1) {
        if (tempOutput.indexOf("unavailable") != -1) {
          return false;
        }

        return tempOutput.indexOf("FAILED 1060") == -1;
      }
      return tempOutput.indexOf("FAILED 1060") == -1;
    }

    System.out.println("Unable to run installer");
    return false;

  }

  /*********************************************************************
   * Method to create the domainName to be used on mounting driver letter
   *********************************************************************/
  private String setupDomainName(String domainName) {
    System.out.println("_________________________________________");
    System.out.println("Enter setupDomainName");

    String finished = new String();

    // Null and empty both give an empty prefix, so /USER: then receives the bare user name; a
    // non-empty domain such as CORP becomes CORP plus a backslash.
    if (domainName != null) {
      if (domainName.length() > 0) {
        finished = domainName + "\\";
      }
      else {
        finished = "";
      }
    }
    else {
      finished = "";
    }

    System.out.println("Exit setupDomainName");
    System.out.println("_________________________________________");
    return finished;
  }

  /**********************************************************************
   * Method to get an available drive letter to mount the agent to, and
   * set it up to be referenced throughout the rest of the installer using
   * $MOUNT_PATH_DIR$.
   * Will query the driver path map until an open value is found
   **********************************************************************/
  private boolean mountDriveLetter(String machine_name, String drive) {

    String tempLetter = null;

    System.out.println("_________________________________________");
    System.out.println("Enter MountDriveLetterAction");

    // Only the first character of $MOUNT_PATH_DIR$ is used, as the first letter to try. After a
    // mount the variable holds e.g. F:, so the next call starts from F again.
    final String mountLetter = customCodePanelProxy.substitute(
        "$MOUNT_PATH_DIR$");
    String driveLetter = drive;

    // drive is the share name on the remote machine, the part after \\machine\, not a local
    // letter. The local letter is chosen inside getDriveLetter.
    tempLetter = getDriveLetter(mountLetter, machine_name, driveLetter);
    if(tempLetter == null)
        {
            System.out.println("Failed to acquire a drive letter");
            return false;
        }
    // Later steps (windowsDirectoryLocator, copyFiles, writeSpopConf, unmountDriveLetter) read the
    // mounted letter back from this variable rather than from a return value.
    customCodePanelProxy.setVariable("$MOUNT_PATH_DIR$", tempLetter);

    return true;
  }
  /**
   * Tries "net use" on drive letters starting at startLetter until one
   * mounts or a credential error is reported.
   * @param startLetter first drive letter to try
   * @param machineName machine to mount from
   * @param driveLetter share on that machine
   * @return the drive letter followed by a colon, or null if no letter up
   *         to Z could be used or the share does not exist
   */
  private String getDriveLetter(String startLetter, String machineName, String driveLetter)
  {
      boolean notMounted = true;
      // Uppercased so the Z check and the increment stay within A to Z; e.g. a start value of f:
      // begins at F.
      char tempLetter = startLetter.toUpperCase().charAt(0);
      String executeCommand = "";                                               //Holds our command
      String logCommand = "";                                                   //Command with the password hidden
      // For machine pc1 and share C$ this is ": \\pc1\C$", which gives "net use F: \\pc1\C$" for
      // letter F.
      String partialCommand = ": \\\\" + machineName + "\\" + driveLetter; //Standard part of command for net use

      CommandLineExecute nt = null;                                             //Our executable object

      while(true)
      {
          // Once credentials have been entered (_useLogin above zero), the password and the
          // domain-qualified user are appended. The logged copy masks the password with asterisks
          // so it never reaches the console or the error log.
          if(_useLogin>0)
          {
              executeCommand = "net use " + tempLetter +
                  partialCommand + " " + _password +" /USER:" + _domainName + _userName;
              logCommand = "net use " + tempLetter +
                  partialCommand + " ******** /USER:" + _domainName + _userName;
          }
          else
          {
              executeCommand = ("net use " + tempLetter + partialCommand);
              logCommand = executeCommand;
          }

          System.out.println("COMMAND LINE COMMAND: " + logCommand);
          nt = null;
          // Runs synchronously. The loop ends only through one of the return branches below.
          nt = new CommandLineExecute(executeCommand, true);

          if (nt != null)
          {
              if (nt.exceptionError == 1)
              {
                CustomError error = (CustomError) access.getService(
                    CustomError.class);
                error.appendError(
                    "InstallDST2007SingleMachinePanel Class, Command: \n" +
                    logCommand + "\nCommand Line Execution output: " +
                    nt.outputString + "\nCommand Line Execution error: " +
                    nt.errorString + "\n",
                    97);
                error.log();
              }
              String tempOutput = nt.outputString;
              String tempError = nt.errorString;
              tempError = tempError.trim();

              System.out.println("Output:" + nt.outputString);
              System.out.println("Error:" + nt.errorString + "*");
              System.out.println("*****************************");

              // The credential checks come first and return the current letter even though nothing
              // was mapped; _needUserName then tells runSingleInstall to prompt. When _noPassword
              // is "1", the letter is instead accepted as if mounted.
              if (nt.errorString.indexOf("unknown user name or bad password") >
                  -1)
              {
                  // This phrase is searched in the error stream, while the next two credential
                  // phrases are searched in the standard output.
                  if(!_noPassword.equals("1"))
                  {
                      _needUserName = true;
                      return (String.valueOf(tempLetter) + ":");
                  } else
                  {
                      _needUserName = false;
                      return (String.valueOf(tempLetter) + ":");
                  }
              }
              else if (nt.outputString.indexOf("password is invalid") > -1)
              {
                  if(!_noPassword.equals("1"))
                  {
                      _needUserName = true;
                      return (String.valueOf(tempLetter) + ":");
                  } else
                  {
                      _needUserName = false;
                      return (String.valueOf(tempLetter) + ":");
                  }
              }
              else if (nt.outputString.indexOf("network name cannot") > -1)
              {
                  // the share does not exist on this machine, so another drive is tried
                  _needUserName = false;
                  return null;
              }
              else if (nt.outputString.indexOf("password or user name is invalid") > -1)
              {
                  if(!_noPassword.equals("1"))
                  {
                      _needUserName = true;
                      return (String.valueOf(tempLetter) + ":");
                  } else
                  {
                      _needUserName = false;
                      return (String.valueOf(tempLetter) + ":");
                  }

              }
              else if (tempError.equals("")) {
                  // An empty error stream counts as a successful mapping. It is tested after the
                  // phrase checks, so a credential or missing-share message in the output takes
                  // precedence.
                  _needUserName = false;
                  return (String.valueOf(tempLetter) + ":");
              }
              else {
                  // Any other error moves on to the next letter: F, then G, up to Z. An error at Z
                  // returns null, which mountDriveLetter reports as a failure.
                  if((tempLetter != 'z')&&(tempLetter != 'Z'))
                  {
                      tempLetter++;
                  }
                  else
                  {
                      return null;
                  }
              }
          }
      }

  }


  /********************************************************************
   * Method to stop the old version of the service.
   ********************************************************************/
  private void stopService(String machine_name) {

    System.out.println("_________________________________________");
    System.out.println("Enter stopService");

    // The result is logged but not checked, so a failed stop does not end the install; copyFiles
    // runs next either way.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + STOP + _serviceName;
    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }
    System.out.println("Exit stopService");
    System.out.println("_________________________________________");

  }

  /********************************************************************
   * Method to delete the old version of the service.
   ********************************************************************/
  private void deleteService(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter deleteService");

    // Same shape as stopService, using sc delete. The outcome is only logged and is not returned
    // to the caller.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + DELETE +
        _serviceName;
    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }

    System.out.println("Exit deleteService");
    System.out.println("_________________________________________");
  }

  /********************************************************************
   * Method to create the new version of the service.
   ********************************************************************/
  private void createService(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter createService");

    final String displayName = customCodePanelProxy.substitute("$DISPLAY_NAME$");
    final String userPath = customCodePanelProxy.substitute("$USER_PATH_DIR$");
    final String mainInstallDir = customCodePanelProxy.substitute(
        "$MAIN_INSTALL_DIR$");
    // binPath is the path as seen on the target: $USER_PATH_DIR$ (e.g. C:) + $MAIN_INSTALL_DIR$ +
    // the agent executable, which receives the service name as an argument. sc expects a space
    // after each key=, as written here.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + CREATE +
        _serviceName + " binPath= \"" + userPath + mainInstallDir +
        "\\ZenraTorAgent.exe -zglaxservice " + _serviceName + "\" " +
        "DisplayName= " + "\"" + displayName + "\" " +
        "type= own type= interact start= auto";

    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {}

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }

    //set so that it will allow interaction with the desktop
    totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + CONFIG +
        _serviceName + "type= own type= interact";

    // The result of this second sc call is neither logged nor checked.
    CommandLineExecute nextCommand = null;
    try {
      nextCommand = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {}

    System.out.println("Exit createService");
    System.out.println("_________________________________________");

  }

  /********************************************************************
   * Method to set the failure action for the service.
   ********************************************************************/
  private void setFailureAction(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter setFailureAction");

    // reset= 3600 clears the failure count after 3600 seconds (one hour), and actions=
    // restart/120000 restarts the service 120000 milliseconds (two minutes) after a failure.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + FAILURE +
        _serviceName + " reset= 3600 actions= restart/120000";
    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }
    System.out.println("Exit setFailureAction");
    System.out.println("_________________________________________");
  }

  /********************************************************************
   * Method to create and write the spop.conf file.
   ********************************************************************/
  private void writeSpopConf() {
    final String fileName = "spop.conf";
    System.out.println("_____________________________________________________");
    System.out.println("Enter writeSpopConf");

    final String mountLetter = customCodePanelProxy.substitute(
        "$MOUNT_PATH_DIR$");
    final String mainInstallDir = customCodePanelProxy.substitute(
        "$MAIN_INSTALL_DIR$");

    // E.g. F: + \Agent + \ + spop.conf gives F:\Agent\spop.conf on the mapped share of the target.
    final String totalPath = mountLetter + mainInstallDir + File.separator +
        fileName;
    System.out.println("File Location: " + totalPath);

    final File spopConf = new File(totalPath);
    System.out.println("File exists: " + spopConf.exists());
    // Any existing file is deleted first, so the content below replaces it completely.
    if (spopConf.exists()) {
      System.out.println("Deleting File");
      spopConf.delete();

    }
    try {
      System.out.println("Creating File");
      // A false result is only reported. The FileWriter below still opens the path and creates the
      // file if it is missing.
      if (!spopConf.createNewFile()) {
        System.out.println("Can't Create spop.conf file");
      }
    }
    catch (final Exception ex) {
      ex.printStackTrace();
    }

    try {
      System.out.println("Writing File");
      final FileWriter spopConfWriter = new FileWriter(spopConf);
      // Writes eight key=value lines. The four manager values come from fields set in setupUI, and
      // the output level, RMI flag and log settings are fixed.
      spopConfWriter.write("ManagerAddress=" + _managerIp + "\n");
      spopConfWriter.write("ManagerInstallPort=" + _installPort + "\n");
      spopConfWriter.write("ManagerSecurePort=" + _securePort + "\n");
      spopConfWriter.write("NioManagerSecurePort=" + _nioPort + "\n");
      spopConfWriter.write("OutputLevel = 2" + "\n");
      spopConfWriter.write("UseRMI=" + "false" + "\n");
      spopConfWriter.write("LogFile=spoplog.txt" + "\n");
      spopConfWriter.write("LogFileType=File" + "\n");

      spopConfWriter.flush();
      spopConfWriter.close();

    }
    catch (final Exception ex) {
      System.out.println("File IO Exception");
      ex.printStackTrace();
      // This branch fetches CustomError through customCodePanelProxy, while the other helpers use
      // access.
      final CustomError error = (CustomError) customCodePanelProxy.getService(
          CustomError.class);
      error.appendError(
          "InstallDST2007SingleMachinePanel Class, Error: IOExcpetion in method writeSpopConf",
          97);
      error.log();
    }

    System.out.println("Exit writeSpopConf");
    System.out.println("_____________________________________________________");
  }

  /********************************************************************
   * Method to start the new version of the service.
   ********************************************************************/
  private void startService(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter startService");

    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + START +
        _serviceName;
    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }
    // A command that could not be started (nt null), or any FAILED in stdout or stderr, sets
    // _serviceFailed. A clean result leaves the flag as runSingleInstall cleared it.
    if (nt == null || (nt.outputString + nt.errorString).indexOf("FAILED") > -1) {
      _serviceFailed = true;
    }
    System.out.println("Exit startService");
    System.out.println("_________________________________________");
  }

  /********************************************************************
   * Method to stop the USB Defender service.
   ********************************************************************/
  private void stopUSBService(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter stopUSBService");

    // Mirrors stopService but targets _USBserviceName, read from $USB_SERVICE_NAME$ in setupUI;
    // the result is only logged.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + STOP +
        _USBserviceName;
    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }
    System.out.println("Exit stopUSBService");
    System.out.println("_________________________________________");

  }

  /********************************************************************
   * Method to delete the old version of the USB Defender service.
   ********************************************************************/
  private void deleteUSBService(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter deleteUSBService");

    // Same as deleteService, for the second service name; the outcome is logged and not returned.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + DELETE +
        _USBserviceName;
    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }
    System.out.println("Exit deleteUSBService");
    System.out.println("_________________________________________");
  }

  /********************************************************************
   * Method to create the new version of the USB Defender service.
   ********************************************************************/
  private void createUSBService(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter createUSBService");

    final String displayName = customCodePanelProxy.substitute(
        "$USB_DISPLAY_NAME$");
    final String userPath = customCodePanelProxy.substitute("$USER_PATH_DIR$");
    final String mainInstallDir = customCodePanelProxy.substitute(
        "$MAIN_INSTALL_DIR$");
    // Unlike createService, binPath has no arguments, the type is own without interact, and no
    // follow-up sc config is run.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + CREATE +
        _USBserviceName + " binPath= \"" + userPath + mainInstallDir +
        "\\USBDefender\\usbdefender.exe\" " +
        "DisplayName= " + "\"" + displayName + "\" " +
        "type= own start= auto";

    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {}

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }

    System.out.println("Exit createUSBService");
    System.out.println("_________________________________________");

  }

  /********************************************************************
   * Method to set the failure action for the USBDefender service.
   ********************************************************************/
  private void setUSBFailureAction(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter setUSBFailureAction");

    // Same restart policy as setFailureAction: the failure count resets after one hour, and a
    // restart follows two minutes after a failure.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + FAILURE +
        _USBserviceName + " reset= 3600 actions= restart/120000";
    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }
    System.out.println("Exit setUSBFailureAction");
    System.out.println("_________________________________________");

  }

  /********************************************************************
   * Method to start the new version of the USBDefender service.
   ********************************************************************/
  private void startUSBService(String machine_name) {
    System.out.println("_________________________________________");
    System.out.println("Enter startUSBService");

    // Unlike startService, this does not set _serviceFailed, so its result cannot fail an install.
    String totalCommand =
        _scDirectory + SC_COMMAND + " \\\\" + machine_name + START +
        _USBserviceName;
    CommandLineExecute nt = null;
    System.out.println(totalCommand);
    try {
      nt = new CommandLineExecute(totalCommand, true);
    }
    catch (Exception e) {

    }

    if (nt != null) {
      System.out.println("Output: " + nt.outputString);
      System.out.println("Error: " + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            totalCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    else {
      System.out.println("Unable to run command");
    }
    System.out.println("Exit startUSBService");
    System.out.println("_________________________________________");
  }

  // Locate Windows Directory Method
  private boolean windowsDirectoryLocator() {
    String checkDirectory = "";
    System.out.println("_________________________________________");
    System.out.println("Enter windowsDirectoryLocator");

    final String mountLetter = customCodePanelProxy.substitute(
        "$MOUNT_PATH_DIR$");
    // E.g. mount F: and WINDOWS \WINDOWS give F:\WINDOWS\system32, which File.isDirectory checks
    // through the mapped drive.
    checkDirectory = (mountLetter + WINDOWS + SYSTEM_DIR);
    File testFile = new File(checkDirectory);

    if (testFile.isDirectory()) {
      // Both variables are set only when a folder is found. A false result leaves them as they
      // were.
      customCodePanelProxy.setVariable("$OS_DIRECTORY$", WINDOWS + SYSTEM_DIR);
      // $USER_PATH_DIR$ becomes the first character of the first share plus a colon, e.g. C$ gives
      // C:, the drive that binPath refers to on the target. The choice follows which folder was
      // found, not which share was mounted.
      String tempDir = _drives[0].charAt(0) + ":";
      customCodePanelProxy.setVariable("$USER_PATH_DIR$", tempDir);
      System.out.println(checkDirectory);
    }
    else {
      // Falls back to the WINNT path. When that is also missing, the false result tells
      // runSingleInstall to try the next share.
      checkDirectory = (mountLetter + WINNT + SYSTEM_DIR);
      System.out.println("location: " + checkDirectory);
      testFile = new File(checkDirectory);

      if (!testFile.isDirectory()) {
        System.out.println("Failed to find a system directory");
        return false;
      }
      customCodePanelProxy.setVariable("$OS_DIRECTORY$", WINNT + SYSTEM_DIR);
      String tempDir = _drives[1].charAt(0) + ":";
      customCodePanelProxy.setVariable("$USER_PATH_DIR$", tempDir);
      System.out.println(checkDirectory);
    }
    System.out.println("Exit windowsDirectoryLocator");
    System.out.println("_________________________________________");
    return true;
  }

  /********************************************************************
   * Method to copy files from given source to given mountLetter.
   ********************************************************************/
  private void copyFiles() {

    System.out.println("_________________________________________");
    System.out.println("Enter copyFiles");
    String executeCommand = new String();
    final String mountLetter = customCodePanelProxy.substitute(
        "$MOUNT_PATH_DIR$");
    final String mainInstallDir = customCodePanelProxy.substitute(
        "$MAIN_INSTALL_DIR$");
    final String platform = customCodePanelProxy.substitute("$PLATFORM_$");

    // $PLATFORM_$ picks the xcopy flags. /i treats the target as a folder and /s includes
    // non-empty subfolders; value "2" adds /Y so existing files are overwritten without a prompt.
    if (platform.equals("1")) {
      executeCommand = ("xcopy /i /s " +
                        _user_install_directory + " " +
                        mountLetter + mainInstallDir);
    }
    else if (platform.equals("2")) {
      executeCommand = ("xcopy /Y /i /s " +
                        _user_install_directory + " " +
                        mountLetter + mainInstallDir);
    }

    System.out.println(executeCommand);
    CommandLineExecute nt = null;
    nt = new CommandLineExecute(executeCommand, true);

    if (nt != null) {
      System.out.println("Output:" + nt.outputString);
      System.out.println("Error:" + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            executeCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    //delete sc
    executeCommand = "cmd /c del /q " + mountLetter + mainInstallDir +
        "\\sc.exe";
    System.out.println(executeCommand);
    CommandLineExecute deleteExec = null;
    // sc.exe is run from _scDirectory, the same folder copied above, so xcopy can carry it to the
    // target. This quiet delete removes that copy from the install folder on the share.
    deleteExec = new CommandLineExecute(executeCommand, true);
    if (deleteExec != null) {
      System.out.println("Output:" + deleteExec.outputString);
      System.out.println("Error:" + deleteExec.errorString);
      if (deleteExec.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            executeCommand + "\nCommand Line Execution output: " +
            deleteExec.outputString + "\nCommand Line Execution error: " +
            deleteExec.errorString + "\n",
            97);
        error.log();
      }
    }

    System.out.println("Exit copyFiles");
    System.out.println("_________________________________________");
  }

  /**
   * Expects $MOUNT_PATH_DIR$ to hold a mapped letter, as stored by mountDriveLetter, before it
   * runs.
   */
  private void copyVista_readerState() {

    System.out.println("_________________________________________");
    System.out.println("Enter copyVista_readerState");
    String executeCommand = new String();

    // there are some hardcoded directories in here
    final String vista_readerState_dir = "\\default_vista\\";
    final String readerState = "readerState.xml";
    final String toolsdir = "\\tools\\";

    final String mountLetter = customCodePanelProxy.substitute(
        "$MOUNT_PATH_DIR$");
    final String mainInstallDir = customCodePanelProxy.substitute(
        "$MAIN_INSTALL_DIR$");
    final String platform = customCodePanelProxy.substitute("$PLATFORM_$");

    // copy from user_install_directory to the tools dir under main_install_dir
    if (platform.equals("1")) {
      // Copies the one file source\default_vista\readerState.xml to mount + install folder +
      // \tools\readerState.xml. Only platform "2" adds /Y, which skips the overwrite prompt.
      executeCommand = ("xcopy /i /s " +
                        _user_install_directory +
                        vista_readerState_dir +
                        readerState + " " +
                        mountLetter +
                        mainInstallDir +
                        toolsdir +
                        readerState);
    }
    else if (platform.equals("2")) {
      executeCommand = ("xcopy /Y /i /s " +
                        _user_install_directory +
                        vista_readerState_dir +
                        readerState + " " +
                        mountLetter +
                        mainInstallDir +
                        toolsdir +
                        readerState);
    }

    System.out.println(executeCommand);
    CommandLineExecute nt = null;
    nt = new CommandLineExecute(executeCommand, true);

    if (nt != null) {
      System.out.println("Output:" + nt.outputString);
      System.out.println("Error:" + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            executeCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }

    System.out.println("Exit copyVista_readerState");
    System.out.println("_________________________________________");
  }

  /**
   * Copies the spop folder only when the target does not already have its database configuration,
   * so an existing configuration on the machine is kept.
   */
  private void dbcfgExists() {
    System.out.println("_____________________________________________");
    System.out.println(
        "Enter InstallDST2007SingleMachinePanel.dbcfgExists");

    final String mainInstallDir = customCodePanelProxy.substitute(
        "$MAIN_INSTALL_DIR$");
    final String mountLetter = customCodePanelProxy.substitute(
        "$MOUNT_PATH_DIR$");
    // The install source; this is the same variable that setupUI reads into
    // _user_install_directory.
    final String tempDir = customCodePanelProxy.substitute("$USER_INSTALL_DIR$");
    String executeCommand = new String();
    String checkDirectory = "";

    // When database_cfg.xml is already on the target under spop, the whole spop folder copy is
    // skipped.
    checkDirectory = mountLetter + mainInstallDir + "\\spop\\database_cfg.xml";
    File testFile = new File(checkDirectory);

    if (testFile.isFile()) {
      System.out.println("Found database_cfg.xml, doing nothing.");
    }
    else {
      final String platform = customCodePanelProxy.substitute("$PLATFORM_$");
      if (platform.equals("1")) {
        executeCommand =
            ("xcopy /i /s " + tempDir + "\\spop " + mountLetter + mainInstallDir +
             "\\spop");
      }
      else if (platform.equals("2")) {
        executeCommand =
            ("xcopy /Y /i /s " + tempDir + "\\spop " + mountLetter + mainInstallDir
             + "\\spop");
      }
      System.out.println(executeCommand);

      CommandLineExecute nt = null;
      nt = new CommandLineExecute(executeCommand, true);

      if (nt != null) {
        System.out.println("Output:" + nt.outputString);
        System.out.println("Error:" + nt.errorString);
        if (nt.exceptionError == 1) {
          CustomError error = (CustomError) access.getService(
              CustomError.class);
          error.appendError(
              "InstallDST2007SingleMachinePanel Class, Command: \n" +
              executeCommand + "\nCommand Line Execution output: " +
              nt.outputString + "\nCommand Line Execution error: " +
              nt.errorString + "\n",
              97);
          error.log();
        }
      }
      else {
        System.out.println("Command DID NOT execute!");
      }
    }
    System.out.println("Exit InstallDST2007SingleMachinePanel.dbcfgExists");
    System.out.println("_____________________________________________");
  }

  /**
   * Method to unmount the drive letter chosen for this install
   */
  private void unmountDriveLetter() {
    System.out.println("_________________________________________");
    System.out.println("Enter unmountDriveLetter");

    final String mountLetter = customCodePanelProxy.substitute(
        "$MOUNT_PATH_DIR$");
    // $MOUNT_PATH_DIR$ holds the letter stored by mountDriveLetter, e.g. F:, so this removes
    // exactly that mapping with "net use F: /d".
    final String executeCommand = "net use " + mountLetter + " /d";
    System.out.println(executeCommand);

    CommandLineExecute nt = null;
    nt = new CommandLineExecute(executeCommand, true);

    if (nt != null) {
      System.out.println("Output:" + nt.outputString);
      System.out.println("Error:" + nt.errorString);
      if (nt.exceptionError == 1) {
        CustomError error = (CustomError) access.getService(CustomError.class);
        error.appendError(
            "InstallDST2007SingleMachinePanel Class, Command: \n" +
            executeCommand + "\nCommand Line Execution output: " + nt.outputString +
            "\nCommand Line Execution error: " + nt.errorString + "\n",
            97);
        error.log();
      }
    }
    System.out.println("Exit unmountDriveLetter");
    System.out.println("_________________________________________");

  }

}
