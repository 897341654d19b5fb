package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Subtype of NetworkAudit with the five byte taxonomy vector 1,3,3,1,6.
 */
public class ApplicationTrafficAudit extends NetworkAudit {
    public static final String NAME = "ApplicationTrafficAudit";
    public static final int NUMBER_OF_FIELDS = 21;
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }


    protected ApplicationTrafficAudit() {
    }



    /**
     * Constructor (to instantiate an alert of this type).
     *
     * @param alias String
     */
    public ApplicationTrafficAudit(String alias) {
        // A fresh array for each instance; the shared template itself stays all null.
        data = initialData.toArray();

        setDetectionIP(detectingMachine);

        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // When node info is present, its numeric unique id is stored in place of an IP.
        if (comNodeInfo != null)
            // insert the unique id instead of the IP
            setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        setUniqueId(computeUniqueId());
        // event field taxonomy vector
        setEvent(0, (byte)1);
        setEvent(1, (byte)3);
        setEvent(2, (byte)3);
        setEvent(3, (byte)1);
        setEvent(4, (byte)6);
    } //Constructor
} //Class: ApplicationTrafficAudit
