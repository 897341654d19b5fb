package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Set command with 16 slots; it extends the status class, so slot 14 is the configuration and slot
 * 15 the command.
 */
public class InternalAgentSetToolProfile extends InternalAgentToolProfileStatus {
public static final String NAME = "InternalAgentSetToolProfile";
public static final int NUMBER_OF_FIELDS = 16;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);


// magic map access token
public static final String SetCommand = "SetCommand";

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InternalAgentSetToolProfile(String alias){
  // The parent constructor runs first; data is then reset to 16 null slots.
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

  // Levels 0 to 5 repeat InternalAgentToolProfileStatus; level 6 adds the set command.
  setEvent(1,(byte) 2);
  setEvent(2,(byte) 3);

  setEvent(3,(byte) 10);

  setEvent(4,(byte) 2);
  setEvent(5,(byte) 2);

  setEvent(6,(byte) 1);
}  // end of InternalAgentSetToolProfile Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAgentSetToolProfile() {}

public final void setSetCommand(String SetCommand) {
  // Slot 15 is the first slot past the parent's 15; failure is only logged.
  try {
    setData(15,SetCommand);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}

/**
 * Null until set.
 */
public final String _getSetCommand() {
  return (String) getData(15);
}
}
