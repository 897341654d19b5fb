package com.zenrator.puma.tools;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * An AlertDefinition acts as an information container for a definition of
 * a Alert. In addition to the name and description, the AlertDefinition tracks
 *  a list of FieldDefinitions which act as containers for fields
 * that apply to the Alert.
 * An AlertDefinition can also contain AlertDefinitions - therefore, Alerts
 * can point to other Alerts.
 *
 */
public class AlertDefinition
    implements StorableUdl, Serializable
{

    // data members
    private String _uniqueID              = DEFAULT_UNIQUE_ID,
                   _name                  = DEFAULT_TEXT,
                   _description           = DEFAULT_TEXT;
    /**
     * Each sub-alert's position is part of event IDs, so inserting at an index or removing one
     * shifts the IDs of every later sibling.
     */
    private ArrayList<AlertDefinition>   _subAlerts             = new ArrayList<AlertDefinition>();
    private ArrayList<FieldDefinition> _fields                = new ArrayList<FieldDefinition>();
    private int                            _iconIndex             = DEFAULT_ICON_INDEX,
                                           _defaultSeverity       = DEFAULT_SEVERITY;

    // Udl Cosntants
    public static final String UDL_NAME           = "AlertDefinition";
    /**
     * These strings are the stored attribute keys; fromUdl and toUdl must agree on them for saved
     * definitions to read back.
     */
    public static final String ATTR_UNIQUE_ID     = "uniqueID",
                               ATTR_NAME          = "name",
                               ATTR_DESCRIPTION   = "description",
                               ATTR_ICON_INDEX    = "icon_index",
                               ATTR_DEFAULT_SEVERITY   = "defaultSeverity";

    // Unique ID Constants
    public static final String UNIQUE_ID_PREFIX  = "ad",
                               DEFAULT_UNIQUE_ID = "";

    // Constants
    private static final String DEFAULT_TEXT = "";

    /**
     * An icon index of -1 means no icon and is left out of toUdl. A severity of 3 stays when the
     * Udl carries none.
     */
    public static final int DEFAULT_INDEX = -1,
                            DEFAULT_ICON_INDEX = -1,
                            DEFAULT_SEVERITY = 3;


    /**
     * Creates a new AlertDefinition with the given uniqueID and name.
     *
     * @param uniqueID
     * @param name The name of the Alert, a human-readable label.
     */
  public AlertDefinition(String uniqueID, String name)
    {
        // init
        setUniqueID(uniqueID);
        // The ID may be empty; checkUniqueIDs later replaces an empty ID with a generated one.
        setName(name);
    }


    /**
     * Creates a new AlertDefinition with the given uniqueID, name and FieldDefinitions.
     *
     * @param uniqueID
     * @param name The name of the Alert, a human-readable label.
     * @param fields An ArrayList of FieldDefinition objects.
     */
    public AlertDefinition(String uniqueID, String name,
                           ArrayList<FieldDefinition> fields)
    {
        this(uniqueID, name);

        setFields(fields);
    }


    /**
     * Creates a new AlertDefinition with the given uniqueID, name and description.
     *
     * @param uniqueID
     * @param name The name of the Alert, a human-readable label.
     * @param description A human-readable description.
     */
    public AlertDefinition(String uniqueID, String name,
                           String description)
    {
        this(uniqueID, name);

        setDescription(description);
    }


    /**
     * Creates an AlertDefinition from Udl
     *
     * @param udl the Udl to copy from.
     */
    public AlertDefinition(Udl udl)
    {
        // init
        fromUdl(udl);
    }


    /**
     * gets the UniqueID of the Alert definition
     *
     * @return UniqueID
     */
    public String getUniqueID()
    {
        return _uniqueID;
    }


    /**
     * sets the UniqueID of the Alert definition
     *
     * @param uniqueID
     */
    private void setUniqueID(String uniqueID)
    {
        _uniqueID = uniqueID;
    }


    /**
     * gets the Alert definition name
     *
     * @return name
     */
    public String getName()
    {
        return _name;
    }


    /**
     * sets the Alert definition name.
     *
     * @param name
     */
    public void setName(String name)
    {
        _name = name;
    }


    /**
     * gets the Alert definition description.
     *
     * @return description
     */
    public String getDescription()
    {
        return _description;
    }


    /**
     * sets the Alert definition description.
     *
     * @param description
     */
    public void setDescription(String description)
    {
        _description = description;
    }


    /**
     * gets the Alert definition icon index.
     *
     * @return the icon index.
     */
    public int getIconIndex()
    {
        return _iconIndex;
    }


    /**
     * sets the Alert definition icon index.
     *
     * @param index the index.
     */
    private void setIconIndex(int index)
    {
        _iconIndex = index;
    }

    
    /**
     * gets the Alert definition default severity.
     *
     * @return severity
     */
    public int getDefaultSeverity()
    {
        return _defaultSeverity;
    }


    /**
     * sets the Alert definition default severity.
     *
     * @param defaultSeverity the severity
     */
    private void setDefaultSeverity(int defaultSeverity)
    {
        _defaultSeverity = defaultSeverity;
    }
    


    /**
     * gets the ArrayList of subAlerts for the alert definition.
     *
     * @return alerts
     */
    private ArrayList<AlertDefinition> getSubAlerts()
    {
        return _subAlerts;
    }


    /**
     * gets an array of the subAlerts for the alert definition.
     *
     * @return alerts
     */
    public AlertDefinition[] getSubAlertArray()
    {
        ArrayList<AlertDefinition> adList = getSubAlerts();
        AlertDefinition[] array = new AlertDefinition[adList.size()];
        // Builds a new array on each call. Changing the array does not change this definition, but
        // its elements are the same objects.
        adList.toArray(array);

        return array;
    }


    /**
     * sets the subAlerts for the Alert definition.
     *
     * @param subAlerts ArrayList of AlertDefinitions
     */
    private void setSubAlerts(ArrayList<AlertDefinition> subAlerts)
    {
        // copy
        ArrayList<AlertDefinition> alertsClone = (ArrayList<AlertDefinition>) subAlerts.clone();

        // Shallow copy: the caller's list can change afterwards without affecting this one, but
        // the AlertDefinition objects are shared.
        _subAlerts = alertsClone;
    }


    /**
     * Gets the number of subAlerts for the Alert Definition.
     *
     * @return subAlert count
     */
    private int getSubAlertCount()
    {
        ArrayList<AlertDefinition> subAlerts = getSubAlerts();
        return subAlerts.size();
    }


    /**
     *  adds a subAlert to the Alert definition.
     *
     * @param alert
     */
    public void addSubAlert(AlertDefinition alert)
    {
        _subAlerts.add(alert);
    }


    /**
     * Adds a subAlert to the Alert Definition.
     *
     * @param alert Reference to an AlertDefinition to associate with this
     * alert definition
     * @param index Position to insert at; out of range appends at the end.
     */

    public void addSubAlert(AlertDefinition alert, int index)
    {
        int count = getSubAlertCount();

        // An index equal to the count appends, as does any other index out of range.
        if ((index >= 0) && (index < count))
        {
            _subAlerts.add(index, alert);
        }
        else
        {
            _subAlerts.add(alert);
        }
    }


    /**
     * gets the subAlert at index.
     *
     * @param index
     * @return the subAlert, or null if index is out of range
     */
    private AlertDefinition getSubAlert(int index)
    {
        int count = getSubAlertCount();
        if ((index >= 0) && (index < count))
        {
            return _subAlerts.get(index);
        }

        return null;
    }


    /**
     * Out-of-range indexes are ignored. Removal shifts the event IDs of later siblings.
     */
    public void removeSubAlert(int index)
    {
        int count = getSubAlertCount();
        if ((index >= 0) && (index < count))
        {
            _subAlerts.remove(index);
        }
    }


    /**
     * Builds the path to the first definition named name, comparing without case and searching
     * depth-first from here. The result holds one 1-based child position per level. A match at the
     * third child of the second child gives {2, 3}, a match here gives an empty array, and no
     * match or a null name gives null.
     */
    protected byte[] getEventIDByName(String name)
    {
        if (name != null)
        {
            String alertName = getName();
            if (name.equalsIgnoreCase(alertName))
            {
                return new byte[0];
            }
            else
            {
                int count = getSubAlertCount();
                for (int index = 0; index < count; index++)
                {
                    AlertDefinition nextAlert = getSubAlert(index);
                    if (nextAlert != null)
                    {
                        byte[] subBytes;
                        subBytes = nextAlert.getEventIDByName(name);
                        if (subBytes != null)
                        {
                            byte[] eventID = new byte[subBytes.length + 1];
                            // The position is stored in one signed byte, so only the first 127
                            // children can be encoded and decoded back.
                            eventID[0] = (byte) (index + 1);
                            for (int idIndex = 0; idIndex < subBytes.length; idIndex++)
                            {
                                eventID[idIndex + 1] = subBytes[idIndex];
                            }

                            return eventID;
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Walks an event ID built by getEventIDByName. An empty array means this definition, and any
     * step out of range gives null; {2, 3} returns the third child of the second child.
     */
    protected AlertDefinition getAlertDefinition(byte[] eventID)
    {
        if (eventID.length == 0)
        {
            return this;
        }

        // Positions are 1-based in the ID, so the byte 1 selects child 0.
        int index = (int) eventID[0] - 1;

        AlertDefinition ad = this.getSubAlert(index);
        if (ad != null)
        {
            byte[] subEventID = getSubEventId(eventID);
            return ad.getAlertDefinition(subEventID);
        }

        return null;
    }


    /**
     * gets an array of names for all Alert Definitions in an event id
     *
     * @param eventID the event id array.
     * @return ArrayList of names
     */
    protected ArrayList<String> getAllAlertNames(byte[] eventID)
    {
        ArrayList<String> names = new ArrayList<String>();

        // Collects the names along the path, starting with this one; an invalid step ends the list
        // there. For {2} the result is this name followed by the second child's name.
        names.add(getName());
        if (eventID.length != 0)
        {
            int index = (int) eventID[0] - 1;
            AlertDefinition ad = getSubAlert(index);
            if (ad != null)
            {
                byte[] subEventID = this.getSubEventId(eventID);
                ArrayList<String> subNames;

                subNames = ad.getAllAlertNames(subEventID);
                names.addAll(subNames);
            }
        }

        return names;
    }


    /**
     * Drops the first byte. Callers only pass non-empty arrays, because an empty one would give a
     * negative array size.
     */
    private byte[] getSubEventId(byte[] eventID)
    {
        // generate new event id
        byte[] subEventID = new byte[eventID.length - 1];
        for (int index = 0; index < subEventID.length; index++)
        {
            subEventID[index] = eventID[index + 1];
        }

        return subEventID;
    }


    /**
     * gets the ArrayList of field definitions.
     *
     * @return fields
     */
    private ArrayList<FieldDefinition> getFields()
    {
        return _fields;
    }


    /**
     * sets the fields for the Alert Definition.
     *
     * @param fields the fields
     */
    private void setFields(ArrayList<FieldDefinition> fields)
    {
        // Copies the list, so later changes to the caller's list do not affect this definition;
        // the FieldDefinition objects are shared. A null list throws NullPointerException.
        ArrayList<FieldDefinition> fieldsClone = (ArrayList<FieldDefinition>) fields.clone();

        _fields = fieldsClone;
    }


    /**
     * gets the field count for the Alert Definition.
     *
     * @return field count
     */
    public int getFieldCount()
    {
        ArrayList<FieldDefinition> fields = getFields();
        return fields.size();
    }


    /**
     * adds a field to the Alert Definition.
     *
     * @param field The field.
     */
    public void addField(FieldDefinition field)
    {
        _fields.add(field);
    }


    /**
     * gets the field at the specified index.
     *
     * @param index
     * @return field
     */
    public FieldDefinition getField(int index)
    {
        int count = getFieldCount();
        if ((index >= 0) && (index < count))
        {
            return _fields.get(index);
        }

        return null;
    }


    public void removeField(int index)
    {
        int count = getFieldCount();
        if ((index >= 0) && (index < count))
        {
            _fields.remove(index);
        }
    }


    /**
     * Returns a new list holding the same FieldDefinition objects.
     */
    protected ArrayList<FieldDefinition> getFieldDefinitions()
    {
        ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();
        int count = this.getFieldCount();
        for (int index = 0; index < count; index++)
        {
            FieldDefinition nextField = this.getField(index);
            fields.add(nextField);
        }

        return fields;
    }


    /**
     * Returns this definition's fields first, then those of each definition along the path.
     * getAllFieldNames, getAllFieldTypeNames, getAllFieldDescriptions and getAllFieldSpecificTypes
     * use the same order, so index i refers to the same field in all of them.
     */
    protected ArrayList<FieldDefinition> getAllFieldDefinitions(byte[] eventID)
    {
        // get all fields
        ArrayList<FieldDefinition> fields = getFieldDefinitions();

        // get field names for subAlert
        if (eventID.length != 0)
        {
            int index = (int) eventID[0] - 1;
            AlertDefinition subAd = this.getSubAlert(index);
            if (subAd != null)
            {
                byte[] subEventID = getSubEventId(eventID);
                ArrayList<FieldDefinition> subFields;

                subFields = subAd.getAllFieldDefinitions(subEventID);
                fields.addAll(subFields);
            }
        }

        return fields;
    }


    protected ArrayList<String> getFieldNames()
    {
        ArrayList<String> names = new ArrayList<String>();
        int count = getFieldCount();
        for (int index = 0; index < count; index++)
        {
            FieldDefinition nextField = getField(index);
            String fieldName = nextField.getName();
            names.add(fieldName);
        }

        return names;
    }


    protected ArrayList<String> getAllFieldNames(byte[] eventID)
    {
        // get all fields
        ArrayList<String> fields = getFieldNames();

        // get field names for subAlert
        if (eventID.length != 0)
        {
            int index = (int) eventID[0] - 1;
            AlertDefinition subAd = this.getSubAlert(index);
            if (subAd != null)
            {
                byte[] subEventID = getSubEventId(eventID);
                ArrayList<String> subFields;

                subFields = subAd.getAllFieldNames(subEventID);
                fields.addAll(subFields);
            }
        }

        return fields;
    }


    protected ArrayList<String> getFieldTypeNames()
    {
        ArrayList<String> primitives = new ArrayList<String>();
        int count = getFieldCount();
        for (int index = 0; index < count; index++)
        {
            FieldDefinition nextField = getField(index);
            String type = nextField.getType();
            primitives.add(type);
        }

        return primitives;
    }


    protected ArrayList<String> getAllFieldTypeNames(byte[] eventID)
    {
        // get all fields
        ArrayList<String> fieldTypes = getFieldTypeNames();

        // get field types for all subAlerts
        if (eventID.length != 0)
        {
            int index = (int) eventID[0] - 1;
            AlertDefinition subAd = this.getSubAlert(index);
            if (subAd != null)
            {
                byte[] subEventID = getSubEventId(eventID);
                ArrayList<String> subFieldTypes;

                subFieldTypes = subAd.getAllFieldTypeNames(subEventID);
                fieldTypes.addAll(subFieldTypes);
            }
        }

        return fieldTypes;
    }


    protected ArrayList<String> getFieldDescriptions()
    {
        ArrayList<String> descriptions = new ArrayList<String>();
        int count = getFieldCount();
        for (int index = 0; index < count; index++)
        {
            FieldDefinition nextField = getField(index);
            String description = nextField.getDescription();
            descriptions.add(description);
        }

        return descriptions;
    }


    protected ArrayList<String> getAllFieldDescriptions(byte[] eventID)
    {
        // get all fields
        ArrayList<String> descriptions = getFieldDescriptions();

        // get field descriptions for subAlert
        if (eventID.length != 0)
        {
            int index = (int) eventID[0] - 1;
            AlertDefinition subAd = this.getSubAlert(index);
            if (subAd != null)
            {
                byte[] subEventID = getSubEventId(eventID);
                ArrayList<String> subDescriptions;

                subDescriptions = subAd.getAllFieldDescriptions(subEventID);
                descriptions.addAll(subDescriptions);
            }
        }

        return descriptions;
    }


    protected int[][] getFieldSpecificTypes()
    {
        int count = getFieldCount();
        int[][] specificTypes = new int[count][0];

        for (int index = 0; index < count; index++)
        {
            FieldDefinition nextField = getField(index);
            int[] nextTypes = nextField.getSpecificTypes();

            // Each array is cloned so the caller cannot change the one the field returned.
            specificTypes[index] = nextTypes.clone();
        }

        return specificTypes;
    }


    // specific types of this definition's fields followed by those along the event id path
    protected int[][] getAllFieldSpecificTypes(byte[] eventID)
    {
        // get all types
        int[][] thisSpecificTypes = getFieldSpecificTypes();

        // get specific types for subAlerts
        int[][] subSpecificTypes = new int[0][0];
        if (eventID.length != 0)
        {
            int index = (int) eventID[0] - 1;
            AlertDefinition subAd = this.getSubAlert(index);
            if (subAd != null)
            {
                byte[] subEventID = getSubEventId(eventID);
                subSpecificTypes = subAd.getAllFieldSpecificTypes(subEventID);
            }
        }

        // combine results
        int thisCount = thisSpecificTypes.length;
        int subCount = subSpecificTypes.length;
        // Example: 2 own fields plus 3 along the path gives 5 rows, own fields first. The row
        // arrays are shared, not copied again.
        int[][] allSpecificTypes = new int[thisCount + subCount][0];

        for (int index = 0; index < thisCount; index++)
        {
            int[] nextTypes = thisSpecificTypes[index];
            allSpecificTypes[index] = nextTypes;
        }

        for (int index = 0; index < subCount; index++)
        {
            int[] nextTypes = subSpecificTypes[index];
            allSpecificTypes[thisCount + index] = nextTypes;
        }

        return allSpecificTypes;
    }


    /**
     * Compares without case across this definition, its fields and every sub-alert in the whole
     * tree, not only one path.
     */
    protected boolean isUniqueIDInUse(String uniqueID)
    {
        // check alert unique id
        String alertID = getUniqueID();
        if (alertID.equalsIgnoreCase(uniqueID))
        {
            return true;
        }

        // check field unique ids
        int fieldCount = getFieldCount();
        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
        {
            FieldDefinition nextField = this.getField(fieldIndex);

            String nextUniqueID = nextField.getUniqueID();
            if (nextUniqueID.equalsIgnoreCase(uniqueID))
            {
                return true;
            }
        }

        // check sub unique ids
        int subCount = getSubAlertCount();
        for (int subIndex = 0; subIndex < subCount; subIndex++)
        {
            AlertDefinition nextAlert = getSubAlert(subIndex);

            boolean inUse = nextAlert.isUniqueIDInUse(uniqueID);
            if (inUse)
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Gives every empty unique ID in the tree a new ID from dd with the "ad" prefix; IDs that are
     * already set are kept.
     */
    protected void checkUniqueIDs(UdlDataDictionary dd)
    {
        // check alert unique id
        String alertID = getUniqueID();
        if (alertID.equalsIgnoreCase(DEFAULT_UNIQUE_ID))
        {
            String uniqueID = dd.createUniqueID(UNIQUE_ID_PREFIX);
            setUniqueID(uniqueID);
        }


        // check field unique ids
        int fieldCount = getFieldCount();
        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
        {
            FieldDefinition nextField = this.getField(fieldIndex);
            nextField.checkUniqueIDs(dd);
        }


        // check sub unique ids
        int subCount = getSubAlertCount();
        for (int subIndex = 0; subIndex < subCount; subIndex++)
        {
            AlertDefinition nextAlert = getSubAlert(subIndex);

            nextAlert.checkUniqueIDs(dd);
        }
    }


    /**
     * Returns a string representation of the AlertDefinition object.
     *
     * @return name of the Alert.
     */
    @Override
    public String toString()
    {
        return getName();
    }


    /**
     * A null Udl, or one with a different name, leaves the object unchanged. Missing attributes
     * keep their current values, and child elements other than alert and field definitions are
     * ignored. The lists found replace the existing sub-alerts and fields.
     */
    private void fromUdl(Udl udl)
    {
        if (udl != null)
        {
            // check Udl name
            String udlName = udl.getName();

            if (udlName.equals(UDL_NAME))
            {
                // get udl attributes
                Udl idUdl = udl.getAttribute(ATTR_UNIQUE_ID);
                Udl nameUdl = udl.getAttribute(ATTR_NAME);
                Udl descriptionUdl = udl.getAttribute(ATTR_DESCRIPTION);
                Udl iconUdl = udl.getAttribute(ATTR_ICON_INDEX);
                Udl defaultSeverityUdl = udl.getAttribute(ATTR_DEFAULT_SEVERITY);

                // set attributes
                if (idUdl != null)
                {
                    String uniqueID = idUdl.getDataAsString();
                    setUniqueID(uniqueID);
                }
                if (nameUdl != null)
                {
                    String name = nameUdl.getDataAsString();
                    setName(name);
                }
                if (descriptionUdl != null)
                {
                    String description = descriptionUdl.getDataAsString();
                    setDescription(description);
                }
                if (iconUdl != null)
                {
                    int index = iconUdl.getDataAsInt();
                    setIconIndex(index);
                }
                if (defaultSeverityUdl != null)
                {
                    int severity = defaultSeverityUdl.getDataAsInt();
                    setDefaultSeverity(severity);
                }

                // get udl elements
                ArrayList<AlertDefinition> subAlerts = new ArrayList<AlertDefinition>();
                ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();

                Enumeration elements = udl.getElements();
                while (elements.hasMoreElements())
                {
                    Udl nextUdl = (Udl) elements.nextElement();
                    String nextName = nextUdl.getName();
                    // Recurses through the constructor, so nested sub-alerts are read at every
                    // depth.
                    if (nextName.equals(AlertDefinition.UDL_NAME))
                    {
                        // create a new AlertDefinition from the udl
                        AlertDefinition nextAD = new AlertDefinition(nextUdl);
                        subAlerts.add(nextAD);
                    }
                    else if (nextName.equals("FieldDefinition"))
                    {
                        FieldDefinition nextFD =
                            new FieldDefinition(nextUdl);
                        fields.add(nextFD);
                    }
                }

                // Element order is kept within each kind, which preserves sub-alert positions and
                // therefore event IDs.
                setSubAlerts(subAlerts);
                setFields(fields);
            }
        }
    }


    /**
     * Fields are written before sub-alerts, each in list order. fromUdl sorts elements by name, so
     * only the order within each kind matters.
     */
    public Udl toUdl()
    {
        Udl udl = new Udl(UDL_NAME);

        // add attributes
        udl.addAttribute(ATTR_UNIQUE_ID, this.getUniqueID());
        udl.addAttribute(ATTR_NAME, this.getName());
        udl.addAttribute(ATTR_DESCRIPTION, this.getDescription());
        udl.addAttribute(ATTR_DEFAULT_SEVERITY, this.getDefaultSeverity());

        int iconIndex = this.getIconIndex();
        // Omitted when -1, so reading back leaves the default of -1. Severity is always written.
        if (iconIndex != DEFAULT_ICON_INDEX)
        {
            udl.addAttribute(ATTR_ICON_INDEX, iconIndex);
        }

        // add fields
        int fieldCount = getFieldCount();
        for (int index = 0; index < fieldCount; index++)
        {
            FieldDefinition nextField = getField(index);

            if (nextField != null)
            {
                Udl fieldUdl = nextField.toUdl();
                udl.addElement(fieldUdl);
            }
        }

        // add Alert Definitions
        int subCount = getSubAlertCount();
        for (int index = 0; index < subCount; index++)
        {
            AlertDefinition nextAlert = getSubAlert(index);
            if (nextAlert != null)
            {
                Udl subAlertUdl = nextAlert.toUdl();
                udl.addElement(subAlertUdl);
            }
        }

        return udl;
    }
}
