/*
 * Builds a denial alert over a 21-slot value array copied from a static list of nulls. It then
 * records detection and insertion data, both times from the same timestamp, severity, alias, a
 * unique id and seven event codes at positions 0 to 6.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class LinkControlDenial extends Denial
{
    /**
     * Does no setup, so a subclass constructor that calls it gets no fields filled in by this
     * class.
     */
    protected LinkControlDenial ()
    {}
    
    public static final String NAME = "LinkControlDenial";
    public static final int NUMBER_OF_FIELDS = 21;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public LinkControlDenial (String alias)
    {
        data = initialData.toArray();


        // Initialize information that is available locally

        setDetectionIP (detectingMachine);

        ComNodeInfo cni = ComNodeInfo.getInstance ();
        if (cni != null)
        {
            setInsertionIP (Integer.toString (cni.getMyUniqueId()));
        }

        setInsertionTime (timestamp);
        setDetectionTime (timestamp);
        setSeverity (_severity);
        setToolAlias (alias);
        setUniqueId (computeUniqueId ());
        // event classification codes by position
        setEvent (0, (byte) 1);
        setEvent (1, (byte) 1);
        setEvent (2, (byte) 1);
        setEvent (3, (byte) 2);
        setEvent (4, (byte) 1);
        setEvent (5, (byte) 3);
        setEvent (6, (byte) 5);
    }
}
