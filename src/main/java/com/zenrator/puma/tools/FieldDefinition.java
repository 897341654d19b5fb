package com.zenrator.puma.tools;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * The FieldDefinition encapsulates the description of a single field.
 * <P>
 * For reference, the XML content of a FieldDefinition is comprised of:
 * <ul>
 * <li>a FieldDefinition element</li>
 * <li>attributes of field definition (includes human-readable name,
 * description, data type, specific type count, and a unique identifier)</li>
 * <li>SpecificType child elements, one per specific type index</li>
 * </ul>
 * For example:<br>
 * <I>
 *
 * <PRE>
 *&lt;FieldDefinition uniqueID="fd17" name="Field 0" type="String"
 *   desc="field description" specificCount="1" &gt;
 *   &lt;SpecificType specificIndex="1"/&gt;
 * &lt;/FieldDefinition&gt;
 *</PRE>
 *
 * </I>
 */
public class FieldDefinition implements StorableUdl, Serializable {

    // constants //

    /**
     * The unique name of this (FieldDefinition) contents.
     */
    public static final String UDL_NAME = "FieldDefinition";

    /**
     * The unique name of the XML element containing a specific type
     * for this field.
     */
    public static final String UDL_SPECIFIC_TYPE = "SpecificType";

    // Attribute definitions for tag FieldDefinition

    /**
     * The unique name for the unique ID attribute.
     */
    public static final String ATTR_UNIQUE_ID = "uniqueID";

    /**
     * The unique name for the name attribute.
     */
    public static final String ATTR_NAME = "name";

    /**
     * The unique name for the type attribute.
     */
    public static final String ATTR_TYPE = "type";

    /**
     * The unique name for the description attribute.
     */
    public static final String ATTR_DESCRIPTION = "desc";

    /**
     * The unique name for the specific type count attribute.
     */
    public static final String ATTR_SPECIFIC_COUNT = "specificCount";

    // Attribute definitions for tag FieldDefinition.SpecificType

    /**
     * The unique name for the "specificIndex" attribute (CUI Puma data
     * mapping).
     */
    public static final String ATTR_SPECIFIC_INDEX = "specificIndex";

    /**
     * The prefix used when creating unique IDs for field definitions.
     */
    public static final String UNIQUE_ID_PREFIX = "fd";

    /**
     * The "unique ID" that is applied when this object has just been
     * created; it is replaced later by checkUniqueIDs.
     */
    public static final String DEFAULT_UNIQUE_ID = "";

    /**
     * The default value for text attributes (an empty string).
     */
    private static final String DEFAULT_TEXT = "";

    /**
     * The UDL default for specific types (type ID = 0)
     */
    public static final int[] DEFAULT_SPECIFIC_TYPES = new int[]{0};

    //
    //attributes of the field element (and, therefore, an instance of
    //this classes information about one FieldDefinition).
    //

    /**
     * A (permanent) unique ID for this particular FieldDefinition.
     */
    private String _uniqueID = DEFAULT_UNIQUE_ID;

    /**
     * The human readable name for this field.
     */
    private String _name = DEFAULT_TEXT;
    /**
     * The type specification for this field.
     */
    private String _type = DEFAULT_TEXT;

    /**
     * Description of this field.
     */
    private String _description = DEFAULT_TEXT;

    /**
     * A collection of indices which define the specific data format(s)
     * which define this field.
     */
    private int[] _specficTypes = DEFAULT_SPECIFIC_TYPES;

    /**
     * Constructor.
     *
     * @param uniqueID    the value of attr "uniqueID"
     * @param name        the name of this field
     * @param type        the type mapping of this field
     * @param description the description of this field
     */
    public FieldDefinition(String uniqueID, String name, String type, String description) {
        //assign these OVERALL DATA ATTRIBUTES
        setUniqueID(uniqueID);
        // The setters store their arguments as given, so null values pass through unchanged and
        // later show up in toUdl attributes.
        setName(name);
        setType(type);
        setDescription(description);
    }

    /**
     * Constructor.
     *
     * @param udl the descriptor of this UDL
     */
    public FieldDefinition(Udl udl) {
        //assign these OVERALL DATA ATTRIBUTES
        fromUdl(udl);
    }

    //
    // getters/setters
    //

    public String getUniqueID() {
        return _uniqueID;
    }

