package com.zenrator.core.datacenter;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * A child alert together with its parent alert uuids.
 */
public class AlertRelationSet implements StorableUdl
{
    /**
     * The static strings for udl field names.
     */
    public static final String INSERTION_TIME = "InsertionTime";
    public static final String PARENT_UUIDS = "parents";
    public static final String UUID_C = "uuid_c";
    public static final String ALERT_RELATIONS = "alertrelations";

    /**
     * The manager name for this Udl object.
     */
    private String _manager = null;

    /**
     * This stays null until set, and toUdl passes it along unchanged even when null.
     */
    private Vector <String> _parents = null;

    private long _uuid_c = 0;
    private Timestamp _insertionTime = null;

  /**
     * Creates an empty relation set.
     */
    public AlertRelationSet( )
    {
        _manager = "";
        _parents = null;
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

    /**
     * The vector is stored by reference, not copied.
     */
    public void setParentVector(Vector<String> parents)
    {
        _parents = parents;
    }

    public Vector<String> getParentVector()
    {
        return _parents;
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
     * The element name is the same "alertrelations" one used by DBAlertRelations, but here it
     * carries parents and no uuid_.
     */
    public Udl toUdl()
    {
        Udl udl = new Udl(ALERT_RELATIONS);

        udl.addAttribute(PARENT_UUIDS, _parents );
        udl.addAttribute(UUID_C, _uuid_c);
        udl.addAttribute(INSERTION_TIME, _insertionTime);

        return udl;
    }

}
