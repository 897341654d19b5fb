package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Incident alert with 12 data slots, all null at start.
 */
public class Incident extends GenericAlert {
public static final String NAME = "Incident";
public static final int NUMBER_OF_FIELDS = 12;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public Incident(String alias){
  // The parent constructor runs first; data is then replaced with this class's 12 null slots.
  super();

  // initialize the data fields

  data = initialData.toArray();

  // Identify the detection machine's IP address
  setDetectionIP(detectingMachine);
  // insertion address
  ComNodeInfo info = ComNodeInfo.getInstance();
  // Insertion IP stays null when no node info instance exists.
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

  // Two-level event path; level 1 is 4, while InternalAlert uses 2 at the same depth.
  setEvent(0,(byte) 1);
  setEvent(1,(byte) 4);
}  // end of Incident Constructor

/**
 * No-argument constructor leaves all default fields unset.
 */
protected Incident() {}
}  // end of class Incident
