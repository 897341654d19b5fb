/*
 * Builds an asset alert over 13 value slots, indices 0 to 12, copied as nulls from a static
 * template. Its four event codes 1, 5, 2, 2 at positions 0 to 3 are repeated by the added, removed
 * and updated asset alerts, which each add a fifth code.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class MachineAsset extends AssetManagement
{
    /**
     * Empty, so the subclass constructors, whose implicit super call reaches it, fill their own
     * arrays without this class writing first.
     */
    protected MachineAsset ()
    {}
    
    public static final String NAME = "MachineAsset";
    public static final int NUMBER_OF_FIELDS = 13;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public MachineAsset (String alias)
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
        setEvent (1, (byte) 5);
        setEvent (2, (byte) 2);
        setEvent (3, (byte) 2);
    }
}
