package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Tool profile command with 14 slots; slot 13 holds the profile name.
 */
public class InternalAgentToolProfile extends InternalAgentToolCommand {
public static final String NAME = "InternalAgentToolProfile";
public static final int NUMBER_OF_FIELDS = 14;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);


// magic map access token
public static final String ProfileName = "ProfileName";

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InternalAgentToolProfile(String alias){
  // The parent constructor runs first; data is then reset to 14 null slots.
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

  // Levels 0 to 3 copy InternalAgentToolCommand; level 4 is 2 for profiles.
  setEvent(1,(byte) 2);
  setEvent(2,(byte) 3);

  setEvent(3,(byte) 10);

  setEvent(4,(byte) 2);
}  // end of InternalAgentToolProfile Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAgentToolProfile() {}

public final void setProfileName(String ProfileName) {
  // Slot 13 is the first past the parent's 13; failure is only logged.
  try {
    setData(13,ProfileName);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}

/**
 * Null until set.
 */
public final String _getProfileName() {
  return (String) getData(13);
}
}
