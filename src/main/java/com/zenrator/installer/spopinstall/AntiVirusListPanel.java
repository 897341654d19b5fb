/*
 * A setup-wizard step that asks which anti-virus tool's logs to collect and fills in that tool's
 * default log paths for the user to confirm or edit. The cards in mainPanel, switched by
 * CardLayout, take the user from the radio-button choice card to a per-tool card of
 * checkbox/text-field/Browse rows, then to a "configured" card. The inner Next button drives that
 * path through _process (0, 1, 2). Default paths come from XML files in the install's tools
 * folder, read through UdlParse. The host calls setupUI first, then panelIsDisplayed, whose
 * GUIAccess the listener needs. okToContinue publishes $AV_TOOL$ and $AV_FIELD_n$ only once
 * _process reaches 2.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlParse;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 *
 * <p>Description:This Class is responsible for obtaining AntiVirus Settings
 * from the User during Installation</p>
 *
 */
public class AntiVirusListPanel extends CustomCodePanel {
  /**
   * Null until panelIsDisplayed runs; the Next listener calls it whenever it moves to state 2, so
   * the panel must have been displayed before the inner Next button is pressed.
   */
  GUIAccess gui;
  boolean canContinue = false;
  /**
   * One card per step; every name passed to cardLayout.show must match a name given in a
   * mainPanel.add call, or the show call does nothing.
   */
  private CardLayout cardLayout = new CardLayout();
  /**
   * One GridBagLayout is shared by the frame and every card panel; this works because
   * GridBagLayout stores constraints per component, not per container.
   */
  private GridBagLayout gbl = new GridBagLayout();
  private GridLayout gl = new GridLayout();
  private JPanel mainPanel = new JPanel(cardLayout);
  private JPanel choicePanel = new JPanel(gbl);
  private JPanel nortonPanel = new JPanel(gbl);
  private JPanel mcafee1Panel = new JPanel(gbl);
  private JPanel mcafee2Panel = new JPanel(gbl);
  private JPanel mcafee3Panel = new JPanel(gbl);
  private JPanel trendPanel = new JPanel(gbl);
  private JPanel sophosPanel = new JPanel(gbl);
  private JPanel etrustPanel = new JPanel(gbl);
  private JPanel sybariPanel = new JPanel(gbl);
  private JPanel inocit6Panel = new JPanel(gbl);
  private JPanel configuredPanel = new JPanel(gbl);
  /**
   * Holds only the inner Next button, which is separate from the installer's own Next that gui
   * enables and disables.
   */
  private JPanel buttonPanel = new JPanel(gl);
  private JLabel configuredLabel =
      new JLabel("Anti-Virus configuration complete.");
  /**
   * Keeps exactly one tool selected; because noneRadio starts selected, a choice always exists
   * when Next is pressed.
   */
  private ButtonGroup group = new ButtonGroup();
  private JRadioButton nortonRadio = new JRadioButton(
      "Norton Corp Antivirus Data Gathering Tool", false);
  private JRadioButton mcafeeRadio1 = new JRadioButton("McAfee VirusScan v4.5",
      false);
  private JRadioButton mcafeeRadio2 = new JRadioButton("McAfee VirusScan v5+",
      false);
  private JRadioButton mcafeeRadio3 = new JRadioButton("McAfee VirusScan v7.0",
      false);
  private JRadioButton trendRadio = new JRadioButton("Trend Antivirus", false);
  private JRadioButton sophosRadio = new JRadioButton("Sophos Antivirus",
      false);
  private JRadioButton etrustRadio = new JRadioButton(
      "Etrust Antivirus (InnoculateIT 7.0)", false);
  private JRadioButton sybariRadio = new JRadioButton("Sybari Antivirus",
      false);
  private JRadioButton inocit6Radio = new JRadioButton("InoculateIT 6.0",
      false);
  private JRadioButton noneRadio = new JRadioButton("None", true);
  /**
   * Advances the inner step machine; it is disabled on reaching the configured card so the
   * installer's Next takes over.
   */
  private JButton nextButton = new JButton("Next >");
  /**
   * Every border below is built the same way: a gray titled line outside with 6-pixel empty
   * padding inside, differing only in the title.
   */
  private Border choiceBorder = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "Select Anti-Virus Tool",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border nortonBorder = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "Norton Corp Antivirus Data Gathering Tool",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border mcafee1Border = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "McAfee VirusScan Settings",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border mcafee2Border = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "McAfee VirusScan Settings",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border mcafee3Border = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "McAfee VirusScan (7.0) Settings",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border trendBorder = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "Trend Anti-Virus Settings",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border sophosBorder = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "Sophos Anti-Virus Settings",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border etrustBorder = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "eTrust Anti-Virus Settings",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border sybariBorder = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "Sybari Anti-Virus Settings",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border inocit6Border = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "InoculateIT 6.0 Anti-Virus Settings",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  private Border configuredBorder = BorderFactory.createCompoundBorder(new
      TitledBorder(
      LineBorder.createGrayLineBorder(),
      "Anti-Virus Tool Configuration",
      TitledBorder.DEFAULT_JUSTIFICATION,
      TitledBorder.DEFAULT_POSITION, new TitledBorder("").getTitleFont(),
      Color.black), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  /**
   * Filled by jbInit from createPanel, one field per label in row order; displayDefaultPaths and
   * okToContinue index into these arrays, so they must not be used before setupUI.
   */
  private JTextField[] nortonTFs = null;
  private JTextField[] mcafee1TFs = null;
  private JTextField[] mcafee2TFs = null;
  private JTextField[] mcafee3TFs = null;
  private JTextField[] trendTFs = null;
  private JTextField[] sophosTFs = null;
  private JTextField[] etrustTFs = null;
  private JTextField[] sybariTFs = null;
  private JTextField[] inocit6TFs = null;
  /**
   * Kept so that a second jbInit run can remove the earlier listener; otherwise one press would
   * run the step machine twice.
   */
  private ActionListener _listener = null;
  /**
   * The length of each label array sets the row count of its card and the number of $AV_FIELD_n$
   * variables published. Its order must match the order in which displayDefaultPaths writes paths.
   */
  private String[] nortonFields = {
      "Log Directory:"
  };
  private String[] mcafee1Fields = {
      "VSC Log File:", "VSH Log File:"
  };
  private String[] mcafee2Fields = {
      "VSC Log File:", "VSH Log File:", "Web E-mail Log File:",
      "Mail Scan Log File:"
  };
  private String[] mcafee3Fields = {
      "VSH Log File:", "AccessScan Log File:",
      "Activity Log File:", "Update Log File:"
  };
  private String[] trendFields = {
      "InterScan Log File:", "OfficeScan Log File:",
      "ScanMail Log File:", "ServerProtect Log File:"
  };
  private String[] sophosFields = {
      "Sophos Log File:"
  };
  private String[] etrustFields = {
      "eTrust Log File:"
  };
  private String[] sybariFields = {
      "Sybari Log File:"
  };
  private String[] inocit6Fields = {
      "InoculateIT 6.0 Log File:"
  };
  /**
   * Step state: 0 = choice card, 1 = per-tool card shown, 2 = configured card; okToContinue
   * refuses any other value than 2.
   */
  private int _process = 0;
  private CustomCodePanelProxy handle = null;
  private JScrollPane itemSP = new JScrollPane();

  /**
   * Host entry point: stores the proxy before building, because createPanel calls
   * handle.setVariable. Any exception during building is printed and reported as false.
   */
  public boolean setupUI(CustomCodePanelProxy handle) {
    this.handle = handle;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  private void jbInit() throws Exception {
    this.setLayout(gbl);
    // Reset so a rebuilt panel starts at the choice step with the inner Next usable.
    _process = 0;
    nextButton.setEnabled(true);
    group.add(nortonRadio);
    group.add(mcafeeRadio1);
    group.add(mcafeeRadio2);
    group.add(mcafeeRadio3);
    group.add(trendRadio);
    group.add(sophosRadio);
    group.add(etrustRadio);
    group.add(noneRadio);
    group.add(sybariRadio);
    group.add(inocit6Radio);

    if (_listener != null) {
      nextButton.removeActionListener(_listener);
    }
    // Step machine for the inner Next button. In state 0, the tools with editable paths (codes 1,
    // 2, 3, 7, 4) load their defaults, show their own card and move to state 1. The others load
    // their defaults and jump directly to the configured card (state 2). In state 1 a second press
    // also ends at state 2. Presses in state 2 do nothing.
    nextButton.addActionListener(_listener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        if (_process == 0) {
          if (nortonRadio.isSelected()) {
            //Get and set the paths of the AV software
            displayDefaultPaths(1);
            //Show the User the norton panel
            cardLayout.show(mainPanel, "norton");
            //Enable nextButton and increase _process
            nextButton.setEnabled(true);
            //increase _process
            _process = 1;
          }
          else if (mcafeeRadio1.isSelected()) {
            //Get and set the paths of the AV software
            displayDefaultPaths(2);
            //Show the User the mcafee1Panel
            cardLayout.show(mainPanel, "mcafee 1");
            //Eneable nextButton and increase _process
            nextButton.setEnabled(true);
            _process = 1;
          }
          else if (mcafeeRadio2.isSelected()) {
            //Get and set the paths of the AV software
            displayDefaultPaths(3);
            //Show the User the mcafee2Panel
            cardLayout.show(mainPanel, "mcafee 2");
            //Enable the nextButton and increase _process
            nextButton.setEnabled(true);
            _process = 1;
          }
          else if (mcafeeRadio3.isSelected()) {
            //Get and set the paths of the AV software
            displayDefaultPaths(7);
            //Show the User the mcafee3Panel
            cardLayout.show(mainPanel, "mcafee 3");
            //Enable the nextButton and increase _process
            nextButton.setEnabled(true);
            _process = 1;
          }
          else if (trendRadio.isSelected()) {
            //Get and set the paths of the AV software
            displayDefaultPaths(4);
            //Show the User the trendPanel
            cardLayout.show(mainPanel, "trend");
            //Enable the nextButton and increase _process
            nextButton.setEnabled(true);
            _process = 1;
          }
          else if (sophosRadio.isSelected()) {
            //Get and set the paths of the AV software
            displayDefaultPaths(5);
            //Show the User the configured panel
            cardLayout.show(mainPanel, "configured");
            // Paths are loaded into a read-only card that is never shown. The inner Next is turned
            // off, and the installer's Next is turned on so okToContinue can accept.
            nextButton.setEnabled(false);
            _process = 2;
            gui.setNextButtonEnabled(true);
          }
          else if (etrustRadio.isSelected()) {
            //Get and set the paths of the AV software
            displayDefaultPaths(6);
            //Show the User the configured panel
            cardLayout.show(mainPanel, "configured");
            //Increase the value of _process
            nextButton.setEnabled(false);
            _process = 2;
            gui.setNextButtonEnabled(true);
          }
          else if (sybariRadio.isSelected()) {
            //Get and set paths of the AV software
            displayDefaultPaths(8);
            //Show the user the configured panel
            cardLayout.show(mainPanel, "configured");
            //Increase the value of _process
            nextButton.setEnabled(false);
            _process = 2;
            gui.setNextButtonEnabled(true);
          }
          else if (inocit6Radio.isSelected()) {
            //Get and set the paths of the AV software
            displayDefaultPaths(9);
            //Show the user the configured panel
            cardLayout.show(mainPanel, "configured");
            //Increase the value of _process
            nextButton.setEnabled(false);
            _process = 2;
            gui.setNextButtonEnabled(true);
          }
          else if (noneRadio.isSelected()) {
            //Show the User the configured panel
            cardLayout.show(mainPanel, "configured");
            //Increase the value of _process
            _process = 2;
            //Disable the nextButton
            nextButton.setEnabled(false);
            gui.setNextButtonEnabled(true);
          }
        }
        else if (_process == 1) {
          cardLayout.show(mainPanel, "configured");
          //Increase the value of _process
          _process = 2;
          //Disable the nextButton
          nextButton.setEnabled(false);
          gui.setNextButtonEnabled(true);
        }
      }
    });
    configuredLabel.setForeground(Color.black);
    choicePanel.setBorder(choiceBorder);
    nortonPanel.setBorder(nortonBorder);
    mcafee1Panel.setBorder(mcafee1Border);
    mcafee2Panel.setBorder(mcafee2Border);
    mcafee3Panel.setBorder(mcafee3Border);
    trendPanel.setBorder(trendBorder);
    sophosPanel.setBorder(sophosBorder);
    etrustPanel.setBorder(etrustBorder);
    sybariPanel.setBorder(sybariBorder);
    inocit6Panel.setBorder(inocit6Border);
    configuredPanel.setBorder(configuredBorder);

    //Set up the panel with the selected settings
    //the last parameter is:
    // 0: No manipulation of any of the log paths
    // 1: All log paths can be manipulated
    // 2: Only the first path can be manipulated

    nortonTFs = createPanel(nortonPanel, nortonFields, 1);
    mcafee1TFs = createPanel(mcafee1Panel, mcafee1Fields, 1);
    mcafee2TFs = createPanel(mcafee2Panel, mcafee2Fields, 1);
    mcafee3TFs = createPanel(mcafee3Panel, mcafee3Fields, 1);
    trendTFs = createPanel(trendPanel, trendFields, 2);
    sophosTFs = createPanel(sophosPanel, sophosFields, 0);
    etrustTFs = createPanel(etrustPanel, etrustFields, 0);
    sybariTFs = createPanel(sybariPanel, sybariFields, 0);
    inocit6TFs = createPanel(inocit6Panel, inocit6Fields, 0);
    // Anchor 10 is GridBagConstraints.CENTER, so the message sits centered in its card.
    configuredPanel.add(configuredLabel, new GridBagConstraints(1, 1, 1, 1, 0.0,
        0.0, 10, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    //Add the buttons to the choicePanel
    choicePanel.add(nortonRadio, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    choicePanel.add(mcafeeRadio1, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    choicePanel.add(mcafeeRadio2, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    choicePanel.add(mcafeeRadio3, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    choicePanel.add(trendRadio, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    choicePanel.add(sophosRadio, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    choicePanel.add(etrustRadio, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    choicePanel.add(sybariRadio, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    choicePanel.add(inocit6Radio, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // Placed at grid row 1, above the tool choices in rows 2 to 10, so it is listed first although
    // it is added last.
    choicePanel.add(noneRadio,
                    new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(0, 0, 0, 0), 0, 0));
    // The choice card is the scroll pane, not choicePanel itself; being the first component added
    // to mainPanel, it is the card CardLayout shows initially.
    itemSP.getViewport().add(choicePanel);
    itemSP.getViewport().setBackground(Color.white);
    mainPanel.add(itemSP, "choices");
    mainPanel.add(nortonPanel, "norton");
    mainPanel.add(mcafee1Panel, "mcafee 1");
    mainPanel.add(mcafee2Panel, "mcafee 2");
    mainPanel.add(mcafee3Panel, "mcafee 3");
    mainPanel.add(trendPanel, "trend");
    mainPanel.add(sophosPanel, "sophos");
    mainPanel.add(etrustPanel, "etrust");
    mainPanel.add(sybariPanel, "sybari");
    mainPanel.add(inocit6Panel, "inocit6");
    mainPanel.add(configuredPanel, "configured");
    buttonPanel.add(nextButton);

    //Add the mainPanel to the CustomCode Panel
    add(mainPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, 10,
                                          GridBagConstraints.BOTH,
                                          new Insets(6, 6, 3, 6), 0, 0));
    //Add the button panel to the CustomCode Panel
    add(buttonPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 13,
                                            GridBagConstraints.NONE,
                                            new Insets(3, 6, 6, 6), 0, 0));
  }

  /**
   * Adds one row per label (a checked checkbox, a text field and a Browse button) in grid columns
   * 1 to 3, row 1+i. It returns the fields in label order. allowchange picks the row behaviour: 1
   * all rows editable, 0 none, 2 only the first row.
   */
  private JTextField[] createPanel(JPanel panel, String[] settings,
                                   int allowchange) {
    Insets ins = new Insets(0, 0, 0, 0);
    final JTextField[] textFields = new JTextField[settings.length];

    for (int i = 0; i < settings.length; i++) {
      JCheckBox checkbox = new JCheckBox(settings[i], true);
      textFields[i] = new JTextField();
      JButton browseButton = new JButton("Browse...");
      // Decides the chooser mode: a card with a single row browses for a directory, and cards with
      // several rows browse for files. For example, nortonFields has one entry, so its Browse
      // picks folders; mcafee2Fields has four, so each row picks a file.
      int settingCount = settings.length;
      // Everything starts enabled; the mode branches below disable rows that must stay fixed.
      textFields[i].setEnabled(true);
      browseButton.setEnabled(true);
      // Each row starts with its variable set to "1", matching the checkbox's initial checked
      // state. Because the names are $trend1$, $trend2$ and so on, panels built later overwrite the
      // same variables by row index.
      handle.setVariable("$trend" + (i + 1) + "$", "1");

      // Captured by the Browse listener, so each button writes only into its own row's field.
      JTextField field = textFields[i];

      //allowchange = flag to allow the change of the check box and JTextfield
      //allowchange = 1 all check boxes and text fields can be used
      //allowchange = 2 trend special case
      //allowchange = 0 text fields and browse buttons cannot be used
      if (allowchange == 1) {
        System.out.println("AV log paths can be manipulated");
        // With allow 1, toggling the checkbox enables or disables this row's field and Browse
        // button together, and records 1 or 0 in the row's variable.
        checkbox.addActionListener(new TrendCheckBoxListener(checkbox,
            (i + 1), browseButton, field, 1));
      }
      else if (allowchange == 0) {
        // Field and button stay disabled for good; the checkbox still records its state in the
        // row's variable through the listener's allow-0 path.
        browseButton.setEnabled(false);
        field.setEnabled(false);
        System.out.println("AV log paths can NOT be manipulated");
        checkbox.addActionListener(new TrendCheckBoxListener(checkbox,
            (i + 1), browseButton, field, 0));
      }
      //Special case for Trend, only the first log path can be edited
      else if (allowchange == 2) {
        System.out.println("AV log paths CAN AND CANNOT be manipulated");
        // Only row 0 gets the toggling listener; rows 1 to 3 are fixed like mode 0.
        if (i == 0) {
          checkbox.addActionListener(new TrendCheckBoxListener(checkbox,
              (i + 1), browseButton, field, 1));
        }
        else {
          browseButton.setEnabled(false);
          field.setEnabled(false);
          checkbox.addActionListener(new TrendCheckBoxListener(checkbox,
              (i + 1), browseButton, field, 0));
        }
      }

      // The chooser is created fresh on each click, so it does not remember the last folder
      // visited.
      browseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          JFileChooser chooser = new JFileChooser();

          if (settingCount == 1) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          }
          else {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          }
          // Only an approved selection replaces the field text; cancelling or closing keeps
          // whatever the field held.
          int returnval = chooser.showDialog(panel, "Select Location");
          if (returnval == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getAbsolutePath());
          }
        }
      });

      panel.add(checkbox, new GridBagConstraints(1, 1 + i, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(0, 0, 0, 3), 0, 0));
      // Only the text field has horizontal weight, so widening the card stretches the path box
      // while the checkbox and button keep their sizes.
      panel.add(textFields[i], new GridBagConstraints(2, 1 + i, 1, 1, 1.0, 0.0,
          10, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));
      panel.add(browseButton, new GridBagConstraints(3, 1 + i, 1, 1, 0.0, 0.0,
                                                     GridBagConstraints.WEST,
                                                     GridBagConstraints.NONE,
                                                     new Insets(0, 3, 0, 0), 0,
                                                     0));
    }

    return textFields;
  }

  /**
   * Maps a code to one or more XML files under the install folder's tools directory. From each
   * file it takes the logLocation attribute of the DefaultReaderConfiguration element and writes
   * it into the matching card's fields. Codes: 1 single folder, 2 two files, 3/4/7 four files
   * each, 5/6/8/9 one file each. Any other code changes nothing.
   */
  public void displayDefaultPaths(int whichAntiVirusSoftware) {
    //Reseting Default values in case user changed settings
    String installFolder = new String(handle.substitute("$USER_INSTALL_DIR$"));
    Udl norton = null;

    // Reads its file inline rather than through getLogLocation; on an IO or Udl failure it logs
    // through CustomError with code 97 and leaves the field unchanged.
    if (whichAntiVirusSoftware == 1) {
      String pathOfLog = new String();
      String pathToAV = installFolder + "\\tools\\norton.xml";
      try {
        File f = new File(pathToAV);
        InputStream is = new BufferedInputStream(new FileInputStream(f));
        Reader isr = new InputStreamReader(is);
        int i = 0;
        char[] chbuf = new char[16384];
        // available() only sizes the writer's initial buffer; the loop below appends everything
        // read, however long the file is.
        StringWriter fileContents = new StringWriter(is.available());

        // Reads in 16384-char chunks until read returns -1; a zero-length read writes nothing and
        // simply loops again.
        while (i != -1) {
          i = isr.read(chbuf);
          if (i > 0) {
            fileContents.write(chbuf, 0, i);
          }
        }
        is.close();
        // Parses the whole text, then narrows to the DefaultReaderConfiguration element before
        // reading its logLocation attribute.
        norton = UdlParse.fromXml(fileContents.toString());
        norton = norton.getElementByName("DefaultReaderConfiguration");
        pathOfLog = norton.getAttribute("logLocation").getDataAsString();
        nortonTFs[0].setText(pathOfLog);
      }
      catch (IOException ie) {
        System.out.println("IOException from " +
                           "Reading From AntiVirusListPanel norton.xml\n");
        CustomError error = (CustomError) handle.getService(CustomError.class);
        error.appendError(
            "AntiVirusListPanel Class, Error: IOExcpetion in method displayDefaultPaths",
            97);
        error.log();
      }
      catch (UdlException ue) {
        System.out.println("UdlException from " +
                           "Reading From AntiVirusListPanel norton.xml\n");
        CustomError error = (CustomError) handle.getService(CustomError.class);
        error.appendError(
            "AntiVirusListPanel Class, Error: UdlException in method displayDefaultPaths",
            97);
        error.log();
      }

    }
    else if (whichAntiVirusSoftware == 2) {
      String[] pathToLog = new String[2];
      // Each slot is filled from its own file; the slot order (VSC, VSH) matches the labels in
      // mcafee1Fields.
      pathToLog[0] = getLogLocation(installFolder +
                                    "\\tools\\McAfeeVSCLogReader.xml");
      pathToLog[1] = getLogLocation(installFolder +
                                    "\\tools\\McAfeeVSHLogReader.xml");
      for (int i = 0; i < 2; i++) {
        mcafee1TFs[i].setText(pathToLog[i]);
      }
    }
    else if (whichAntiVirusSoftware == 3) {
      String[] pathToLog = new String[4];
      pathToLog[0] = getLogLocation(installFolder +
                                    "\\tools\\McAfeeVSCLogReader.xml");
      pathToLog[1] = getLogLocation(installFolder +
                                    "\\tools\\McAfeeVSHLogReader.xml");
      pathToLog[2] = getLogLocation(installFolder +
                                    "\\tools\\McAfeeWebEmail.xml");
      pathToLog[3] = getLogLocation(installFolder +
                                    "\\tools\\McAfeeMailScan.xml");
      // The loop bound matches mcafee2TFs' four rows; the four reads above fill slots in
      // mcafee2Fields' label order.
      for (int i = 0; i < 4; i++) {
        mcafee2TFs[i].setText(pathToLog[i]);
      }
    }

    else if (whichAntiVirusSoftware == 4) {
      String[] pathToLog = new String[4];
      // Four files read in the order of trendFields' labels; only slot 0 ends up editable, because
      // trendPanel was built in mode 2.
      pathToLog[0] = getLogLocation(installFolder +
                                    "\\tools\\trendInterScan.xml");
      pathToLog[1] = getLogLocation(installFolder +
                                    "\\tools\\trendOfficeScan.xml");
      pathToLog[2] = getLogLocation(installFolder + "\\tools\\trendScanMail.xml");
      pathToLog[3] = getLogLocation(installFolder +
                                    "\\tools\\trendServerProtect.xml");
      for (int i = 0; i < 4; i++) {
        trendTFs[i].setText(pathToLog[i]);
      }
    }
    else if (whichAntiVirusSoftware == 5) {
      String pathToLog = new String();
      pathToLog = getLogLocation(installFolder + "\\tools\\Sophos.xml");
      sophosTFs[0].setText(pathToLog);
    }
    else if (whichAntiVirusSoftware == 6) {
      String pathToLog = new String();
      pathToLog = getLogLocation(installFolder +
                                 "\\tools\\InoculateIT70plus.xml");
      etrustTFs[0].setText(pathToLog);
    }
    else if (whichAntiVirusSoftware == 7) {
      // Slot order (VSH, AccessScan, Activity, Update) follows mcafee3Fields, not the order used
      // for code 3.
      String[] pathToLog = new String[4];
      pathToLog[0] = getLogLocation(installFolder +
                                    "\\tools\\McAfeeVSHLogReader.xml");
      pathToLog[1] = getLogLocation(installFolder +
                                    "\\tools\\McafeeAccessScanLogReader.xml");
      pathToLog[2] = getLogLocation(installFolder +
                                    "\\tools\\McafeeActivityLog.xml");
      pathToLog[3] = getLogLocation(installFolder +
                                    "\\tools\\McAfeeUpdateLogReader.xml");

      for (int i = 0; i < 4; i++) {
        mcafee3TFs[i].setText(pathToLog[i]);
      }
    }
    else if (whichAntiVirusSoftware == 8) {
      String pathToLog = new String();
      pathToLog = getLogLocation(installFolder + "\\tools\\sybari.xml");
      sybariTFs[0].setText(pathToLog);
    }
    else if (whichAntiVirusSoftware == 9) {
      String pathToLog = new String();
      pathToLog = getLogLocation(installFolder + "\\tools\\InoculateIT60.xml");
      inocit6TFs[0].setText(pathToLog);
    }
  }

  /**
   * Returns the logLocation attribute of DefaultReaderConfiguration in the given XML file. It
   * returns null when parsing yields nothing or the element is absent. On an IO or Udl exception
   * it logs through CustomError with code 97 and also returns null.
   */
  private String getLogLocation(String pathToAV) {
    String pathToLog = new String();
    Udl output = null;
    try {
      File f = new File(pathToAV);
      InputStream is = new BufferedInputStream(new FileInputStream(f));
      Reader isr = new InputStreamReader(is);
      int i = 0;
      char[] chbuf = new char[16384];
      StringWriter fileContents = new StringWriter(is.available());

      while (i != -1) {
        i = isr.read(chbuf);
        if (i > 0) {
          fileContents.write(chbuf, 0, i);
        }
      }
      // Closing the buffered stream closes the file stream beneath it; this runs only when reading
      // finished without an exception.
      is.close();
      output = UdlParse.fromXml(fileContents.toString());
      if (output == null) {
        return null;
      }
      output = output.getElementByName("DefaultReaderConfiguration");
      if (output == null) {
        return null;
      }
      pathToLog = output.getAttribute("logLocation").getDataAsString();
      return pathToLog;
    }
    catch (IOException ie) {
      System.out.println("IOException from " +
                         "Reading From readerState.xml\n");
      CustomError error = (CustomError) handle.getService(CustomError.class);
      error.appendError(
          "AntiVirusListPanel Class, Error: IOExcpetion in method " +
          "getLogLocation",
          97);
      error.log();
    }
    catch (UdlException ue) {
      System.out.println("UdlException from " +
                         "Reading From readerState.xml\n");
      CustomError error = (CustomError) handle.getService(CustomError.class);
      error.appendError(
          "AntiVirusListPanel Class, Error: UdlExcpetion in method " +
          "getLogLocation",
          97);
      error.log();
    }

    return null;
  }

  /**
   * Used for every card, not only the trend one. It keeps the installer variable $trendN$ in step
   * with row N's checkbox, and when allowed it also switches that row's field and Browse button on
   * and off.
   */
  private class TrendCheckBoxListener implements ActionListener {
    private JCheckBox _checkbox;
    private String _var;
    private JButton _browseButton;
    private JTextField _field;
    private int _allow;

    public TrendCheckBoxListener(JCheckBox checkbox, int number, JButton browseButton,
                                 JTextField field, int allow) {
      _checkbox = checkbox;
      // Built from the 1-based row number, e.g. number 3 gives "$trend3$".
      _var = "$trend" + number + "$";
      _browseButton = browseButton;
      _field = field;
      _allow = allow;
    }

    public void actionPerformed(ActionEvent evt) {
      // Rows built with allow 0 stay disabled whatever the checkbox state; only the variable below
      // changes.
      if (_allow != 0) {
        _field.setEnabled(_checkbox.isSelected());
        _browseButton.setEnabled(_checkbox.isSelected());
      }
      // Writes "1" or "0" on every click, matching the "1" that createPanel set when the checkbox
      // started checked.
      if (_checkbox.isSelected()) {
        handle.setVariable(_var, "1");
        System.out.println("Value set to 1");
      }
      else {
        handle.setVariable(_var, "0");
        System.out.println("Value set to 0");
      }
    }
  }

  /**
   * Going back always succeeds; it returns to the choice card and state 0 so the choice can be
   * made again.
   */
  public boolean okToGoPrevious() {
    cardLayout.show(mainPanel, "choices");
    _process = 0;
    nextButton.setEnabled(true);
    return true;
  }

  /**
   * Blocks the installer's Next until the inner steps reach state 2. It then records the chosen
   * tool in $AV_TOOL$ and publishes each field's current text as $AV_FIELD_0$, $AV_FIELD_1$ and so
   * on. For example, a trend choice publishes four variables, indexes 0 to 3.
   */
  public boolean okToContinue() {
    if (_process != 2) {
      return false;
    }
    System.out.println("___________________________________________________\n");
    System.out.println("Enter AntiVirusListPanel.okToContinue\n");
    String[] values = null;
    JTextField[] fields = null;
    // Checked in the same order as the Next listener, so the tool published matches the one whose
    // paths were loaded.
    if (nortonRadio.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "Norton");
      values = nortonFields;
      fields = nortonTFs;
    }
    else if (mcafeeRadio1.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "McAfee4.5");
      values = mcafee1Fields;
      fields = mcafee1TFs;
    }
    else if (mcafeeRadio2.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "McAfee5+");
      values = mcafee2Fields;
      fields = mcafee2TFs;
    }
    else if (mcafeeRadio3.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "McAfee7.0");
      values = mcafee3Fields;
      fields = mcafee3TFs;
    }
    else if (trendRadio.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "Trend");
      values = trendFields;
      fields = trendTFs;
    }
    else if (sophosRadio.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "Sophos");
      values = sophosFields;
      fields = sophosTFs;
    }
    else if (etrustRadio.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "eTrust");
      values = etrustFields;
      fields = etrustTFs;
    }
    else if (sybariRadio.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "Sybari");
      values = sybariFields;
      fields = sybariTFs;
    }
    else if (inocit6Radio.isSelected()) {
      customCodePanelProxy.setVariable("$AV_TOOL$", "inocit6");
      values = inocit6Fields;
      fields = inocit6TFs;
    }
    else {
      customCodePanelProxy.setVariable("$AV_TOOL$", "None");
      values = mcafee2Fields;
      fields = mcafee2TFs;
    }
    // values and fields come from the same createPanel call, so both have the same length and
    // index i refers to the same row.
    for (int i = 0; i < fields.length; i++) {
      System.out.println(values[i] + " " + fields[i].getText());
      // Field indexes here start at 0, while the $trendN$ row variables start at 1.
      customCodePanelProxy.setVariable("$AV_FIELD_" + i + "$", fields[i].getText());
    }
    System.out.println("Exit AntiVirusListPanel.okToContinue\n");
    System.out.println("___________________________________________________\n");
    // Returns to the choice card so that coming back to this panel starts from the selection list.
    cardLayout.show(mainPanel, "choices");
    return true;
  }

  /**
   * Fetches GUIAccess, which the Next listener needs, and disables the installer's Next until the
   * inner steps reach state 2, where the listener enables it again.
   */
  public void panelIsDisplayed() {
    gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);
    gui.setNextButtonEnabled(false);
  }
}
