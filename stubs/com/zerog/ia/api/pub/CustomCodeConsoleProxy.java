/* Stand-in for the installer host's API (com.zerog.ia.api.pub): the host program that loads the
 * installer plug-in can't be had here. Only the members the plug-in calls. */
package com.zerog.ia.api.pub;

/** The host's side of a console step; same meaning as in InstallerProxy. */
public interface CustomCodeConsoleProxy {
    String substitute(String var);

    void setVariable(String var, Object value);

    Object getService(Class<?> service);
}
