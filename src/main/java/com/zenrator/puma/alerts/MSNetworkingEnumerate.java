/*
 * Builds an enumeration alert over a 21-slot value array that each instance copies from a static
 * list of nulls. The alias constructor records what is known locally, derives a unique id and
 * writes eight event codes at positions 0 to 7.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class MSNetworkingEnumerate extends Enumerate
{
    protected MSNetworkingEnumerate ()
    {}
    
    public static final String NAME = "MSNetworkingEnumerate";
    public static final int NUMBER_OF_FIELDS = 21;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        // Fills the template with exactly NUMBER_OF_FIELDS nulls; the list's size, not its
        // capacity, sets the length of every copied array.
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public MSNetworkingEnumerate (String alias)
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
        setEvent (2, (byte) 3);
        setEvent (3, (byte) 2);
        setEvent (4, (byte) 1);
        setEvent (5, (byte) 2);
        setEvent (6, (byte) 2);
        setEvent (7, (byte) 4);
    }
}
