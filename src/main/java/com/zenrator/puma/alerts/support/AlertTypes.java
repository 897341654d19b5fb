package com.zenrator.puma.alerts.support;

/**
 * Maps between numeric type ids and the names in Types. The array index is not the type id, so
 * each method below carries its own mapping.
 */
public class AlertTypes {
    public static final int UNINITIALIZED = -1;

    public static final int INETADDRESS = 0;

    // First two are just two ways of saying the same thing
    public static final int STRING = 1;

    public static final int INTEGER = 2;

    public static final int VECTOR = 3;

    public static final int DATE = 4;

    public static final int BYTE = 5;

    public static final int LONG = 6;

    public static final int BYTEARRAY = 7;

    public static final int MACADDRESS = 8;

    public static final int STRING_INT = 11;

    // NULL TYPE is used to send an object with no data section
    public static final int UNKNOWNTYPE = 126;

    public static final int NULL = 127;

    // THESE STRINGS ARE IN ORDER WITH THE TYPE
    // ID #'s.
    public static final String[] Types = { "java.net.InetAddress", "IpAddressByteArray", "String", "Integer",
                                          "java.util.Vector", "java.sql.Timestamp", "Long", "ByteArray",
                                          "MacAddressByteArray", "Unknown", "null", "String" };

    /**
     * The match is exact and case-sensitive. A null name gives UNINITIALIZED and any name not in
     * Types gives UNKNOWNTYPE.
     */
    public static int getTypeId(String typeString) {
        int iWorkCount = Types.length;
        int x = 0;

        // A null string yields the uninitialized type id
        if (null == typeString)
            return UNINITIALIZED;

        while (x < iWorkCount) {
            boolean bMatch = typeString.equals(Types[x]);

            if (bMatch) {
                // Index 0 and 1 both give INETADDRESS. When a name appears twice in Types, the
                // lowest matching index wins.
                switch (x) {
                    case 0:
                    case 1:
                        return (INETADDRESS);
                    case 2:
                        return (STRING);
                    case 3:
                        return (INTEGER);
                    case 4:
                        return (VECTOR);
                    case 5:
                        return (DATE);
                    case 6:
                        return (LONG);
                    case 7:
                        return (BYTEARRAY);
                    case 8:
                        return (MACADDRESS);
                    case 10:
                        return (NULL);
                    case 11:
                        return STRING_INT;
                    default:
                        return (UNKNOWNTYPE);
                }
            }

            x++;
        }

        // Default to unknown
        return (UNKNOWNTYPE);
    } // end getTypeId(String)

    public static String getType(int typeId) {
        // Return the typeString associated with the typeId

        switch (typeId) {
            case -1: // uninitialized
                return null;
            // Id 0 returns the byte array name, so "java.net.InetAddress" does not come back
            // unchanged from getTypeId followed by getType.
            case 0: // This one gets both inetaddress and byte array
                return Types[1];
            case 1: // String and string-int case
                return Types[2];
            case 2: // Integer
                return Types[3];
            case 3: // Vector
                return Types[4];
            case 4: // Date
                return Types[5];
            case 6: // Long
                return Types[6];
            case 7: // Byte Array
                return Types[7];
            case 8: // MAC address byte array
                return Types[8];
            case 11: // string-int
                return Types[11];
            case 127: // Null
                return Types[10];
            // Ids without a case, such as BYTE or UNKNOWNTYPE, give "Unknown".
            default: // Return unknown
                return Types[9];
        }
    }
} // end of AlertTypes class
