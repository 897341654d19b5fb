package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Internal alert of type InternalError.
 */
public class InternalError extends InternalFailure {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalError";
	/**
	 * Final static reference of the alert's number of fields.
	 */
	public static final int NUMBER_OF_FIELDS=16;
	/**
	 * An ArrayList object containing this class's default data objects.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	/**
	 * A static reference to this class's default level.
	 */
	protected static Integer _severity=new Integer(1);
	/**
	 * Construct the default data objects; every field starts out as null.
	 */
	static {
		// There are 16 slots, the same layout as InternalFailure, so the inherited setters for
		// indices 12 to 15 apply.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalError(final String aString) {
		// Each alert gets its own array of 16 null slots, built before any setter runs.
		data=initialData.toArray();
		setDetectionIP(detectingMachine);
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		if (comNodeInfo != null) {
			// The insertion IP is left unset when no ComNodeInfo instance exists.
			setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
		}
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		// This reads the _severity declared in this class, which hides the inherited one, so an
		// InternalError starts at severity 1.
		setSeverity(_severity);
		setToolAlias(aString);
		setUniqueId(computeUniqueId());
		setEvent(0,(byte)1);
		setEvent(1,(byte)2);
		setEvent(2,(byte)1);
		// Event 3 = 1 separates this class from InternalException, which sets event 3 to 2, under
		// the shared path 1, 2, 1.
		setEvent(3,(byte)1);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalError() {
	}
}
