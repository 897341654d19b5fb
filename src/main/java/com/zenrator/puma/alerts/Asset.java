package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Top level asset type with 12 fields and the two byte taxonomy vector 1,5.
 */
public class Asset extends GenericAlert {
    public static final String NAME = "Asset";
    public static final int NUMBER_OF_FIELDS = 12;
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }


    protected Asset() {
    }



    /**
     * Constructor (to instantiate an alert of this type).
     *
     * @param alias String
     */
    public Asset(String alias) {
        // The protected no-argument constructor leaves data unset; only this constructor fills it.
        data = initialData.toArray();

        setDetectionIP(detectingMachine);

        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        if (comNodeInfo != null)
            // insert the unique id instead of the IP
            setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // The unique id is computed after the timestamps and alias are set.
        setUniqueId(computeUniqueId());
        // event field taxonomy vector
        setEvent(0, (byte)1);
        setEvent(1, (byte)5);
    } //Constructor
} //Class: Asset
