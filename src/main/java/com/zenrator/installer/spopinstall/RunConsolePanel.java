/*
 * Installer panel with one checkbox, checked by default, asking whether to start the console now;
 * it records the answer in $OK_RUN$ as "1" or "0". setupUI stores the variable proxy and builds
 * the panel. A mouse-click listener updates the variable as the box is clicked, and okToContinue
 * writes it again from the box when the user moves on.
 */
package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RunConsolePanel extends CustomCodePanel {

    private GridBagLayout gbl = new GridBagLayout();
    private JPanel mainPanel = new JPanel(gbl);
    /**
     * Set in setupUI; the click listener and okToContinue both need it.
     */
    private CustomCodePanelProxy handle;
    private JCheckBox RunCheckBox = new JCheckBox("", true);

    /*    Get things started    */
    public boolean setupUI(CustomCodePanelProxy accessToVariables) {
        System.out.println("___________________________________________________\n");
        System.out.println("Enter RunConsolePanel.setupUI\n");
        handle = accessToVariables;
        try {
            jbInit();       //create the panel
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        System.out.println("Exit RunConsolePanel.setupUI\n");
        System.out.println("___________________________________________________\n");
        return true;
    }

    /*    Do all panel initialization in this method    */
    private void jbInit() throws Exception {
        setLayout(gbl);

        //set the background to white
        mainPanel.setBackground(Color.white);

        // Null constraints give GridBagLayout's default constraints: a single centered cell at the
        // checkbox's natural size.
        mainPanel.add(RunCheckBox, null);
        RunCheckBox.setText("Would you like to start the [Legacy] ZenraTor Console now?");
            // mouseClicked arrives after the click has toggled the box, so isSelected already
            // shows the new state. Changes made without a mouse click do not reach this listener;
            // okToContinue picks them up from the box state.
            RunCheckBox.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    if (RunCheckBox.isSelected()) {
                        handle.setVariable("$OK_RUN$", "1");
                        System.out.println("User choose to run.");
                     } else {
                        handle.setVariable("$OK_RUN$", "0");
                        System.out.println("User choose NOT to run.");
                     }
                }
            });
        
        RunCheckBox.setBackground(Color.white);

        //add the main panel to the class instance
        add(mainPanel,
            new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(6, 6, 3, 6),
            0, 0));
    }

    /**
     * Always returns true; a box left checked with no clicks yields "1".
     */
    public boolean okToContinue(){
        if (RunCheckBox.isSelected()) {
            handle.setVariable("$OK_RUN$", "1");
            System.out.println("-ok to continue- User choose to run.");
         } else {
            handle.setVariable("$OK_RUN$", "0");
            System.out.println("-ok to continue- User choose NOT to run.");
         }
        return true;
    }
}
