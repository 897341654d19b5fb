/*
 * Extends the machine authentication audit alert with five fields in slots 22 to 26 of a 27-slot
 * array. Three are the ticket alert's string fields at the same indices, plus a string reason at
 * 25 and an Integer count at 26. It declares its own severity of 4, used by its constructor, and
 * writes event code 9 at position 4. Setters log and swallow DataExceededException; getters cast
 * the stored slot back.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class MachineAuthTicketFailure extends MachineAuthAudit
{
    protected MachineAuthTicketFailure ()
    {}
    
    public static final String NAME = "MachineAuthTicketFailure";
    public static final int NUMBER_OF_FIELDS = 27;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);
    /**
     * Hides the inherited _severity, so the setSeverity call in this constructor passes 4, while
     * superclass code that names _severity still sees its own field.
     */
    protected static Integer _severity = new Integer (4);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public MachineAuthTicketFailure (String alias)
    {
        // A fresh 27-slot copy of the template, so every index up to 26 is present.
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
        setEvent (4, (byte) 9);
    }


    public static final String FailureCount = "FailureCount";
    public static final String FailureReason = "FailureReason";
    public static final String LogonType = "LogonType";
    public static final String AuthPackage = "AuthPackage";
    public static final String LogonProcess = "LogonProcess";


    public final void setFailureCount (Integer FailureCount)
    {
        try
        {
            // Slot 26 is the last of 27; a DataExceededException is logged under "Alert" and not
            // rethrown.
            setData (26, FailureCount);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final void setFailureReason (String FailureReason)
    {
        try
        {
            setData (25, FailureReason);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final void setLogonType (String LogonType)
    {
        try
        {
            // Same slot 24 as in the ticket alert, so both classes lay out their shared fields
            // alike.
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


    public final Integer _getFailureCount ()
    {
         // Cast to Integer rather than String, matching setFailureCount; a slot filled with
         // another type throws ClassCastException.
         return ((Integer) getData (26));
    }


    public final String _getFailureReason ()
    {
         return ((String) getData (25));
    }


    public final String _getLogonType ()
    {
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
