/*
 * Builds a Trojan denial alert on Denial. The constructor fills a fresh 22-slot array with
 * detection and insertion details, alias and unique id, and writes seven event bytes; the last two
 * (3 and 7) differ from TrojanTrafficAccess. The Trojan name lives in slot 21, set through a final
 * setter that logs storage failures under the "Alert" tag instead of throwing.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class TrojanTrafficDenial extends Denial {
    public final static int NUMBER_OF_FIELDS = 22;
    public final static String NAME = "TrojanTrafficDenial";
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    public final static String TrojanName = "TrojanName";

    public TrojanTrafficDenial(String alias) {        
        data = initialData.toArray();

        setDetectionIP(detectingMachine);
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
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
        setEvent(5, (byte) 3);
        setEvent(6, (byte) 7);

    
    }

    protected TrojanTrafficDenial() {
    }

    public final void setTrojanName(String TrojanName) {
        try {
            // Index 21 is NUMBER_OF_FIELDS minus 1, the last slot of the array.
            setData(21, TrojanName);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    public final String _getTrojanName() {
        return (String) (getData(21));
    }

}
