package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/** _configinfo_
 * [Name] UserModifyAttribute
 * [Abstract] T
 * [InheritsFrom] UserAuthAudit
 * [ExtraFields] 
Modification::String
 * [_endconfiginfo] */


/**
 * Modified attributes of an existing user account.
 */
public class UserModifyAttribute extends UserAuthAudit {
    
 //Set into the 0th instance of the [ExtraData] Config Setting
 /**
  * Class statically defines the name of a non-alert-specific field
 * @param Modification description of user account attribute modification
  */
 public static final String Modification = "Modification";


  //---------------------------------------------------------------------------
  // class data used to initialize each instance
  //---------------------------------------------------------------------------

  /**
   * String uniquely identifying this class.
   */
  static public final String NAME = "UserModifyAttribute";
  /**
   * Total number of fields this alert will hold.
   */
  public static final int NUMBER_OF_FIELDS = 23;

    
  /**
   * Template with 23 slots: 22 inherited fields plus Modification at index 22.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  
  /**
   * This hides the parent's _severity, so this alert is set to 4.
   */
  protected static Integer _severity = new Integer(4); 
  
  /**
   * Fills the template with nulls so index 22 exists before setModification.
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
  protected UserModifyAttribute() {
    //XXX Not guaranteed to be unique
  }
  
  
  /**
   * Normal constructor.
   */
  public UserModifyAttribute(String alias) {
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

    // Event code 1,3,2,1,4; the last byte 4 separates it from UserModifyPrivileges (7).
    setEvent(0, (byte) 1);
    setEvent(1, (byte) 3);
    setEvent(2, (byte) 2);
    setEvent(3, (byte) 1);
    setEvent(4, (byte) 4);
  }
  


//Set into the 0th instance of the [ExtraData] Config Setting
 /**
 * saves the <Modification> field data to the correct index in the object data array
 * @param Modification description of user account attribute modification
  */
 public final void setModification(String Modification)
{
  // Errors are logged and swallowed, so a failed store leaves the slot null.
  try
  {
    // Index 22 is the only extra slot and must match _getModification.
    setData(22, Modification);
  } catch (DataExceededException ex) {
    Log.exception("Alert", ex);
  }
}


//Get the 0th instance of the [ExtraData] Config Setting
 /**
 * gets the <Modification> field data from the correct index in the object data array
 * @return String of description of user account attribute modification
  */
 public final String _getModification()
{
  // Returns null until setModification succeeds.
  return (String) getData(22);
}

}
