/*
 * Contract for components that execute one action message, or a collection of them tied to a rule
 * or test name, each returning strings.
 */
package com.zenrator.core.actions;

import java.util.Collection;
import java.util.Vector;

public interface ActionComponentInterface {
	public Vector<String> performAction(ActionMessageInterface action);
	public Vector<String> performActions(Collection actions, String rulename);
	public Vector<String> performRuleFiredActions(Collection actions, String rulename);
    public Vector<String> performTestActions(Collection actions, String testName);
}
