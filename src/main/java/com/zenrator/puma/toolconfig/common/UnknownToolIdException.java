/*
 * Checked exception that carries an InternalWarning, stored once at construction and returned by
 * getAlert; no message is passed to Exception.
 */
package com.zenrator.puma.toolconfig.common;

import com.zenrator.puma.alerts.InternalWarning;

public class UnknownToolIdException extends Exception {
	private final InternalWarning alert;

	public UnknownToolIdException(InternalWarning internalWarning) {
		this.alert = internalWarning;
	}

	public InternalWarning getAlert() {
		return alert;
	}
}
