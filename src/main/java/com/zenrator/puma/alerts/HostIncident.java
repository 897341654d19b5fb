/*
 * Builds a 25-slot host incident alert on top of Incident. The constructor gives each instance its
 * own all-null array, sets the inherited header values and writes event codes 1, 4, 1 at indices 0
 * to 2. Thirteen string fields fill slots 12 through 24, the last being NUMBER_OF_FIELDS minus
 * one. Each field has a setter that writes through setData and logs any DataExceededException, and
 * a getter that casts getData's result to String.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class HostIncident extends Incident {

  public static final String NAME = "HostIncident";

  public static final int NUMBER_OF_FIELDS = 25;
  /**
   * Template of 25 nulls, built once at class load and afterwards only read, through toArray in
   * the constructor.
   */
  private static ArrayList initialData;

  static {
    initialData = new ArrayList(NUMBER_OF_FIELDS);
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  public HostIncident(String alias) {
    // Assigned first, before any setter, so each record starts from its own copy; toArray builds a
    // fresh array on every call, which keeps instances from sharing slots.
    data = initialData.toArray();

    setDetectionIP(detectingMachine);
    ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
    // If no node info instance exists the insertion IP is skipped; otherwise a node id of 3 is
    // stored as the string "3".
    if (comNodeInfo != null) {
      setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
    }
    setInsertionTime(timestamp);
    setDetectionTime(timestamp);
    setSeverity(_severity);
    setToolAlias(alias);
    // The unique id is computed only after the alias, times and severity have been set.
    setUniqueId(computeUniqueId());
    setEvent(0,(byte)1);
    setEvent(1,(byte)4);
    setEvent(2,(byte)1);
  }

  protected HostIncident() {
  }

  // One setter and one getter per field.
  public static final String OperationType = "OperationType";
  public final void setOperationType(String OperationType) {
    // Slot 24 is the last one. A DataExceededException from setData is logged under "Alert" and
    // not rethrown, so the caller gets no sign that the write failed.
    try {
      setData(24, OperationType);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String ObjectName = "ObjectName";
  public final void setObjectName(String ObjectName) {
    try {
      setData(23, ObjectName);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String LogonType = "LogonType";
  public final void setLogonType(String LogonType) {
    try {
      setData(22, LogonType);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String AuthPackage = "AuthPackage";
  /**
   * Auth package sits at slot 21 here, while GuestLogin stores its auth package at slot 15, so
   * slot numbers belong to each class and cannot be reused between the two.
   */
  public final void setAuthPackage(String AuthPackage) {
    try {
      setData(21, AuthPackage);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String LogonProcess = "LogonProcess";
  public final void setLogonProcess(String LogonProcess) {
    // Each setter uses a fixed slot that must stay in step with its getter below; here both use
    // 20.
    try {
      setData(20, LogonProcess);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String PrivilegesExercised = "PrivilegesExercised";
  public final void setPrivilegesExercised(String PrivilegesExercised) {
    try {
      setData(19, PrivilegesExercised);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String AccessRequested = "AccessRequested";
  public final void setAccessRequested(String AccessRequested) {
    try {
      setData(18, AccessRequested);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String DestinationDomain = "DestinationDomain";
  /**
   * Slots 15 to 17 hold source domain, destination account and destination domain here. GuestLogin
   * puts auth package, destination account and destination domain in those same indices.
   */
  public final void setDestinationDomain(String DestinationDomain) {
    try {
      setData(17, DestinationDomain);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String DestinationAccount = "DestinationAccount";
  public final void setDestinationAccount(String DestinationAccount) {
    try {
      setData(16, DestinationAccount);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String SourceDomain = "SourceDomain";
  public final void setSourceDomain(String SourceDomain) {
    try {
      setData(15, SourceDomain);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String SourceAccount = "SourceAccount";
  public final void setSourceAccount(String SourceAccount) {
    try {
      setData(14, SourceAccount);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String DestinationMachine = "DestinationMachine";
  public final void setDestinationMachine(String DestinationMachine) {
    try {
      setData(13, DestinationMachine);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String SourceMachine = "SourceMachine";
  /**
   * Slot 12 is the lowest this class writes; no setter in this class touches the slots below it.
   */
  public final void setSourceMachine(String SourceMachine) {
    try {
      setData(12, SourceMachine);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  /**
   * Casts the slot's content to String, so a non-String value stored there would raise
   * ClassCastException.
   */
  public final String _getOperationType() {
    return (String) getData(24);
  }

  public final String _getObjectName() {
    return (String) getData(23);
  }

  public final String _getLogonType() {
    return (String) getData(22);
  }

  public final String _getAuthPackage() {
    return (String) getData(21);
  }

  public final String _getLogonProcess() {
    return (String) getData(20);
  }

  public final String _getPrivilegesExercised() {
    return (String) getData(19);
  }

  public final String _getAccessRequested() {
    return (String) getData(18);
  }

  public final String _getDestinationDomain() {
    return (String) getData(17);
  }

  public final String _getDestinationAccount() {
    return (String) getData(16);
  }

  public final String _getSourceDomain() {
    return (String) getData(15);
  }

  public final String _getSourceAccount() {
    return (String) getData(14);
  }

  public final String _getDestinationMachine() {
    return (String) getData(13);
  }

  public final String _getSourceMachine() {
    return (String) getData(12);
  }

}
