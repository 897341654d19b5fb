package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Uses 26 slots: 24 holds GroupMember and 25 holds MemberID, one slot more than
 * DeleteDomainMember.
 */
public class DeleteGroupMember extends GroupAudit {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "DeleteGroupMember";
    // the total number of fields in the alert. Superclasses inflate this.
    public static final int NUMBER_OF_FIELDS = 26;
    // added to the array of objects that will represent data
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // populate the list of values that will be used to populate the internal array of objects
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     *  This creates a DeleteGroupMember object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public DeleteGroupMember(String toolName) {
        // Each instance gets 26 nulls, so indices 24 and 25 are in range.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP remains null without node info.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Computed after alias and timestamps so they feed the id.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 2);
        setEvent(3, (byte) 3);
        setEvent(4, (byte) 2); // Authorization Audit
    }

    /**
     * Leaves data null; the member accessors need it assigned first.
     */
    protected DeleteGroupMember() {
    }

    // Add 'MemberID' field
    public static final String MemberID = "MemberID";
    /**
     * This sets the data for String MemberID
     * @param localMemberID
     * data set via a string
     */
    public final void setMemberID(String localMemberID) {
        try {
            // Index 25 is the last slot of the 26-entry array.
            setData(25, localMemberID);
        } catch (DataExceededException de) {
            // An oversized value is logged and dropped; the caller is not told.
            Log.exception("Alert", de);
        }
    }

    // Add 'GroupMember' field
    public static final String GroupMember = "GroupMember";
    /**
     * This sets the data for GroupMember
     * @param localGroupMember
     * data set via a string
     */
    public final void setGroupMember(String localGroupMember) {
        try {
            // Index 24 must stay below NUMBER_OF_FIELDS.
            setData(24, localGroupMember);
        } catch (DataExceededException de) {
            // A rejected value is logged only; the old value remains.
            Log.exception("Alert", de);
        }
    }

    /**
     * Get the MemberID
     *
     * @return the MemberID
     */
    public final String _getMemberID() {
        // Null until setMemberID succeeds; the cast assumes a String at 25.
        return (String) getData(25);
    }

    /**
     * Get the GroupMember
     *
     * @return the GroupMember
     */
    public final String _getGroupMember() {
        // Null if setGroupMember was never called or was rejected.
        return (String) getData(24);
    }
}
