/* Stand-in for the installer host's API (com.zerog.ia.api.pub): the host program that loads the
 * installer plug-in can't be had here. Only the members the plug-in calls. */
package com.zerog.ia.api.pub;

import java.awt.Panel;

/**
 * A page of the host's install wizard. The host sets customCodePanelProxy, calls setupUI, shows
 * the panel, calls panelIsDisplayed, and moves on only when okToContinue (or okToGoPrevious) says so.
 */
public abstract class CustomCodePanel extends Panel {
    public static CustomCodePanelProxy customCodePanelProxy;

    public abstract boolean setupUI(CustomCodePanelProxy proxy);

    public void panelIsDisplayed() {
    }

    public boolean okToContinue() {
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public String getTitle() {
        return "";
    }
}
