package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Inferred attack alert with 13 slots; slot 12 holds the signature name.
 */
public class InferredAttack extends AttackBehavior {
public static final String NAME = "InferredAttack";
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
public InferredAttack(String alias){
  // The parent constructor runs first; data is then replaced by 13 null slots, so values it stored
  // in data are lost.
  super();

  // initialize the data fields

  data = initialData.toArray();

  // Identify the detection machine's IP address
  setDetectionIP(detectingMachine);
  // insertion address
  ComNodeInfo info = ComNodeInfo.getInstance();
  // Without node info the insertion IP stays null.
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
  // Levels 0 to 3 of the event path; InferredSuspicious differs only at level 2.
  setEvent(1,(byte) 1);
  setEvent(2,(byte) 1);
  setEvent(3,(byte) 1);
}  // end of InferredAttack Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InferredAttack() {}

/**
 * Name of this alert.
 *
 * @param SignatureName Alert name and mapName.
 */
public final void setSignatureName(String SignatureName) {
  // A DataExceededException is logged and swallowed, so the caller is never told the value was not
  // stored.
  try {
    setData(12,SignatureName);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}
/**
 * Returns null until the signature name is set; a non-String in slot 12 throws ClassCastException.
 */
public final String _getSignatureName() {
  return (String) getData(12);
}
}
