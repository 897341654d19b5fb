/*
 * Builds a 21-slot alert that extends HTTPClientAccess. The public constructor fills the header
 * fields and then writes ten event codes into positions 0 to 9. The protected constructor only
 * chains to the parent.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class FraudulentCertificateAccess extends HTTPClientAccess {
  public static final String
    NAME = "FraudulentCertificateAccess";

  /** Number of fields */
  public static final int NUMBER_OF_FIELDS = 21;
  private static  ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

  static {
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  /** Creates a new instance of FraudulentCertificateAccess */
  public FraudulentCertificateAccess(String alias) {
    super();
    // Each alert gets a new 21-element array copied from the null template, so instances never
    // share slots.
    this.data = initialData.toArray();
    this.setDetectionIP(this.detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    // When getInstance returns null, this step is skipped and no insertion IP is set here.
    if (cni != null)
      this.setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    this.setInsertionTime(this.timestamp);
    this.setDetectionTime(this.timestamp);
    this.setSeverity(_severity);
    this.setToolAlias(alias);
    this.setUniqueId(computeUniqueId());
    this.setEvent(0, (byte) 1);
    this.setEvent(1, (byte) 1);
    this.setEvent(2, (byte) 1);
    this.setEvent(3, (byte) 2);
    this.setEvent(4, (byte) 1);
    this.setEvent(5, (byte) 1);
    this.setEvent(6, (byte) 1);
    this.setEvent(7, (byte) 6);
    this.setEvent(8, (byte) 2);
    this.setEvent(9, (byte) 2);
  }

  /** place holder for the default constructor */
  protected FraudulentCertificateAccess() {
    // Subclasses can chain here without running the header and event setup above.
    super();
  }
}
