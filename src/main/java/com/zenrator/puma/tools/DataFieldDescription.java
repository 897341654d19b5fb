package com.zenrator.puma.tools;

/**
 * Describes one data field by name, type name and description, and maps the type name to one of
 * the integer IDs declared below.
 */
public class DataFieldDescription {

    /**
     * java.net.InetAddress object representation.
     */
    public static final int INETADDRESS = 0;

    /**
     * String object representation.
     */
    public static final int STRING = 1;

    /**
     * Integer object representation.
     */
    public static final int INTEGER = 2;

    /**
     * java.util.Vector object representation.
     */
    public static final int VECTOR = 3;

    /**
     * java.util.Date object representation.
     */
    public static final int DATE = 4;

    //
    // data containers
    //

    /**
     * The name of this field.
     */
    private String name;

    /**
     * The type of data for this field.
     * <p>
     * Example: "java.net.InetAddress"
     */
    private String type;

    /**
     * The CUI Puma data specific type ID mapping for this field.
     * <p>
     * Example: 1 which means 'a type ID having content of 'String''
     */
    private int typeId = -1;

    /**
     * Textual description for this field.
     */
    private String description;

    /**
     * Constructor; derives the type ID from the type name.
     *
     * @param name        the name of the field
     * @param type        the data type of the field
     * @param description the description of the field
     */
    public DataFieldDescription(String name, String type, String description) {
        this.name = name;
        this.type = type;
        this.description = description;

        // Matching is exact and case-sensitive, and a null type throws NullPointerException here.
        // An unmatched name such as "java.util.Date" leaves typeId at -1, so DATE is never
        // assigned by this constructor.
        if (type.equals("java.net.InetAddress")) {
            typeId = INETADDRESS;
        } else if (type.equals("String")) {
            typeId = STRING;
        } else if (type.equals("Integer")) {
            typeId = INTEGER;
        } else if (type.equals("java.util.Vector")) {
            typeId = VECTOR;
        }
    }

    /**
     * The type is printed as the raw type name, not the derived type ID.
     */
    public String toString() {
        return "Data field(s):" +
                "\n\tName: " + name +
                "\n\tType: " + type +
                "\n\tDescription: " + description;
    }

    /**
     * Field name getter.
     *
     * @return the name of the field
     */
    public String getName() {
        return name;
    }

    /**
     * Field type getter.
     *
     * @return the data type of the field
     */
    public String getType() {
        return type;
    }

    /**
     * Return the data mapping for the field type.
     *
     * @return the data mapping for the field type
     */
    public int getTypeId() {
        // Returns -1 when the constructor did not recognize the type name.
        return typeId;
    }

    /**
     * Field description getter.
     *
     * @return the field description
     */
    public String getDescription() {
        return description;
    }
}
