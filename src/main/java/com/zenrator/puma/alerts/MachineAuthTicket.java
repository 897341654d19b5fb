/*
 * Adds three string fields to the machine authentication audit alert, stored in slots 22 to 24 of
 * a 25-slot array just past the parent's 22. The constructor fills the shared local fields and
 * five event codes. Each setter writes one slot via setData and logs any DataExceededException
 * instead of throwing, and each _get method casts the slot to String.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class MachineAuthTicket extends MachineAuthAudit
{
    protected MachineAuthTicket ()
    {}
    
    public static final String NAME = "MachineAuthTicket";
    public static final int NUMBER_OF_FIELDS = 25;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public MachineAuthTicket (String alias)
    {
        // A fresh 25-slot copy, so indices 22 to 24 exist for the setters below.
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
        // Position 4 holds 8 here, against 9 for the failure alert and 5 for the disable alert.
        setEvent (4, (byte) 8);
    }


    public static final String LogonType = "LogonType";
    public static final String AuthPackage = "AuthPackage";
    public static final String LogonProcess = "LogonProcess";


    public final void setLogonType (String LogonType)
    {
        try
        {
            // Slot 24 is the last of the 25; failures are logged under the tag "Alert" and
            // swallowed.
            setData (24, LogonType);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final void setAuthPackage (String AuthPackage)
    {
        try
        {
            setData (23, AuthPackage);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final void setLogonProcess (String LogonProcess)
    {
        try
        {
            setData (22, LogonProcess);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final String _getLogonType ()
    {
         // Cast to String; a slot holding another type throws ClassCastException.
         return ((String) getData (24));
    }


    public final String _getAuthPackage ()
    {
         return ((String) getData (23));
    }


    public final String _getLogonProcess ()
    {
         return ((String) getData (22));
    }
}
