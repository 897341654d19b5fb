package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Access to execute applications is covered by this class.
 */
public class FileExecute extends FileRead
{
    /** Alert name for File Execute */
    public static final String NAME = "FileExecute";
    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 26;

    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Runs once when the class loads, so every instance starts from the same template of
     * NUMBER_OF_FIELDS nulls, here 26.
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
    public FileExecute(String alias){
        // Each alert gets its own array copy of the template, so setting a field never changes the
        // shared list or another alert.
        data = initialData.toArray();
        
        

        setDetectionIP(detectingMachine);
        ComNodeInfo ni = ComNodeInfo.getInstance();
        if (ni != null)
            setInsertionIP(Integer.toString(ni.getMyUniqueId()));        
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // The unique id is computed after the other fields are set, so it sees them already filled
        // in.
        setUniqueId(computeUniqueId());

        // default event classification
        setEvent(0,(byte)1);
        // The values at positions 0 to 5 give this alert's default classification and can be
        // changed later.
        setEvent(1,(byte)3);
        setEvent(2,(byte)3);
        setEvent(3,(byte)2);
        setEvent(4,(byte)1);
        setEvent(5,(byte)1);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileExecute() { }
}
