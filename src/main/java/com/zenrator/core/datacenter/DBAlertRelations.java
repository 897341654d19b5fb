package com.zenrator.core.datacenter;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.sql.Timestamp;

/**
 * A single parent/child alert relation to be stored in the database.
 */
public class DBAlertRelations implements StorableUdl
{
    /**
     * The static strings for udl field names.
     */
    public static final String INSERTION_TIME = "InsertionTime";
    /**
     * The parent uuid is stored under the name "uuid_" even though its accessors use the name
     * uuid_p.
     */
    public static final String UUID = "uuid_";
    public static final String UUID_C = "uuid_c";
    public static final String ALERT_RELATIONS = "alertrelations";

    /**
     * The manager name for this Udl object.
     */
    private String _manager = null;

    private long _uuid_ = 0;
    private long _uuid_c = 0;
    private Timestamp _insertionTime = null;

    /**
     * Creates an empty relation.
     */
    public DBAlertRelations( )
    {
        _manager = "";
        _uuid_ = 0;
        _uuid_c = 0;
    }

    /**
     * Method to get the ManagerName for this Udl
     *
     * @return The String ManagerName.
     */
    public String getManager()
    {
        return _manager;
    }

    /**
     * Method to set the ManagerName.
     *
     * @param manager The String ManagerName.
     */
    public void setManager(String manager)
    {
        _manager = manager;
    }

    public void setUuid_p(long uuid_p)
    {
       _uuid_ = uuid_p;
    }

    public long getUuid_p()
    {
        return _uuid_;
    }

    public void setUuid_c(long uuid_c)
    {
        _uuid_c = uuid_c;
    }

    public long getUuid_c()
    {
        return _uuid_c;
    }

    public void setInsertionTime(Timestamp insertionTime)
    {
       _insertionTime = insertionTime;
    }

    public Timestamp getInsertionTime()
    {
        return _insertionTime;
    }

    /**
     * Insertion time may be null if it was never set.
     */
    public Udl toUdl()
    {
        Udl udl = new Udl(ALERT_RELATIONS);

        udl.addAttribute(UUID, _uuid_);
        udl.addAttribute(UUID_C, _uuid_c);
        udl.addAttribute(INSERTION_TIME, _insertionTime);

        return udl;
    }

}
