/*
 * Installer panel that collects three Windows system directory paths and an OS-version choice,
 * then stores them as installer variables. setupUI builds the widgets once, guarded by _inited,
 * and fills in default paths; the combo box listener keeps _ForceVista in step with the selection.
 * okToContinue checks the three texts, splits each into a drive variable and a location variable,
 * and stores _ForceVista. main shows the panel in a dialog of its own, outside an installer.
 */
package com.zenrator.installer.spopinstall;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;

public class WindowsLocationPanel extends CustomCodePanel 
{
	/**
	 * These labels fill the combo box and are also what the listener compares the selection
	 * against, so the text shown and the value chosen come from one source.
	 */
	private static final String AUTO_DETECT = "Auto-detect";
	private static final String ONLY_VISTA_WINDOWS_2008 = "Only Vista/Windows 2008";
	private static final String NO_VISTA_WINDOWS_2008 = "No Vista/Windows 2008";
	
	/**
	 * Set on the first setupUI call; later calls return at once, keeping the existing widgets and
	 * any text the user typed.
	 */
	private boolean _inited;
	private JTextField _Win64PathTF;
	private JTextField _WinXPPathTF;
	private JTextField _Win2KPathTF;
	private JComboBox _ForceVistaComboBox;
	private JScrollPane _panelDescription;
	private JTextPane _textPaneDescription;
	private JLabel _Win64PathLabel;
	private JLabel _WinXPPathLabel;
	private JLabel _Win2KPathLabel;
	private JLabel _ForceVistaLabel;
	private JPanel _mPanel;
	/**
	 * Lays out the outer panel, whose only child is _mPanel.
	 */
	private GridBagLayout _mPanelGbl = new GridBagLayout();
	/**
	 * 0 means auto-detect, 1 only Vista/Windows 2008, 2 no Vista/Windows 2008. It starts at 0 to
	 * match the default selection and is written to $FORCE_VISTA$ by okToContinue.
	 */
	private int _ForceVista = 0;

