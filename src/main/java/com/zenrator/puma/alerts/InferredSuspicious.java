package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Inferred suspicious alert with 13 slots; slot 12 holds the signature name.
 */
public class InferredSuspicious extends SuspiciousBehavior {
public static final String NAME = "InferredSuspicious";
public static final int NUMBER_OF_FIELDS = 13;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);

// magic map access token
public static final String SignatureName = "SignatureName";

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InferredSuspicious(String alias){
  // The parent constructor runs first; data is then reset to 13 null slots.
  super();

  // initialize the data fields

  data = initialData.toArray();

  // Identify the detection machine's IP address
  setDetectionIP(detectingMachine);
  // insertion address
  ComNodeInfo info = ComNodeInfo.getInstance();
  // Insertion IP stays null when node info is absent.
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
  // Same path as InferredAttack except level 2 is 3 instead of 1.
  setEvent(1,(byte) 1);
  setEvent(2,(byte) 3);
  setEvent(3,(byte) 1);
}  // end of InferredSuspicious Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InferredSuspicious() {}

/**
 * Name of this alert.
 *
 * @param SignatureName Alert name and mapName.
 */
public final void setSignatureName(String SignatureName) {
  // Overflow of slot 12 is only logged; the call returns normally either way.
  try {
    setData(12,SignatureName);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}
/**
 * Null until set; a non-String in slot 12 makes the cast throw.
 */
public final String _getSignatureName() {
  return (String) getData(12);
}
}
