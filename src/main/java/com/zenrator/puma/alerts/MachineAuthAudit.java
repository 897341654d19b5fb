/*
 * Builds a machine authentication audit alert over 22 null-initialised slots, indices 0 to 21. Its
 * event codes 1, 3, 2, 4 at positions 0 to 3 are repeated by the ticket, ticket failure and
 * disable alerts. Each of these adds a fifth code, and the two ticket alerts also add fields from
 * slot 22 on.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class MachineAuthAudit extends AuthAudit
{
    /**
     * Empty, so the subclass constructors reach it through their implicit super call and build
     * their own arrays.
     */
    protected MachineAuthAudit ()
    {}
    
    public static final String NAME = "MachineAuthAudit";
    public static final int NUMBER_OF_FIELDS = 22;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public MachineAuthAudit (String alias)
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
        setEvent (1, (byte) 3);
        setEvent (2, (byte) 2);
        setEvent (3, (byte) 4);
    }
}
