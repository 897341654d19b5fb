/* Example host for the installer plug-in (com.zenrator.installer): a stand-in for the installer
 * program that loads it, which can't be had here. It does the host's part and no more: it holds the
 * installer variables, hands the plug-in its proxies and services, and runs the plug-in's own
 * actions, console steps and wizard panels in install order. */
package com.zerog.ia.host;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * usage: InstallHost INSTALL_DIR [NAME=value ...] [step class ...]
 * <p>
 * INSTALL_DIR holds the product's files (the host's file copy is done). NAME=value sets the
 * installer variable $NAME$. Without step classes it runs the agent install on Unix: in a window
 * when there is a display, else on the console.
 */
public class InstallHost implements InstallerProxy, UninstallerProxy, CustomCodePanelProxy,
        CustomCodeConsoleProxy, CustomError, GUIAccess, ConsoleUtils {

    private static final String SPOP = "com.zenrator.installer.spopinstall.";
    private static final String[] CONSOLE_INSTALL = {"com.zenrator.installer.CheckPrivileges",
        SPOP + "CheckRegistry", SPOP + "ManagerConfigConsolePanel", SPOP + "WriteSpopConf",
        SPOP + "UpdateReaderstateAction", SPOP + "StartUnixSpopAction"};
    private static final String[] GUI_INSTALL = {"com.zenrator.installer.CheckPrivileges",
        SPOP + "CheckRegistry", SPOP + "ManagerConfigPanel", SPOP + "WriteSpopConf",
        SPOP + "UpdateReaderstateAction", SPOP + "StartUnixSpopAction", SPOP + "ShowSpoplog"};

    private final Map<String, Object> variables = new HashMap<>();
    private final StringBuilder errors = new StringBuilder();
    private final BufferedReader in;
    private Integer abortCode;

    private JFrame frame;
    private CustomCodePanel shown;
    private final JButton previous = new JButton("Previous");
    private final JButton next = new JButton("Next");
    private final LinkedBlockingQueue<Integer> moves = new LinkedBlockingQueue<>();

    public InstallHost(BufferedReader in) {
        this.in = in;
    }

    public static void main(String[] args) throws Exception {
        InstallHost host = new InstallHost(new BufferedReader(new InputStreamReader(System.in)));
        host.setVariable("$USER_INSTALL_DIR$", new File(args[0]).getAbsolutePath());
        host.setVariable("$SYSTEM$", "/usr/local/");
        host.setVariable("$UNIX$", "3");
        host.setVariable("$PLATFORM$", System.getProperty("os.name"));
        host.setVariable("$MANAGER_INSTALL_PORT$", "37890");
        host.setVariable("$MANAGER_SECURE_PORT$", "37891");
        host.setVariable("$MANAGER_NIO_PORT$", "37892");
        List<String> steps = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                host.setVariable("$" + args[i].substring(0, eq) + "$", args[i].substring(eq + 1));
            } else {
                steps.add(args[i]);
            }
        }
        if (steps.isEmpty()) {
            steps = Arrays.asList(GraphicsEnvironment.isHeadless() ? CONSOLE_INSTALL : GUI_INSTALL);
        }
        System.exit(host.run(steps));
    }

    /**
     * Runs the steps in order, a Previous going back one step; a step that throws is reported and
     * the install goes on. Returns the install's exit code.
     */
    public int run(List<String> steps) throws Exception {
        for (int i = 0; i < steps.size() && abortCode == null; ) {
            Object step = Class.forName(steps.get(i)).getDeclaredConstructor().newInstance();
            try {
                i = Math.max(0, i + run(step));
            } catch (Exception e) {
                e.printStackTrace();
                i++;
            }
            if ("false".equals(substitute("$CONTINUE_INSTALL$"))) {
                abortInstallation(1);
            }
        }
        if (frame != null) {
            frame.dispose();
        }
        return abortCode == null ? 0 : abortCode;
    }

    /** Runs one step; returns 1 to go on, -1 to go back. */
    private int run(Object step) throws Exception {
        if (step instanceof CustomCodeAction) {
            CustomCodeAction action = (CustomCodeAction) step;
            System.out.println(action.getInstallStatusMessage());
            action.install(this);
            return 1;
        }
        if (step instanceof CustomCodeConsoleAction) {
            CustomCodeConsoleAction action = (CustomCodeConsoleAction) step;
            CustomCodeConsoleAction.cccp = this;
            if (action.setup()) {
                System.out.println(action.getTitle());
                try {
                    action.executeConsoleAction();
                } catch (PreviousRequestException e) {
                    return -1;
                }
            }
            return 1;
        }
        CustomCodePanel panel = (CustomCodePanel) step;
        CustomCodePanel.customCodePanelProxy = this;
        if (!panel.setupUI(this)) {
            return 1;
        }
        moves.clear();
        SwingUtilities.invokeAndWait(() -> show(panel));
        return moves.take();
    }

    private void show(CustomCodePanel panel) {
        if (frame == null) {
            frame = new JFrame();
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            JPanel buttons = new JPanel();
            buttons.add(previous);
            buttons.add(next);
            frame.add(buttons, BorderLayout.SOUTH);
            previous.addActionListener(e -> {
                if (shown.okToGoPrevious()) {
                    moves.add(-1);
                }
            });
            next.addActionListener(e -> {
                if (shown.okToContinue()) {
                    moves.add(1);
                }
            });
            frame.setSize(640, 480);
        }
        if (shown != null) {
            frame.remove(shown);
        }
        shown = panel;
        frame.setTitle(panel.getTitle());
        frame.add(panel, BorderLayout.CENTER);
        previous.setEnabled(true);
        next.setEnabled(true);
        frame.validate();
        frame.repaint();
        frame.setVisible(true);
        panel.panelIsDisplayed();
    }

    /**
     * Looks up the whole string as one variable name and gives "" for anything else, unlike
     * InstallAnywhere, which replaces each $NAME$ inside a longer string.
     */
    public String substitute(String var) {
        Object value = variables.get(var);
        return value == null ? "" : value.toString();
    }

    public Object getVariable(String var) {
        return variables.get(var);
    }

    public void setVariable(String var, Object value) {
        variables.put(var, value);
    }

    public Object getService(Class<?> service) {
        return service.isInstance(this) ? this : null;
    }

    public void abortInstallation(int exitCode) {
        System.out.println("Install aborted: " + exitCode);
        abortCode = exitCode;
    }

    public void appendError(String message, int severity) {
        errors.append("[").append(severity).append("] ").append(message).append('\n');
    }

    public void log() {
        System.err.print(errors);
        errors.setLength(0);
    }

    public void setNextButtonEnabled(boolean enabled) {
        next.setEnabled(enabled);
    }

    public void setPreviousButtonEnabled(boolean enabled) {
        previous.setEnabled(enabled);
    }

    public String promptAndGetValue(String prompt) {
        return promptAndGetValue(prompt, true);
    }

    public String promptAndGetValue(String prompt, boolean mustAnswer) {
        String answer;
        do {
            System.out.print(prompt);
            System.out.flush();
            try {
                answer = in.readLine();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (answer == null) {
                throw new IllegalStateException("console input ended");
            }
        } while (mustAnswer && answer.isEmpty());
        return answer;
    }

    public void wprintln(String line) {
        System.out.println(line);
    }
}
