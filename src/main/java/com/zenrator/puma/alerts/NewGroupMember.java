package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Extends the GroupAudit layout with slots 24 and 25, giving 26 fields.
 */
public class NewGroupMember extends GroupAudit {
    public static final String NAME              = "NewGroupMember";
    //Number of fields
    public static final int    NUMBER_OF_FIELDS  = 26;

    //Array list initialized with null objects
    private static ArrayList   initialData       = new ArrayList(NUMBER_OF_FIELDS);

    // Names of the fields defined in this class
    public static final String MemberID          = "MemberID";
    public static final String GroupMember       = "GroupMember";

    //Static initializer
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /**
    * NewGroupMember constructor
    * @param alias alias of the reporting tool
    */
    public NewGroupMember(String alias) {
        // Own 26-null array per instance.
        data = initialData.toArray();
        this.setDetectionIP(detectingMachine);
        ComNodeInfo info = ComNodeInfo.getInstance();
        // No node info leaves the insertion IP null.
        if (info != null) {
            this.setInsertionIP(Integer.toString(info.getMyUniqueId()));
        }
        this.setInsertionTime(timestamp);
        this.setDetectionTime(timestamp);
        this.setSeverity(_severity);
        this.setToolAlias(alias);
            // Keep after the base setters.
            this.setUniqueId(computeUniqueId());
            // Default event settings
            this.setEvent(0, (byte) 1);
            // Default event slots 0 to 4; only slot 4 differs from NewGroup.
            this.setEvent(1, (byte) 3);
            this.setEvent(2, (byte) 2);
            this.setEvent(3, (byte) 3);
            this.setEvent(4, (byte) 1);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected NewGroupMember() {
        // Data is filled later by the de-serializer.
        super();
    }

    /**
    * sets the value of MemberID
    * @param _MemberID field value
    */
    public final void setMemberID(String _MemberID) {
       // Slot 25 is the last index; a failure is only logged.
       try { setData(25, _MemberID); }
      catch(DataExceededException e) {
            Log.exception("Alert",e );
      }
    }

    /**
    * sets the value of GroupMember
    * @param _GroupMember field value
    */
    public final void setGroupMember(String _GroupMember) {
       try { setData(24, _GroupMember); }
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
      return (String)getData(25);
    }

    /**
    * gets the value of GroupMember
    * @return field value
    */
    public final String _getGroupMember(){
      return (String)getData(24);
    }

}
