/*
 * Builds a 21-slot host scan alert on top of CoreScan, with no fields of its own. The constructor
 * copies a fresh all-null array, sets the inherited header values, and writes event codes 1, 1, 3,
 * 2, 1, 2, 3, 2, 2 at indices 0 to 8.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class HostScan extends CoreScan {

  public static final String NAME = "HostScan";

  public static final int NUMBER_OF_FIELDS = 21;
  private static ArrayList initialData;

  static {
    initialData = new ArrayList(NUMBER_OF_FIELDS);
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  public HostScan(String alias) {
    data = initialData.toArray();

    setDetectionIP(detectingMachine);
    ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
    if (comNodeInfo != null) {
      setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
    }
    setInsertionTime(timestamp);
    setDetectionTime(timestamp);
    setSeverity(_severity);
    setToolAlias(alias);
    setUniqueId(computeUniqueId());
    setEvent(0,(byte)1);
    setEvent(1,(byte)1);
    setEvent(2,(byte)3);
    setEvent(3,(byte)2);
    setEvent(4,(byte)1);
    setEvent(5,(byte)2);
    setEvent(6,(byte)3);
    setEvent(7,(byte)2);
    setEvent(8,(byte)2);
  }

  protected HostScan() {
  }
}
