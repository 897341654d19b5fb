/*
 * Builds an access alert with a 21-slot value array taken from a template of nulls, then fills the
 * locally known fields and seven event codes. The codes match those of the link control denial
 * alert except at position 5, where this one writes 1 instead of 3.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class LinkControlAccess extends Access
{
    protected LinkControlAccess ()
    {}
    
    public static final String NAME = "LinkControlAccess";
    public static final int NUMBER_OF_FIELDS = 21;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public LinkControlAccess (String alias)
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
        // The unique id is computed only after the preceding fields have been set.
        setUniqueId (computeUniqueId ());
        // event classification codes by position
        setEvent (0, (byte) 1);
        setEvent (1, (byte) 1);
        setEvent (2, (byte) 1);
        setEvent (3, (byte) 2);
        setEvent (4, (byte) 1);
        setEvent (5, (byte) 1);
        setEvent (6, (byte) 5);
    }
}
