/*
 * Holds one event's id, field names and field types as a node in a tree of DatabaseEntry objects.
 * Children sit in a fixed-size array: setHierarchyTreeSize creates it, putHierarchyEntry fills its
 * slots, and getEntry(byte[]) walks down the tree using one byte per level as the child index.
 */
package com.zenrator.core.database.sql2.hierarchyentrytreeinfo;

import com.zenrator.puma.util.hierarchyentrytree.HierarchyEntry;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.util.Arrays;

/**
 * Hierarchy entry carrying the event id, field names and field types of a database event.
 */
public class DatabaseEntry extends HierarchyEntry implements CvsVersionInterface
{

    /**
     * The CvsInfo for this class.  Used to obtain the CVS/SVN versioning
     * tag for logging purposes.
     */
    public static final CvsInfo VERSION = new CvsInfo(
                           "$Id: DatabaseEntry.java 23873 2011-03-14 18:40:48Z devuser $");

    public CvsInfo version()
    {
        return VERSION;
    }

    public String module()
    {
        return "DatabaseEntry";
    }

    /**
     * Child slots stay null until setHierarchyTreeSize runs, so getSubEntrySize reports 0 and the
     * index-based methods need the size set first.
     */
    private DatabaseEntry[] _hierarchyTree = null;
    private byte[] _eventId = null;
    private String[] _fieldNames = null;
    private int[] _fieldTypes = null;

    public Object tagPtr = null;

    protected DatabaseEntry(byte[] eventId, String[] fieldNames, int[] fieldTypes)
    {
        _eventId = eventId;
        _fieldNames = fieldNames;
        _fieldTypes = fieldTypes;
    }

    public void setHierarchyTreeSize(int i)
    {
        _hierarchyTree = new DatabaseEntry[i];
    }

    /**
     * Entries of any other HierarchyEntry type are dropped silently, leaving the slot null.
     */
    public void putHierarchyEntry(int i, HierarchyEntry he)
    {
        if (he instanceof DatabaseEntry)
        {
            _hierarchyTree[i] = (DatabaseEntry) he;
        }
    }

    public HierarchyEntry getEntry(int i)
    {
        return _hierarchyTree[i];
    }

    @Override
    public DatabaseEntry getParent()
    {
        return (DatabaseEntry) super.getParent();
    }

    public byte[] getEventId()
    {
        return _eventId;
    }

    public String[] getFieldNames()
    {
        return _fieldNames;
    }

    public int[] getFieldTypes()
    {
        return _fieldTypes;
    }

    public int getSubEntrySize()
    {
        if (_hierarchyTree == null)
        {
            return 0;
        }

        return _hierarchyTree.length;
    }

    /**
     * Descent begins at index 1, so the list's first byte is never read as a child index.
     */
    public DatabaseEntry getEntry(byte[] locationList)
    {
        return getEntry(locationList, 1);
    }

    private DatabaseEntry getEntry(byte[] locationList, int depthInList)
    {
        try
        {
            // Stops at the end of the list or at a zero or negative byte and returns the node
            // reached; {x, 2, 0, 5} returns child 2 of this node. Byte values above 127 read as
            // negative in Java and also stop the walk.
            if(depthInList >= locationList.length || locationList[depthInList] <= 0)
            {
                return this;
            }

            return _hierarchyTree[locationList[depthInList]].getEntry(locationList, depthInList + 1);
        }
        catch(Throwable t)
        {
            // Reached on an out-of-range index, an unset child array or an empty slot; the failure
            // is logged with the list and depth, and null is returned instead of throwing.
            StringBuilder s = new StringBuilder("Unable to get DatabaseEntry: ");
            s.append(_name);
            s.append(Arrays.toString(locationList));
            s.append("   depth: ");
            s.append(depthInList);
            s.append(" ");

            Log.warning(this, new Object[]{s,t});
            return null;
        }
    }
}
