/*
 * Builds the most basic 12-slot alert directly on Alert. It publishes twelve field-name constants,
 * fills the header fields in the public constructor, and writes a single event code, 1, at
 * position 0.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class GenericAlert extends Alert {
  public static final String
    NAME = "GenericAlert";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 12;
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /**
   * These twelve names match NUMBER_OF_FIELDS in count. They are plain strings with no index
   * attached, so nothing here ties a name to a slot position.
   */
  public final static String
    UniqueID        = "UniqueID",
    ExtraneousInfo  = "ExtraneousInfo",
    ProviderSID     = "ProviderSID",
    InferenceRule   = "InferenceRule",
    ToolAlias       = "ToolAlias",
    Severity        = "Severity",
    DetectionTime   = "DetectionTime",
    InsertionTime   = "InsertionTime",
    DetectionIP     = "DetectionIP",
    Manager         = "Manager",
    InsertionIP     = "InsertionIP",
    EventInfo       = "EventInfo";

  /** Creates a new instance of GenericAlert */
  public GenericAlert(String alias) {
    super();
    // The array is replaced before any setter runs, so the values below go into this instance's
    // own copy.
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
  }

  /** place holder for the default constructor */
  protected GenericAlert() {
    // Subclasses can chain here to skip the header setup and the event code.
    super();
  }
}
