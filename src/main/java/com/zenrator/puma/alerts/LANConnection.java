/*
 * Builds one kind of alert record whose values sit in a per-instance array of 15 slots. A static
 * template of 15 nulls is copied for each new alert. The alias constructor then fills the fields
 * known on this machine and writes the event codes 1, 3, 3, 3, 1 at positions 0 to 4.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class LANConnection extends NetworkConnectionAudit
{
    protected LANConnection ()
    {}
    
    public static final String NAME = "LANConnection";
    public static final int NUMBER_OF_FIELDS = 15;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public LANConnection (String alias)
    {
        data = initialData.toArray();


        // Initialize information that is available locally

        setDetectionIP (detectingMachine);

        ComNodeInfo cni = ComNodeInfo.getInstance ();
        if (cni != null)
        {
            // Skipped when no node info exists, which leaves the insertion slot null.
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
        setEvent (2, (byte) 3);
        setEvent (3, (byte) 3);
        setEvent (4, (byte) 1);
    }
}
