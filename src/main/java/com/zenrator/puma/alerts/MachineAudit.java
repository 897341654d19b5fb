/*
 * Builds a machine audit alert over 12 value slots that start null, copied from a static template
 * on each construction. The alias constructor records the locally available fields, derives a
 * unique id and writes three event codes, 1, 3, 4, at positions 0 to 2.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class MachineAudit extends AuditAlert
{
    protected MachineAudit ()
    {}
    
    public static final String NAME = "MachineAudit";
    public static final int NUMBER_OF_FIELDS = 12;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public MachineAudit (String alias)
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
        // Computed after every other locally known field above has been set.
        setUniqueId (computeUniqueId ());
        // event classification codes by position
        setEvent (0, (byte) 1);
        setEvent (1, (byte) 3);
        setEvent (2, (byte) 4);
    }
}
