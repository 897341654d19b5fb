/*
 * Builds a network audit alert over 21 value slots that start null, copied from a static template
 * for each instance. The alias constructor fills the local detection and insertion data, times,
 * severity, alias and unique id. It then writes five event codes, 1, 3, 3, 1, 2, at positions 0 to
 * 4.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class LinkControlTrafficAudit extends NetworkAudit
{
    protected LinkControlTrafficAudit ()
    {}
    
    public static final String NAME = "LinkControlTrafficAudit";
    public static final int NUMBER_OF_FIELDS = 21;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public LinkControlTrafficAudit (String alias)
    {
        data = initialData.toArray();


        // Initialize information that is available locally

        setDetectionIP (detectingMachine);

        ComNodeInfo cni = ComNodeInfo.getInstance ();
        if (cni != null)
        {
            setInsertionIP (Integer.toString (cni.getMyUniqueId()));
        }

        // Insertion and detection times both come from the one inherited timestamp.
        setInsertionTime (timestamp);
        setDetectionTime (timestamp);
        setSeverity (_severity);
        setToolAlias (alias);
        setUniqueId (computeUniqueId ());
        // event classification codes by position
        setEvent (0, (byte) 1);
        setEvent (1, (byte) 3);
        setEvent (2, (byte) 3);
        setEvent (3, (byte) 1);
        setEvent (4, (byte) 2);
    }
}
