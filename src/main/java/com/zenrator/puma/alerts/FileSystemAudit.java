package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * All actions against a file system are captured herein, regardless of
 * target.
 */
public class FileSystemAudit extends ResourceAudit
{
    
    /** Alert name for File System Audit */
    public static final String NAME = "FileSystemAudit";
    
    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 12;

    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Fills the shared template once with 12 nulls, one for each data field.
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
    public FileSystemAudit(String alias){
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
        // The fourth classification level, 5, tells a file system audit apart from other resource
        // audits.
        setEvent(3,(byte)5);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileSystemAudit() { }
}
