/*
 * Wraps an alert with a flag saying whether its entity is blocked and a list of alert ids that can
 * be searched without regard to case.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.alerts.Alert;

import java.util.Vector;

public class AlertInformationObject {

	private Alert _alert = null;
	private boolean _entityBlocked = false;
	/**
	 * Starts empty, so alertIsMember returns false until setAlertIds supplies ids.
	 */
	private Object[] _alertIds = new String[0];
	
	public AlertInformationObject(Alert alert) {
		this(alert, false);
	}
	
	public AlertInformationObject(Alert alert, boolean entityBlock) {
		_alert = alert;
		_entityBlocked = entityBlock;
	}
	
	public boolean isBlocked() {
		return isEntityBlocked();
	}
	
	public void setEntityBlocked(boolean blocked) {
		_entityBlocked = blocked;
	}
	
	public boolean isEntityBlocked() {
		return _entityBlocked;
	}
	
	public void setAlertIds(Vector ids) {
		// A null vector keeps the ids already held.
		if (ids != null) {
			_alertIds = ids.toArray();
		}
	}
	
	public boolean alertIsMember(String alertId) {
		for (int i=0; i<_alertIds.length; i++) {
			String id = _alertIds[i].toString();
			// Case is ignored, so "A1" matches "a1".
			if (id.equalsIgnoreCase(alertId)) {
				return true;
			}
		}
		return false;
	}
	
	public Alert getAlert() {
		return _alert;
	}
	
}
