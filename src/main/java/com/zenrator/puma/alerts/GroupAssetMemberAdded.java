/*
 * Builds a 17-slot alert under GroupAssetUpdated. Its event sequence is the parent's 1, 5, 2, 3, 5
 * with code 2 added at position 5; GroupAssetMemberRemoved adds 1 there instead. The inherited
 * setMemberName and _getMemberName use slot 16, the last slot of this array.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * GroupAssetMemberAdded.java
 * <P>
 * Reports that a member has been added to a GroupAsset
 */
public class GroupAssetMemberAdded extends GroupAssetUpdated {
  
  /** Name of the alert */
  public static final String NAME = "GroupAssetMemberAdded";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 17;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }


  public GroupAssetMemberAdded(String alias) {
    // super() reaches GroupAssetUpdated's protected constructor, so the parent's event setup does
    // not run. This class then installs its own array and writes all six codes.
    super();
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
    this.setEvent(1, (byte) 5);
    this.setEvent(2, (byte) 2);
    this.setEvent(3, (byte) 3);
    this.setEvent(4, (byte) 5);
    this.setEvent(5, (byte) 2);
  }

  /** place holder for the default constructor */
  protected GroupAssetMemberAdded() {
    // Subclasses can chain here to skip this class's header and event setup.
    super();
  }
}
