package com.zenrator.installer.spopinstall;

import com.zenrator.installer.CommandLineExecute;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This is a panel for IA for listing machines for use in the SPOP
 * installer. It dumps the list of machines on the LAN and allows the user
 * to select which ones to install SPOP to. The machine list is either
 * generated from the "net view" command or read from a hosts file.
 *
 */
public class MachineListPanel extends CustomCodePanel
{
  /**
   * The number of times the user may name a hosts file that cannot be read before the loop gives
   * up.
   */
  private final static   int             NUMBER_OF_TRIES    =    3;
  private  GridBagLayout gbl            = new GridBagLayout();
  private  GridLayout	 gl             = new GridLayout( 1, 2, 6, 0 );
  private  JPanel        mainPanel      = new JPanel( gbl );
  private  JPanel        buttonPanel    = new JPanel( gl );
  private  JList         list           = new JList();
  private  JScrollPane   scrollPane     = new JScrollPane( list );
  private  JCheckBox     _noPasswordCheckCB = new JCheckBox("Never prompt for passwords.");
  private  JButton       selectAllButton    = new JButton( "Select All" );
  private  JButton       deselectAllButton  = new JButton( "Deselect All" );
  public   Vector        machine_list   = new Vector();
  boolean                _hasInitialized    = false;
  private  boolean       _listClickAdded    = false;
  GUIAccess              gui            = null;
  private  CustomCodePanelProxy panelProxy;
  private boolean        nextButton     = true;  //false when the user cancelled
                                                 //the machine source dialog
  
