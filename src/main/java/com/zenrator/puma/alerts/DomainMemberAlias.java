package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Alert whose data array holds 28 slots; the two fields added here sit at the top indexes, 26 and
 * 27, above the slots used by the parent type.
 */
public class DomainMemberAlias extends ChangeDomainMember {
    public static final String NAME = "DomainMemberAlias";
    public static final int NUMBER_OF_FIELDS = 28;

    /**
     * Blank template for the data array. 28 fields total.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
	// Filling with nulls gives the list a real size of 28, so toArray yields 28 slots rather than
	// an empty array.
	for (int x = 0; x < NUMBER_OF_FIELDS; x++) initialData.add(null);
    }

    /**
     * Field names
     */
    public static final String OriginalAccountID = "OriginalAccountID";
    public static final String OriginalAccount = "OriginalAccount";

    /**
     * The DomainMemberAlias constructor
     */
    public DomainMemberAlias(String alias) {
	// toArray returns a fresh array, so each alert gets its own slots and never writes into the
	// shared template.
	this.data = initialData.toArray();

	// Set the detection IP address to the address of the machine that detected the event.
	setDetectionIP(detectingMachine);

	// Set the insertion IP address to the machine we are inserting from.
	ComNodeInfo cni = ComNodeInfo.getInstance();
	// Without a node info instance the insertion IP is left null rather than failing the
	// constructor.
	if (cni != null) setInsertionIP(Integer.toString(cni.getMyUniqueId()));

	setInsertionTime(timestamp);
	setDetectionTime(timestamp);
	setSeverity(_severity);
	setToolAlias(alias);
	// Runs after the fields above are set, in case the id is derived from them.
	setUniqueId(computeUniqueId());

	// Initialize the event types
	setEvent(0, (byte) 1);
	// Six event-type levels are set; index 0 is always 1 in every alert type shown here.
	setEvent(1, (byte) 3);
	setEvent(2, (byte) 2);
	setEvent(3, (byte) 2);
	setEvent(4, (byte) 3);
	setEvent(5, (byte) 1);

    }

    /**
     * Protected constructor
     */
    protected DomainMemberAlias() {}

    /**
     * Stuffs a value of 'OriginalAccountID' into the data array
     * @param OriginalAccountID the value to set
     */
    public final void setOriginalAccountID(String OriginalAccountID) {
	// An oversized value is logged and dropped, so the caller never sees the failure and the slot
	// keeps its old value.
	try {
	    setData(27, OriginalAccountID);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Stuffs a value of 'OriginalAccount' into the data array
     * @param OriginalAccount the value to set
     */
    public final void setOriginalAccount(String OriginalAccount) {
	try {
	    setData(26, OriginalAccount);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Returns the value of 'OriginalAccountID' from the data array
     * @return a value of 'OriginalAccountID' from the data array
     */
    public final String _getOriginalAccountID() {
	return (String)getData(27);
    }

    /**
     * Returns the value of 'OriginalAccount' from the data array
     * @return a value of 'OriginalAccount' from the data array
     */
    public final String _getOriginalAccount() {
	return (String)getData(26);
    }

}
