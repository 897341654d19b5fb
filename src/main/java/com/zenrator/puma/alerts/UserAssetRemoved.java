package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/** _configinfo_
 * [Name] UserAssetRemoved
 * [Abstract] T
 * [InheritsFrom] UserAsset
 * [ExtraFields]
 * [_endconfiginfo] */


/**
 * Something that had been part of the equipment and facility inventory
 * definition (model, asset tag, serial number, installation location) or
 * personnel and authentication definition (username, role, access) as defined
 * by the business has been removed.
 */
public class UserAssetRemoved extends UserAsset {

  //---------------------------------------------------------------------------
  // class data used to initialize each instance
  //---------------------------------------------------------------------------

  /**
   * String uniquely identifying this class.
   */
  static public final String NAME = "UserAssetRemoved";
  /**
   * Total number of fields this alert will hold.
   */
  public static final int NUMBER_OF_FIELDS = 16;

    
  /**
   * Shared template of NUMBER_OF_FIELDS slots; each normal constructor copies it through toArray,
   * so edits to one instance leave it unchanged.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  
  
  /**
   * Fills the template with 16 nulls so every index from 0 to 15 exists before setters write to
   * it.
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
  protected UserAssetRemoved() {
    //XXX Not guaranteed to be unique
  }
  
  
  /**
   * Normal constructor.
   */
  public UserAssetRemoved(String alias) {
    // assign default data
    data = initialData.toArray();

    // detectingMachine and timestamp are inherited fields; this constructor stores whatever value
    // they hold when it runs.
    setDetectionIP(detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    if (cni != null) {
      setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    }
    
    // current time as insertion and detection times
    setInsertionTime(timestamp);
    // One timestamp feeds both insertion and detection times, so the two start out equal.
    setDetectionTime(timestamp);

    // assign the service categorization
    setSeverity(_severity);
    // Must follow the defaulting of data, because these setters write into the freshly copied
    // array.
    setToolAlias(alias);

    //XXX Warning - Always provide this call if overriding a call from a superclass
    setUniqueId(computeUniqueId());

    // Event code 1,5,2,3,3; the final byte 3 separates it from UserAssetAdded (1) and
    // UserAssetUpdated (4).
    setEvent(0, (byte) 1);
    setEvent(1, (byte) 5);
    setEvent(2, (byte) 2);
    setEvent(3, (byte) 3);
    setEvent(4, (byte) 3);
  }
  
    
}
