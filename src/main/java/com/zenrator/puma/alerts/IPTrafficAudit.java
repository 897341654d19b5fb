package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Traffic audit alert with 21 data slots, all null at start.
 */
public class IPTrafficAudit extends CoreTrafficAudit {
public static final String NAME = "IPTrafficAudit";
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
public IPTrafficAudit(String alias){
  // The parent constructor runs first; data is then reset to this class's own 21 null slots.
  super();

  // initialize the data fields

  data = initialData.toArray();

  // Identify the detection machine's IP address
  setDetectionIP(detectingMachine);
  // insertion address
  ComNodeInfo info = ComNodeInfo.getInstance();
  // A missing node info instance leaves the insertion IP unset.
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

  // Six-level event path; this class sets levels 0 to 5 only.
  setEvent(0,(byte) 1);
  setEvent(1,(byte) 3);
  setEvent(2,(byte) 3);
  setEvent(3,(byte) 1);
  setEvent(4,(byte) 1);
  setEvent(5,(byte) 2);

}  // end of IPTrafficAudit Constructor

/**
 * No-argument constructor performs none of the default field setup.
 */
protected IPTrafficAudit() {}
}  // end of IPTrafficAudit
