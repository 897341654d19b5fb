package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Accesses to a file transfer service is covered by this class, regardless
 * of the transfer protocol involved.
 */
public class FileTransferAccess extends ApplicationAccess
{
    
    /** Alert name for File Transfer Access */
    public static final String NAME = "FileTransferAccess";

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
    public FileTransferAccess(String alias){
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
        // The unique id is computed after the addresses, times, severity and alias are set.
        setUniqueId(computeUniqueId());

        // default event classification
        setEvent(0,(byte)1);
        setEvent(1,(byte)1);
        setEvent(2,(byte)1);
        setEvent(3,(byte)2);
        setEvent(4,(byte)1);
        setEvent(5,(byte)1);
        setEvent(6,(byte)1);
        // Eight classification levels; the last, 2, tells file transfer apart under the
        // application access path.
        setEvent(7,(byte)2);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileTransferAccess() { }
}
