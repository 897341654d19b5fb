package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Moves of files and their contents are covered by this class.
 */
public class FileMove extends FileWrite
{
    /** Alert name for File Move */
    public static final String NAME = "FileMove";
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
    public FileMove(String alias){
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
        // The unique id is computed after the other header fields are set.
        setUniqueId(computeUniqueId());

        // default event classification
        setEvent(0,(byte)1);
        setEvent(1,(byte)3);
        setEvent(2,(byte)3);
        setEvent(3,(byte)2);
        setEvent(4,(byte)2);
        // A sixth classification level, value 3, tells a move apart from other write alerts.
        setEvent(5,(byte)3);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileMove() { }
}
