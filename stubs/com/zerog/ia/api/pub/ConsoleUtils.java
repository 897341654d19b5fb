/* Stand-in for the installer host's API (com.zerog.ia.api.pub): the host program that loads the
 * installer plug-in can't be had here. Only the members the plug-in calls. */
package com.zerog.ia.api.pub;

/** The host's console: prompts and reads one answer, or prints one line. */
public interface ConsoleUtils {
    /** Prompts until the answer is not empty. */
    String promptAndGetValue(String prompt);

    /** With mustAnswer false, an empty answer comes back as "". */
    String promptAndGetValue(String prompt, boolean mustAnswer);

    void wprintln(String line);
}
