package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Extends the DomainAuthAudit layout with slots 23 and 24, giving 25 fields.
 */
public class NewDomainMember extends DomainAuthAudit {
    public static final String NAME              = "NewDomainMember";
    //Number of fields
    public static final int    NUMBER_OF_FIELDS  = 25;

    //Array list initialized with null objects
    private static ArrayList   initialData       = new ArrayList(NUMBER_OF_FIELDS);

    // Names of the fields defined in this class
    public static final String MemberID          = "MemberID";
    public static final String DomainMember      = "DomainMember";

    //Static initializer
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /**
    * NewDomainMember constructor
    * @param alias alias of the reporting tool
    */
    public NewDomainMember(String alias) {
        // Own copy of 25 nulls per alert.
        data = initialData.toArray();
        this.setDetectionIP(detectingMachine);
        ComNodeInfo info = ComNodeInfo.getInstance();
        // Without node info the insertion IP is left null.
        if (info != null) {
            this.setInsertionIP(Integer.toString(info.getMyUniqueId()));
        }
        this.setInsertionTime(timestamp);
        this.setDetectionTime(timestamp);
        this.setSeverity(_severity);
        this.setToolAlias(alias);
            // Keep after the base setters, which run first.
            this.setUniqueId(computeUniqueId());
            // Default event settings
            this.setEvent(0, (byte) 1);
            // Default event slots 0 to 4; only slot 4 differs from NewDomain.
            this.setEvent(1, (byte) 3);
            this.setEvent(2, (byte) 2);
            this.setEvent(3, (byte) 2);
            this.setEvent(4, (byte) 1);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected NewDomainMember() {
        // Data is filled later by the de-serializer.
        super();
    }

    /**
    * sets the value of MemberID
    * @param _MemberID field value
    */
    public final void setMemberID(String _MemberID) {
       // Slot 24 is the last index; a failure is logged and the old value remains.
       try { setData(24, _MemberID); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of DomainMember
    * @param _DomainMember field value
    */
    public final void setDomainMember(String _DomainMember) {
       try { setData(23, _DomainMember); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * gets the value of MemberID
    * @return field value
    */
    public final String _getMemberID(){
      // Null until setMemberID has stored a value.
      return (String)getData(24);
    }

    /**
    * gets the value of DomainMember
    * @return field value
    */
    public final String _getDomainMember(){
      return (String)getData(23);
    }

}
