/*
 * Builds a denial alert whose values live in a 21-slot array copied from a static template of
 * nulls. The alias constructor stamps detection and insertion data, times, severity, alias and a
 * unique id. It then writes eight event codes at positions 0 to 7.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class LandAttackDenial extends CoreDenial
{
    protected LandAttackDenial ()
    {}
    
    public static final String NAME = "LandAttackDenial";
    public static final int NUMBER_OF_FIELDS = 21;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public LandAttackDenial (String alias)
    {
        // toArray returns a new array, so each alert gets its own slots and the shared template
        // stays all null.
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
        setEvent (6, (byte) 4);
        setEvent (7, (byte) 10);
    }
}
