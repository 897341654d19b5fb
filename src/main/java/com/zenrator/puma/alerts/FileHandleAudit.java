package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Base class of all handle audit related alerts.
 */
public class FileHandleAudit extends ResourceAudit
{
    /** Alert name for File Handle Audit */
    public static final String NAME = "FileHandleAudit";
    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 16;

    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Runs once when the class loads and fills the shared template with 16 nulls, one for each
     * data field.
     */
    static
    {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    // constants to access data structure
    public static final String DestinationProcessID = "DestinationProcessID";
    public static final String DestinationHandleID = "DestinationHandleID";
    public static final String SourceDomain = "SourceDomain";
    public static final String SourceAccount = "SourceAccount";

    /**
     * Constructor
     * @param alias indicator of the probe that generated the alert
     *
     */
    public FileHandleAudit(String alias){
        // A fresh array copied from the template; subclasses replace it with their own longer
        // array.
        data = initialData.toArray();
        
        

        setDetectionIP(detectingMachine);
        ComNodeInfo ni = ComNodeInfo.getInstance();
        if (ni != null)
            setInsertionIP(Integer.toString(ni.getMyUniqueId()));        
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // The unique id is computed only after the addresses, times, severity and alias are set.
        setUniqueId(computeUniqueId());

        // default event classification
        setEvent(0,(byte)1);
        // The classification here has four levels; subclasses add further positions under this
        // path.
        setEvent(1,(byte)3);
        setEvent(2,(byte)3);
        setEvent(3,(byte)8);
    }

    /*
     * Accessors for data in alert structure
     */
    public final void setDestinationProcessID(String inDestinationProcessID)
    {
        // A DataExceededException is logged and not rethrown, so an oversized value leaves the
        // field unchanged and the caller gets no signal.
        try{
            setData(15,inDestinationProcessID);
        } catch (DataExceededException de){
            Log.exception("Alert",de);
        }
    }

    public final void setDestinationHandleID(String inDestinationHandleID)
    {
        try{
            setData(14,inDestinationHandleID);
        } catch (DataExceededException de){
            Log.exception("Alert",de);
        }
    }

    public final void setSourceDomain(String inSourceDomain)
    {
        try{
            setData(13,inSourceDomain);
        } catch (DataExceededException de){
            Log.exception("Alert",de);
        }
    }

    public final void setSourceAccount(String inSourceAccount)
    {
        try{
            setData(12,inSourceAccount);
        } catch (DataExceededException de){
            Log.exception("Alert",de);
        }
    }

    /**
     * Fields 12 to 15 are the last slots of this class's 16; subclasses add their own fields
     * starting at 16.
     */
    public final String _getDestinationProcessID()
    {
        // Returns null when the field was never set, because the template fills every slot with
        // null.
        return (String) getData(15);
    }

    public final String _getDestinationHandleID()
    {
        return (String) getData(14);
    }

    public final String _getSourceDomain()
    {
        return (String) getData(13);
    }

    public final String _getSourceAccount()
    {
        return (String) getData(12);
    }



    /**
     * Internal constructor to be used by Factory
     */
    protected FileHandleAudit() { }
}
