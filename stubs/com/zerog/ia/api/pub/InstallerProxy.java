/* Stand-in for the installer host's API (com.zerog.ia.api.pub): the host program that loads the
 * installer plug-in can't be had here. Only the members the plug-in calls. */
package com.zerog.ia.api.pub;

/**
 * The host's side of an install action. Variables hold Objects; substitute("$NAME$") gives the
 * variable as text, "" when it is unset.
 */
public interface InstallerProxy {
    String substitute(String var);

    Object getVariable(String var);

    void setVariable(String var, Object value);

    /** The host's service of that type (CustomError, GUIAccess, ConsoleUtils). */
    Object getService(Class<?> service);

    /** Asks the host to end the install with this exit code once the action returns. */
    void abortInstallation(int exitCode);
}
