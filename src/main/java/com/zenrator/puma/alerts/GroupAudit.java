/*
 * Builds a 24-slot AuthAudit alert. The public constructor fills the header fields and writes
 * event codes 1, 3, 2, 3. Typed accessors store the group type in slot 23 and the group name in
 * slot 22. With 24 fields the valid indices run from 0 to 23, so these are the two last slots.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * GroupAudit.java
 * <P>
 * Reports audit data for a group
 */
public class GroupAudit extends AuthAudit {
  public static final String
    NAME = "GroupAudit";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 24;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /** Field names */
  public final static String
    GroupType       = "GroupType",
    GroupName       = "GroupName";

  /** Creates a new instance of GroupAudit */
  public GroupAudit(String alias) {
    super();
    // The array holds 24 nulls, so both group slots read as null until their setters run.
    this.data = initialData.toArray();
    this.setDetectionIP(this.detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    if (cni != null)
      this.setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    this.setInsertionTime(this.timestamp);
    this.setDetectionTime(this.timestamp);
    this.setSeverity(_severity);
    this.setToolAlias(alias);
    this.setUniqueId(computeUniqueId());
    this.setEvent(0, (byte) 1);
    this.setEvent(1, (byte) 3);
    this.setEvent(2, (byte) 2);
    this.setEvent(3, (byte) 3);
  }

  /** place holder for the default constructor */
  protected GroupAudit() {
    super();
  }

  /** Sets the GroupType */
  public final void setGroupType(String GroupType) {
    try {
      // If setData throws DataExceededException, the exception is only logged under "Alert". The
      // value is dropped and the caller is not told.
      this.setData(23, GroupType);
    } catch (DataExceededException e) {
      Log.exception("Alert", e);
    }
  }
  

  /** Gets the GroupType */
  public final String _getGroupType() {
    // The result is cast to String, and it is null if setGroupType never stored a value.
    return (String) getData(23);
  }

  /** Sets the GroupName */
  public final void setGroupName(String GroupName) {
    try {
      // This uses the same log-and-drop handling as setGroupType. A rejected name leaves slot 22
      // unchanged.
      this.setData(22, GroupName);
    } catch (DataExceededException e) {
      Log.exception("Alert", e);
    }
  }
  

  /** Gets the GroupName */
  public final String _getGroupName() {
    // The result is null until setGroupName stores a value.
    return (String) getData(22);
  }
}
