/*
 * Modal dialog that asks the user whether to read the hosts from a text file or get them
 * automatically. The caller constructs it, shows it, and after it closes reads isCancelled,
 * useHostFile and getFileName. Choosing the file option enables the file row, and Browse fills its
 * text field. OK clears the cancelled flag and Cancel sets it, and both dispose the dialog.
 */
package com.zenrator.installer.spopinstall;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class is the dialog that presents the SPOP user with two choices for
 * hosts to install spop on. It allows them to choose a text file with a list
 * of hosts or the netview automatic process.
 *
 */
public class FileOrNetViewDialog extends JDialog {

   /**
    * Set only when the file chooser is approved. The getters read the text field instead, so
    * callers get whatever path ends up typed or browsed there.
    */
   File _file = null;
   private GridBagLayout _gbl = new GridBagLayout();
   /**
    * One row with two columns and 6-pixel gaps puts OK and Cancel side by side at equal widths.
    */
   private GridLayout _gl = new GridLayout(1, 2, 6, 6);
   private JPanel _mainPanel = new JPanel(_gbl);
   private JPanel _radioPanel = new JPanel(_gbl);
   private JPanel _filePanel = new JPanel(_gbl);
   private JPanel _buttonPanel = new JPanel(_gl);
   private JRadioButton _fileRB = new JRadioButton(
           "Get hosts from file (One host per line).");
   private JRadioButton _netViewRB = new JRadioButton("Get hosts automatically.");
   private ButtonGroup _bg = new ButtonGroup();
   private JButton _okButton = new JButton("OK");
   private JButton _cancelButton = new JButton("Cancel");
   private JButton _browseButton = new JButton("Browse...");
   private JFileChooser _fc = new JFileChooser();
   private JLabel _fileLabel = new JLabel("File:");
   private JTextField _fileTF = new JTextField();
   private Frame _parent = null;
   /**
    * Starts true and only the OK handler clears it, so closing the window from its frame also
    * reads as cancelled.
    */
   private boolean _cancelled = true;

