/*
 * Prompts on the console for a manager host and its install and secure ports, then stores them
 * with the local IP address and OS name in installer variables. executeConsoleAction captures
 * local data first, then runs three loops in order, each repeating its prompt until
 * checkManagerName or checkPort accepts the input or, for a port, blank input selects a default.
 */
package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ManagerConfigConsolePanel extends CustomCodeConsoleAction {
    
   private InetAddress localInetAddress;
   private String localHostIP;
   private String osName;

   public ManagerConfigConsolePanel() {
		
   }
    //	setup method
   public boolean setup() {
      return true;
   }
	//	title accessor
   public String getTitle() {
      return "";
   }
    //	Prompts on the console for the manager name and ports and stores them
    //	in the installer variables.
   public void executeConsoleAction()
      throws PreviousRequestException {
      System.out.println("___________________________________________________\n");
      System.out.println("Enter ManagerConfigConsolePanel.executeConsoleAction\n");
      int i = 0;
      String managerName = new String();
      String installPort = new String();
      String securePort = new String();
      osName = System.getProperty("os.name");

      try {
         // If this fails, localHostIP stays null and $SPOP_IP$ is not set at the end.
         localInetAddress = InetAddress.getLocalHost();
         localHostIP = localInetAddress.getHostAddress();
         } catch (Exception ex) {
            System.out.println ("Bad Local Host Name");
			CustomError error = (CustomError)cccp.getService(CustomError.class);
            error.appendError("ManagerConfigConsolePanel Class, Error: In method executeConsoleAction, Bad Local Host Name"
				, 97);
            error.log();
		}

        ConsoleUtils cu = (ConsoleUtils)cccp.getService(ConsoleUtils.class);
        //		rest of this class is just for console input
      while (i == 0) {
         managerName = cu.promptAndGetValue("Manager Name: ");
         if (checkManagerName(managerName) == true) {
				i = 1;
			} else {
				cu.wprintln ("Invalid Manager Name....");
			}
		}
		
        //reseting i for next loop
		i = 0;
        while (i == 0) {
			installPort = cu.promptAndGetValue("Manager Install Port (default 37890) : ", false);
			// checkPort runs before the blank test; a blank entry fails parseInt inside checkPort,
			// so it reaches the default branch. For example "" becomes 37890, "8080" is kept, and
			// "80" is below 2048 and is asked again.
			if (checkPort(installPort) == true) {
				i = 1;
			} else if (installPort.equals("")){
			    installPort = "37890";
			    i = 1;
			}
			else {
				cu.wprintln ("Invalid Install Port....");
                cu.wprintln("Valid Range: 2048 to 65535");
            }
        }
        
        i = 0;
        while (i == 0) {
			securePort = cu.promptAndGetValue("Manager Secure Port (default 37892) : ", false);
			// Same order as the install port: blank input takes 37892, and out-of-range or
			// non-numeric input repeats the prompt.
			if (checkPort(securePort) == true) {
				i = 1;
			} else if (securePort.equals("")){
			    securePort = "37892";
			    i = 1;
			}
			else {
				cu.wprintln ("Invalid Secure Port....");
                cu.wprintln("Valid Range: 2048 to 65535");
            }
        }
        // Values are written only after all three loops have accepted input; each port is stored
        // as the text typed or its default.
        cccp.setVariable("$MANAGER_IP$",managerName);
        cccp.setVariable("$MANAGER_INSTALL_PORT$",installPort);
		cccp.setVariable("$MANAGER_NIO_PORT$",securePort);
		if (localHostIP != null) {
			cccp.setVariable("$SPOP_IP$", localHostIP.toString());
		}
		cccp.setVariable("$PLATFORM$",osName);

		System.out.println ("Exit ManagerConfigConsolePanel.executeConsoleAction\n");
		System.out.println("___________________________________________________\n");
   }


	private boolean checkManagerName(String manName) {
		boolean	temp = true;
		InetAddress     inetManager =   null;
		try {
			inetManager = InetAddress.getByName(manName);
			System.out.println("Manager: " + manName + ' '+ inetManager.getHostAddress());
		} catch (UnknownHostException ex) {
			System.out.println("Unknown Host: " + ex);
			temp = false;
		}
		if (manName.compareTo("0.0.0.0") == 0) {
			temp = false;
		}
	return temp;
	}

	/**
	 * Accepts only integers 2048 to 65535 inclusive: "2048" passes, "2047" and "65536" fail, and
	 * blank or non-numeric text fails at parseInt.
	 */
	private boolean checkPort(String portNum) {
		boolean temp = true;
        int port;
        
        try {
            port = Integer.parseInt(portNum);
        } catch(NumberFormatException ex) {
            // This will happen if the user enters
            // a non-integer value into the field 
        	return false;
        }
        if ( port < 2048 ) {
            temp = false;
        }
        else if ( port > 65535 ) {
            temp = false;
        }
        return temp;
    }
}
