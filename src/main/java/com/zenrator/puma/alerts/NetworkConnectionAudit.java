package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Reports the status of network connections.
 *
 *
 */
public class NetworkConnectionAudit extends ResourceAudit {

    /** Short name of alert tag for XML configuration. */
    public static final String NAME = "NetworkConnectionAudit";

    /** Number of Data fields for this Alert. */
    public static final int NUMBER_OF_FIELDS = 15;

    /**
     * Shared template of 15 null slots; instances take copies and never modify it.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // Fills the list so each copy holds 15 slots, indices 0 through 14.
        for(int i=0; i< NUMBER_OF_FIELDS; i++)
            NetworkConnectionAudit.initialData.add(null);
    }

    /*************************************************************
     * Field Name Strings
     *************************************************************/
    /**
     * Name of the network connection, often the same as the Resource name.
     */
    public static final String ConnectionName = "ConnectionName";
    /**
     * Identifies whether this network connection was active, idle, or disconnected.
     */
    public static final String ConnectionStatus = "ConnectionStatus";
    /**
     * Source account of the network connection.
     */
    public static final String SourceAccount = "SourceAccount";

    /*************************************************************
     * constructors
     **************************************************************/


    /**
     * Constructor: do not use, for API only.
     */
    protected NetworkConnectionAudit()
    {
        super();
    }


    /**
     * Constructor that fills in common data.
     *
     * @param ToolAlias
     *    Name of tool reporting this alert - usually the name of the daemon in
     *    which the alert is being reported.  This could also be the name of
     *    any stand alone utility if the alert is being reported from a
     *    one-off, stand-alone test utility running on a node within the install
     *    set of the PumaSuite. Used as the primary means of determining
     *    the source of an alert.  Required for all Alerts.
     *
     */
    public NetworkConnectionAudit( String ToolAlias )
    {
        super();

        // Each instance gets its own 15-slot null array before any field is set.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
        // A null instance leaves the insertion address unset.
        if (nodeInfo != null)
            setInsertionIP(Integer.toString(nodeInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(ToolAlias);
        // The id is computed after the common fields, so it does not reflect the connection fields
        // set later.
        setUniqueId(computeUniqueId());

        // Event positions 0 through 3 are written; the byte values are kept as shown.
        setEvent(0,(byte)1);
        setEvent(1,(byte)3);
        setEvent(2,(byte)3);
        setEvent(3,(byte)3);


    }

    /**
     * Set ConnectionName Data field for this Alert.
     *
     * @param ConnectionName
     *    Name of the network connection, often the same as the Resource name.
     */
    public final void setConnectionName(String ConnectionName)
    {
        try {
            // Index 14 is the last slot of this 15-slot array; the getter reads the same index.
            setData(14,ConnectionName);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set ConnectionStatus Data field for this Alert.
     *
     * @param ConnectionStatus
     *    Identifies whether this network connection was active, idle, or disconnected.
     */
    public final void setConnectionStatus(String ConnectionStatus)
    {
        try {
            setData(13,ConnectionStatus);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set SourceAccount Data field for this Alert.
     *
     * @param SourceAccount
     *    Source account of the network connection.
     */
    public final void setSourceAccount(String SourceAccount)
    {
        try {
            setData(12,SourceAccount);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Get ConnectionName.
     *
     * @return ConnectionName - Name of the network connection, often the same as the Resource name
     */
    public final String _getConnectionName()
    {
        // The result is null when the connection name was never set.
        return (String) getData(14);
    }

    /**
     * Get ConnectionStatus.
     *
     * @return ConnectionStatus - Identifies whether this network connection was active, idle, or disconnected
     */
    public final String _getConnectionStatus()
    {
        return (String) getData(13);
    }

    /**
     * Get SourceAccount.
     *
     * @return SourceAccount - Source account of the network connection
     */
    public final String _getSourceAccount()
    {
        return (String) getData(12);
    }

}
