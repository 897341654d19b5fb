/*
 * Builds a user asset alert on AssetManagement with a 16-slot data array. The constructor records
 * the detection and insertion details, alias and unique id and writes four event bytes. Three
 * final setter and getter pairs store display name, DN and domain name in slots 15, 14 and 13, the
 * last three slots. Each setter logs a DataExceededException under the "Alert" tag instead of
 * passing it on.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * The class that tracks all the information related to User
 *
 */
public class UserAsset extends AssetManagement {
    public final static int NUMBER_OF_FIELDS = 16;
    public final static String NAME = "UserAsset";
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     * These constants hold the field names as strings. Inside the setters, the parameters with the
     * same names hide them.
     */
    public final static String DisplayName = "DisplayName";
    public final static String DomainName = "DomainName";
    public final static String DN = "DN";

    public UserAsset(String alias) {        
        data = initialData.toArray();

        setDetectionIP(detectingMachine);
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        if (comNodeInfo != null)
            setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);

        setUniqueId(computeUniqueId());

        // event descriptors
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 5);
        setEvent(2, (byte) 2);
        setEvent(3, (byte) 3);
    }

    protected UserAsset() {
    }

    /**
     * With NUMBER_OF_FIELDS at 16, index 15 is the last slot. A failed write is only logged, so
     * the caller cannot tell it was dropped.
     */
    public final void setDisplayName(String DisplayName) {
        try {
            setData(15, DisplayName);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    public final void setDN(String DN) {
        try {
            setData(14, DN);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    public final void setDomainName(String DomainName) {
        try {
            setData(13, DomainName);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * Each getter casts its slot to String, so a non-String value there raises ClassCastException.
     */
    public final String _getDisplayName() {
        return (String) (getData(15));
    }

    public final String _getDN() {
        return (String) (getData(14));
    }

    public final String _getDomainName() {
        return (String) (getData(13));
    }

}
