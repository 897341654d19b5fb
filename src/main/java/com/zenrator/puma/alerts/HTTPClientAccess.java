/*
 * Builds a 22-slot HTTP client alert on top of WebAccess. That is one slot more than the 21 of the
 * HTTP server alerts, and the extra slot, index 21, holds a source account string. Event codes 0
 * to 7 match HTTPServerAccess (1, 1, 1, 2, 1, 1, 1, 6), while index 8 gets 2 where the server
 * alert writes 1.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class HTTPClientAccess extends WebAccess {

  public static final String NAME = "HTTPClientAccess";

  public static final int NUMBER_OF_FIELDS = 22;
  private static ArrayList initialData;

  static {
    initialData = new ArrayList(NUMBER_OF_FIELDS);
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  public HTTPClientAccess(String alias) {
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
    setEvent(8,(byte)2);
  }

  protected HTTPClientAccess() {
  }

  // One setter and one getter per field.
  public static final String SourceAccount = "SourceAccount";
  public final void setSourceAccount(String SourceAccount) {
    try {
      // If setData throws DataExceededException it is logged and swallowed, so the caller cannot
      // tell the write failed.
      setData(21, SourceAccount);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public final String _getSourceAccount() {
    return (String) getData(21);
  }

}
