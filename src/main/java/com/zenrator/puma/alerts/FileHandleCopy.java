package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * File handle copies are covered by this class.
 */
public class FileHandleCopy extends FileHandleAudit{
 
    /** Alert name for File Handle Copy */
    public static final String NAME = "FileHandleCopy";

    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 18;

    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Fills the shared template once with 18 nulls, two more than the parent, for the source
     * handle and source process fields.
     */
    static
    {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }


    /** Field name for SourceProcessID */
    public static final String SourceProcessID = "SourceProcessID";
    /** Field name for SourceHandleID */
    public static final String SourceHandleID = "SourceHandleID";

    /**
     * Constructor
     * @param alias indicator of the probe that generated the alert
     */
    public FileHandleCopy(String alias){
        // Copied from the 18-slot template so indices 16 and 17 are valid.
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
        setEvent(3,(byte)8);
        // Adds a fifth classification level, value 2, under the handle audit path.
        setEvent(4,(byte)2);
    }

    /*
     * Accessors for data in alert structure
     */
    public final void setSourceProcessID(String inSourceProcessID)
    {
        try{
            // The source process id is stored at index 17, the last slot, and the handle id at 16.
            setData(17,inSourceProcessID);
        } catch (DataExceededException de){
            // The exception is logged and swallowed, so the caller cannot tell the value was not
            // stored.
            Log.exception("Alert",de);
        }
    }

    public final void setSourceHandleID(String inSourceHandleID)
    {
        try{
            setData(16,inSourceHandleID);
        } catch (DataExceededException de){
            Log.exception("Alert",de);
        }
    }

    public final String _getSourceProcessID()
    {
        return (String) getData(17);
    }

    public final String _getSourceHandleID()
    {
        return (String) getData(16);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileHandleCopy() { }
}
