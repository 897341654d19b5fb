package com.zenrator.installer.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * Modal dialog with an indeterminate progress bar, shown while a task runs, and only if that task
 * outlasts _deadtime.
 */
public class UndeterminedProgressMonitor extends JDialog {
  /**
   * A task that finishes within this many milliseconds never makes the dialog appear.
   */
  private static final long DEFAULT_DEADTIME = 200;  // in ms.
  /**
   * Narrower packed sizes are widened to this width in updateSize.
   */
  private static final int MIN_WIDTH = 350;

  private GridBagLayout gbl = new GridBagLayout();
  private GridLayout gl = new GridLayout(1, 1, 6, 6);
  private JPanel mainPanel = new JPanel(gbl);
  private JPanel iconPanel = new JPanel(gbl);
  private JPanel progressPanel = new JPanel(gbl);
  private JPanel buttonPanel = new JPanel(gl);
  private JLabel iconLabel = new JLabel();
  private JLabel progressLabel = new JLabel();
  private JButton hideButton = new JButton("Hide");
  private JProgressBar progressBar = new JProgressBar();

  private ImageIcon _infoIcon = null;
  private String _title = "";
  private String _progressText = null;
  private long _deadtime = DEFAULT_DEADTIME;
  private boolean _showDialog = true;
  private Component _parent = null;

  /**
   * Constructor build
   * @param parent JFrame
   * @param title String
   * @param progressText String
   */
  public UndeterminedProgressMonitor(JFrame parent, String title,
                                   String progressText) {
    this(parent, true, true, title, progressText);
  }

  /**
   * Full constructor
   * @param parent JFrame
   * @param showDialog boolean
   * @param hidable boolean
   * @param title String
   * @param progressText String
   */
  public UndeterminedProgressMonitor(JFrame parent, boolean showDialog,
                                   boolean hidable, String title,
                                   String progressText) {
    super(parent);

    _parent = parent;
    _showDialog = showDialog;

    setHidable(hidable);
    constructDialog(title, progressText);
  }

  /**
   * Constructor build
   * @param parent JDialog
   * @param title String
   * @param progressText String
   */
  public UndeterminedProgressMonitor(JDialog parent, String title,
                                   String progressText) {
    this(parent, true, true, title, progressText);
  }

  /**
   * Full constructor
   * @param parent JDialog
   * @param showDialog boolean
   * @param hidable boolean
   * @param title String
   * @param progressText String
   */
  public UndeterminedProgressMonitor(JDialog parent, boolean showDialog,
                                   boolean hidable, String title,
                                   String progressText) {
    super(parent);

    _parent = parent;
    _showDialog = showDialog;

    setHidable(hidable);
    constructDialog(title, progressText);
  }

  /**
   * Constructs the dialog
   * @param title String
   * @param progressText String
   */
  private void constructDialog(String title, String progressText) {
    _title = title;
    _progressText = progressText;

    try {
      // A layout failure is only printed, so the dialog is still sized and positioned with
      // whatever was built.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    setTitle(_title);
    updateSize();
    // setOnParentCenter reads the size set by updateSize, so it has to run after it.
    setModal(true);
    setResizable(false);
    setOnParentCenter();
  }

  /**
   * Initializes the contents of the dialog
   * @throws Exception
   */
  private void jbInit() throws Exception {
    getContentPane().setLayout(gbl);

    mainPanel.setOpaque(false);
    iconPanel.setOpaque(false);
    progressPanel.setOpaque(false);
    buttonPanel.setOpaque(false);

    Icon icon = UIManager.getIcon("OptionPane.informationIcon");

    iconLabel.setIcon(icon);
    progressLabel.setText(_progressText);

    iconPanel.add(iconLabel,
                              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                     , GridBagConstraints.CENTER,
                                                     GridBagConstraints.NONE,
                                                     new Insets(0, 0, 0, 0),
                                                     0, 0));

    progressPanel.add(progressLabel,
                              new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                                     , GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL,
                                                     new Insets(0, 0, 3, 0), 0,
                                                     0));

