package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * GroupAssetUpdated.java
 * <P>
 * Reports an update of a GroupAsset
 */
public  class GroupAssetUpdated extends UserAsset {
  
  /** Class name */
  public static final String NAME = "GroupAssetUpdated";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 17;
  /**
   * 17 slots: one more than the 16 of GroupAssetAdded, used for the member name at index 16.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /** Field names */
  public final static String
    MemberName = "MemberName";

  /** Creates a new instance of GroupAssetUpdated */
  public GroupAssetUpdated(String alias) {
    super();
    // Needs all 17 slots, or setMemberName would write past the end of the array.
    this.data = initialData.toArray();
    this.setDetectionIP(this.detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    // Insertion IP stays null without node info.
    if (cni != null)
      this.setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    this.setInsertionTime(this.timestamp);
    this.setDetectionTime(this.timestamp);
    this.setSeverity(_severity);
    this.setToolAlias(alias);
    this.setUniqueId(computeUniqueId());
    // Slots 0 to 4 are shared with both member subclasses, which each add slot 5.
    this.setEvent(0, (byte) 1);
    this.setEvent(1, (byte) 5);
    this.setEvent(2, (byte) 2);
    this.setEvent(3, (byte) 3);
    this.setEvent(4, (byte) 5);
  }

  /** place holder for the default constructor */
  protected GroupAssetUpdated() {
    super();
  }

  /** Sets the name of the member of the group */
  public final void setMemberName(String MemberName) {
    try {
      // Index 16 is the last slot; if setData rejects the value, the error is logged and the field
      // keeps its old value.
      this.setData(16, MemberName);
    } catch (DataExceededException e) {
      Log.exception("Alert", e);
    }
  }
  

  /** Gets the name of the member of the group */
  public final String _getMemberName() {
    // The cast fails if something other than a String was stored at index 16.
    return (String) getData(16);
  }
}
