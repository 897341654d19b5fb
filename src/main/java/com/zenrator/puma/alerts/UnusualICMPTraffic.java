/*
 * Builds an unusual ICMP traffic alert on UnusualTraffic with a 21-slot array. It repeats the
 * parent's whole setup because the implicit super() runs only the parent's empty constructor.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class UnusualICMPTraffic extends UnusualTraffic {
    public final static int NUMBER_OF_FIELDS = 21;
    public final static String NAME = "UnusualICMPTraffic";
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    public UnusualICMPTraffic(String alias) {        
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
        setEvent(2, (byte) 3);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 1);
        // Slots 0 to 5 copy UnusualTraffic's bytes. Slot 6 holds 3, which separates this class
        // from its siblings (IP 1, protocol 2, TCP 4, UDP 5).
        setEvent(6, (byte) 3);

    }

    protected UnusualICMPTraffic() {
    }

}
