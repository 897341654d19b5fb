package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/** _configinfo_
 * [Name] UserLogoff
 * [Abstract] T
 * [InheritsFrom] UserAuthAudit
 * [ExtraFields] 
LogonType::String
 * [_endconfiginfo] */


/**
 * A user has successfully logged off a host or service.
 */
public class UserLogoff extends UserAuthAudit {
    
 //Set into the 0th instance of the [ExtraData] Config Setting
 /**
  * Class statically defines the name of a non-alert-specific field
 * @param LogonType logon type, elevate...
  */
 public static final String LogonType = "LogonType";


  //---------------------------------------------------------------------------
  // class data used to initialize each instance
  //---------------------------------------------------------------------------

  /**
   * String uniquely identifying this class.
   */
  static public final String NAME = "UserLogoff";
  /**
   * Total number of fields this alert will hold.
   */
  public static final int NUMBER_OF_FIELDS = 23;

    
  /**
   * Template with 23 slots: 22 inherited fields plus LogonType at index 22.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  
  
  /**
   * Fills the template with nulls so setData(22) lands in an existing slot.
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
  protected UserLogoff() {
    //XXX Not guaranteed to be unique
  }
  
  
  /**
   * Normal constructor.
   */
  public UserLogoff(String alias) {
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

    // Event code 1,3,2,1,3; the last byte 3 separates it from UserLogon (2).
    setEvent(0, (byte) 1);
    setEvent(1, (byte) 3);
    setEvent(2, (byte) 2);
    setEvent(3, (byte) 1);
    setEvent(4, (byte) 3);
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
    // LogonType sits at index 22 here, but at index 24 in UserLogon and UserAuthTicket, so the
    // slot cannot be shared across these classes.
    setData(22, LogonType);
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
  return (String) getData(22);
}

}
