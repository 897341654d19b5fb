package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Internal alert of type InternalInfo.
 */
public class InternalInfo extends InternalAlert {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalInfo";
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
		// There are 12 slots, only the shared header fields. Subclasses add their own slots from
		// index 12 up.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalInfo(final String aString) {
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
		// Event path 1, 2, 2. Subclasses such as InternalInvalidConnection and
		// InternalGLModification repeat it and add event 3.
		setEvent(2,(byte)2);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalInfo() {
	}
}
