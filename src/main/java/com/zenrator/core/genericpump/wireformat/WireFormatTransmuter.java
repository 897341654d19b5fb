package com.zenrator.core.genericpump.wireformat;

import com.zenrator.core.datacenter.AlertRelationSet;
import com.zenrator.core.datacenter.DBAlertRelations;
import com.zenrator.core.datacenter.DBRuleSubscriptions;
import com.zenrator.core.datacenter.RuleModification;
import com.zenrator.core.users.UserUIDChange;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.UniqueNodeIdentifier;
import com.zenrator.util.logging.Log;

/**
 * WireFormatTransmuter
 *
 * This class converts objects to and from a byte[] whose first
 * element is a type code.
 */

public class WireFormatTransmuter
implements CvsVersionInterface {

  public static final CvsInfo VERSION = new CvsInfo("$Id: WireFormatTransmuter.java 23873 2011-03-14 18:40:48Z builder $");
  /**
   * These codes are the first byte of every typed array and are stored on disk. Changing or
   * reusing a value breaks data already written.
   */
  private static final byte ALERT_TYPE = 0;
  private static final byte DB_ALERT_RELATION_TYPE = 1;
  private static final byte DB_RULE_SUBSCRIPTION_TYPE = 2;
  private static final byte DB_RULE_INFORMATION_TYPE = 3;
  private static final byte DB_USER_INFORMATION_TYPE = 4;
  private static final byte DB_UNIQUE_NODE_IDENTIFIER_TYPE = 5;
  private static final byte ALERT_RELATION_SET_TYPE = 6;


  /**
   * Module
   *
   * @return String the name of the module
   */
  public String module() {
    return "WireFormatTransmuter";
  }//end module

  /**
   * version
   *
   * This gets the CVS version identifier to keep track of changes.
   *
   * @return CvsInfo the version
   */
  public CvsInfo version() {
    return VERSION;
  }



  /**
   * getData
   *
   * Takes in a byte[] and extracts the type code that allows it
   * it properly translate the byte[] into an Object instance.
   *
   *
   * @param totalbytes The data with the first element being the
   * type code.
   *
   * @return Object The de-serialized object indicated either by the
   * type code or null if the type code is invalid or totalbytes is
   * too short.
   */
  public static Object getData(byte[] totalbytes) {


    // At least one type byte and one data byte are needed. An array holding only a type code is
    // treated as invalid.
    if (totalbytes == null || totalbytes.length < 2) return null;

    byte type = totalbytes[0];

    byte[] databytes;

    // This strips the type byte so each transmuter sees only its own payload.
    databytes = new byte[totalbytes.length - 1];
    System.arraycopy(totalbytes, 1, databytes, 0, totalbytes.length - 1);

    try {

      switch (type) {
        case ALERT_TYPE: {
          // databytes was just allocated, so this branch and the matching checks below never run.
          if (databytes == null) {
            Log.alert(VERSION, WireFormatTransmuter.class,
                         "Alert read from disk is null");
            return null;
          }//end        if       empty

          Alert alert = TransmuteAlert.getData(databytes);
          return alert;
        }//end case
        case DB_ALERT_RELATION_TYPE: {
          if (databytes == null) {
            Log.alert(VERSION, WireFormatTransmuter.class,
                         "DBAlertRelation read from disk is null");
            return null;
          }//end if       empty

          DBAlertRelations relation =
            TransmuteDBAlertRelations.getData(databytes);

          return relation;
        }//end case
        case DB_RULE_SUBSCRIPTION_TYPE: {
          if (databytes == null) {
            Log.alert(VERSION, WireFormatTransmuter.class,
                         "DBRuleSubscription read from disk is null");
            return null;
          }//end if       empty

          DBRuleSubscriptions subscription =
            TransmuteDBRuleSubscriptions.getData(databytes);
          return subscription;
        }//end case
        case DB_RULE_INFORMATION_TYPE: {
          if (databytes == null) {
            Log.alert(VERSION, WireFormatTransmuter.class,
                         "RuleModification read from disk is null");
            return null;
          }//end if       empty

          RuleModification rulemod =
            TransmuteRuleModification.getData(databytes);

          return rulemod;
        }//end case
        case DB_USER_INFORMATION_TYPE: {
          if (databytes == null) {
            Log.alert(VERSION, WireFormatTransmuter.class,
                         "UserUIDChange read from disk is null");
            return null;
          }//end if       empty

          UserUIDChange userchange =
            TransmuteUserUIDChange.getData(databytes);

          return userchange;
        }//end case
        case DB_UNIQUE_NODE_IDENTIFIER_TYPE: {
          if (databytes == null) {
            Log.alert(VERSION, WireFormatTransmuter.class,
                         "UniqueNodeIdentifier read from disk is null");
            return null;
          }//end if       empty

          UniqueNodeIdentifier uni =
            TransmuteUniqueNodeIdentifier.getData(databytes);

          return uni;
        }//end case
        case ALERT_RELATION_SET_TYPE: {
          if (databytes == null) {
            Log.alert(VERSION, WireFormatTransmuter.class,
                         "AlertRelationSet read from disk is null");
            return null;
          }//end if       empty

          AlertRelationSet ars = TransmuteAlertRelationSet.getData(databytes);

          return ars;
        }//end case
        // An unknown type code falls through to the final null.
        default : {
          if (Log.test(WireFormatTransmuter.class, 7)) {
            Log.debug(VERSION, WireFormatTransmuter.class,
                      "Unknown type: " + type);
          }//end if debug
        }
      }//end switch

    } catch (Exception e) {
      if (Log.test(WireFormatTransmuter.class, 7)) {
        Log.debug(VERSION, WireFormatTransmuter.class,
                      "Unable to build object for type: " + type + ".  Received exception: " +
                      e.getMessage());
      }//end if debug
    }//end t/c

    // This is reached for unknown types and for caught exceptions.
    return null;

  }//end getData


  /**
   * getBytes
   *
   * Takes in a generic Object and writes it out to a byte[]
   * prepending a type code and returning it.
   *
   * @param data The object to be "serialized"
   *
   * @return byte[] The object, represented as a byte[] of "wire data"
   */
  public static byte[] getBytes(Object data) {
    if (data == null) { return null; }
    byte[] databytes = null;
    byte[] totalbytes = null;
    // instanceof order matters if any of these types extend one another, since the first match
    // picks the type code.
    if (data instanceof Alert) {
      databytes = TransmuteAlert.getBytes((Alert)data);
      // If a transmuter returns null, as TransmuteUserUIDChange does on overflow or IOException,
      // this throws NullPointerException instead of returning null.
      totalbytes = new byte[databytes.length + 1];
      totalbytes[0] = ALERT_TYPE;

    } else if (data instanceof DBAlertRelations) {

      databytes =
        TransmuteDBAlertRelations.getBytes((DBAlertRelations)data);

      totalbytes = new byte[databytes.length + 1];
      totalbytes[0] = DB_ALERT_RELATION_TYPE;
    } else if (data instanceof DBRuleSubscriptions) {

      databytes =
        TransmuteDBRuleSubscriptions.getBytes((DBRuleSubscriptions)data);

      totalbytes = new byte[databytes.length + 1];
      totalbytes[0] = DB_RULE_SUBSCRIPTION_TYPE;
    } else  if(data instanceof RuleModification){

      databytes =
        TransmuteRuleModification.getBytes((RuleModification)data);

      totalbytes = new byte[databytes.length + 1];
      totalbytes[0] = DB_RULE_INFORMATION_TYPE;

    } else if(data instanceof UserUIDChange){
      databytes =
        TransmuteUserUIDChange.getBytes((UserUIDChange)data);

      totalbytes = new byte[databytes.length + 1];
      totalbytes[0] = DB_USER_INFORMATION_TYPE;
    }else if(data instanceof UniqueNodeIdentifier){

      databytes =
        TransmuteUniqueNodeIdentifier.getBytes((UniqueNodeIdentifier)data);

      totalbytes = new byte[databytes.length + 1];
      totalbytes[0] = DB_UNIQUE_NODE_IDENTIFIER_TYPE;

    } else if (data instanceof AlertRelationSet) {

      databytes = TransmuteAlertRelationSet.getBytes((AlertRelationSet)data);

      totalbytes = new byte[databytes.length + 1];
      totalbytes[0] = ALERT_RELATION_SET_TYPE;

    } else {

      if (Log.test(WireFormatTransmuter.class, 7)) {
            Log.debug(VERSION, WireFormatTransmuter.class,
                      "Unknown Object to transmute: " + data.getClass());
      }//end if debug
      // Unsupported types yield null rather than an exception.
      return null;
    }//end if


    // The payload goes after the type byte at index 0.
    System.arraycopy(databytes, 0, totalbytes, 1,
                     databytes.length);

    return totalbytes;
  }//end getBytes

}//end class
