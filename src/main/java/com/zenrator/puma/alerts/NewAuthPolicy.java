package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Adds slots 13 and 14 to the PolicyAudit fields, giving 15 in all.
 */
public class NewAuthPolicy extends PolicyAudit {
    public static final String NAME              = "NewAuthPolicy";
    //Number of fields
    public static final int    NUMBER_OF_FIELDS  = 15;

    //Array list initialized with null objects
    private static ArrayList   initialData       = new ArrayList(NUMBER_OF_FIELDS);

    // Names of the fields defined in this class
    public static final String MechanismName     = "MechanismName";
    public static final String MechanismType     = "MechanismType";

    //Static initializer
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /**
    * NewAuthPolicy constructor
    * @param alias alias of the reporting tool
    */
    public NewAuthPolicy(String alias) {
        // Fresh 15-null copy so instances never share the template.
        data = initialData.toArray();
        this.setDetectionIP(detectingMachine);
        ComNodeInfo info = ComNodeInfo.getInstance();
        // Insertion IP is left null when no node info exists.
        if (info != null) {
            this.setInsertionIP(Integer.toString(info.getMyUniqueId()));
        }
        this.setInsertionTime(timestamp);
        this.setDetectionTime(timestamp);
        this.setSeverity(_severity);
        this.setToolAlias(alias);
            // Computed after the base fields are set, so keep this order.
            this.setUniqueId(computeUniqueId());
            // Default event settings
            this.setEvent(0, (byte) 1);
            // Default event slots 0 to 3.
            this.setEvent(1, (byte) 3);
            this.setEvent(2, (byte) 5);
            this.setEvent(3, (byte) 2);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected NewAuthPolicy() {
        // Data is filled later by the de-serializer.
        super();
    }

    /**
    * sets the value of MechanismName
    * @param _MechanismName field value
    */
    public final void setMechanismName(String _MechanismName) {
       // Slot 14 is the last index; oversized data is only logged.
       try { setData(14, _MechanismName); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of MechanismType
    * @param _MechanismType field value
    */
    public final void setMechanismType(String _MechanismType) {
       try { setData(13, _MechanismType); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * gets the value of MechanismName
    * @return field value
    */
    public final String _getMechanismName(){
      // Null until setMechanismName stores a value.
      return (String)getData(14);
    }

    /**
    * gets the value of MechanismType
    * @return field value
    */
    public final String _getMechanismType(){
      return (String)getData(13);
    }

}
