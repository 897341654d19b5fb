package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Adds a thirteenth field, Manufacturer, at index 12 to Asset's 12 fields, with taxonomy vector
 * 1,5,2.
 */
public class AssetManagement extends Asset {
    public static final String NAME = "AssetManagement";
    public static final int NUMBER_OF_FIELDS = 13;
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }
    /**
     * This is only a field name string; the setter and getter use index 12 directly.
     */
    public static final String Manufacturer = "Manufacturer";


    protected AssetManagement() {
    }



    /**
     * Constructor (to instantiate an alert of this type).
     *
     * @param alias String
     */
    public AssetManagement(String alias) {
        // 13 slots, so index 12 is valid for the Manufacturer accessors.
        data = initialData.toArray();

        setDetectionIP(detectingMachine);

        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        if (comNodeInfo != null)
            // insert the unique id instead of the IP
            setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        setUniqueId(computeUniqueId());
        // event field taxonomy vector
        setEvent(0, (byte)1);
        setEvent(1, (byte)5);
        setEvent(2, (byte)2);
    } //Constructor

    /**
     * Setter: Manufacturer
     *
     * @param Manufacturer String
     */
    public final void setManufacturer(String Manufacturer) {
        try {
            // A value too large for the field is logged and not stored; the caller is not told.
            setData(12, Manufacturer);
        }
        catch (DataExceededException e) {
                Log.exception("Alert", e);
        }
    } //end setManufacturer(String Manufacturer)

    /**
     * Getter: Manufacturer
     *
     * @return String Manufacturer
     */
    public final String _getManufacturer() {
        // Throws ClassCastException if index 12 was set to a non-String through the generic
        // setters.
        return (String)getData(12);
    }

} //Class: AssetManagement
