/*
 * Turns an alert definition into a DatabaseEntry by looking up its event id by name in the data
 * dictionary, then the field names and type ids for that id.
 */
package com.zenrator.core.database.sql2.hierarchyentrytreeinfo;

import com.zenrator.puma.tools.AlertDefinition;
import com.zenrator.puma.tools.UdlDataDictionary;
import com.zenrator.puma.util.hierarchyentrytree.HierarchyEntry;
import com.zenrator.puma.util.hierarchyentrytree.TreeNodeBuilder;

/**
 * Builds DatabaseEntry tree nodes from alert definitions and the data dictionary.
 */
public class TreeNodeBuilderForDatabase implements TreeNodeBuilder
{

    /**
     * Arrays created here have the runtime type DatabaseEntry[], so storing any other
     * HierarchyEntry kind in them throws ArrayStoreException.
     */
    public HierarchyEntry[] getNewArray(int size)
    {
        return new DatabaseEntry[size];
    }

    public HierarchyEntry getTreeNode(AlertDefinition alertDefinition, UdlDataDictionary datadictionary)
    {
        // Get the AlertDefinition name so we can lookup the event ID
        String name = alertDefinition.getName();

        byte[] eventId = datadictionary.getEventIDByName(name);
        String[] fieldNames = datadictionary.getFieldNames(eventId);
        int[] fieldTypes = datadictionary.getFieldTypeIDs(eventId);

        // Missing dictionary results become empty arrays, so the entry never holds a null array.
        if (eventId == null)
        {
            eventId = new byte[0];
        }

        if (fieldNames == null)
        {
            fieldNames = new String[0];
        }

        if (fieldTypes == null)
        {
            fieldTypes = new int[0];
        }

        // Each array is copied into a new one, so the entry does not share the dictionary's arrays
        // and later writes on either side don't reach the other.
        byte[] newEventId = new byte[eventId.length];
        System.arraycopy(eventId, 0, newEventId, 0, eventId.length);

        String[] newFieldNames = new String[fieldNames.length];
        System.arraycopy(fieldNames, 0, newFieldNames, 0, fieldNames.length);

        int[] newFieldTypes = new int[fieldTypes.length];
        System.arraycopy(fieldTypes, 0, newFieldTypes, 0, fieldTypes.length);

        return new DatabaseEntry(newEventId, newFieldNames, newFieldTypes);
    }
}
