/*
 * Installer panel that shows the contents of spoplog.txt from the install folder in a scrolling
 * text area with a Refresh button. setupUI stores the variable proxy, builds the widgets, points
 * fileName at the log and loads it. The Refresh button and the run loop both reload through
 * readFile, which clears and refills the shared buffer and the text area each time. When shown,
 * the panel disables the installer's Previous button.
 */
package com.zenrator.installer.spopinstall;

import com.zenrator.util.ZenraTorThread;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShowSpoplog extends CustomCodePanel implements Runnable {

    /**
     * Set in setupUI before the first readFile; readFile dereferences it, so it must be assigned
     * first.
     */
    File fileName;
    GridBagLayout logFileGbl = new GridBagLayout();
    JScrollPane logFileScroll = new JScrollPane();
    JTextArea logFileTextArea = new JTextArea();
    /**
     * Reused for every read; setLength(0) empties it while keeping the preallocated capacity of
     * 1,000,000 characters.
     */
    private StringBuffer strBuff = new StringBuffer(1000000);
    private final static String lineFeed = "\n";
    JButton refreshButton = new JButton();
    JLabel spopLogLabel = new JLabel();
    JLabel instructionLabel = new JLabel();
    private GUIAccess gui;
    boolean success = false;
    /**
     * Proxy kept for readFile's error logging; null until setupUI runs.
     */
    private CustomCodePanelProxy access;


    public ShowSpoplog() {
    }

    /**
     * Returns readFile's result, so setup reports false when spoplog.txt is missing or unreadable,
     * even though the widgets are built.
     */
    public boolean setupUI(CustomCodePanelProxy accessToVariables) {
    	System.out.println("________________________________________________________________________________\n");
    	System.out.println("Enter ShowSpopLog\n");
        access = accessToVariables;
    	String installDir = accessToVariables.substitute("$USER_INSTALL_DIR$");
        
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Spop Log File: " + installDir + File.separator + "spoplog.txt");
        // For the install folder C:\Apps\Zen on Windows, this is C:\Apps\Zen\spoplog.txt.
        fileName = new File(installDir + File.separator + "spoplog.txt");
        success = readFile();
        System.out.println("Success: " + success);
        System.out.println("Exit ShowSpopLog.install\n");
        System.out.println("________________________________________________________________________________\n");
        return success;
    }

    private void jbInit() throws Exception {
        refreshButton.setText("Refresh");
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshButton_actionPerformed(e);
            }
        });
        spopLogLabel.setToolTipText("");
        spopLogLabel.setText("Agent Log:");
        instructionLabel.setToolTipText("");
        instructionLabel.setText("Click refresh to see log file updates.");


        logFileScroll.getViewport().add(logFileTextArea, null);
        setLayout(logFileGbl);


        // Grid layout: the label spans both columns in row 0, the log area spans both columns in
        // row 1 and takes all spare space, and row 2 holds the instructions on the left and
        // Refresh on the right.
        add(logFileScroll, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));

        add(refreshButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 0, 3, 3), 0, 0));

        add(spopLogLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

        add(instructionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

    }

    /**
     * If the file is missing, the text area is cleared and false is returned without logging. On a
     * read error, the lines read so far are still shown, false is returned and the error is
     * logged.
     */
    private boolean readFile() {
        BufferedReader logFile;
        boolean success = false;
        String str;
        logFileTextArea.setText("");
        strBuff.setLength(0);
        if (fileName.exists()) {
            try {
                logFile = new BufferedReader(new FileReader(fileName));
                while ((str = logFile.readLine()) != null) {
                    strBuff.append(str);
                    // readLine strips line endings, so each line gets "\n" back, and the shown
                    // text ends with a newline whenever the file has any lines.
                    strBuff.append(lineFeed);
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                CustomError error = (CustomError)access.getService(CustomError.class);
                error.appendError("ShowSpoplog Class, Error: IOExcpetion in method readFile", 97);
                error.log();
            }
        } 
        logFileTextArea.setText(strBuff.toString());
        return success;
    }

    private void refreshButton_actionPerformed(ActionEvent e) {
        boolean success = readFile();
        System.out.println("Success: " + success);
    }

    /**
     * Reloads the file every 1000 ms until an exception ends the loop; that exception is printed.
     */
    public void run() {
        try {
            while (true) {
                readFile();
                ZenraTorThread.sleep(1000L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches GUIAccess through the inherited customCodePanelProxy, not the stored access field,
     * and turns off the Previous button.
     */
    public void panelIsDisplayed() {
        gui = (GUIAccess)customCodePanelProxy.getService(GUIAccess.class);
        gui.setPreviousButtonEnabled(false);
    }
}
