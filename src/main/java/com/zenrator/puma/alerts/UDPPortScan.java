/*
 * Builds a UDP port scan alert on PortScan with a 21-slot data array. The constructor records the
 * detection and insertion details, alias and unique id, then writes ten event bytes, the most of
 * any class here.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class UDPPortScan extends PortScan{
    public final static int NUMBER_OF_FIELDS = 21;
    public final static String NAME = "UDPPortScan";
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }


    public UDPPortScan(String alias) {        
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
        setEvent(5, (byte) 2);
        setEvent(6, (byte) 3);
        setEvent(7, (byte) 2);
        // Among these alerts, only this class writes slots 8 and 9, which makes its descriptor ten
        // bytes long.
        setEvent(8, (byte) 4);
        setEvent(9, (byte) 2);
    }

    protected UDPPortScan() {
    }

}
