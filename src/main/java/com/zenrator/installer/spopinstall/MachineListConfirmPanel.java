package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * MachineListConfirmPanel is just a verification screen asking for the user
 * to confirm their machine selections. When the panel is displayed
 * the machine vector is passed to the panel via the IA variable.
 * 
 * The calling panel sets the MACHINE_LIST IA variable; this panel calculates the 
 * "guessed" number of minutes to install the selected number of machines.
 *
 */

public class MachineListConfirmPanel extends CustomCodePanel {
  GridBagLayout       gridBagLayout1 = new GridBagLayout();
  JScrollPane         machineScrollPane = new JScrollPane();
  Vector              _machine_list = new Vector();
  JTextArea           machineTextArea = new JTextArea();
  GUIAccess           gui;
  boolean             canContinue = false;
  
  public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
  {
  	System.out.println("___________________________________________________\n");
  	System.out.println("Enter MachineListConfirmPanel.setupUI\n");
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  public void panelIsDisplayed() {
     gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);  
     addMachineVector();
  }
  
  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    machineScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    machineTextArea.setText("You have selected the following machines:");
    machineTextArea.append("  (If any of these are incorrect click the \"Previous\" button)\n\n\n");
    machineTextArea.setWrapStyleWord(true);
    machineTextArea.setLineWrap(true);
    // Fixed grid cell with internal padding of 350 by 239, which sets the size of the scroll pane.
    this.add(machineScrollPane, new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 350, 239));
    // The text area goes into the viewport so a long machine list scrolls vertically only.
    machineScrollPane.getViewport().add(machineTextArea, null);
  }
  
  private void addMachineVector() {
     long           timeMin;
     long           timeMax;
     
     // The previous panel's okToContinue stores a Vector of machine name strings here; if it is
     // absent the size check below throws.
     _machine_list = (Vector) customCodePanelProxy.getVariable("$MACHINE_LIST$");
     
     // If there are no machines then just display a message.
     if (0 == _machine_list.size()) {
        machineTextArea.setText("There are no machines that were selected.\n");
        machineTextArea.append("Click the \"Previous\" button to install a machine.");
        // With nothing selected, Next is disabled and okToContinue returns false.
        gui.setNextButtonEnabled(false);        
        canContinue = false;
        return;
     }
     
     // else display the list of machines selected
     
     // Estimate the install time as one to five minutes per machine.
     timeMin = _machine_list.size(); 
     // For example, 3 machines give 3 to 15 minutes.
     timeMax = _machine_list.size() * 5; 
     
     customCodePanelProxy.setVariable("$MACHINE_NUMBER$", String.valueOf(_machine_list.size()));
     
     // The two are only equal when the list is empty, which returned above, so this branch is
     // always taken.
     if (timeMin != timeMax) {
        customCodePanelProxy.setVariable("$TIME_MIN$",String.valueOf(timeMin));
        customCodePanelProxy.setVariable("$TIME_MAX$",String.valueOf(timeMax));
     } else {
        customCodePanelProxy.setVariable("$TIME_MIN$","1");
        customCodePanelProxy.setVariable("$TIME_MAX$","5");       
     }
     
     // Entries are appended after the header text, which is reset here on each display.
     machineTextArea.setText("You have selected the following machines:");
     machineTextArea.append("  (If any of these are incorrect click the \"Previous\" button)\n\n\n");
     for (int i = 0; i < _machine_list.size(); i++) {
        machineTextArea.append(_machine_list.elementAt(i) + "\n");
     }
     gui.setNextButtonEnabled(true);
     canContinue = true;
  }
    
  /**
   * Checks to see if the user can proceed. Basically checks to see that a machine 
   * was selected.
   */
  public boolean okToContinue()
  {
     return canContinue;
  }
}
