package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert type with 21 data slots, all null until the constructor and setters fill them.
 */
public class IPSpoofAccess extends CoreAccess {
public static final String NAME = "IPSpoofAccess";
public static final int NUMBER_OF_FIELDS = 21;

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
public IPSpoofAccess(String alias){
  // The parent constructor runs first; the array assigned below replaces any array it created.
  super();

  // initialize the data fields

  data = initialData.toArray();

  // Identify the detection machine's IP address
  setDetectionIP(detectingMachine);
  // insertion address
  ComNodeInfo info = ComNodeInfo.getInstance();
  // Insertion IP is only set when node info exists, otherwise it stays null.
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

  // Event path of eight levels; it differs from IPSourceRouteAccess only at level 7 (5 instead of
  // 4).
  setEvent(0,(byte) 1);
  setEvent(1,(byte) 1);
  setEvent(2,(byte) 1);
  setEvent(3,(byte) 2);
  setEvent(4,(byte) 1);
  setEvent(5,(byte) 1);
  setEvent(6,(byte) 2);
  setEvent(7,(byte) 5);
}  // end of IPSpoofAccess Constructor

/**
 * No-argument constructor skips the data setup done by the public constructor.
 */
protected IPSpoofAccess() {}
}  // end of IPSpoofAccess
