/* Stand-in for the installer host's API (com.zerog.ia.api.pub): the host program that loads the
 * installer plug-in can't be had here. Only the members the plug-in calls. */
package com.zerog.ia.api.pub;

/** Thrown by an action to fail the install step. */
public class InstallException extends Exception {
}
