/*
 * Modal Swing dialog that asks for an administrator user name, a password and a domain. The domain
 * field is pre-filled with the machine name. The constructor builds the layout in jbInit, sizes
 * and centres the window, and makes it modal, so a later setVisible(true) blocks until OK or Skip
 * disposes it. After that the caller reads the three getters and uses isCancelled to learn whether
 * OK closed the dialog. Skip, or closing the window any other way, leaves it marked as cancelled.
 */
package com.zenrator.installer.spopinstall;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This creates a dialog to allow the user to enter the admin username,
 * password and domain for the install.
 */
public class DomainAdminPasswordDialog extends JDialog
{
   /**
    * Machine name given to the constructor. jbInit uses it as the initial domain text.
    */
   private String          _machine    = null;
   /**
    * One GridBagLayout instance serves as the layout of the content pane, the main panel and the
    * info panel. Each add supplies its own constraints.
    */
   private GridBagLayout   _gbl        = new GridBagLayout();
   /**
    * One row of two equal cells with 6-pixel gaps, so the OK and Skip buttons get the same size.
    */
   private GridLayout      _gl         = new GridLayout( 1, 2, 6, 6 );


   private JPanel          _mainPanel  = new JPanel( _gbl );
   private JPanel          _infoPanel  = new JPanel( _gbl );
   private JPanel          _buttonPanel= new JPanel( _gl );

   private JButton         _okButton   = new JButton( "OK" );
   private JButton         _skipButton = new JButton( "Skip" );

   private JLabel          _userNameLabel      = new JLabel( "Username (With admin rights):" );
   private JLabel          _passwordLabel      = new JLabel( "Password:" );
   private JLabel          _domainNameLabel    = new JLabel( "Domain Name (If on domain):" );

   private JTextField      _nameTF     = new JTextField();
   private JPasswordField  _passwordTF = new JPasswordField();
   private JTextField      _domainTF   = new JTextField();

   /**
    * Starts as true, so any way of closing the dialog other than OK reports a cancel. Only the OK
    * listener sets it to false.
    */
   private boolean         _cancelled  = true;

   public DomainAdminPasswordDialog( JFrame parent, String machineName )
   {
      // The parent frame becomes the dialog's owner. It is also used again below to centre the
      // window.
      super( parent );
      _machine = machineName;
      try
      {
         // An exception from building the components is printed and not rethrown, so construction
         // still finishes.
         jbInit();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      setTitle( "Admin Username/Password for " + machineName );

      // pack must run before setLocationRelativeTo, because centring over the parent needs the
      // final size.
      pack();
      setLocationRelativeTo( parent );
      setResizable(false);
      // Being modal is what makes showing the dialog block the caller until dispose runs.
      setModal(true);
   }

   private void jbInit() throws Exception
   {
      getContentPane().setLayout( _gbl );

      _userNameLabel.setForeground(Color.black);
      _passwordLabel.setForeground(Color.black);
      _domainNameLabel.setForeground(Color.black);

      // Set here so that the domain shows the machine name until the user changes it.
      _domainTF.setText( _machine );

      _okButton.addActionListener
      ( new ActionListener()
         {
            public void actionPerformed( ActionEvent evt )
            {
               // The flag is set before dispose, so it already holds its final value when a
               // blocked setVisible call returns.
               _cancelled = false;
               dispose();
            }
         }
      );

      _skipButton.addActionListener
      (
         new ActionListener()
         {
            public void actionPerformed( ActionEvent evt )
            {
               _cancelled = true;
               dispose();
            }
         }
      );


      // The labels sit in column 1 with weightx 0 and are right-aligned. They take 3 pixels of
      // space on their right and below.
      _infoPanel.add(   _userNameLabel,
                        new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets( 0, 0, 3, 3 ),
                                                0, 0 ) );
      // The fields sit in column 2 with weightx 1 and fill horizontally, so they take any extra
      // width. An ipadx of 150 makes each one 150 pixels wider than its preferred width.
      _infoPanel.add(   _nameTF,
                        new GridBagConstraints( 2, 1, 1, 1, 1.0, 0.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets( 0, 3, 3, 0 ),
                                                150, 0 ) );
      _infoPanel.add(   _passwordLabel,
                        new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets( 0, 0, 3, 3 ),
                                                0, 0 ) );
      _infoPanel.add(   _passwordTF,
                        new GridBagConstraints( 2, 2, 1, 1, 1.0, 0.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets( 0, 3, 3, 0 ),
                                                150, 0 ) );
      _infoPanel.add(   _domainNameLabel,
                        new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets( 0, 0, 3, 3 ),
                                                0, 0 ) );
      _infoPanel.add(   _domainTF,
                        new GridBagConstraints( 2, 3, 1, 1, 1.0, 0.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets( 0, 3, 3, 0 ),
                                                150, 0 ) );


      _buttonPanel.add( _okButton );
      _buttonPanel.add( _skipButton );


      // The info panel fills the main panel in both directions and takes all the vertical extra
      // space.
      _mainPanel.add(   _infoPanel,
                        new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.BOTH,
                                                new Insets( 0, 0, 3, 0 ),
                                                0, 0 ) );
      // weighty is 0 with fill NONE and anchor EAST, so the button pair keeps its packed size and
      // sits at the right, 3 pixels below the fields.
      _mainPanel.add(   _buttonPanel,
                        new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.NONE,
                                                new Insets( 3, 0, 0, 0 ),
                                                0, 0 ) );

      // The 6-pixel insets put a margin between the dialog border and the contents.
      getContentPane().add
      (
         _mainPanel,
         new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0,
                                 GridBagConstraints.CENTER,
                                 GridBagConstraints.BOTH,
                                 new Insets( 6, 6, 6, 6 ),
                                 0, 0 )
      );

      // Pressing Enter in any field triggers OK, which clears the cancel flag.
      getRootPane().setDefaultButton( _okButton );
   }

   /**
    * Gets the Admin username field.
    * @return The Username field.
    */
   public String getUserName()
   {
      return _nameTF.getText();
   }
   
   /**
    * Gets the Admin password from the password field.
    * @return The password.
    */
   public String getPassword()
   {
      // The field's char array is turned into a new String. Because the dialog is disposed, not
      // destroyed, the values can still be read after it closes.
      return new String( _passwordTF.getPassword() );
   }
   
   /**
    * Gets the Domain field. 
    * @return The Domain field.
    */
   public String getDomainName()
   {
      return _domainTF.getText();
   }
   
   /**
    * Indicates if the dialog was closed without OK being pushed.
    * @return false if OK was pushed, otherwise true.
    */
   public boolean isCancelled()
   {
      return _cancelled;
   }
}
