package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Agent offline notice with 13 slots; slot 12 holds the agent address.
 */
public class InternalAgentOffline extends InternalInfo {
public static final String NAME = "InternalAgentOffline";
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
public InternalAgentOffline(String alias){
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

  // Same path as InternalAgentOnline except level 3 is 2 instead of 1.
  setEvent(1,(byte) 2);
  setEvent(2,(byte) 2);
  setEvent(3,(byte) 2);
}  // end of InternalAgentOffline Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAgentOffline() {}

public final void setAgentAddress(String AgentAddress) {
  // Store failure is only logged, so the address may silently be missing.
  try {
    setData(12,AgentAddress);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}

/**
 * Null until setAgentAddress succeeds.
 */
public final String _getAgentAddress() {
  return (String) getData(12);
}
}
