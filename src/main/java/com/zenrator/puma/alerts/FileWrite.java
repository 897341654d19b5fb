/*
 * Builds a 26-slot alert. The public constructor fills the header fields from the inherited
 * timestamp, the detecting machine and the local node id. It then writes event codes 1, 3, 3, 2, 2
 * into positions 0 to 4. The protected constructor only chains to the parent and assigns no data
 * of its own.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class FileWrite extends FileAudit {
  public static final String
    NAME = "FileWrite";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 26;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++)
      initialData.add(null);
  }

  /** Creates a new instance of file write */
  public FileWrite(String alias) {
    super();
    this.data = initialData.toArray();
    this.setDetectionIP(this.detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    // The insertion IP is the node's unique id as a decimal string, not an address. The step is
    // skipped when no ComNodeInfo instance exists.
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
    this.setEvent(3, (byte) 2);
    this.setEvent(4, (byte) 2);
  }

  /** place holder for the default constructor */
  protected FileWrite() {
    super();
  }
}
