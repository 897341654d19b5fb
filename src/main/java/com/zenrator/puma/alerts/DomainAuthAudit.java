package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Adds index 22 for the destination domain type; subclasses must size their arrays at 23 or more
 * and add their own fields above it.
 */
public class DomainAuthAudit extends AuthAudit {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "DomainAuthAudit";
    // the total number of fields in the alert. Superclasses inflate this.
    public static final int NUMBER_OF_FIELDS = 23;
    // added to the array of objects that will represent data
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // populate the list of values that will be used to populate the internal array of objects
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     *  This creates a DomainAuthAudit object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public DomainAuthAudit(String toolName) {
        // Fresh 23-null array, so index 22 exists; setters write into it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // With no node info the insertion IP stays null.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Runs after alias and timestamps so the id covers them.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 2);
        // Sets only positions 0 to 3; subclasses append position 4.
        setEvent(3, (byte) 2);
    }

    /**
     * Subclasses chain here and then assign their larger arrays themselves.
     */
    protected DomainAuthAudit() {
    }

    // Add 'DestinationDomainType' field
    public static final String DestinationDomainType = "DestinationDomainType";
    /**
     * This sets the data for DestinationDomainType
     * @param localDestinationDomainType
     * data set via a string
     */
    public final void setDestinationDomainType(String localDestinationDomainType) {
        try {
            // Any subclass whose array has fewer than 23 slots overflows here.
            setData(22, localDestinationDomainType);
        } catch (DataExceededException de) {
            // An oversized value is only logged; the field keeps its old value and the caller sees
            // no error.
            Log.exception("Alert", de);
        }
    }

    /**
     * Get the DestinationDomainType
     *
     * @return the DestinationDomainType
     */
    public final String _getDestinationDomainType() {
        // Null until the setter succeeds; the cast assumes a String is stored at 22.
        return (String) getData(22);
    }
}
