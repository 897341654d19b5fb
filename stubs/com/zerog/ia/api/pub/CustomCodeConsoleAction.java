/* Stand-in for the installer host's API (com.zerog.ia.api.pub): the host program that loads the
 * installer plug-in can't be had here. Only the members the plug-in calls. */
package com.zerog.ia.api.pub;

/** A step of the host's console install; the host sets cccp before it calls setup and executeConsoleAction. */
public abstract class CustomCodeConsoleAction {
    public static CustomCodeConsoleProxy cccp;

    public abstract boolean setup();

    public abstract void executeConsoleAction() throws PreviousRequestException;

    public String getTitle() {
        return "";
    }
}
