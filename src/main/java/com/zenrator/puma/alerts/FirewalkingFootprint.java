/*
 * Builds a 21-slot alert whose event sequence repeats the seven codes Footprint writes and adds
 * code 3 at position 7. The header fields are filled the same way as in Footprint.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class FirewalkingFootprint extends Footprint {
  public static final String
    NAME = "FirewalkingFootprint";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 21;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++)
      initialData.add(null);
  }

  /** Creates a new instance of FirewalkingFootprint */
  public FirewalkingFootprint(String alias) {
    // This no-argument super() reaches Footprint's protected constructor, so Footprint's own event
    // setup never runs. This class then puts its own fresh array in data and writes all eight
    // codes itself.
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
    this.setEvent(1, (byte) 1);
    this.setEvent(2, (byte) 3);
    this.setEvent(3, (byte) 2);
    this.setEvent(4, (byte) 1);
    this.setEvent(5, (byte) 2);
    this.setEvent(6, (byte) 1);
    this.setEvent(7, (byte) 3);
  }

  /** place holder for the default constructor */
  protected FirewalkingFootprint() {
    super();
  }
}
