package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Internal alert of type InternalGLEModification.
 */
public class InternalGLEModification extends InternalGLModification {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalGLEModification";
	/**
	 * Final static reference of the alert's number of fields.
	 */
	public static final int NUMBER_OF_FIELDS=19;
	/**
	 * Static reference of the data label.
	 */
	public final static String ElementProperty="ElementProperty";
	/**
	 * Static reference of the data label.
	 */
	public final static String NewPropertyValue="NewPropertyValue";
	/**
	 * Static reference of the data label.
	 */
	public final static String OldPropertyValue="OldPropertyValue";
	/**
	 * An ArrayList object containing this class's default data objects.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	/**
	 * Construct the default data objects; every field starts out as null.
	 */
	static {
		// There are 19 slots: the 16 from InternalGLModification plus OldPropertyValue,
		// NewPropertyValue and ElementProperty at indices 16 to 18.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalGLEModification(final String aString) {
		// Each alert gets its own array of 19 slots, built before any setter runs. The inherited
		// setters still write into indices 12 to 15.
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
		// The unique id is computed only after the header fields above have been filled in.
		setUniqueId(computeUniqueId());
		setEvent(0,(byte)1);
		setEvent(1,(byte)2);
		setEvent(2,(byte)2);
		setEvent(3,(byte)17);
		// Repeats the parent path 1, 2, 2, 17 and adds a fifth level, event 4 = 1.
		setEvent(4,(byte)1);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalGLEModification() {
	}
	/**
	 * setter for the ElementProperty data. Setting String ElementProperty.
	 * @param ElementProperty the String object to be set
	 */
	public final void setElementProperty(String ElementProperty){
		try {
			// Indices 16 to 18 follow the parent's last slot, 15. A DataExceededException is only
			// logged, and these values get no length cut.
			setData(18, ElementProperty);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the NewPropertyValue data. Setting String NewPropertyValue.
	 * @param NewPropertyValue the String object to be set
	 */
	public final void setNewPropertyValue(String NewPropertyValue){
		try {
			setData(17, NewPropertyValue);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the OldPropertyValue data. Setting String OldPropertyValue.
	 * @param OldPropertyValue the String object to be set
	 */
	public final void setOldPropertyValue(String OldPropertyValue){
		try {
			setData(16, OldPropertyValue);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * getter for the ElementProperty data. Returning String ElementProperty.
	 * @return ElementProperty the String object to be returned
	 */
	public final String _getElementProperty(){
		// Returns null when the setter has not been called.
		return (String)getData(18);
	}
	/**
	 * getter for the NewPropertyValue data. Returning String NewPropertyValue.
	 * @return NewPropertyValue the String object to be returned
	 */
	public final String _getNewPropertyValue(){
		return (String)getData(17);
	}
	/**
	 * getter for the OldPropertyValue data. Returning String OldPropertyValue.
	 * @return OldPropertyValue the String object to be returned
	 */
	public final String _getOldPropertyValue(){
		return (String)getData(16);
	}
}
