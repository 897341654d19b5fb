/*
 * Builds a 30-slot incident record whose slots all start null and, when given a tool alias, stamps
 * it with the detecting machine, the local node id, a timestamp, severity, alias, a computed
 * unique id and a three-byte event code. Typed setters write slots 12 through 29 through setData.
 * A setter that gets DataExceededException logs it under "Alert" and returns normally, so callers
 * never see the failure. Getters read the same slots back and cast them. A setter and its getter
 * are linked only by the slot number they both hard-code.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class HybridIncident extends Incident
{
   public static final String NAME = "HybridIncident";
   /**
    * Length of each instance's data array; the highest slot used below is 29, one less than this
    * count.
    */
   public static final int NUMBER_OF_FIELDS = 30;
   /**
    * Template shared by the class; each constructor copies it with toArray, so every instance gets
    * its own array and never writes into this list.
    */
   private static ArrayList initialData = new ArrayList(HybridIncident.NUMBER_OF_FIELDS);
   public static final String OperationType = "OperationType";
   public static final String ObjectName = "ObjectName";
   public static final String LogonType = "LogonType";
   public static final String AuthPackage = "AuthPackage";
   public static final String LogonProcess = "LogonProcess";
   public static final String PrivilegesExercised = "PrivilegesExercised";
   public static final String AccessRequested = "AccessRequested";
   public static final String DestinationDomain = "DestinationDomain";
   public static final String DestinationAccount = "DestinationAccount";
   public static final String SourceDomain = "SourceDomain";
   public static final String SourceAccount = "SourceAccount";
   public static final String Interface = "Interface";
   public static final String Protocol = "Protocol";
   public static final String AlertActivityType = "AlertActivityType";
   public static final String DestinationPort = "DestinationPort";
   public static final String SourcePort = "SourcePort";
   public static final String DestinationMachine = "DestinationMachine";
   public static final String SourceMachine = "SourceMachine";
   /**
    * Runs once at class load. ArrayList(capacity) only reserves room and leaves the size at 0, so
    * without these null entries toArray would return an empty array.
    */
   static
   {
      for (int i = 0; i < HybridIncident.NUMBER_OF_FIELDS; i++)
      {
         HybridIncident.initialData.add(null);
      }

   }

   public HybridIncident(String alias)
   {
      // The fresh all-null array is installed before any setter runs.
      data = HybridIncident.initialData.toArray();
      setDetectionIP(HybridIncident.detectingMachine);
      ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
      // With no ComNodeInfo instance the insertion IP is left unset; otherwise it is the node id
      // as a decimal string, e.g. id 17 gives "17".
      if (comNodeInfo != null)
      {
         setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
      }
      // Insertion and detection times both take the same timestamp, so the two start equal.
      setInsertionTime(timestamp);

      setDetectionTime(timestamp);
      setSeverity(_severity);
      setToolAlias(alias);
      // Computed only after the times, severity and alias are set, so any of those it reads are
      // already in place.
      setUniqueId(computeUniqueId());
      // Event code 1, 4, 2 at positions 0 to 2; the other alert classes here write six to ten
      // bytes instead.
      setEvent(0, (byte) 1);
      setEvent(1, (byte) 4);
      setEvent(2, (byte) 2);
   }

   /**
    * Performs none of the stamping above, so code using this constructor must fill data and the
    * header values itself.
    */
   protected HybridIncident()
   {

   }
   
   /**
    * Same pattern for every setter below: a fixed slot, descending from 29 here to 12 for
    * SourceMachine, with DataExceededException logged and swallowed.
    */
   public final void setOperationType(String OperationType)
   {
      try
      {
         setData(29, OperationType);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setObjectName(String ObjectName)
   {
      try
      {
         setData(28, ObjectName);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setLogonType(String LogonType)
   {
      try
      {
         setData(27, LogonType);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setAuthPackage(String AuthPackage)
   {
      try
      {
         setData(26, AuthPackage);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setLogonProcess(String LogonProcess)
   {
      try
      {
         setData(25, LogonProcess);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setPrivilegesExercised(String PrivilegesExercised)
   {
      try
      {
         setData(24, PrivilegesExercised);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setAccessRequested(String AccessRequested)
   {
      try
      {
         setData(23, AccessRequested);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setDestinationDomain(String DestinationDomain)
   {
      try
      {
         setData(22, DestinationDomain);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setDestinationAccount(String DestinationAccount)
   {
      try
      {
         setData(21, DestinationAccount);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setSourceDomain(String SourceDomain)
   {
      try
      {
         setData(20, SourceDomain);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setSourceAccount(String SourceAccount)
   {
      try
      {
         setData(19, SourceAccount);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setInterface(String Interface)
   {
      try
      {
         setData(18, Interface);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setProtocol(String Protocol)
   {
      try
      {
         setData(17, Protocol);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setAlertActivityType(String AlertActivityType)
   {
      try
      {
         setData(16, AlertActivityType);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   /**
    * Slots 15 and 14 are the only Integer ones; their getters cast to Integer, so a value of any
    * other type there makes the getter throw ClassCastException.
    */
   public final void setDestinationPort(Integer DestinationPort)
   {
      try
      {
         setData(15, DestinationPort);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setSourcePort(Integer SourcePort)
   {
      try
      {
         setData(14, SourcePort);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setDestinationMachine(String DestinationMachine)
   {
      try
      {
         setData(13, DestinationMachine);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   public final void setSourceMachine(String SourceMachine)
   {
      try
      {
         setData(12, SourceMachine);
      }
      catch (DataExceededException e)
      {
         Log.exception("Alert", e);
      }
   }
   /**
    * An empty slot returns null; a value that is not a String throws ClassCastException.
    */
   public final String _getOperationType()
   {
      return (String)getData(29);
   }
   public final String _getObjectName()
   {
      return (String)getData(28);
   }
   public final String _getLogonType()
   {
      return (String)getData(27);
   }
   public final String _getAuthPackage()
   {
      return (String)getData(26);
   }
   public final String _getLogonProcess()
   {
      return (String)getData(25);
   }
   public final String _getPrivilegesExercised()
   {
      return (String)getData(24);
   }
   public final String _getAccessRequested()
   {
      return (String)getData(23);
   }
   public final String _getDestinationDomain()
   {
      return (String)getData(22);
   }
   public final String _getDestinationAccount()
   {
      return (String)getData(21);
   }
   public final String _getSourceDomain()
   {
      return (String)getData(20);
   }
   public final String _getSourceAccount()
   {
      return (String)getData(19);
   }
   public final String _getInterface()
   {
      return (String)getData(18);
   }
   public final String _getProtocol()
   {
      return (String)getData(17);
   }
   public final String _getAlertActivityType()
   {
      return (String)getData(16);
   }
   public final Integer _getDestinationPort()
   {
      return (Integer)getData(15);
   }
   public final Integer _getSourcePort()
   {
      return (Integer)getData(14);
   }
   public final String _getDestinationMachine()
   {
      return (String)getData(13);
   }
   public final String _getSourceMachine()
   {
      return (String)getData(12);
   }
   
}
