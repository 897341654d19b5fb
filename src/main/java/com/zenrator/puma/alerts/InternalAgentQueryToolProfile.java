package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Query command with 15 slots; slot 13 comes from the tool profile and slot 14 holds the query.
 */
public class InternalAgentQueryToolProfile extends InternalAgentToolProfile {
public static final String NAME = "InternalAgentQueryToolProfile";
public static final int NUMBER_OF_FIELDS = 15;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);


// magic map access token
public static final String QueryCommand = "QueryCommand";

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InternalAgentQueryToolProfile(String alias){
  // The parent constructor runs first; data is then reset to 15 null slots, dropping any values it
  // stored.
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

  // Levels 0 to 4 match InternalAgentToolProfile; level 5 is 1 for a query, against 2 for a
  // status.
  setEvent(1,(byte) 2);
  setEvent(2,(byte) 3);

  setEvent(3,(byte) 10);
  setEvent(4,(byte) 2);
  setEvent(5,(byte) 1);
}  // end of InternalAgentQueryToolProfile Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAgentQueryToolProfile() {}

public final void setQueryCommand(String QueryCommand) {
  // Slot 14 is also used by ProfileConfiguration in the sibling status class; failure is only
  // logged.
  try {
    setData(14,QueryCommand);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}

/**
 * Null until set.
 */
public final String _getQueryCommand() {
  return (String) getData(14);
}
}
