package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Captures all traffic related to any file system actions or attempts.
 */
public class FileSystemTrafficAudit extends NetworkAudit
{
    
    /** Alert name for File System Traffic Audit */
    public static final String NAME = "FileSystemTrafficAudit";
    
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
    public FileSystemTrafficAudit(String alias){
        // Each alert gets its own copy of the template, so alerts share no field values.
        data = initialData.toArray();
        
        

        setDetectionIP(detectingMachine);
        ComNodeInfo ni = ComNodeInfo.getInstance();
        if (ni != null)
            setInsertionIP(Integer.toString(ni.getMyUniqueId()));        
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // The unique id is computed only after the header fields are set.
        setUniqueId(computeUniqueId());

        // default event classification
        setEvent(0,(byte)1);
        setEvent(1,(byte)3);
        setEvent(2,(byte)3);
        setEvent(3,(byte)1);
        // The fifth classification level, 5, tells file system traffic apart from other network
        // audits.
        setEvent(4,(byte)5);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileSystemTrafficAudit() { }
}
