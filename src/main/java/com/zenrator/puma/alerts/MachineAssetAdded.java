/*
 * Extends the machine asset alert with five string fields stored in slots 13 to 17 of an 18-slot
 * array, right after the 13 slots the parent uses. The constructor fills the shared local fields
 * and event codes. Each setter writes one slot through setData and logs and swallows a
 * DataExceededException, while each _get method casts the slot back to String.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class MachineAssetAdded extends MachineAsset
{
    protected MachineAssetAdded ()
    {}
    
    public static final String NAME = "MachineAssetAdded";
    public static final int NUMBER_OF_FIELDS = 18;
    private static ArrayList initialData = new ArrayList (NUMBER_OF_FIELDS);


    static
    {
        for (int i=0; i<NUMBER_OF_FIELDS; i++)
        {
            initialData.add (null);
        }
    }


    public MachineAssetAdded (String alias)
    {
        // Sized 18 here, not 13, since this constructor reaches only the empty parent constructor
        // and the extra fields need indices up to 17.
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
        // Position 4 is where the added, removed and updated asset alerts differ: 1 here, 3 and 2
        // in the others.
        setEvent (4, (byte) 1);
    }


    /**
     * Field names, spelled as in the matching setter and getter names.
     */
    public static final String Interfaces = "Interfaces";
    public static final String MachineType = "MachineType";
    public static final String BIOSVersion = "BIOSVersion";
    public static final String Locale = "Locale";
    public static final String Model = "Model";


    public final void setInterfaces (String Interfaces)
    {
        try
        {
            // Slot 17 is the last of the 18; on DataExceededException the error is logged under
            // the tag "Alert" and the caller gets no exception.
            setData (17, Interfaces);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final void setMachineType (String MachineType)
    {
        try
        {
            setData (16, MachineType);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final void setBIOSVersion (String BIOSVersion)
    {
        try
        {
            setData (15, BIOSVersion);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final void setLocale (String Locale)
    {
        try
        {
            setData (14, Locale);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final void setModel (String Model)
    {
        try
        {
            setData (13, Model);
        }
        catch (DataExceededException e)
        {
            Log.exception ("Alert", e);
        }
    }


    public final String _getInterfaces ()
    {
         // Cast to String; a slot filled with another type throws ClassCastException, and an unset
         // slot started as null.
         return ((String) getData (17));
    }


    public final String _getMachineType ()
    {
         return ((String) getData (16));
    }


    public final String _getBIOSVersion ()
    {
         return ((String) getData (15));
    }


    public final String _getLocale ()
    {
         return ((String) getData (14));
    }


    public final String _getModel ()
    {
         return ((String) getData (13));
    }
}
