/*
 * Builds a 12-slot security alert. The public constructor fills the header fields and writes event
 * codes 1, 1, 2 into positions 0 to 2. The protected constructor only chains to SecurityAlert.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class GeneralSecurity extends SecurityAlert {
  public static final String
    NAME = "GeneralSecurity";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 12;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /** Creates a new instance of GeneralSecurity */
  public GeneralSecurity(String alias) {
    super();
    // Each instance gets its own 12-element array of nulls copied from the static template.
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
    this.setEvent(1, (byte) 1);
    this.setEvent(2, (byte) 2);
  }

  /** place holder for the default constructor */
  protected GeneralSecurity() {
    // Subclasses can chain here to skip this class's header and event setup.
    super();
  }
}
