package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;
import com.zenrator.utilities.MacAddressByteArray;

import java.util.ArrayList;

/**
 * Alert about possible network attack.
 *
 *
 */
public class NetworkAttack extends ResourceAttack {

    /** Short name of alert tag for XML configuration. */
    public static final String NAME = "NetworkAttack";

    /** Number of Data fields for this Alert. */
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * Shared template of 21 null slots, enough for indices 0 through 20 used by the setters below;
     * instances take copies.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // Fills the list so toArray gives 21 slots, the highest being 20, the destination MAC
        // address.
        for(int i=0; i< NUMBER_OF_FIELDS; i++)
            NetworkAttack.initialData.add(null);
    }

    /*************************************************************
     * Field Name Strings
     *************************************************************/
    /**
     * MAC Address of the network device to the destination machine.
     */
    public static final String DestinationMACAddress = "DestinationMACAddress";
    /**
     * MAC Address of the network device the attack originated from.
     */
    public static final String SourceMACAddress = "SourceMACAddress";
    /**
     * Name of the network interface.
     */
    public static final String Interface = "Interface";
    /**
     * Communications protocol in use.
     */
    public static final String Protocol = "Protocol";
    /**
     * Observed activity "read", "write", "delete" or other.
     */
    public static final String AlertActivityType = "AlertActivityType";
    /**
     * Network connection port to destination machine.
     */
    public static final String DestinationPort = "DestinationPort";
    /**
     * Network connection port from source machine.
     */
    public static final String SourcePort = "SourcePort";
    /**
     * Address of destination (victim) machine.
     */
    public static final String DestinationMachine = "DestinationMachine";
    /**
     * Address of source (attacker) machine.
     */
    public static final String SourceMachine = "SourceMachine";

    /*************************************************************
     * constructors
     **************************************************************/


    /**
     * Constructor: do not use, for API only.
     */
    protected NetworkAttack()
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
    public NetworkAttack( String ToolAlias )
    {
        super();

        // Each alert gets its own 21-slot null array; setters that write indices 12 through 20
        // need it in place first.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
        // When no node info exists, the insertion address is left null.
        if (nodeInfo != null)
            setInsertionIP(Integer.toString(nodeInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(ToolAlias);
        // The unique id is computed after the common fields are stored; fields set later through
        // the public setters are not part of it.
        setUniqueId(computeUniqueId());

        // Event positions 0 through 4 are set in order; the byte values are kept as shown.
        setEvent(0,(byte)1);
        setEvent(1,(byte)1);
        setEvent(2,(byte)1);
        setEvent(3,(byte)2);
        setEvent(4,(byte)1);


    }

    /**
     * Set DestinationMACAddress Data field for this Alert.
     *
     * @param DestinationMACAddress
     *    MAC Address of the network device to the destination machine.
     */
    public final void setDestinationMACAddress(MacAddressByteArray DestinationMACAddress)
    {
        try {
            // Index 20 is the last of the 21 slots; the getter reads the same index.
            setData(20,DestinationMACAddress);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set SourceMACAddress Data field for this Alert.
     *
     * @param SourceMACAddress
     *    MAC Address of the network device the attack originated from.
     */
    public final void setSourceMACAddress(MacAddressByteArray SourceMACAddress)
    {
        try {
            // Index 19; this must match the index read by _getSourceMACAddress.
            setData(19,SourceMACAddress);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set Interface Data field for this Alert.
     *
     * @param Interface
     *    Name of the network interface.
     */
    public final void setInterface(String Interface)
    {
        try {
            // Indices 12 through 20 hold the fields of this class; the lower indices hold
            // inherited fields.
            setData(18,Interface);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set Protocol Data field for this Alert.
     *
     * @param Protocol
     *    Communications protocol in use.
     */
    public final void setProtocol(String Protocol)
    {
        try {
            setData(17,Protocol);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set AlertActivityType Data field for this Alert.
     *
     * @param AlertActivityType
     *    Observed activity "read", "write", "delete" or other.
     */
    public final void setAlertActivityType(String AlertActivityType)
    {
        try {
            setData(16,AlertActivityType);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set DestinationPort Data field for this Alert.
     *
     * @param DestinationPort
     *    Network connection port to destination machine.
     */
    public final void setDestinationPort(Integer DestinationPort)
    {
        try {
            // The port is stored as an Integer object; null is passed straight to setData.
            setData(15,DestinationPort);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set SourcePort Data field for this Alert.
     *
     * @param SourcePort
     *    Network connection port from source machine.
     */
    public final void setSourcePort(Integer SourcePort)
    {
        try {
            setData(14,SourcePort);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set DestinationMachine Data field for this Alert.
     *
     * @param DestinationMachine
     *    Address of destination (victim) machine.
     */
    public final void setDestinationMachine(String DestinationMachine)
    {
        try {
            setData(13,DestinationMachine);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Set SourceMachine Data field for this Alert.
     *
     * @param SourceMachine
     *    Address of source (attacker) machine.
     */
    public final void setSourceMachine(String SourceMachine)
    {
        try {
            setData(12,SourceMachine);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
        return;
    }

    /**
     * Get DestinationMACAddress.
     *
     * @return DestinationMACAddress - MAC Address of the network device to the destination machine
     */
    public final MacAddressByteArray _getDestinationMACAddress()
    {
        // The cast fails with ClassCastException if slot 20 holds any other type; the result is
        // null when the field was never set.
        return (MacAddressByteArray) getData(20);
    }

    /**
     * Get SourceMACAddress.
     *
     * @return SourceMACAddress - MAC Address of the network device the attack originated from
     */
    public final MacAddressByteArray _getSourceMACAddress()
    {
        return (MacAddressByteArray) getData(19);
    }

    /**
     * Get Interface.
     *
     * @return Interface - Name of the network interface
     */
    public final String _getInterface()
    {
        return (String) getData(18);
    }

    /**
     * Get Protocol.
     *
     * @return Protocol - Communications protocol in use
     */
    public final String _getProtocol()
    {
        return (String) getData(17);
    }

    /**
     * Get AlertActivityType.
     *
     * @return AlertActivityType - Observed activity "read", "write", "delete" or other
     */
    public final String _getAlertActivityType()
    {
        return (String) getData(16);
    }

    /**
     * Get DestinationPort.
     *
     * @return DestinationPort - Network connection port to destination machine
     */
    public final Integer _getDestinationPort()
    {
        // The result is null if the port was never set; unboxing it would throw an exception.
        return (Integer) getData(15);
    }

    /**
     * Get SourcePort.
     *
     * @return SourcePort - Network connection port from source machine
     */
    public final Integer _getSourcePort()
    {
        return (Integer) getData(14);
    }

    /**
     * Get DestinationMachine.
     *
     * @return DestinationMachine - Address of destination (victim) machine
     */
    public final String _getDestinationMachine()
    {
        return (String) getData(13);
    }

    /**
     * Get SourceMachine.
     *
     * @return SourceMachine - Address of source (attacker) machine
     */
    public final String _getSourceMachine()
    {
        return (String) getData(12);
    }

}
