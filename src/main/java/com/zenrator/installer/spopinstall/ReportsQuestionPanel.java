/*
 * Shows an installer panel with two checkboxes, both checked by default, above a wrapped note, and
 * turns the choices into the installer variables $OK_REPORTS$ and $OK_CRYSTAL$ as "1" or "0".
 * setupUI stores the variable proxy and builds the widgets through jbInit. Each checkbox listener
 * rewrites its variable on every toggle, and okToContinue writes both again from the current boxes
 * when the user moves on. The proxy must be stored before any listener fires or okToContinue runs,
 * since all of them call it.
 */
package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ReportsQuestionPanel extends CustomCodePanel {

    /**
     * Used as the layout of both this panel and mainPanel.
     */
    private GridBagLayout gbl = new GridBagLayout();
    private JPanel mainPanel = new JPanel(gbl);
    private JTextArea FlavorTextArea = new JTextArea();
    private JScrollPane FlavorScrollPane = new JScrollPane();
    /**
     * Installer variable proxy set by setupUI and null until then; the listeners and okToContinue
     * dereference it.
     */
    private CustomCodePanelProxy handle;
    
    /**
     * Both boxes start checked, so if the user never toggles them no action event fires and the
     * variables are set only by okToContinue.
     */
    private JCheckBox ReportsCheckBox = new JCheckBox("", true);
    private JCheckBox crystalCheckBox = new JCheckBox("", true);

    /*    Get things started    */
    public boolean setupUI(CustomCodePanelProxy accessToVariables) {
        System.out.println("___________________________________________________\n");
        System.out.println("Enter ReportsQuestionPanel.setupUI\n");
        handle = accessToVariables;
        try {
            jbInit();       //create the panel
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        System.out.println("Exit ReportsQuestionPanel.setupUI\n");
        System.out.println("___________________________________________________\n");
        return true;
    }


/*    Do all panel initialization in this method    */
    private void jbInit() throws Exception {
        setLayout(gbl);

        //set the background to white
        mainPanel.setBackground(Color.white);

        ReportsCheckBox.setBackground(Color.white);
        ReportsCheckBox.setText("Install Reports Console?");
        crystalCheckBox.setBackground(Color.white);
        crystalCheckBox.setText("Install Crystal Reporting Engine?");

        // want only a vertical scrollbar
        FlavorScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        FlavorScrollPane.setBorder(null);

        FlavorTextArea.setWrapStyleWord(true);
        FlavorTextArea.setLineWrap(true);

        FlavorTextArea.setText("YOU MUST BE LOCAL ADMIN TO INSTALL REPORTS\n\nThe Reports Console is used to view and schedule the management and analysis reports.  It is not required for normal operation of the event management console.  Crystal Reports will be needed for reports if you dont already have it.  If you choose not to install reports, they can always be installed at a later date by simply reinstalling the Console, and selecting this option.");
        
        // Fires on each user toggle and keeps $OK_REPORTS$ in step with the box: checked gives
        // "1", unchecked gives "0".
        ReportsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (ReportsCheckBox.isSelected()) {
                    handle.setVariable("$OK_REPORTS$", "1");
                    System.out.println("User choose to install reports.");
                } else {
                    handle.setVariable("$OK_REPORTS$", "0");
                    System.out.println("User choose NOT to install reports.");
                }
            }
        });
        
        // Same scheme for $OK_CRYSTAL$, independent of the reports box, so both can be on, both
        // off, or mixed.
        crystalCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (crystalCheckBox.isSelected()) {
                    handle.setVariable("$OK_CRYSTAL$", "1");
                    System.out.println("User choose to install Crystal.");
                } else {
                    handle.setVariable("$OK_CRYSTAL$", "0");
                    System.out.println("User choose NOT to install Crystal.");
                }
            }
        });
        
        // The text area becomes the viewport view, so long text wraps to the pane width and
        // scrolls vertically.
        FlavorScrollPane.getViewport().add(FlavorTextArea, null);
        
        // Column 1, rows 1 to 3 stack the widgets. Anchor 11 is GridBagConstraints.NORTH and fill
        // 0 is NONE, so the boxes keep their natural size while the horizontal weight of 1.0
        // spreads extra width around them. The 6-pixel bottom inset separates the two boxes.
        mainPanel.add(ReportsCheckBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 11, 0, new Insets(0, 0, 6, 0), 0, 0));
        mainPanel.add(crystalCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 11, 0, new Insets(0, 0, 0, 0), 0, 0));
        // Only the scroll pane has a vertical weight of 1.0, with fill 1 (BOTH) and anchor 10
        // (CENTER), so it takes all spare height. The 30-pixel top inset sets it apart from the
        // boxes.
        mainPanel.add(FlavorScrollPane, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, 10, 1, new Insets(30, 0, 0, 0), 0, 0));

        //add the main panel to the class instance
        add(mainPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, 10, 1, new Insets(6, 6, 6, 6), 0, 0));
    }

    /**
     * Rewrites both variables from the boxes' current state and always returns true, so the user
     * can always move on. This covers the default case where a box stays checked and its listener
     * never ran, which gives "1" for each.
     */
    public boolean okToContinue(){
        if (ReportsCheckBox.isSelected()) {
            handle.setVariable("$OK_REPORTS$", "1");
            System.out.println("User choose to install reports.");
         } else {
            handle.setVariable("$OK_REPORTS$", "0");
            System.out.println("User choose NOT to install reports.");
         }
        
        if (crystalCheckBox.isSelected()) {
            handle.setVariable("$OK_CRYSTAL$", "1");
            System.out.println("User choose to install reports.");
         } else {
            handle.setVariable("$OK_CRYSTAL$", "0");
            System.out.println("User choose NOT to install reports.");
         }
        return true;
    }

    public String getTitle(){
        return "Reports Install";
    }
}
