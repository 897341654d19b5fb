package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Base for agent tool commands, with 13 slots; slot 12 holds the agent id, and subclasses add
 * slots from 13 up.
 */
public class InternalAgentToolCommand extends InternalCommands {
public static final String NAME = "InternalAgentToolCommand";
public static final int NUMBER_OF_FIELDS = 13;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);


// magic map access token
public static final String AgentUniqueId = "AgentUniqueId";

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InternalAgentToolCommand(String alias){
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

  // Subclasses repeat levels 0 to 3 (1, 2, 3, 10) and add deeper levels.
  setEvent(1,(byte) 2);
  setEvent(2,(byte) 3);

  setEvent(3,(byte) 10);
}  // end of InternalAgentToolCommand Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAgentToolCommand() {}

public final void setAgentUniqueId(Integer AgentUniqueId) {
  // Slot 12 takes an Integer; a failed store is only logged.
  try {
    setData(12,AgentUniqueId);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}

/**
 * Null until set.
 */
public final Integer _getAgentUniqueId() {
  return (Integer) getData(12);
}
}
