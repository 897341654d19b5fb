package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert type with 21 data slots; every slot starts out null and is filled by the constructor and
 * setters.
 */
public class IPSourceRouteAccess extends CoreAccess {
public static final String NAME = "IPSourceRouteAccess";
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
public IPSourceRouteAccess(String alias){
  // The parent constructor runs first, so the data array assigned below replaces whatever array it
  // set up.
  super();

  // initialize the data fields

  data = initialData.toArray();

  // Identify the detection machine's IP address
  setDetectionIP(detectingMachine);
  // insertion address
  ComNodeInfo info = ComNodeInfo.getInstance();
  // With no node info the insertion IP is left unset rather than failing construction.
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

  // Event path below is one byte per level; entries 0 to 6 match IPSpoofAccess and only the last
  // level differs.
  setEvent(0,(byte) 1);
  setEvent(1,(byte) 1);
  setEvent(2,(byte) 1);
  setEvent(3,(byte) 2);
  setEvent(4,(byte) 1);
  setEvent(5,(byte) 1);
  setEvent(6,(byte) 2);
  setEvent(7,(byte) 4);
}  // end of IPSourceRouteAccess Constructor

/**
 * No-argument constructor leaves data unassigned here, so fields stay as the parent left them.
 */
protected IPSourceRouteAccess() {}
}  // end of IPSourceRouteAccess
