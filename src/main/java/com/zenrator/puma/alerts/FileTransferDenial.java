package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Access to files over a file transfer service is denied when suspected
 * improper access occurs at a file transfer service.
 */
public class FileTransferDenial extends ApplicationDenial
{
    /** Alert name for File Transfer Denial */
    public static final String NAME = "FileTransferDenial";

    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 21;

    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Fills the shared template once with 21 nulls, one for each data field.
     */
    static
    {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }


    /**
     * Constructor
     * @param alias indicator of the probe that generated the alert
     */
    public FileTransferDenial(String alias){
        // Each alert gets its own copy of the template, so setting one alert's fields never
        // changes another's.
        data = initialData.toArray();
        
        

        setDetectionIP(detectingMachine);
        ComNodeInfo ni = ComNodeInfo.getInstance();
        if (ni != null)
            setInsertionIP(Integer.toString(ni.getMyUniqueId()));        
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // The unique id is computed only after the other header fields are set.
        setUniqueId(computeUniqueId());

        // default event classification
        setEvent(0,(byte)1);
        setEvent(1,(byte)1);
        setEvent(2,(byte)1);
        setEvent(3,(byte)2);
        setEvent(4,(byte)1);
        setEvent(5,(byte)3);
        setEvent(6,(byte)1);
        // Eight levels; position 5 holds 3, the denial value, and position 7 holds 3, which tells
        // file transfer apart.
        setEvent(7,(byte)3);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileTransferDenial() { }
}
