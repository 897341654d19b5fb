/*
 * Routes posted objects by runtime type to one of four listener lists and calls each listener in
 * that list, in registration order, on the caller's thread. registerListener wraps a listener in a
 * GenericPump before adding it, while registerBlockingListener adds it as is; both file it by name
 * and into the lists chosen by its type bytes. getPumpStatus reads the named entries back to
 * report counters for pumps only. The lists are copy-on-write, so a registration during a post
 * does not disturb the loop already running.
 */
package com.zenrator.core.datacenter;

import com.zenrator.core.genericpump.GenericPump;
import com.zenrator.core.genericpump.GenericPumpMaster;
import com.zenrator.core.users.UserUIDChange;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.UniqueNodeIdentifier;
import com.zenrator.util.logging.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches posted data to the DataListeners registered for its type.
 */
public class DataCenter implements DataListener, AlertListener, GenericPumpMaster, CvsVersionInterface
{
    /**
     * The static String which identifies the class in the logs.
     */
    public static final String MODULE = "DataCenter";

    /**
     * The CvsInfo for this class.  Used to obtain the CVS/SVN versioning
     * tag for logging purposes.
     */
    public static final CvsInfo VERSION = new CvsInfo(
                           "$Id: DataCenter.java 23873 2011-03-14 18:40:48Z devuser $");

    /**
     * Type bytes accepted in the type array of the register methods; each one selects the list a
     * listener joins.
     */
    public static final byte ALERT_LISTENER = 0x00;

    public static final byte DB_NON_ALERT_DATA = 0x01;

    public static final byte WAREHOUSE_ENABLED_EVENT = 0x02;

    public static final byte FORENSIC_DB_DATA = 0x03;

    public static final String PROCESSED = "Processed: ";
    public static final String AVERAGE_TIME = " AverageTime: ";
    public static final String WAITING = " Waiting: ";
    public static final String DROPPED = " Dropped: ";

    /**
     * Maps name to the registered listener, which is a GenericPump when it came through
     * registerListener; only getPumpStatus reads it.
     */
    private final ConcurrentMap<String, DataListener> _registeredDataListeners = new ConcurrentHashMap<String, DataListener>();

    private final List<DataListener> _validAlertLocations = new CopyOnWriteArrayList<DataListener>();
    private final List<DataListener> _validDBNonAlertDataLocations = new CopyOnWriteArrayList<DataListener>();
    private final List<DataListener> _validWHEnabledEventLocations = new CopyOnWriteArrayList<DataListener>();
    private final List<DataListener> _validForensicDBDataLocations = new CopyOnWriteArrayList<DataListener>();

    /**
     * Get the CvsInfo object to determine version information.
     *
     * @return The CvsInfo object containing versioning information.
     */
    public CvsInfo version()
    {
        return VERSION;
    }

    /**
     * Get the module identifier.
     *
     * @return The module identifier.
     */
    public String module()
    {
        return MODULE;
    }

    @Override
    public void postData(Object o)
    {
        // Checks run in order and the first match wins; any other type is dropped with no log.
        // DBAlertRelations goes to the non-alert list, while AlertRelationSet goes to the forensic
        // list.
        if (o instanceof Alert)
        {
            postAlert((Alert) o);
        }
        else if (o instanceof DBAlertRelations)
        {
            postDBNonAlertData(o);
        }
        else if (o instanceof DBRuleSubscriptions)
        {
            postDBNonAlertData(o);
        }
        else if (o instanceof RuleModification)
        {
            postDBNonAlertData(o);
        }
        else if (o instanceof UserUIDChange)
        {
            postDBNonAlertData(o);
        }
        else if (o instanceof UniqueNodeIdentifier)
        {
            postDBNonAlertData(o);
        }
        else if (o instanceof WareHouseEnabledEvent)
        {
            postWareHouseEnabledEvent(o);
        }
        else if (o instanceof AlertRelationSet)
        {
            postForensicDBData(o);
        }

    }

    /**
     * Passes the alert to every listener in the alert list; an exception from one listener stops
     * delivery to the rest.
     */
    public void postAlert(Alert a)
    {
        for (DataListener dl : _validAlertLocations)
        {
            dl.postData(a);
        }
    }

