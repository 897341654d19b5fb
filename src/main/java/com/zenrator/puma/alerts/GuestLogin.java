/*
 * Builds an 18-slot alert record on top of AuthSuspicious: the public constructor copies an
 * all-null template into the instance, sets the inherited header values, then writes event codes
 * 1, 1, 3, 3, 1 at event indices 0 to 4. Three string fields occupy the last slots, 15 to 17.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class GuestLogin extends AuthSuspicious {

  public static final String NAME = "GuestLogin";

  public static final int NUMBER_OF_FIELDS = 18;
  private static ArrayList initialData;

  static {
    initialData = new ArrayList(NUMBER_OF_FIELDS);
    for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
      initialData.add(null);
    }
  }

  public GuestLogin(String alias) {
    // ArrayList.toArray returns a new array on each call, so every alert gets its own null slots
    // instead of sharing the static template.
    data = initialData.toArray();

    setDetectionIP(detectingMachine);
    ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
    // Without a node info instance the insertion IP is left unset; otherwise an id of 7 is stored
    // as "7".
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
    setEvent(3,(byte)3);
    setEvent(4,(byte)1);
  }

  protected GuestLogin() {
  }

  // One setter and one getter per field.
  public static final String DestinationDomain = "DestinationDomain";
  public final void setDestinationDomain(String DestinationDomain) {
    // If setData throws DataExceededException it is only logged under the tag "Alert", so the
    // caller returns normally with no sign of failure.
    try {
      setData(17, DestinationDomain);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String DestinationAccount = "DestinationAccount";
  public final void setDestinationAccount(String DestinationAccount) {
    try {
      setData(16, DestinationAccount);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public static final String AuthPackage = "AuthPackage";
  public final void setAuthPackage(String AuthPackage) {
    try {
      setData(15, AuthPackage);
    } catch(DataExceededException e) {
      Log.exception("Alert", e);
    }
  }

  public final String _getDestinationDomain() {
    return (String) getData(17);
  }

  public final String _getDestinationAccount() {
    return (String) getData(16);
  }

  public final String _getAuthPackage() {
    return (String) getData(15);
  }

}
