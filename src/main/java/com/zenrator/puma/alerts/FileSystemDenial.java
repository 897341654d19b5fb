package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Denial of access to any file system is covered by this class, regardless
 * of action.
 */
public class FileSystemDenial extends Denial
{
    /** Alert name for File System Denial */
    public static final String NAME = "FileSystemDenial";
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
    public FileSystemDenial(String alias){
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
        // The unique id is computed after the header fields are set.
        setUniqueId(computeUniqueId());

        // default event classification
        setEvent(0,(byte)1);
        setEvent(1,(byte)1);
        setEvent(2,(byte)1);
        setEvent(3,(byte)2);
        setEvent(4,(byte)1);
        setEvent(5,(byte)3);
        // Seven levels; position 5 holds 3 where FileSystemAccess has 1, and that is the only
        // difference between them.
        setEvent(6,(byte)8);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileSystemDenial() { }
}
