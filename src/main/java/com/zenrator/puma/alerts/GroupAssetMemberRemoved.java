/*
 * Builds a 17-slot alert under GroupAssetUpdated. Its event sequence is the parent's 1, 5, 2, 3, 5
 * with code 1 added at position 5, which is the only difference from GroupAssetMemberAdded. The
 * inherited member-name accessors use slot 16, the last index of this 17-element array.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * GroupAssetMemberRemoved.java
 * <P>
 * Reports that a member has been removed from a GroupAsset
 */
public class GroupAssetMemberRemoved extends GroupAssetUpdated {
  /** Name of the alert */
  public static final String NAME = "GroupAssetMemberRemoved";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 17;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }


  public GroupAssetMemberRemoved(String alias) {
    // The no-argument super() reaches GroupAssetUpdated's protected constructor, so the parent
    // writes no events here. This class installs its own array and writes all six codes itself.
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
    this.setEvent(5, (byte) 1);
  }

  /** place holder for the default constructor */
  protected GroupAssetMemberRemoved() {
    // Subclasses can chain here to skip this class's header and event setup.
    super();
  }
}