    progressPanel.add(progressBar,
                              new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                                                     , GridBagConstraints.CENTER,
                                                     GridBagConstraints.HORIZONTAL,
                                                     new Insets(3, 0, 0, 0), 0,
                                                     0));

    buttonPanel.add(hideButton);

    mainPanel.add(iconPanel,
                          new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                 , GridBagConstraints.CENTER,
                                                 GridBagConstraints.NONE,
                                                 new Insets(0, 0, 0, 3), 0, 0));

    mainPanel.add(progressPanel,
                          new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
                                                 , GridBagConstraints.CENTER,
                                                 GridBagConstraints.BOTH,
                                                 new Insets(0, 3, 0, 0), 0, 0));

    mainPanel.add(buttonPanel,
                          new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                                                 , GridBagConstraints.EAST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(6, 3, 0, 0), 0, 0));

    getContentPane().add(mainPanel,
                           new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                                                  , GridBagConstraints.CENTER,
                                                  GridBagConstraints.BOTH,
                                                  new Insets(6, 6, 6, 6), 0, 0));
  }

  /**
   * Verifies the dialog size to see if it meets the MIN_WIDTH, otherwise
   * set the width to MIN_WIDTH
   */
  private void updateSize() {
    pack();

    Dimension d = getPreferredSize();

    // Only the width is clamped; the packed height is kept.
    if (d.width < MIN_WIDTH) {
      setSize(MIN_WIDTH, d.height);
    }
  }

  /**
   * Sets the dialog hidable or not
   * @param hidable boolean
   */
  private void setHidable(boolean hidable) {
    if (hidable) {
      // Hidable dialogs close on the window button; the panel with the Hide button is shown only
      // in this case.
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      buttonPanel.setVisible(true);
    }
    else {
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      buttonPanel.setVisible(false);
    }
  }

  /**
   * Thread process to launch the "main" process
   * @param runner Thread
   */
  public void launch(final Thread runner) {
    // Lets the worker and the caller synchronize and wait on the dialog itself.
    final UndeterminedProgressMonitor monitor = this;

    // Hides the dialog as soon as it appears if the task has already finished.
    final ComponentAdapter shownCheck = new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        synchronized (monitor) {
          if (!_showDialog) {
            monitor.setVisible(false);
          }
        }
      }
    };
    monitor.addComponentListener(shownCheck);

    Thread thread = new Thread(new Runnable() {
      public void run() {
        try {
          progressBar.setIndeterminate(true);

          // run() is called directly, so the task runs on this helper thread; runner itself is
          // never started.
          runner.run();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        finally {
          // Clearing the flag under the lock before notifyAll stops the caller from showing the
          // dialog after a fast task.
          synchronized (monitor) {
            _showDialog = false;

            monitor.notifyAll();
          }

          progressBar.setIndeterminate(false);
          // Hiding a modal dialog unblocks the setVisible(true) call made in launch.
          monitor.setVisible(false);
        }
      }
    });

    // The thread is started while the lock is held, so its notifyAll cannot come before wait
    // begins.
    synchronized (monitor) {
      _showDialog = true;

      thread.start();

      try {
        // Waits at most _deadtime ms (200 by default); a notifyAll from a finished task ends the
        // wait early.
        monitor.wait(_deadtime);
      }
      catch (InterruptedException e) {
        _showDialog = false;
      }
    }

    // Read after the lock is released; a task ending just now can set the flag false after this
    // test.
    if (_showDialog && (_parent == null || _parent.isVisible())) {
      // The dialog is modal, so this call blocks the caller until the worker hides it.
      monitor.setVisible(true);
    }
    monitor.removeComponentListener(shownCheck);
  }

  /**
   * Constructs the Undeterminate Progresss Monitor Dialog given an JFrame
   * parent, and starts the progress monitor with the given runner (Thread)
   * @param parent JFrame
   * @param showDialog boolean
   * @param hidable boolean
   * @param title String
   * @param progressText String
   * @param runner Thread
   */
  public static void createProgressMonitor(JFrame parent, boolean showDialog,
                                         boolean hidable, String title,
                                         String progressText, final Thread runner)
  {
    UndeterminedProgressMonitor monitor = new UndeterminedProgressMonitor(
        parent, showDialog, hidable, title, progressText);

    monitor.launch(runner);
    // Makes sure the dialog is hidden when launch returns, including when it was never shown.
    monitor.setVisible(false);
  }

  /**
   * Constructs the Undeterminate Progresss Monitor Dialog given a JDialog
   * parent, and starts the progress monitor with the given runner (Thread)
   * @param parent JDialog
   * @param showDialog boolean
   * @param hidable boolean
   * @param title String
   * @param progressText String
   * @param runner Thread
   */
  public static void createProgressMonitor(JDialog parent, boolean showDialog,
                                         boolean hidable, String title,
                                         String progressText, final Thread runner)
  {
    UndeterminedProgressMonitor monitor = new UndeterminedProgressMonitor(
        parent, showDialog, hidable, title, progressText);

    monitor.launch(runner);
    monitor.setVisible(false);
  }

  /**
   * Sets a new value for the note/message
   * @param setValue String
   */
  public void setNote(String setValue) {
    progressLabel.setText(setValue);
    this.validate();
  }

  /**
   * Sets the progress monitor in the center of its parent given an instance
   * of JFrame or JDialog, otherwise if there isn't any parent, set the
   * dialog in the center of the screen
   * @see setOnCenter
   */
  public final void setOnParentCenter() {
    // Checks is parents is of type JFrame or JDialog
    if (_parent == null || !(_parent instanceof JFrame || _parent instanceof JDialog))
    {
      setOnCenter();
      return;
    }

    Dimension dialog_size = this.getSize();
    Dimension parent_size = _parent.getSize();
    Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();

    int parent_x,
        parent_y,
        dialog_x,
        dialog_y;

    parent_x = (int) _parent.getLocation().getX();
    parent_y = (int) _parent.getLocation().getY();

    // Example: parent at x=100 and 800 wide with a 350-wide dialog gives 100 + 400 - 175 = 325.
    dialog_x = parent_x + ( (parent_size.width / 2) - (dialog_size.width / 2));

    // Checks whether x is between 0 and the max (width)
    if (dialog_x >= 0) {
      // Past this point more than half the dialog would be off screen, so it is centered on the
      // screen instead.
      if (dialog_x > screen_size.width - (dialog_size.width / 2)) {
        dialog_x = (screen_size.width / 2) - (dialog_size.width / 2);
      }
    }
    else {
      // Negative positions are clamped to the screen's left or top edge.
      dialog_x = 0;
    }

    dialog_y = parent_y + ( (parent_size.height / 2) - (dialog_size.height / 2));

    if (dialog_y >= 0) {
      if (dialog_y > screen_size.height - (dialog_size.height / 2)) {
        dialog_y = (screen_size.height / 2) - (dialog_size.height / 2);
      }
    }
    else {
      dialog_y = 0;
    }

    this.setLocation(dialog_x, dialog_y);
  }

  /**
   * Sets the progress monitor in the center of the screen
   */
  public final void setOnCenter() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Uses the current dialog size, so it must run after the size is set.
    setLocation( (screenSize.width / 2) - (this.getWidth() / 2),
                (screenSize.height / 2) - (this.getHeight() / 2));
  }
}
