/*
 * Builds the disable variant of the machine authentication audit alert with the parent's 22 slots
 * and no added fields. Each instance copies a static list of 22 nulls. The constructor then
 * records the locally known values, derives a unique id and writes codes 1, 3, 2, 4, 5 at
 * positions 0 to 4.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class MachineDisable extends MachineAuthAudit
{
    protected MachineDisable ()
    {}
    
    public static final String NAME = "MachineDisable";
    public static final int NUMBER_OF_FIELDS = 22;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public MachineDisable (String alias)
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
        // Uses the inherited _severity, unlike the ticket failure alert, which declares its own.
        setSeverity (_severity);
        setToolAlias (alias);
        setUniqueId (computeUniqueId ());
        // event classification codes by position
        setEvent (0, (byte) 1);
        setEvent (1, (byte) 3);
        setEvent (2, (byte) 2);
        setEvent (3, (byte) 4);
        setEvent (4, (byte) 5);
    }
}
