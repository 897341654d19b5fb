package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Fast pack command with 16 slots; slots 13 to 15 hold the file name, pack and version, above the
 * 13 used by the parent.
 */
public class InternalAgentFastPack extends InternalAgentToolCommand {
public static final String NAME = "InternalAgentFastPack";
public static final int NUMBER_OF_FIELDS = 16;

// the initial values for the data fields, these will always
// be aligned with the data array and never move around.
private static ArrayList initialData =
new ArrayList(NUMBER_OF_FIELDS);


// magic map access token
public static final String PackVersion = "PackVersion";
public static final String FastPack = "FastPack";
public static final String FileName = "FileName";

static {
  for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
    initialData.add(null);
  }
}

/**
 * Constructor
 */
public InternalAgentFastPack(String alias){
  // The parent constructor runs first; data is then replaced by 16 null slots, dropping any values
  // it stored.
  super();

  // initialize the data fields

  data = initialData.toArray();

  // Identify the detection machine's IP address
  setDetectionIP(detectingMachine);
  // insertion address
  ComNodeInfo info = ComNodeInfo.getInstance();
  // Insertion IP is skipped when node info is missing.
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
  // Levels 0 to 3 match InternalAgentToolCommand; level 4 marks the fast pack.
  setEvent(1,(byte) 2);
  setEvent(2,(byte) 3);
  setEvent(3,(byte) 10);
  setEvent(4,(byte) 1);
}  // end of InternalAgentFastPack Constructor

/**
 * No-argument constructor skips all default setup.
 */
protected InternalAgentFastPack() {}

public final void setPackVersion(Long PackVersion) {
  // Slot 15 takes a Long; a failed store is only logged.
  try {
    setData(15,PackVersion);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}
public final void setFastPack(String FastPack) {
  // Slot 14; failure is logged, not rethrown.
  try {
    setData(14,FastPack);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}
public final void setFileName(String FileName) {
  // Slot 13; failure is logged, not rethrown.
  try {
    setData(13,FileName);
  } catch (DataExceededException ex) {
    Log.exception("Alert",ex);
  }
}

/**
 * Null until set; the slot must hold a Long or the cast throws.
 */
public final Long _getPackVersion() {
  return (Long) getData(15);
}
public final String _getFastPack() {
  return (String) getData(14);
}
public final String _getFileName() {
  return (String) getData(13);
}
}
