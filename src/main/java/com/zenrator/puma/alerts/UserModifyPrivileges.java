package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/** _configinfo_
 * [Name] UserModifyPrivileges
 * [Abstract] T
 * [InheritsFrom] UserAuthAudit
 * [ExtraFields] 
AccessTarget::String
AccessGranted::String
 * [_endconfiginfo] */


/**
 * Modified priviledges of an existing user account.
 */
public class UserModifyPrivileges extends UserAuthAudit {
    
 //Set into the 0th instance of the [ExtraData] Config Setting
 /**
  * Class statically defines the name of a non-alert-specific field
 * @param AccessTarget resource accessed by the account
  */
 public static final String AccessTarget = "AccessTarget";
 /**
  * Class statically defines the name of a non-alert-specific field
 * @param AccessGranted granted permissions for the resource
  */
 public static final String AccessGranted = "AccessGranted";


  //---------------------------------------------------------------------------
  // class data used to initialize each instance
  //---------------------------------------------------------------------------

  /**
   * String uniquely identifying this class.
   */
  static public final String NAME = "UserModifyPrivileges";
  /**
   * Total number of fields this alert will hold.
   */
  public static final int NUMBER_OF_FIELDS = 24;

    
  /**
   * Template with 24 slots: 22 inherited fields plus AccessGranted at 22 and AccessTarget at 23.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  
  /**
   * This hides the parent's _severity, so this alert is set to 4.
   */
  protected static Integer _severity = new Integer(4); 
  
  /**
   * Fills the template with nulls so indexes 22 and 23 exist.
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
  protected UserModifyPrivileges() {
    //XXX Not guaranteed to be unique
  }
  
  
  /**
   * Normal constructor.
   */
  public UserModifyPrivileges(String alias) {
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

    // Event code 1,3,2,1,7; the last byte 7 separates it from UserModifyAttribute (4).
    setEvent(0, (byte) 1);
    setEvent(1, (byte) 3);
    setEvent(2, (byte) 2);
    setEvent(3, (byte) 1);
    setEvent(4, (byte) 7);
  }
  


//Set into the 0th instance of the [ExtraData] Config Setting
 /**
 * saves the <AccessTarget> field data to the correct index in the object data array
 * @param AccessTarget resource accessed by the account
  */
 public final void setAccessTarget(String AccessTarget)
{
  // Errors are logged and swallowed, so a failed store leaves the slot null.
  try
  {
    // AccessTarget is listed first in [ExtraFields] but takes the higher index 23; the getter must
    // use the same index.
    setData(23, AccessTarget);
  } catch (DataExceededException ex) {
    Log.exception("Alert", ex);
  }
}
 /**
 * saves the <AccessGranted> field data to the correct index in the object data array
 * @param AccessGranted granted permissions for the resource
  */
 public final void setAccessGranted(String AccessGranted)
{
  try
  {
    // Index 22 must match _getAccessGranted.
    setData(22, AccessGranted);
  } catch (DataExceededException ex) {
    Log.exception("Alert", ex);
  }
}


//Get the 0th instance of the [ExtraData] Config Setting
 /**
 * gets the <AccessTarget> field data from the correct index in the object data array
 * @return String of resource accessed by the account
  */
 public final String _getAccessTarget()
{
  // Returns null until setAccessTarget succeeds.
  return (String) getData(23);
}
 /**
 * gets the <AccessGranted> field data from the correct index in the object data array
 * @return String of granted permissions for the resource
  */
 public final String _getAccessGranted()
{
  return (String) getData(22);
}

}