	/**
	 * The proxy argument is not read in this method, which is why main can pass null.
	 */
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
	{
		System.out.println("___________________________________________________\n");
		System.out.println("Enter " + "WindowsLocationPanel.setupUI");

		if(_inited)
		{
			System.out.println("Exit " + "WindowsLocationPanel.setupUI");
			System.out.println("_________________________________________________\n");
			return(true);
		}
		_inited = true;

		Dimension d = null;

		_mPanel = new JPanel();

		_textPaneDescription = new JTextPane();
		_textPaneDescription.setText(
			"Enter your destination Windows system configuration options.  To specify the target install directory, modify the settings for the appropriate OS version.  To specify all of the target systems as Vista or Windows 2008 rather than auto-detecting, select the appropriate option.");
		_textPaneDescription.setMargin(new Insets(2, 2, 2, 2));
		_textPaneDescription.setEditable(false);

		// Using the same size for preferred, maximum and minimum keeps the description box at 370
		// by 120 however the layout changes.
		d = new Dimension(370, 120);
		_panelDescription = new JScrollPane();
		_panelDescription.setPreferredSize(d);
		_panelDescription.setMaximumSize(d);
		_panelDescription.setMinimumSize(d);
		_panelDescription.setBorder(new EtchedBorder());
		_panelDescription.getViewport().add(_textPaneDescription);

		
		_Win64PathLabel = new JLabel("Windows 64 bit Path:");
		_WinXPPathLabel = new JLabel("WinXP Path:");
		_Win2KPathLabel = new JLabel("WinNT / Win2K Path:");
		_ForceVistaLabel = new JLabel("OS Version:");
		_Win64PathTF = new JTextField();
		// All three path fields get the same pair of focus handlers.
		_Win64PathTF.addFocusListener(
			new java.awt.event.FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					textField_focusGained(e);
				}

				public void focusLost(FocusEvent e)
				{
					textField_focusLost(e);
				}
			});
		_WinXPPathTF = new JTextField();
		_WinXPPathTF.addFocusListener(
			new java.awt.event.FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					textField_focusGained(e);
				}

				public void focusLost(FocusEvent e)
				{
					textField_focusLost(e);
				}
			});
		_Win2KPathTF = new JTextField();
		_Win2KPathTF.addFocusListener(
			new java.awt.event.FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					textField_focusGained(e);
				}

				public void focusLost(FocusEvent e)
				{
					textField_focusLost(e);
				}
			});
		_ForceVistaComboBox = new JComboBox();
		_ForceVistaComboBox.addItem(AUTO_DETECT);
		_ForceVistaComboBox.addItem(ONLY_VISTA_WINDOWS_2008);
		_ForceVistaComboBox.addItem(NO_VISTA_WINDOWS_2008);
		// The default is selected before the listener is attached, so no event fires for it;
		// _ForceVista already holds 0 from its initializer.
		_ForceVistaComboBox.setSelectedItem(AUTO_DETECT);
		_ForceVistaComboBox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String temp_string = AUTO_DETECT;
					temp_string = ((String) _ForceVistaComboBox.getSelectedItem());
					// Any item other than the first two maps to 2; with only three items added,
					// that is the third. Example: choosing the second item sets 1.
					if(temp_string.equals(AUTO_DETECT))
					{
						_ForceVista = 0;
					}
					else if(temp_string.equals(ONLY_VISTA_WINDOWS_2008))
					{
						_ForceVista = 1;
					}
					else
					{
						_ForceVista = 2;
					}
					System.out.println("Setting force install to " + _ForceVista);
				}
			});
		
		_Win64PathTF.setText("C:\\WINDOWS\\SysWOW64");
		_WinXPPathTF.setText("C:\\WINDOWS\\system32");
		_Win2KPathTF.setText("C:\\WINNT\\system32");

		// Row 1 and column 1 hold no component, so GridBagLayout gives them no size. Labels sit in
		// column 0 and inputs start in column 2.
		GridBagLayout gblWinPathConfig = new GridBagLayout();
		Insets gblInsets = new Insets(3, 3, 3, 3);

		_mPanel.setBackground(Color.white);
		_mPanel.setLayout(gblWinPathConfig);

		//gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady
		_mPanel.add(_panelDescription, new GridBagConstraints(0,0, 3,1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3,3,3,3), 0,0));		

		_mPanel.add(_Win64PathLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, gblInsets, 0, 0));
		_mPanel.add(_Win64PathTF, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, gblInsets, 0, 0));

		_mPanel.add(_Win2KPathLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, gblInsets, 0, 0));
		_mPanel.add(_Win2KPathTF, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, gblInsets, 0, 0));

		_mPanel.add(_WinXPPathLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, gblInsets, 0, 0));
		_mPanel.add(_WinXPPathTF, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, gblInsets, 0, 0));

		_mPanel.add(_ForceVistaLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, gblInsets, 0, 0));
		_mPanel.add(_ForceVistaComboBox, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, gblInsets, 0, 0));
		
		this.setLayout(_mPanelGbl);
		// Weights of 1.0 with fill BOTH and a NORTHWEST anchor let _mPanel take all the space this
		// panel is given.
		this.add(_mPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		
		System.out.println("Exit " + "WindowsLocationPanel.setupUI");
		System.out.println("___________________________________________________\n");
		return(true);
	}

	/**
	 * Splits each path into a drive variable and a location variable. Example:
	 * "C:\WINDOWS\system32" gives drive "C$" and location "\WINDOWS\system32". If any text is
	 * shorter than two characters, nothing is stored and the panel stays. Character 2 is skipped on the assumption
	 * that it is the colon, and nothing checks that.
	 */
	public boolean okToContinue()
	{
		System.out.println("___________________________________________________\n");
		System.out.println("Enter " + "WindowsLocationPanel.okToContinue");
		
		String tempString = new String(); 
		String path = new String();
		String driveLetter = new String();
		String driveLetter2 = new String();
		String driveLetter64 = new String();
		
		// Requiring at least two characters in every field keeps substring(2) below from throwing.
		// The check runs before any variable is set, so a false return leaves all variables
		// unchanged. Example: "C:" passes and gives an empty location.
		if(_Win64PathTF.getText().length() < 2 || _WinXPPathTF.getText().length() < 2 || _Win2KPathTF.getText().length() < 2)
		{
			System.out.println("Path too short; staying on WindowsLocationPanel");
			return(false);
		}

		// Start 64 bit parsing
		tempString = _Win64PathTF.getText();
		driveLetter64 = "";
		// Only the first character is taken, with no case change or check. Example: "d:\x" gives
		// "d$".
		driveLetter64 = driveLetter64.concat(tempString.substring(0,1));
		driveLetter64 = driveLetter64.concat("$");
		customCodePanelProxy.setVariable( "$64_DRIVE_LETTER$" , driveLetter64);
		// Example: "C:\WINDOWS\SysWOW64" gives "\WINDOWS\SysWOW64".
		path = tempString.substring(2);
		customCodePanelProxy.setVariable( "$64_LOCATION$" , path );
		
		System.out.println("64 drive: " + driveLetter64);
		System.out.println("64 path: " + path);
		
		// Start XP parsing
		tempString = _WinXPPathTF.getText();
		driveLetter = "";
		driveLetter = driveLetter.concat(tempString.substring(0,1));
		driveLetter = driveLetter.concat("$");
		customCodePanelProxy.setVariable( "$XP_DRIVE_LETTER$" , driveLetter);
		path = tempString.substring(2);
		customCodePanelProxy.setVariable( "$XP_LOCATION$" , path );
		
		System.out.println("XP drive: " + driveLetter);
		System.out.println("XP path: " + path);
		
		// Start 2K parsing
		tempString = _Win2KPathTF.getText();
		driveLetter2 = "";
		driveLetter2 = driveLetter2.concat(tempString.substring(0,1));
		driveLetter2 = driveLetter2.concat("$");
		customCodePanelProxy.setVariable( "$2K_DRIVE_LETTER$" , driveLetter2);
		path = tempString.substring(2);
		customCodePanelProxy.setVariable( "$2K_LOCATION$" , path );
		// The stored value is the int kept by the combo listener: 0, 1 or 2.
		customCodePanelProxy.setVariable( "$FORCE_VISTA$" , _ForceVista );
				
		System.out.println("2K drive: " + driveLetter2);
		System.out.println("2K path: " + path);

		System.out.println("Exit " + "ManagerConfigPanel.okToContinue\n");
		System.out.println("___________________________________________________\n");
		return(true);
	}
		
	/**
	 * Selecting all text on focus lets typing replace the default path in one step.
	 */
	void textField_focusGained(FocusEvent e)
	{
		((JTextField) e.getComponent()).selectAll();
	}

	/**
	 * select(0, 0) collapses the selection to the start, so a field that loses focus shows no
	 * highlight.
	 */
	void textField_focusLost(FocusEvent e)
	{
		((JTextField) e.getComponent()).select(0, 0);
	}

	/**
	 * Shows the panel in a 500 by 500 dialog. Overriding dispose with System.exit means closing
	 * the dialog, which DISPOSE_ON_CLOSE routes to dispose, ends the program.
	 */
	public static void main(String args[])
	{
		JDialog dialog = new JDialog()
		{
			public void dispose()
			{
				System.exit(0);
			}
		};
		WindowsLocationPanel panel = new WindowsLocationPanel();
		panel.setupUI(null);
		dialog.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		dialog.add(panel, c);
		dialog.setSize(500, 500);
		dialog.setVisible(true);

	}
		
}