  public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
  {
  	System.out.println("___________________________________________________\n");
  	System.out.println("Enter MachineListPanel.setupUI\n");
    int        keepTrying = 0;

    // Reset so the list is rebuilt each time setupUI runs, unless MACHINES_SET is already "1".
    _hasInitialized = false;
    panelProxy = customCodePanelProxy;
    //if this has already been ran, fine, don't do it again
    String temp = customCodePanelProxy.substitute("$MACHINES_SET$");
    // Clears any earlier layout, such as the cancel message, before the panel is rebuilt.
    if ( !temp.equals("1") ) {
      removeAll();
      mainPanel.removeAll();
    }
    
    //This is our main brain of this clsss, it calls all the other methods
    try {
      //If it's the first time being called, populate the list
      if ( !_hasInitialized && !temp.equals("1") ) {
        // Net view ends the loop after one run. A file that cannot be read asks again, up to
        // NUMBER_OF_TRIES times; after that, jbInit shows the list as it stands.
        while ( keepTrying < NUMBER_OF_TRIES ) {
           JFrame frame;
           // The dialog is owned by the installer window, which may be null if the panel is not
           // yet attached.
           frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class,this);
           FileOrNetViewDialog question = new FileOrNetViewDialog(frame);
           question.setVisible( true );
           if ( question.isCancelled() ) {
              alternatePanel();
              // Read by panelIsDisplayed to disable Next while the cancel message is shown.
              nextButton = false;  //On click of the cancel button set 
                                   //nextButton to false.
              return true;
           }
           nextButton = true;
           if ( question.useHostFile() ) {
              if ( runFromFile( question.getFileName() ) ) {
                 keepTrying = NUMBER_OF_TRIES;  // simple way to end while loop,
              } else {                          // otherwise ask for the file again
                 keepTrying++;
              }
              // Skips runNetView so a failed file read leads to asking again, not to falling back
              // on net view.
              continue;
           }
           keepTrying = NUMBER_OF_TRIES;
           runNetView();
        }
        jbInit();
        
      }
    } catch(Exception e) {
       e.printStackTrace();
    }
    // set _hasInitialized to true so that no matter what we will only
    // run any code once per iteration through the based installer
    _hasInitialized = true;
    return true;
  }
  
  /**
   * If the cancel button is pushed, this method gets called, setting up a
   * different panel which will then force the user to go with "Previous" button.
   */

  private void alternatePanel() {
     JLabel errorLabel = new JLabel("Please press \"Previous\" to try again or");
     JLabel errorLabel2 = new JLabel("\"Cancel\" to exit installer.");
     JPanel errorPanel = new JPanel(new GridBagLayout());
     this.setLayout(gbl);
     mainPanel.setBackground(Color.white);
     errorPanel.setBackground(Color.white);
     errorPanel.add( errorLabel, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0
                   , GridBagConstraints.SOUTH, GridBagConstraints.BOTH
                   , new Insets( 0, 6, 2, 6 ), 0, 0 ) );
     errorPanel.add( errorLabel2, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0
                   , GridBagConstraints.NORTH, GridBagConstraints.BOTH
                   , new Insets( 2, 6, 0, 6 ), 0, 0 ) );
     mainPanel.add( errorPanel, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                    , new Insets( 6, 6, 6, 6 ), 0, 0 ) ); 
     this.add( mainPanel, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0
                         , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                         , new Insets( 6, 6, 6, 6 ), 0, 0 ) );
  }
   

  /**
   * takes in a filename and run's this function when it finds a file to pull
   * machine names from it is also public access, so it can be called by an
   * installer custom code action
   */

  public boolean runFromFile( String filename ) {
     boolean retVal = true;
     byte [] fileBytes = null;
     FileInputStream fis = null; // Input stream
  
     try {
        fis = new FileInputStream( filename );
        // Reads at most the number of bytes available() reports in a single read call.
        fileBytes = new byte[ fis.available() ];
        fis.read( fileBytes );
     } catch (FileNotFoundException fnfe) {
        System.out.println( "File: "+ filename +" not found" );
        retVal = false;
     } catch (IOException e) {
        System.out.println( "Failed to read file: "+ filename  );
        retVal = false;
     } finally {
        try {
           if (fis != null) {
              fis.close();
           }
        } catch (IOException ioe) {
        }
     }
     if ( retVal ) {
        // Bytes are decoded with the platform default charset.
        fillVector( new String( fileBytes ) );
     }
     return retVal;
  }

   // This method takes in a String and creates a vector of MachineCheckData
   // objects out of it that is then used to fill the JList

   private void fillVector( String input ) {
      // Splits on CR or LF, so empty lines between a CR LF pair produce no token.
      StringTokenizer   byLine      = new StringTokenizer( input, "\n\r" );
      int               indexOfDot  = 0;
      MachineCheckData  machine     = null;
      String            tempToken   = null;
      StringTokenizer   temp        = null;

      machine_list.clear();
      while ( byLine.hasMoreTokens() ) {
         // Only the first space-separated word of each line is used; anything after it is ignored.
         temp = new StringTokenizer( byLine.nextToken(), " " );
         // A line made up only of spaces has no token here and is skipped.
         if ( !temp.hasMoreTokens() ) {
            continue;
         }
         tempToken = temp.nextToken();
       
       // if it is actually an IP address, don't strip the host name
         if ( isIP( tempToken ) ) {
            machine = new MachineCheckData( tempToken.trim() );
            machine.setSelected( false );
            machine_list.addElement( machine );
            continue;
          }
          
         // A host name is cut at its first dot, so "pc1.example.org" becomes "pc1".
         indexOfDot = tempToken.indexOf( "." );
         if ( indexOfDot == -1 ) {
              machine = new MachineCheckData( tempToken.trim() );
              machine.setSelected( false );
              machine_list.addElement( machine );
          } else {
              machine = new MachineCheckData( tempToken.substring(0, indexOfDot).trim() );
              machine.setSelected( false );
              machine_list.addElement( machine );
         }

      }
      list.setListData( machine_list );

   }
   
   private boolean isIP( String ip ) {
      boolean retVal = true;
      int numTokens = 0;
      String temp = null;
      StringTokenizer toke = new StringTokenizer( ip, "." );
      
      while( toke.hasMoreTokens() ) {
         numTokens++;
         temp = toke.nextToken();
         
         try {
            Integer.valueOf( temp );
         } catch( NumberFormatException nfe ) {
            retVal = false;
            break;
         }
      }

      if ( numTokens != 4 ) {
         retVal = false;
      }

      return( retVal );
   }
   
   public void panelIsDisplayed() {
      // Runs each time the panel is shown, so Next stays disabled after a cancel.
      if (!nextButton) {
         GUIAccess gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);  
         gui.setNextButtonEnabled(false);
      }
   }
  
  //Method to generate the GUI the user will see, takes in no variables
  private void jbInit() throws Exception {
    this.setLayout( gbl );
    list.setCellRenderer( new MachineCheckBoxRenderer() );
    _hasInitialized = true;
    
    // register the mouse handler
    if ( !_listClickAdded ) {
    _listClickAdded = true;
    list.addMouseListener( new MouseAdapter() {
      public void mouseClicked( MouseEvent evt ) {
          // get the coordinates of the mouse click
          int index = list.locationToIndex( evt.getPoint() );
          if ( index != -1 ) {
            // toggle the state of the checkbox
            MachineCheckData item = (MachineCheckData) list.getModel().getElementAt( index );
            // Toggles the data flag directly; the renderer reads it on the next paint, so only
            // this cell needs a repaint.
            item.setSelected( ! item.getSelected() );

            // Repaint cell
            Rectangle rect = list.getCellBounds( index, index );
            list.repaint( rect );
          } 
      }
    });
    }
   
    // add actionlisterner to the "selected all" button
    selectAllButton.setToolTipText("Select all the listed machines");
    selectAllButton.addActionListener( new ActionListener() {
       public void actionPerformed(ActionEvent e) {
        selectAllMachines();
      }
    });
    
    deselectAllButton.setToolTipText("Unselect all the listed machines");
    deselectAllButton.addActionListener( new ActionListener() {
       public void actionPerformed(ActionEvent e) {
        deselectAllMachines();
      }
    });
        
    // Boolean check box action listener
    _noPasswordCheckCB.setOpaque(false);
    _noPasswordCheckCB.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
            setNoPasswordFlagInIA();
       }
    });
    //set background of lists setting background as no selection highlighting
    //occurs, so we have to remove it.
    list.setSelectionBackground(list.getBackground());
    list.setSelectionForeground(list.getForeground());
    
    mainPanel.setBackground(Color.white);
    buttonPanel.setBackground(Color.white);
    buttonPanel.add( selectAllButton );
    buttonPanel.add( deselectAllButton );
    mainPanel.add( _noPasswordCheckCB, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0 
                                     , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                                     , new Insets( 0, 0, 20, 0), 0, 0 ) );
    mainPanel.add( scrollPane, new GridBagConstraints( 1, 2, 1, 1, 1.0, 1.0
                                     , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                                     , new Insets( 0, 0, 3, 0), 0, 0 ) );
    mainPanel.add( buttonPanel, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0 
                                     , GridBagConstraints.WEST, GridBagConstraints.NONE
                                     , new Insets( 3, 0, 0, 0), 0, 0 ) ); 
    this.add( mainPanel, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0
                                     , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                                     , new Insets( 6, 6, 6, 6), 0, 0 ) );
   }

  // Selects all of the cells in the JList.
  private void selectAllMachines() {
    for ( int i = 0; i < list.getModel().getSize(); i++ ) {
        MachineCheckData item = (MachineCheckData) list.getModel().getElementAt( i );
        item.setSelected( true );
        
          // Repaint cell
        Rectangle rect = list.getCellBounds( i, i );
        list.repaint( rect );
    }
  }

  // Deselects all of the cells in the JList.
  private void deselectAllMachines() {
    for ( int i = 0; i < list.getModel().getSize(); i++ ) {
        MachineCheckData item = (MachineCheckData) list.getModel().getElementAt( i );
        item.setSelected( false );
        
          // Repaint cell
        Rectangle rect = list.getCellBounds( i, i );
        list.repaint( rect );
    }
  }

   //Adds all machines reported by "net view" to the machine list
   public void runNetView() {
      CommandLineExecute nt = null;
      String                tempOutput     = new String();
      StringTokenizer       tokenLines;
      StringTokenizer       line;

     // A new object is never null, so the else branch below never runs.
     nt = new CommandLineExecute( "net view", true );
    
     if ( nt != null ) {
        // Report exceptions encountered 
        // Will continue to try for machines
        if ( nt.exceptionError == 1 )  { 
           
           CustomError error = (CustomError)panelProxy.getService(CustomError.class);
           error.appendError("MachineListPanel Class, Command: \nnet view\n" + 
           				"Command Line Execution output: " + nt.outputString + "\n" + 
           				"Command Line Execution error: " + nt.errorString + "\n", 97);
           error.log();
        }
     
        tempOutput = nt.outputString; 
        machine_list.clear();
        // Splits on LF only, so a trailing CR stays on each line until the whitespace split below.
        tokenLines = new StringTokenizer(tempOutput, "\n");
         
         while ( tokenLines.hasMoreTokens() ) {
            //each line is a new token, so keep walking through them
            //people can add comments after some machines names so just
            //take them until we see this space
            line = new StringTokenizer( tokenLines.nextToken() );
            String tempString = line.nextToken();
            //if the item starts with \\ then it's a machine, don't grab anything else
 	    if (tempString.startsWith("\\")) {
                tempString = tempString.substring(2,tempString.length());
                // Lower-cased, unlike names read from a file.
                MachineCheckData tempData = new MachineCheckData(tempString.toLowerCase());
                tempData.setSelected(false);
                machine_list.addElement(tempData);
            }
         }
      } else  {
          System.out.println("Unable to run net view, no machines found.");
      }
      list.setListData( machine_list );
   }
  
  // Returns a Vector object containing the MachineCheckData of each
  // listed machine.
  public Vector getValues() {
    Vector checkVector = new Vector();
    for (int i = 0; i < list.getModel().getSize(); i++) {
        MachineCheckData item = (MachineCheckData) list.getModel().getElementAt( i );
        checkVector.addElement(item);
    }
    
    return checkVector; 
  }
  
  /**
   * Stores the machines the user has checked in the MACHINE_LIST variable
   * and marks the machine list as set.
   */
  public boolean okToContinue() {
     // create a vector containing all of the machines that the user has selected
     Vector  installList = new Vector();

     for ( int i = 0; i < list.getModel().getSize(); i++ ) {
        MachineCheckData item = (MachineCheckData) list.getModel().getElementAt( i );        
        if(item.getSelected()) installList.addElement(item.getMachine());
     }
  
    // Stores only the names of checked machines as Strings, which is what MachineListConfirmPanel
    // reads.
    customCodePanelProxy.setVariable("$MACHINE_LIST$", installList );
	 System.out.println("Exit MachineListPanel.setupUI\n");
	 System.out.println("___________________________________________________\n");
     // Stops later setupUI calls from asking for the machine source again.
     customCodePanelProxy.setVariable("$MACHINES_SET$", "1");
     return true;
  }
  
  private void setNoPasswordFlagInIA() {
     if (_noPasswordCheckCB.isSelected()) {
          // "1" when the box is ticked, "0" otherwise, updated on every click.
          customCodePanelProxy.setVariable( "$NO_PASSWORD$", "1" );
     } else {
          customCodePanelProxy.setVariable( "$NO_PASSWORD$", "0" );
     }
  }   
}
