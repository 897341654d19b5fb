/*
 * Builds a 16-slot UserAsset alert. The public constructor fills the header fields and writes
 * event codes 1, 5, 2, 3, 2. GroupAssetRemoved uses the same sequence except code 6 at position 4.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * GroupAssetAdded.java
 * <P>
 * Reports that a GroupAsset has been added
 */
public class GroupAssetAdded extends UserAsset {
  public static final String
    NAME = "GroupAssetAdded";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 16;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }


  public GroupAssetAdded(String alias) {
    super();
    // Each instance gets its own 16-element array of nulls copied from the static template.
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
    this.setEvent(1, (byte) 5);
    this.setEvent(2, (byte) 2);
    this.setEvent(3, (byte) 3);
    this.setEvent(4, (byte) 2);
  }

  /** place holder for the default constructor */
  protected GroupAssetAdded() {
    // Subclasses can chain here to skip this class's header and event setup.
    super();
  }
}
