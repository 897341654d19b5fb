/*
 * Builds a 21-slot invalid-format HTTP alert directly on HTTPServerAccess, adding no fields. Its
 * constructor writes the server's nine event codes at indices 0 to 8 and then 1 at index 9.
 * HTTPApplicationAccess, the other subclass of the same parent, writes 2 there, so index 9 is what
 * tells the two apart.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class HTTPInvalidFormatAccess extends HTTPServerAccess {

  public static final String NAME = "HTTPInvalidFormatAccess";

  public static final int NUMBER_OF_FIELDS = 21;
  private static ArrayList initialData;

  static {
    initialData = new ArrayList(NUMBER_OF_FIELDS);
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  public HTTPInvalidFormatAccess(String alias) {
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
    setEvent(2,(byte)1);
    setEvent(3,(byte)2);
    setEvent(4,(byte)1);
    setEvent(5,(byte)1);
    setEvent(6,(byte)1);
    setEvent(7,(byte)6);
    setEvent(8,(byte)1);
    setEvent(9,(byte)1);
  }

  protected HTTPInvalidFormatAccess() {
  }
}
