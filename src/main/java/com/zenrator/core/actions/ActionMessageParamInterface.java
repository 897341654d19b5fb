/*
 * Contract for an action parameter: a fixed target, a replaceable value and a Udl form.
 */
package com.zenrator.core.actions;

import com.zenrator.util.udl.Udl;

public interface ActionMessageParamInterface {
	public void setValue(Object value);
	public String getTarget();
	public Object getValue();
	public Udl toUdl();
 }
