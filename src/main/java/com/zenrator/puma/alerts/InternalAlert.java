package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Internal alert with 12 slots, each starting null.
 */
public class InternalAlert extends GenericAlert {
public static final String NAME = "InternalAlert";
public static final int NUMBER_OF_FIELDS = 12;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);
/**
 * Hides any inherited _severity, so the constructor's setSeverity call applies 2 to this class.
 */
protected static Integer _severity = new Integer(2);

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InternalAlert(String alias){
  // The parent constructor runs first; data is then reset to 12 null slots.
  super();

  // initialize the data fields

  data = initialData.toArray();

  // Identify the detection machine's IP address
  setDetectionIP(detectingMachine);
  // insertion address
  ComNodeInfo info = ComNodeInfo.getInstance();
  // Insertion IP stays null without node info.
  if (info != null) {
    setInsertionIP(Integer.toString(info.getMyUniqueId()));
  }
  // Identify the time that the alert was produced.
  setInsertionTime(timestamp);
  setDetectionTime(timestamp);

  // Set the default alert attributes
  setSeverity(_severity);
  setToolAlias(alias);

  // set the unique identifier for this alert
  setUniqueId(computeUniqueId());

  // These will be things that are in the parent classes
  setEvent(0,(byte) 1);
  // Two-level path; Incident uses 4 at level 1 instead of 2.
  setEvent(1,(byte) 2);
}  // end of InternalAlert Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAlert() {}
}  // end of class InternalAlert
