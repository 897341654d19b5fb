/*
 * Accepts every alert unconditionally: validateAlert performs no checks and isAlertValid always
 * returns true.
 */
package com.zenrator.puma.datacenter.agent;

import com.zenrator.core.datacenter.AlertValidator;
import com.zenrator.puma.alerts.Alert;

public class AgentAlertValidator implements AlertValidator {
	public void validateAlert(Alert alert) {
		// nothing to do
	}
	
	public boolean isAlertValid(Alert alert) {
		return true;
	}
}
