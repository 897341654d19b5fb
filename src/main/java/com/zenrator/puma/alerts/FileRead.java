package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * All file read attempts and operations are covered by this class.
 */
public class FileRead extends FileAudit
{
    /** Alert name for File Read */
    public static final String NAME = "FileRead";
    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 26;

    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Fills the shared template once with 26 nulls, one for each data field.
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
    public FileRead(String alias){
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
        setUniqueId(computeUniqueId());

        // default event classification
        setEvent(0,(byte)1);
        setEvent(1,(byte)3);
        setEvent(2,(byte)3);
        setEvent(3,(byte)2);
        // A fifth classification level, value 1, is added under the file audit path.
        setEvent(4,(byte)1);
    }
    
    /**
     * Internal constructor to be used by Factory
     */
    protected FileRead() { }
}
