package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Agent online notice with 13 slots; slot 12 holds the agent address.
 */
public class InternalAgentOnline extends InternalInfo {
public static final String NAME = "InternalAgentOnline";
public static final int NUMBER_OF_FIELDS = 13;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);


// magic map access token
public static final String AgentAddress = "AgentAddress";

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InternalAgentOnline(String alias){
  // The parent constructor runs first; data is then reset to 13 null slots.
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

  // Level 3 is 1 here and 2 for the offline notice; that is the only difference between them.
  setEvent(1,(byte) 2);
  setEvent(2,(byte) 2);
  setEvent(3,(byte) 1);
}  // end of InternalAgentOnline Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAgentOnline() {}

public final void setAgentAddress(String AgentAddress) {
  // Store failure is only logged.
  try {
    setData(12,AgentAddress);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}

/**
 * Null until set.
 */
public final String _getAgentAddress() {
  return (String) getData(12);
}
}