    /**
     * Private so that the ID can change only through the constructors, fromUdl or checkUniqueIDs.
     */
    private void setUniqueID(String uniqueID) {
        _uniqueID = uniqueID;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    /**
     * The caller gets the internal array itself, so writing to it changes this definition. Until
     * fromUdl runs it is the shared DEFAULT_SPECIFIC_TYPES array, which every new instance also
     * starts with.
     */
    public int[] getSpecificTypes() {
        return _specficTypes;
    }

    /**
     * The array is kept by reference, so later changes by the caller show through.
     */
    public void setSpecificTypes(int[] specificTypes) {
        _specficTypes = specificTypes;
    }

    /**
     * This method determines if the unique ID for this field definition
     * still has the default value. If so, it assigns _uniqueID a new one
     * created by the data dictionary.
     *
     * @param dd the data dictionary that creates the unique ID
     */
    protected void checkUniqueIDs(UdlDataDictionary dd) {
        String fieldID = getUniqueID();

        // Since DEFAULT_UNIQUE_ID is empty, this only matches an empty ID. A null ID throws
        // NullPointerException here, and an ID read from a Udl is kept as it is.
        if (fieldID.equalsIgnoreCase(DEFAULT_UNIQUE_ID)) {
            String uniqueID = dd.createUniqueID(UNIQUE_ID_PREFIX);
            setUniqueID(uniqueID);
        }
    }

    //
    //implementation of StorableUdl interface
    //

    /**
     * Constructs this field definition from the Udl.
     * Maps XML data back into our object equivalent.
     *
     * @param udl this field definition content in Udl form
     */
    private void fromUdl(Udl udl) {

        // A null Udl, or one whose name is not UDL_NAME, leaves every field at its current value,
        // which means the defaults when called from the constructor.
        if (udl != null) {
            String udlName = udl.getName();
            if (udlName.equals(UDL_NAME)) {
                Udl idUdl = udl.getAttribute(ATTR_UNIQUE_ID);
                Udl nameUdl = udl.getAttribute(ATTR_NAME);
                Udl typeUdl = udl.getAttribute(ATTR_TYPE);
                Udl descriptionUdl = udl.getAttribute(ATTR_DESCRIPTION);
                Udl countUdl = udl.getAttribute(ATTR_SPECIFIC_COUNT);

                // Each missing attribute keeps the current value rather than clearing it.
                if (idUdl != null) {
                    String uniqueID = idUdl.getDataAsString();
                    setUniqueID(uniqueID);
                }

                if (nameUdl != null) {
                    String name = nameUdl.getDataAsString();
                    setName(name);
                }

                if (typeUdl != null) {
                    String type = typeUdl.getDataAsString();
                    setType(type);
                }

                if (descriptionUdl != null) {
                    String description = descriptionUdl.getDataAsString();
                    setDescription(description);
                }

                // Once the name matches, the specific types are always replaced. Without a count
                // attribute they become an empty array, not DEFAULT_SPECIFIC_TYPES.
                int[] specificTypes = new int[0];

                if (countUdl != null) {
                    int count = countUdl.getDataAsInt();
                    // The array size comes from the count attribute, not from the number of
                    // SpecificType children. With count=1 and two indexed children, the second
                    // write throws ArrayIndexOutOfBoundsException. With count=2 and one child, the
                    // last slot stays 0. A negative count throws NegativeArraySizeException.
                    specificTypes = new int[count];

                    // BUILD ASSOCIATED SPECIFIC TYPE INDICES
                    Enumeration e = udl.getElements();
                    int element = 0;
                    while (e.hasMoreElements()) {
                        Udl nextElement = (Udl) e.nextElement();
                        String elementName = nextElement.getName();

                        // Children with other names, and SpecificType elements without a
                        // specificIndex, are skipped and do not use up a slot.
                        if (elementName.equals(UDL_SPECIFIC_TYPE)) {
                            Udl nextIndexUdl = nextElement.getAttribute(ATTR_SPECIFIC_INDEX);

                            if (nextIndexUdl != null) {
                                int nextIndex = nextIndexUdl.getDataAsInt();
                                specificTypes[element] = nextIndex;
                                element++;
                            }
                        }
                    }
                }

                setSpecificTypes(specificTypes);
            }
        }
    }

    /**
     * Converts this field definition into its Udl form when writing to XML.
     * Maps our object data into XML representation.
     *
     * @return A Udl representation of this
     */
    public Udl toUdl() {

        // The attribute names and child element name must match those read by fromUdl so that a
        // definition survives a write and read round trip.
        Udl udl = new Udl(UDL_NAME);

        int[] specificTypes = getSpecificTypes();
        int count = specificTypes.length;

        udl.addAttribute(ATTR_UNIQUE_ID, getUniqueID());
        udl.addAttribute(ATTR_NAME, getName());
        udl.addAttribute(ATTR_TYPE, getType());
        udl.addAttribute(ATTR_DESCRIPTION, getDescription());
        // The count is derived from the array length, so it always matches the number of
        // SpecificType children written below. For example, {1, 4} gives specificCount=2 and two
        // children.
        udl.addAttribute(ATTR_SPECIFIC_COUNT, count);

        for (int i = 0; i < count; i++) {
            int nextType = specificTypes[i];
            Udl nextUdl = new Udl(UDL_SPECIFIC_TYPE);

            nextUdl.addAttribute(ATTR_SPECIFIC_INDEX, nextType);
            udl.addElement(nextUdl);
        }

        return udl;
    }

}
