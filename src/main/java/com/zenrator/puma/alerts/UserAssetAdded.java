package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/** _configinfo_
 * [Name] UserAssetAdded
 * [Abstract] T
 * [InheritsFrom] UserAsset
 * [ExtraFields]
 * [_endconfiginfo] */


/**
 * Something has been added that is part of the equipment and facility inventory
 * definition (model, asset tag, serial number, installation location) or
 * personnel and authentication definition (username, role, access) as defined
 * by the business.
 */
public class UserAssetAdded extends UserAsset {

  //---------------------------------------------------------------------------
  // class data used to initialize each instance
  //---------------------------------------------------------------------------

  /**
   * String uniquely identifying this class.
   */
  static public final String NAME = "UserAssetAdded";
  /**
   * Total number of fields this alert will hold.
   */
  public static final int NUMBER_OF_FIELDS = 16;

    
  /**
   * Template of NUMBER_OF_FIELDS slots; each normal constructor takes its own copy through
   * toArray, so filling an instance never changes this list.
   */
  private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
  
  
  /**
   * Fills the template with 16 nulls so that every index from 0 to 15 exists before any setter
   * writes to it.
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
  protected UserAssetAdded() {
    //XXX Not guaranteed to be unique
  }
  
  
  /**
   * Normal constructor.
   */
  public UserAssetAdded(String alias) {
    // assign default data
    data = initialData.toArray();

    // detectingMachine and timestamp are inherited fields read here, so whatever value they hold
    // when this constructor runs is stored.
    setDetectionIP(detectingMachine);
    ComNodeInfo cni = ComNodeInfo.getInstance();
    if (cni != null) {
      setInsertionIP(Integer.toString(cni.getMyUniqueId()));
    }
    
    // current time as insertion and detection times
    setInsertionTime(timestamp);
    // The same timestamp goes into both insertion and detection times, so the two start out equal.
    setDetectionTime(timestamp);

    // assign the service categorization
    setSeverity(_severity);
    // Must follow the defaulting of data above, since these setters write into the fresh array.
    setToolAlias(alias);

    //XXX Warning - Always provide this call if overriding a call from a superclass
    setUniqueId(computeUniqueId());

    // Event code 1,5,2,3,1; only the last byte sets this class apart from UserAssetRemoved (3) and
    // UserAssetUpdated (4).
    setEvent(0, (byte) 1);
    setEvent(1, (byte) 5);
    setEvent(2, (byte) 2);
    setEvent(3, (byte) 3);
    setEvent(4, (byte) 1);
  }
  
    
}
