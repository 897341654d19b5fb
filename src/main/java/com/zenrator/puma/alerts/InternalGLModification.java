package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Internal alert of type InternalGLModification.
 */
public class InternalGLModification extends InternalInfo {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalGLModification";
	/**
	 * Final static reference of the alert's number of fields.
	 */
	public static final int NUMBER_OF_FIELDS=16;
	/**
	 * Static reference of the data label.
	 */
	public final static String GroupType="GroupType";
	/**
	 * Static reference of the data label.
	 */
	public final static String ListName="ListName";
	/**
	 * Static reference of the data label.
	 */
	public final static String ElementName="ElementName";
	/**
	 * Static reference of the data label.
	 */
	public final static String ModType="ModType";
	/**
	 * An ArrayList object containing this class's default data objects.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	/**
	 * Construct the default data objects; every field starts out as null.
	 */
	static {
		// There are 16 slots: the 12 shared ones plus ModType, ElementName, ListName and GroupType
		// at indices 12 to 15. InternalGLEModification builds on this layout.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalGLModification(final String aString) {
		// Each alert gets its own array, built before any setter runs, so that the setters have
		// slots 12 to 15 to write into.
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
		// Extends the InternalInfo path 1, 2, 2 with event 3 = 17. InternalGLEModification keeps
		// this value and adds a fifth level.
		setEvent(3,(byte)17);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalGLModification() {
	}
	/**
	 * setter for the GroupType data. Setting Integer GroupType.
	 * @param GroupType the Integer object to be set
	 */
	public final void setGroupType(Integer GroupType){
		try {
			// Slot 15 is the last one here, and InternalGLEModification relies on its own fields
			// starting at 16. A DataExceededException is only logged.
			setData(15, GroupType);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the ListName data. Setting String ListName.
	 * @param ListName the String object to be set
	 */
	public final void setListName(String ListName){
		try {
			setData(14, ListName);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the ElementName data. Setting String ElementName.
	 * @param ElementName the String object to be set
	 */
	public final void setElementName(String ElementName){
		try {
			setData(13, ElementName);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the ModType data. Setting Integer ModType.
	 * @param ModType the Integer object to be set
	 */
	public final void setModType(Integer ModType){
		try {
			// Slot 12 is the first one past the shared fields. A DataExceededException is only
			// logged, so the caller never sees a failure.
			setData(12, ModType);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * getter for the GroupType data. Returning Integer GroupType.
	 * @return GroupType the Integer object to be returned
	 */
	public final Integer _getGroupType(){
		// The cast is to Integer, so a null slot returns null.
		return (Integer)getData(15);
	}
	/**
	 * getter for the ListName data. Returning String ListName.
	 * @return ListName the String object to be returned
	 */
	public final String _getListName(){
		return (String)getData(14);
	}
	/**
	 * getter for the ElementName data. Returning String ElementName.
	 * @return ElementName the String object to be returned
	 */
	public final String _getElementName(){
		return (String)getData(13);
	}
	/**
	 * getter for the ModType data. Returning Integer ModType.
	 * @return ModType the Integer object to be returned
	 */
	public final Integer _getModType(){
		// The cast is to Integer, so a null slot returns null.
		return (Integer)getData(12);
	}
}
