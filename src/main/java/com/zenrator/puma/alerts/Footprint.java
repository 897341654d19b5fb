/*
 * Builds a 21-slot alert and gives it a fresh null array. The public constructor fills the header
 * fields and writes seven event codes, 1, 1, 3, 2, 1, 2, 1. The protected constructor only chains
 * to Recon.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class Footprint extends Recon {
  public static final String
    NAME = "Footprint";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 21;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /** Creates a new instance of Footprint */
  public Footprint(String alias) {
    super();
    this.data = initialData.toArray();
    this.setDetectionIP(this.detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    if (cni != null)
      this.setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    // Both times take the same inherited timestamp, so a new alert reports equal insertion and
    // detection times.
    this.setInsertionTime(this.timestamp);
    this.setDetectionTime(this.timestamp);
    this.setSeverity(_severity);
    this.setToolAlias(alias);
    this.setUniqueId(computeUniqueId());
    this.setEvent(0, (byte) 1);
    this.setEvent(1, (byte) 1);
    this.setEvent(2, (byte) 3);
    this.setEvent(3, (byte) 2);
    this.setEvent(4, (byte) 1);
    this.setEvent(5, (byte) 2);
    this.setEvent(6, (byte) 1);
  }

  /** place holder for the default constructor */
  protected Footprint() {
    // FirewalkingFootprint chains here through super(), which lets it skip the event codes written
    // by the public constructor.
    super();
  }
}
