package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/** _configinfo_
 * [Name] UserDisable
 * [Abstract] T
 * [InheritsFrom] UserAuthAudit
 * [ExtraFields] 
 * [_endconfiginfo] */


/**
 * A user account made inactive.
 */
public class UserDisable extends UserAuthAudit {

  //---------------------------------------------------------------------------
  // class data used to initialize each instance
  //---------------------------------------------------------------------------

  /**
   * String uniquely identifying this class.
   */
  static public final String NAME = "UserDisable";
  /**
   * Total number of fields this alert will hold.
   */
  public static final int NUMBER_OF_FIELDS = 22;

    
  /**
   * Template with 22 slots, the same count as UserAuthAudit, because this class adds no extra
   * fields.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  
  /**
   * This hides the parent's _severity, so this alert is set to 4.
   */
  protected static Integer _severity = new Integer(4); 
  
  /**
   * Fills the template with nulls so indexes 0 to 21 exist.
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
  protected UserDisable() {
    //XXX Not guaranteed to be unique
  }
  
  
  /**
   * Normal constructor.
   */
  public UserDisable(String alias) {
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

    // Event code 1,3,2,1,5; the last byte 5 separates it from UserEnable (1).
    setEvent(0, (byte) 1);
    setEvent(1, (byte) 3);
    setEvent(2, (byte) 2);
    setEvent(3, (byte) 1);
    setEvent(4, (byte) 5);
  }
  

}