    public void postDBNonAlertData(Object o)
    {
        for (DataListener dl : _validDBNonAlertDataLocations)
        {
            dl.postData(o);
        }
    }

    public void postWareHouseEnabledEvent(Object o)
    {
        for (DataListener dl : _validWHEnabledEventLocations)
        {
            dl.postData(o);
        }
    }

    public void postForensicDBData(Object o)
    {
        for (DataListener dl : _validForensicDBDataLocations)
        {
            dl.postData(o);
        }
    }

    /**
     * max_size, configdir and purge are only handed to the GenericPump constructor.
     */
    public void registerListener(String name, int max_size, DataListener listener, byte[] type, String configdir, boolean purge)
    {
        if (Log.test(this, 8))
        {
            Log._8_mode_debug(this, "DataCenter registering " + name + " as types: " + Arrays.toString(type) + " purge: " + purge);
        }

        // A null listener is logged above but never registered.
        if (listener == null)
        {
            return;
        }

        GenericPump pump = new GenericPump(listener,
                max_size, name, configdir, purge);

        _registeredDataListeners.put(name, pump);

        // Each byte adds the pump to one list: {0x00, 0x01} makes it receive alerts and non-alert
        // DB data. A repeated byte adds it twice, so it receives each object twice, and unknown
        // bytes are ignored.
        for (int i = 0; i < type.length; i++)
        {
            switch (type[i])
            {
                case ALERT_LISTENER:
                    _validAlertLocations.add(pump);
                    break;
                case DB_NON_ALERT_DATA:
                    _validDBNonAlertDataLocations.add(pump);
                    break;
                case WAREHOUSE_ENABLED_EVENT:
                    _validWHEnabledEventLocations.add(pump);
                    break;
                case FORENSIC_DB_DATA:
                    _validForensicDBDataLocations.add(pump);
                    break;
                default:
                    break;
            }
        }
    }

    public void registerBlockingListener(String name, DataListener listener, byte[] type)
    {
        if (Log.test(this, 8))
        {
            Log._8_mode_debug(this, "DataCenter registering " + name + " as types: " + Arrays.toString(type));
        }

        if (listener == null)
        {
            return;
        }

        //add it to the map
        _registeredDataListeners.put(name, listener);

        // Same filing as registerListener, but the listener itself is stored, so postData calls it
        // directly on the posting thread and getPumpStatus leaves it out.
        for (int i = 0; i < type.length; i++)
        {
            switch (type[i])
            {
                case ALERT_LISTENER:
                    _validAlertLocations.add(listener);
                    break;
                case DB_NON_ALERT_DATA:
                    _validDBNonAlertDataLocations.add(listener);
                    break;
                case WAREHOUSE_ENABLED_EVENT:
                    _validWHEnabledEventLocations.add(listener);
                    break;
                case FORENSIC_DB_DATA:
                    _validForensicDBDataLocations.add(listener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a new map from name to status string on each call; iteration runs over the concurrent
     * key set, so names registered meanwhile may or may not appear.
     */
    public HashMap getPumpStatus()
    {
        HashMap pumpMap = new HashMap();
        String name;
        DataListener dl;
        GenericPump gp;

        Iterator i = null;
        Set<String> keys = _registeredDataListeners.keySet();
        if (keys != null)
        {
            i = keys.iterator();
        }

        if (i != null)
        {
            while(i.hasNext())
            {
                name = (String) i.next();
                dl = _registeredDataListeners.get(name);
                // Only pumps report, so listeners from registerBlockingListener are skipped. A
                // pump's entry reads like Processed: 10 AverageTime: 2 Waiting: 0 Dropped: 1, with
                // the values taken from its getters.
                if (dl instanceof GenericPump)
                {
                    gp = (GenericPump) dl;
                    String status = PROCESSED + gp.getAlertCount() + AVERAGE_TIME + gp.getAverageProcessTime() +
                            WAITING + gp.getQueueLength() + DROPPED + gp.getDropCount();
                    pumpMap.put(name, status);
                }
            }
        }

        return pumpMap;
    }
    

}
