/*
 * Builds a 12-slot asset alert. The public constructor fills the header fields and writes event
 * codes 1, 5, 1 into positions 0 to 2. The protected constructor only chains to Asset.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class GeneralAsset extends Asset {
  public static final String
    NAME = "GeneralAsset";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 12;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /** Creates a new instance of GeneralAsset */
  public GeneralAsset(String alias) {
    super();
    // A fresh copy of the null template is put in place before any setter below runs.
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
    this.setEvent(2, (byte) 1);
  }

  /** place holder for the default constructor */
  protected GeneralAsset() {
    // Subclasses can chain here to skip this class's header and event setup.
    super();
  }
}
