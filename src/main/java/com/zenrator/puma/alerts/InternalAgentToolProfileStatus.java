package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Profile status with 15 slots; slot 14 holds the configuration text.
 */
public class InternalAgentToolProfileStatus extends InternalAgentToolProfile {
public static final String NAME = "InternalAgentToolProfileStatus";
public static final int NUMBER_OF_FIELDS = 15;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);


// magic map access token
public static final String ProfileConfiguration = "ProfileConfiguration";

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InternalAgentToolProfileStatus(String alias){
  // The parent constructor runs first; data is then reset to 15 null slots.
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

  // Levels 0 to 4 copy InternalAgentToolProfile; level 5 is 2 here, against 1 for a query.
  setEvent(1,(byte) 2);
  setEvent(2,(byte) 3);

  setEvent(3,(byte) 10);

  setEvent(4,(byte) 2);
  setEvent(5,(byte) 2);
}  // end of InternalAgentToolProfileStatus Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAgentToolProfileStatus() {}

public final void setProfileConfiguration(String ProfileConfiguration) {
  // Slot 14; failure is only logged.
  try {
    setData(14,ProfileConfiguration);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}

/**
 * Null until set.
 */
public final String _getProfileConfiguration() {
  return (String) getData(14);
}
}
