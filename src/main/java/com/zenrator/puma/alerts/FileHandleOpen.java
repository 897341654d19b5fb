package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Opening of file handles is covered by this class.
 */
public class FileHandleOpen extends FileHandleAudit{
 
    /** Alert name for File Handle Open */
    public static final String NAME = "FileHandleOpen";
    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 17;
    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Fills the shared template once with 17 nulls, one more than the parent, for OperationID at
     * index 16.
     */
    static
    {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /** Field name for OperationID */
    public static final String OperationID = "OperationID";

    /**
     * Constructor
     * @param alias indicator of the probe that generated the alert
     */
    public FileHandleOpen(String alias){
        // Copied from the 17-slot template so index 16 exists.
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
        // Adds a fifth classification level, value 3, under the handle audit path.
        setEvent(4,(byte)3);
    }

    /*
     * Accessors for data in alert structure
     */
    public final void setOperationID(String inOperationID)
    {
        try{
            // An oversized value is only logged; the field keeps its previous value.
            setData(16,inOperationID);
        } catch (DataExceededException de){
            Log.exception("Alert",de);
        }
    }

    public final String _getOperationID()
    {
        return (String) getData(16);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileHandleOpen() { }
}
