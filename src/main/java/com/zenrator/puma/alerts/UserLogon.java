package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/** _configinfo_
 * [Name] UserLogon
 * [Abstract] T
 * [InheritsFrom] UserAuthAudit
 * [ExtraFields] 
LogonType::String
AuthPackage::String
LogonProcess::String
 * [_endconfiginfo] */


/**
 * A user has successfully logged on a host or service.
 */
public class UserLogon extends UserAuthAudit {
    
 //Set into the 0th instance of the [ExtraData] Config Setting
 /**
  * Class statically defines the name of a non-alert-specific field
 * @param LogonType logon type, elevate...
  */
 public static final String LogonType = "LogonType";
 /**
  * Class statically defines the name of a non-alert-specific field
 * @param AuthPackage authentication package, Kerberos, TACACS,...
  */
 public static final String AuthPackage = "AuthPackage";
 /**
  * Class statically defines the name of a non-alert-specific field
 * @param LogonProcess process, service, command that logged on
  */
 public static final String LogonProcess = "LogonProcess";


  //---------------------------------------------------------------------------
  // class data used to initialize each instance
  //---------------------------------------------------------------------------

  /**
   * String uniquely identifying this class.
   */
  static public final String NAME = "UserLogon";
  /**
   * Total number of fields this alert will hold.
   */
  public static final int NUMBER_OF_FIELDS = 25;

    
  /**
   * Template with 25 slots: 22 inherited fields plus three extras at indexes 22 to 24.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  
  
  /**
   * Fills the template with nulls so indexes up to 24 exist.
   */
  static
  {
    // every field starts out empty
    for (int i=0; i<NUMBER_OF_FIELDS; i++)
    {
      initialData.add(null);
    }
    
  }  
  
  //---------------------------------------------------------------------------
  // public methods
  //---------------------------------------------------------------------------  
  
  
  /**
   * Default constructor that doesn't overwrite the default meta-data.
   */
  protected UserLogon() {
    //XXX Not guaranteed to be unique
  }
  
  
  /**
   * Normal constructor.
   */
  public UserLogon(String alias) {
    // assign default data
    data = initialData.toArray();

    // detectingMachine and timestamp are inherited fields, so their values at construction time
    // are what get stored.
    setDetectionIP(detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    if (cni != null) {
      setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    }
    
    // current time as insertion and detection times
    setInsertionTime(timestamp);
    setDetectionTime(timestamp);

    // assign the service categorization
    setSeverity(_severity);
    // Must follow the defaulting of data, since these setters write into the copied array.
    setToolAlias(alias);

    //XXX Warning - Always provide this call if overriding a call from a superclass
    setUniqueId(computeUniqueId());

    // Event code 1,3,2,1,2; the last byte 2 separates it from UserLogoff (3) and UserLogonFailure
    // (6).
    setEvent(0, (byte) 1);
    setEvent(1, (byte) 3);
    setEvent(2, (byte) 2);
    setEvent(3, (byte) 1);
    setEvent(4, (byte) 2);
  }
  


//Set into the 0th instance of the [ExtraData] Config Setting
 /**
 * saves the <LogonType> field data to the correct index in the object data array
 * @param LogonType logon type, elevate...
  */
 public final void setLogonType(String LogonType)
{
  // Errors are logged and swallowed, so a failed store leaves the slot null.
  try
  {
    // Index 24 must match _getLogonType; the extras run in reverse of the [ExtraFields] order.
    setData(24, LogonType);
  } catch (DataExceededException ex) {
    Log.exception("Alert", ex);
  }
}
 /**
 * saves the <AuthPackage> field data to the correct index in the object data array
 * @param AuthPackage authentication package, Kerberos, TACACS,...
  */
 public final void setAuthPackage(String AuthPackage)
{
  try
  {
    // Index 23 must match _getAuthPackage.
    setData(23, AuthPackage);
  } catch (DataExceededException ex) {
    Log.exception("Alert", ex);
  }
}
 /**
 * saves the <LogonProcess> field data to the correct index in the object data array
 * @param LogonProcess process, service, command that logged on
  */
 public final void setLogonProcess(String LogonProcess)
{
  try
  {
    // Index 22 is the first slot after the inherited fields.
    setData(22, LogonProcess);
  } catch (DataExceededException ex) {
    Log.exception("Alert", ex);
  }
}


//Get the 0th instance of the [ExtraData] Config Setting
 /**
 * gets the <LogonType> field data from the correct index in the object data array
 * @return String of logon type, elevate...
  */
 public final String _getLogonType()
{
  // Returns null until setLogonType succeeds.
  return (String) getData(24);
}
 /**
 * gets the <AuthPackage> field data from the correct index in the object data array
 * @return String of authentication package, Kerberos, TACACS,...
  */
 public final String _getAuthPackage()
{
  return (String) getData(23);
}
 /**
 * gets the <LogonProcess> field data from the correct index in the object data array
 * @return String of process, service, command that logged on
  */
 public final String _getLogonProcess()
{
  return (String) getData(22);
}

}
