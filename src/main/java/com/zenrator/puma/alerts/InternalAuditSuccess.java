package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Internal alert of type InternalAuditSuccess.
 */
public class InternalAuditSuccess extends InternalAudit {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalAuditSuccess";
	/**
	 * Final static reference of the alert's number of fields.
	 */
	public static final int NUMBER_OF_FIELDS=15;
	/**
	 * An ArrayList object containing this class's default data objects.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	/**
	 * Construct the default data objects; every field starts out as null.
	 */
	static {
		// There is the same count of 15 as in InternalAudit, since this class adds no fields of
		// its own.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalAuditSuccess(final String aString) {
		// This array is new for each alert and holds 15 null slots. The setters inherited from
		// InternalAudit write into it.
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
		setEvent(2,(byte)6);
		// Event 3 = 1 is the only difference from InternalAuditFailure, which sets event 3 to 2.
		// Both share the 1, 2, 6 prefix from InternalAudit.
		setEvent(3,(byte)1);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalAuditSuccess() {
	}
}
