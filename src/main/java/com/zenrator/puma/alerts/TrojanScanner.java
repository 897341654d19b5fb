/*
 * Builds a scan alert that carries a Trojan name. The constructor fills a fresh 22-slot array with
 * detection and insertion details, alias, unique id and eight event bytes. The name is then stored
 * in and read from slot 21, the last slot. Storage failures are logged rather than thrown, so
 * callers of the setter never see them.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * TrojanScanner
 * A scan that detected a threat of a trojan inflicting a host.
 *
 */
public class TrojanScanner extends Scan {
    public final static int NUMBER_OF_FIELDS = 22;
    public final static String NAME = "TrojanScanner";
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    public final static String TrojanName = "TrojanName";

    public TrojanScanner(String alias) {
        // initialize the data array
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
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 3);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 2);
        setEvent(6, (byte) 3);
        setEvent(7, (byte) 1);
    }

    protected TrojanScanner() {
    }

    /**
     * Inside this method the parameter TrojanName hides the static constant of the same name, so
     * the value passed in is what gets stored.
     */
    public final void setTrojanName(String TrojanName) {
        try {
            setData(21, TrojanName);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * The cast throws ClassCastException if slot 21 holds something other than a String.
     */
    public final String _getTrojanName() {
        return (String) (getData(21));
    }

}
