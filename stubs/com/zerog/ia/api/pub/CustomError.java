/* Stand-in for the installer host's API (com.zerog.ia.api.pub): the host program that loads the
 * installer plug-in can't be had here. Only the members the plug-in calls. */
package com.zerog.ia.api.pub;

/** The host's error log: appendError adds a message of a severity, log writes what was added. */
public interface CustomError {
    void appendError(String message, int severity);

    void log();
}
