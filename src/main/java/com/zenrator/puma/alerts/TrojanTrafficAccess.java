/*
 * Base for the Trojan access alerts. The constructor gives each alert its own 22-slot data array
 * copied from a static all-null template, records the detecting machine, local node id, times,
 * severity and alias, computes the unique id, and writes seven event bytes. The subclasses repeat
 * this setup and add an eighth byte. The final setter and getter for the Trojan name use slot 21.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * TrojanTrafficAccess
 * A suspicious access that appears to be due to Trojan attacks.
 *
 */
public class TrojanTrafficAccess extends Access {
    public final static int NUMBER_OF_FIELDS = 22;
    public final static String NAME = "TrojanTrafficAccess";
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    public final static String TrojanName = "TrojanName";

    public TrojanTrafficAccess(String alias) {        
        data = initialData.toArray();

        setDetectionIP(detectingMachine);
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // When no ComNodeInfo instance is available the insertion IP is left unset. Otherwise it
        // is the node's unique id in decimal, so id 42 becomes "42".
        if (comNodeInfo != null)
            setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);

        setUniqueId(computeUniqueId());

        // event descriptors
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 1);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 1);
        setEvent(6, (byte) 6);
    }

    protected TrojanTrafficAccess() {
    }

    public final void setTrojanName(String TrojanName) {
        try {
            setData(21, TrojanName);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    public final String _getTrojanName() {
        return (String) (getData(21));
    }

}
