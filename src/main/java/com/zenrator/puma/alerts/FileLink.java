package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Creation of a link is covered by this class.
 */
public class FileLink extends FileWrite
{
    /** Alert name for File Link */
    public static final String NAME = "FileLink";
    /** Total number of data fields */
    public static final int NUMBER_OF_FIELDS = 27;

    // template of empty fields copied into every new alert
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    /**
     * Fills the shared template once with 27 nulls, one more than the 26 of the parent, for
     * LinkName.
     */
    static
    {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /** Field name for LinkName */
    public static final String LinkName = "LinkName";

    /**
     * Constructor
     * @param alias indicator of the probe that generated the alert
     */
    public FileLink(String alias){
        // Copied from the 27-slot template so index 26 is valid for setLinkName.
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
        setEvent(4,(byte)2);
        // Adds a sixth classification level, value 6, after the five-level write path.
        setEvent(5,(byte)6);
    }

    /*
     * Accessors for data in alert structure
     */
    public final void setLinkName(String inLinkName)
    {
        try{
            // LinkName goes in the last slot, index 26; an oversized value is only logged and the
            // caller is not told.
            setData(26,inLinkName);
        } catch (DataExceededException de){
            Log.exception("Alert",de);
        }
    }

    public final String _getLinkName()
    {
        return (String) getData(26);
    }

    /**
     * Internal constructor to be used by Factory
     */
    protected FileLink() { }
}
