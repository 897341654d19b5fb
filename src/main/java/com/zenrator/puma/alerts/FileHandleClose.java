package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * This class represents closing a resource handle through a close
 * call.
 */
public class FileHandleClose extends FileHandleAudit{
 
    /** Alert name for File Handle Close */
    public static final String NAME = "FileHandleClose";

    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 17;

    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Fills the shared template once with 17 nulls, one more than the parent, to hold ObjectServer
     * at index 16.
     */
    static
    {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /** Field name for ObjectServer */
    public static final String ObjectServer = "ObjectServer";

    /**
     * Constructor
     * @param alias indicator of the probe that generated the alert
     */
    public FileHandleClose(String alias){
        // Copied from this class's own 17-slot template, so index 16 exists for setObjectServer.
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
        // Adds a fifth classification level, value 1, after the four inherited from
        // FileHandleAudit.
        setEvent(4,(byte)1);
    }

    /*
     * Accessors for data in alert structure
     */
    public final void setObjectServer(String inObjectServer)
    {
        // An oversized value is only logged; the field keeps its old value and the caller is not
        // told.
        try{
            setData(16,inObjectServer);
        } catch (DataExceededException de){
            Log.exception("Alert",de);
        }
    }

    public final String _getObjectServer()
    {
        return (String) getData(16);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileHandleClose() { }
}
