/*
 * Builds a 19-slot PolicyAccess alert. The public constructor fills the header fields and writes
 * event codes 1, 3, 5, 1, 3. The privileges used are kept in slot 18, the last index of the
 * 19-element array. PrivilegesUsed names that field as a string constant.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * GroupPolicyModify.java
 * <P>
 * Reports a modification of a group policy
 */
public class GroupPolicyModify extends PolicyAccess {
  public static final String
    NAME = "GroupPolicyModify";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 19;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /** Field names */
  public final static String
    PrivilegesUsed  = "PrivilegesUsed";

  /** Creates a new instance of GroupPolicyModify */
  public GroupPolicyModify(String alias) {
    super();
    // Each instance gets its own 19-element array of nulls, so slot 18 starts empty.
    this.data = initialData.toArray();
    this.setDetectionIP(this.detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    // Skipped when no ComNodeInfo instance exists.
    if (cni != null)
      this.setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    this.setInsertionTime(this.timestamp);
    this.setDetectionTime(this.timestamp);
    this.setSeverity(_severity);
    this.setToolAlias(alias);
    this.setUniqueId(computeUniqueId());
    this.setEvent(0, (byte) 1);
    this.setEvent(1, (byte) 3);
    this.setEvent(2, (byte) 5);
    this.setEvent(3, (byte) 1);
    this.setEvent(4, (byte) 3);
  }

  /** place holder for the default constructor */
  protected GroupPolicyModify() {
    // Subclasses can chain here to skip this class's header and event setup.
    super();
  }

  /**
   * Writes slot 18. If setData throws DataExceededException, it is logged under "Alert" and the
   * value is discarded, so the caller cannot tell whether the write happened.
   */
  public final void setPrivilegesUsed(String PrivilegesUsed) {
    try {
      this.setData(18, PrivilegesUsed);
    } catch (DataExceededException e) {
      Log.exception("Alert", e);
    }
  }
  
  /**
   * Casts slot 18 to String. It returns null when setPrivilegesUsed was never called or its write
   * was rejected.
   */
  public final String _getPrivilegesUsed() {
    return (String) getData(18);
  }
}
