package com.zenrator.core.datacenter;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

/**
 * <li>Title: WareHouseEnabledEvent</li>
 * <li>Description: A simple event to indicate to the engine that a new
 * update/delete is complete and the engine may now ask the warehouse
 * for information on alerts</li>
 */
public class WareHouseEnabledEvent
    implements StorableUdl
{
    public final static String WAREHOUSE_ENABLED_EVENT = "warehouse_enabled_event";

    /**
     * Carries no data; the element name alone signals the event.
     */
    public WareHouseEnabledEvent(){};

    public Udl toUdl()
    {
        // The element name alone carries the whole meaning; receivers match on this tag.
        Udl udl = new Udl(WAREHOUSE_ENABLED_EVENT);
        return udl;
    }
}