   public FileOrNetViewDialog(JFrame parent) {
      super(parent);
      _parent = parent;
      // A failure while building the components is printed and swallowed, and the dialog is still
      // titled, packed and shown with whatever was added.
      try {
         jbInit();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      this.setTitle("Get Hosts to Install");
      this.pack();
      this.setLocationRelativeTo(parent);
      this.setResizable(false);
      // Because the dialog is modal, a later setVisible(true) by the caller blocks until OK,
      // Cancel or a window close disposes it; the results are read from the getters after that.
      this.setModal(true);
   }

   private void jbInit() throws Exception {
      this.getContentPane().setLayout(_gbl);

      _fileLabel.setForeground(Color.black);

      // The group makes the two options mutually exclusive. The automatic option is preselected
      // and the file row starts disabled to match.
      _bg.add(_fileRB);
      _bg.add(_netViewRB);

      _netViewRB.setSelected(true);

      this.setFilePanelEnabled(false);

      _okButton.addActionListener(new ActionListener(){

         public void actionPerformed(ActionEvent evt) {
            _cancelled = false;
            FileOrNetViewDialog.this.dispose();
         }
      });

      _cancelButton.addActionListener(new ActionListener(){

         public void actionPerformed(ActionEvent evt) {
            _cancelled = true;
            FileOrNetViewDialog.this.dispose();
         }
      });

      // Only the file option's listener drives the row. Selecting the automatic option deselects
      // this one, which fires DESELECTED and disables the row.
      _fileRB.addItemListener(new ItemListener(){

         public void itemStateChanged(ItemEvent evt) {
            if(evt.getStateChange() == ItemEvent.SELECTED){
               setFilePanelEnabled(true);
            }
            else{
               setFilePanelEnabled(false);
            }
         }
      });

      _browseButton.addActionListener(new ActionListener(){

         public void actionPerformed(ActionEvent evt) {
            // An approved choice copies the absolute path into the text field. Any other result,
            // such as cancel or an error, falls back to the automatic option and disables the file
            // row.
            int val = _fc.showOpenDialog(_parent);
            if(val == JFileChooser.APPROVE_OPTION){
               _file = _fc.getSelectedFile();
               _fileTF.setText(_file.getAbsolutePath());
            }
            else{
               setFilePanelEnabled(false);
               _netViewRB.setSelected(true);
               _fileRB.setSelected(false);
            }
         }
      });

      // The constraint arguments are gridx, gridy, width, height, weightx, weighty, anchor, fill,
      // insets, ipadx and ipady. The automatic option sits in row 1, above the file option in row
      // 2.
      _radioPanel.add(_fileRB, new GridBagConstraints(1, 2, 1, 1, 0, 0,
              GridBagConstraints.WEST, GridBagConstraints.NONE,
              new Insets(0, 0, 3, 3), 0, 0));

      _radioPanel.add(_netViewRB, new GridBagConstraints(1, 1, 1, 1, 0, 0,
              GridBagConstraints.WEST, GridBagConstraints.NONE,
              new Insets(0, 0, 3, 3), 0, 0));

      _filePanel.add(_fileLabel, new GridBagConstraints(1, 1, 1, 1, 0, 0,
              GridBagConstraints.EAST, GridBagConstraints.NONE,
              new Insets(0, 0, 0, 3), 0, 0));

      // Only the text field has weightx 1, so it takes any extra width while the label and the
      // button keep their preferred sizes.
      _filePanel.add(_fileTF, new GridBagConstraints(2, 1, 1, 1, 1, 0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
              new Insets(0, 3, 0, 3), 0, 0));

      _filePanel.add(_browseButton, new GridBagConstraints(3, 1, 1, 1, 0, 0,
              GridBagConstraints.WEST, GridBagConstraints.NONE,
              new Insets(0, 3, 0, 0), 0, 0));

      _buttonPanel.add(_okButton);
      _buttonPanel.add(_cancelButton);

      _mainPanel.add(_radioPanel, new GridBagConstraints(1, 1, 1, 1, 0, 0,
              GridBagConstraints.WEST, GridBagConstraints.NONE,
              new Insets(0, 0, 3, 0), 0, 0));
      // An ipadx of 200 widens the file row's minimum size, so the path field has usable room
      // after pack().
      _mainPanel.add(_filePanel, new GridBagConstraints(1, 2, 1, 1, 1, 1,
              GridBagConstraints.CENTER, GridBagConstraints.BOTH,
              new Insets(3, 0, 3, 0), 200, 0));
      _mainPanel.add(_buttonPanel, new GridBagConstraints(1, 3, 1, 1, 1, 0,
              GridBagConstraints.EAST, GridBagConstraints.NONE,
              new Insets(3, 0, 0, 0), 0, 0));

      this.getContentPane().add(_mainPanel, new GridBagConstraints(1, 1, 1, 1,
              1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
              new Insets(6, 6, 6, 6), 0, 0));

      // Pressing Enter confirms the dialog as if OK were clicked.
      this.getRootPane().setDefaultButton(_okButton);

   }

   private void setFilePanelEnabled(boolean enabled) {
      _browseButton.setEnabled(enabled);
      _fileTF.setEnabled(enabled);
      _fileLabel.setEnabled(enabled);
   }

   /**
    * Returns the text field's current content, typed or browsed. It may be empty, and it matters
    * only when useHostFile() is true.
    */
   public String getFileName() {
      return _fileTF.getText();
   }

   /**
    * True only when the file option is selected at the moment of the call.
    */
   public boolean useHostFile() {
      boolean retVal = false;
      if (_fileRB.isSelected()) {
         retVal = true;
      }
      return retVal;
   }

   public boolean isCancelled() {
      return _cancelled;
   }

}
