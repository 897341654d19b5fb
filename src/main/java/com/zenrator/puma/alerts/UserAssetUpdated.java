package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/** _configinfo_
 * [Name] UserAssetUpdated
 * [Abstract] T
 * [InheritsFrom] UserAsset
 * [ExtraFields]
 * [_endconfiginfo] */


/**
 * Something is part of the equipment and facility inventory definition (model,
 * asset tag, serial number, installation location) or personnel and
 * authentication definition (username, role, access) as defined by the business
 * has been modified.
 */
public class UserAssetUpdated extends UserAsset {

  //---------------------------------------------------------------------------
  // class data used to initialize each instance
  //---------------------------------------------------------------------------

  /**
   * String uniquely identifying this class.
   */
  static public final String NAME = "UserAssetUpdated";
  /**
   * Total number of fields this alert will hold.
   */
  public static final int NUMBER_OF_FIELDS = 16;

    
  /**
   * Shared template of NUMBER_OF_FIELDS slots; each normal constructor copies it through toArray,
   * so instances never share field values.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  
  
  /**
   * Fills the template with 16 nulls so that indexes 0 to 15 exist before any setter runs.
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
  protected UserAssetUpdated() {
    //XXX Not guaranteed to be unique
  }
  
  
  /**
   * Normal constructor.
   */
  public UserAssetUpdated(String alias) {
    // assign default data
    data = initialData.toArray();

    // detectingMachine and timestamp are inherited fields; their values at construction time are
    // what get stored.
    setDetectionIP(detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    if (cni != null) {
      setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    }
    
    // current time as insertion and detection times
    setInsertionTime(timestamp);
    // Insertion and detection times get the same timestamp and so start out equal.
    setDetectionTime(timestamp);

    // assign the service categorization
    setSeverity(_severity);
    // Must run after data is defaulted, since these setters write into the copied array.
    setToolAlias(alias);

    //XXX Warning - Always provide this call if overriding a call from a superclass
    setUniqueId(computeUniqueId());

    // Event code 1,5,2,3,4; the final byte 4 separates it from the Added (1) and Removed (3)
    // variants.
    setEvent(0, (byte) 1);
    setEvent(1, (byte) 5);
    setEvent(2, (byte) 2);
    setEvent(3, (byte) 3);
    setEvent(4, (byte) 4);
  }
  
    
}
