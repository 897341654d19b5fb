/* Stand-in for the installer host's API (com.zerog.ia.api.pub): the host program that loads the
 * installer plug-in can't be had here. Only the members the plug-in calls. */
package com.zerog.ia.api.pub;

/** The host wizard's navigation buttons. */
public interface GUIAccess {
    void setNextButtonEnabled(boolean enabled);

    void setPreviousButtonEnabled(boolean enabled);
}
