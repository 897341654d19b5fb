package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Internal alert of type InternalGeneralAlert.
 */
public class InternalGeneralAlert extends InternalAlert {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalGeneralAlert";
	/**
	 * Final static reference of the alert's number of fields.
	 */
	public static final int NUMBER_OF_FIELDS=12;
	/**
	 * An ArrayList object containing this class's default data objects.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	/**
	 * Construct the default data objects; every field starts out as null.
	 */
	static {
		// There are 12 slots and no fields beyond the shared header ones, so this class has no
		// setters of its own.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalGeneralAlert(final String aString) {
		// Each alert gets its own array of 12 null slots, built before any setter runs.
		data=initialData.toArray();
		setDetectionIP(detectingMachine);
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		if (comNodeInfo != null) {
			// The insertion IP is left unset when no ComNodeInfo instance exists.
			setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
		}
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		setSeverity(_severity);
		setToolAlias(aString);
		setUniqueId(computeUniqueId());
		setEvent(0,(byte)1);
		setEvent(1,(byte)2);
		// Event path 1, 2, 4 has only three levels.
		setEvent(2,(byte)4);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalGeneralAlert() {
	}
}
