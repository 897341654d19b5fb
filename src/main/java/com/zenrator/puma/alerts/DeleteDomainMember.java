package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Uses 25 slots: index 22 comes from DomainAuthAudit, while 23 holds DomainMember and 24 holds
 * MemberID.
 */
public class DeleteDomainMember extends DomainAuthAudit {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "DeleteDomainMember";
    // the total number of fields in the alert. Superclasses inflate this.
    public static final int NUMBER_OF_FIELDS = 25;
    // added to the array of objects that will represent data
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // populate the list of values that will be used to populate the internal array of objects
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     *  This creates a DeleteDomainMember object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public DeleteDomainMember(String toolName) {
        // Each instance gets 25 nulls, so indices 23 and 24 are in range for this class's setters.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP is left null when no local node info exists.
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
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 2); // Authentication Audit
    }

    /**
     * Leaves data null; the member setters and getters need it assigned first.
     */
    protected DeleteDomainMember() {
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
            // Index 24 is the last slot; raising it beyond NUMBER_OF_FIELDS - 1 overflows the
            // array.
            setData(24, localMemberID);
        } catch (DataExceededException de) {
            // An oversized value is logged and dropped, so the caller gets no error and the field
            // keeps its old value.
            Log.exception("Alert", de);
        }
    }

    // Add 'DomainMember' field
    public static final String DomainMember = "DomainMember";
    /**
     * This sets the data for DomainMember
     * @param localDomainMember
     * data set via a string
     */
    public final void setDomainMember(String localDomainMember) {
        try {
            // Index 23 sits just past the inherited 0 to 22 range.
            setData(23, localDomainMember);
        } catch (DataExceededException de) {
            // A rejected value is only logged; the slot keeps its previous contents.
            Log.exception("Alert", de);
        }
    }

    /**
     * Get the MemberID
     *
     * @return the MemberID
     */
    public final String _getMemberID() {
        // Returns null until setMemberID succeeds; the cast fails if another type was stored at
        // 24.
        return (String) getData(24);
    }

    /**
     * Get the DomainMember
     *
     * @return the DomainMember
     */
    public final String _getDomainMember() {
        // Returns null if setDomainMember was never called or was rejected.
        return (String) getData(23);
    }
}
