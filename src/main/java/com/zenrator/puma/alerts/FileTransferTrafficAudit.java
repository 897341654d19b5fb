/*
 * Builds an alert with 21 data slots, all null at first. The public constructor fills the common
 * header: detection IP, insertion IP from the local node id, equal insertion and detection times,
 * severity, tool alias and unique id. It then writes six event codes into positions 0 to 5. The
 * protected constructor only chains to the parent.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class FileTransferTrafficAudit extends ApplicationTrafficAudit {
  public static final String
    NAME = "FileTransferTrafficAudit";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 21;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /** Creates a new instance of FileTransferTrafficAudit */
  public FileTransferTrafficAudit(String alias) {
    super();
    // toArray gives each instance its own array, so filling one alert never changes the shared
    // null template.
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
    this.setEvent(2, (byte) 3);
    this.setEvent(3, (byte) 1);
    this.setEvent(4, (byte) 6);
    this.setEvent(5, (byte) 5);
  }

  /** place holder for the default constructor */
  protected FileTransferTrafficAudit() {
    super();
  }
}
