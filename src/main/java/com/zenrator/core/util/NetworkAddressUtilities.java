package com.zenrator.core.util;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This class encapsulates network address related utility functions.
 *
 */
public class NetworkAddressUtilities implements CvsVersionInterface {

	/**
     * The name of this class for logging operations.
     */
    public static final String MODULE = NetworkAddressUtilities.class.getSimpleName();

    /**
     * The version property of the source of this class.
     */
    public static final CvsInfo VERSION =
            new CvsInfo("$Id: NetworkAddressUtilities.java 24949 2011-12-02 04:55:08Z builder $");

    /**
     * Empty default constructor
     */
    public NetworkAddressUtilities() {
    }

    /**
     * Part of CvsVersionInterface; returns the shared VERSION constant that the logging calls in
     * this class also pass.
     */
    @Override
    public CvsInfo version() {
        return VERSION;
    }

    @Override
    public String module() {
        return MODULE;
    }

    /** Convert an Enumeration to a list.
     *
     * @param enumeration Enumeration type parameterized on type T
     * @return The list corresponding to the elements of the enumeration or an empty list.
     */
    private static <T> List<T> convertEnumerationToList(Enumeration<T> enumeration) {
        // The capacity of 20 is only a starting size; the list grows past it if there are more
        // elements.
        List<T> result = new ArrayList<T>(20);
        // A null enumeration gives an empty list, so callers can loop over the result without a
        // null check.
        if (enumeration == null) {
            return result;
        }
        while (enumeration.hasMoreElements()) {
            result.add(enumeration.nextElement());
        }
        return result;
    }

    /**
     * Get the local host's IPV4 internet address.  Loopback interfaces are skipped.  The first IPV4 address
     * of the first non-loopback interface that has one is returned, or null if there is none.
     */
    public static final InetAddress getLocalHostIpV4Address() {
        List<NetworkInterface> interfaces = null;

        try {
            // NetworkInterface.getNetworkInterfaces() may return null when the host has no
            // interfaces; the conversion turns that into an empty list, so the loop below simply
            // does nothing.
            interfaces = convertEnumerationToList(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            Log.warning(VERSION, NetworkAddressUtilities.class,
                        "SocketException occurred trying to get all the network interfaces");
            return null;
        }

        // Level 7 is checked before the message is built, so String.format only runs when debug
        // output is enabled.
        if (Log.test(NetworkAddressUtilities.class, 7)) {
            Log.debug(VERSION, NetworkAddressUtilities.class, String.format(
                    "Retrieved %d interfaces for local host", interfaces.size()));
        }

        // Loop through all network interfaces.
        for (NetworkInterface inf : interfaces) {

            // Ignore loopback and devices without IP addresses.
            NetworkInterface networkInterface = null;
            // Starts as true so an interface whose loopback status cannot be read is skipped, the
            // same as a loopback one.
            boolean isLoopbackInterface = true;
            try {
                networkInterface = inf;
                isLoopbackInterface = networkInterface.isLoopback();
            }
            catch (SocketException e) {
                Log.warning(VERSION, NetworkAddressUtilities.class, String.format(
                                "SocketException occurred trying to determine if network interface %s is a loopback interface",
                                networkInterface.getName() ));
            }
            if (isLoopbackInterface) {
                continue;
            }

            // Get all IP addresses associated with this device.
            Enumeration<InetAddress> ipAddresses = networkInterface.getInetAddresses();
            if (!ipAddresses.hasMoreElements()) {
                continue;
            }

            // Loop through all the IP addresses and find an IP_V4 address.
            for (; ipAddresses.hasMoreElements();) {
                InetAddress ipAddress = ipAddresses.nextElement();
                // getHostAddress() of an IPV6 address contains ':', which the IPV4 check rejects.
                // So the result is the first IPV4 address in the order the platform lists
                // interfaces and addresses.
                if (isValidIpV4Address(ipAddress.getHostAddress())) {
                    return ipAddress;
                }
            }
        }
        // Also reached when every interface is loopback, has no addresses, or has only IPV6
        // addresses.
        return null;
    }

    /**
     * Is the string representation of a IPV4 style address.  For instance, ###.###.###.###
     *
     * @param ipAddress String with the representation of an IPV4 style address.
     * @returns True if valid IPV4, false otherwise.
     */
    public static final boolean isValidIpV4Address(String ipAddress) {

        // A null argument throws NullPointerException here. An empty string reaches the end of the
        // loop with no digits and returns false.
        int len = ipAddress.length();
        int numDigits = 0;
        // Groups are counted from 1, so a fourth '.' is refused once numGroups is 4.
        int numGroups = 1;
        char digit1 = ' ';
        char digit2 = ' ';
        char digit3 = ' ';

        for (int i=0; i < len; ++i) {
            char ch = ipAddress.charAt(i);
            if (ch == '.') {

                // Too many groups or no digits for a group.
                if (numGroups == 4 || numDigits == 0) {
                    return false;
                }

                // >=1000 or > 255.
                if (numDigits == 3) {
                    if (digit1 < '0' || digit1 > '2') {
                        return false;
                    }
                    else if (digit1 == '2') {
                        if (digit2 < '0' || digit2 > '5') {
                            return false;
                        }
                        else if (digit2 == '5') {
                            if (digit3 < '0' || digit3 > '5') {
                                return false;
                            }
                        }
                    }
                }

                // Reset the digit count.
                numDigits = 0;
                ++numGroups;
            }
            else {

                // Not a digit.
                if (!Character.isDigit(ch)) {
                    return false;
                }

                // At most 3 digits are allowed.
                if (numDigits == 3) {
                    return false;
                }
                ++numDigits;
                switch (numDigits) {
                case 1:
                    digit1 = ch;
                    break;
                case 2:
                    digit2 = ch;
                    break;
                case 3:
                    digit3 = ch;
                    break;
                default:
                    break;
                }
            }
        }

        // No digits on the last group.
        if (numDigits == 0) {
            return false;
        }

        // If there are 3 digits then there must not be a 1000 or digits > 255.
        if (numDigits == 3) {
            if (digit1 < '0' || digit1 > '2')
                return false;
            else if (digit1 == '2') {
                if (digit2 < '0' || digit2 > '5') {
                    return false;
                }
                else if (digit2 == '5') {
                    if (digit3 < '0' || digit3 > '5') {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Is a string representation of an IPV6 style address.  For instance,
     * 1:22:333:4444:aaaa:bbbb:cccc:dddd
     * There may be at most 8 groups of 1 to 4 hex digits separated by colons.
     *
     * @param ipAddress String with the representation of an IPV6 style address.
     * @returns True if valid IPV6, false otherwise.
     */
    public static final boolean isValidIpV6Address(String ipAddress) {

        int len = ipAddress.length();
        int numDigits = 0;
        int numGroups = 1;

        for (int i=0; i < len; ++i) {
            char ch = ipAddress.charAt(i);
            // Every group must be non-empty, so a leading, trailing or doubled ':' returns false.
            if (ch == ':') {

                // Too many groups or no digits for a group.
                if (numGroups == 8 || numDigits == 0) {
                    return false;
                }

                // Reset the digit count.
                numDigits = 0;
                ++numGroups;
            }
            else {

                // Not a base 16 digit.
                int digit = Character.digit(ch, 16);
                // For radix 16, Character.digit returns -1 for a non-hex character and 0..15
                // otherwise, so only the negative case can trigger.
                if (digit < 0 || digit > 15) {
                    return false;
                }

                // At most 4 digits are allowed.
                if (numDigits == 4) {
                    return false;
                }
                ++numDigits;
            }
        }

        // No digits on the last group.
        if (numDigits == 0) {
            return false;
        }

        return true;
    }

    /**
     * Is a string representation of an IPV4 or IPV6 style address.  For instance
     * ###.###.###.### or
     * 1:22:333:4444:aaaa:bbbb:cccc:dddd
     * See isValidIpV4Address and isValidIpV6Address.
     *
     * @param ipAddress String with the representation of an IPV4 or IPV6 style address.
     * @returns True if valid IPV4 or IPV6, false otherwise.
     */
    public static final boolean isValidIpAddress(String ipAddress) {
        // Null and empty are rejected here, before the version checks read the length.
        if (ipAddress == null || ipAddress.length() == 0) {
            return false;
        }
        // A string with '.' can never pass the IPV6 check, and one with ':' can never pass the
        // IPV4 check, so the order only matters for plain digit strings. Those are accepted as
        // IPV4 first.
        if (isValidIpV4Address(ipAddress)) {
            return true;
        }
        return isValidIpV6Address(ipAddress);
    }

    /**
     * Is the string representation of a hostname.  The hostname is limited to letters, digits, and
     * characters '-' and '_'.
     *
     * @param hostname String with the representation of a hostname.
     * @returns True if the hostname is a string of 2 or more characters.  Letters, digits, '-', '_' allowed.
     */
    public static final boolean isValidHostname(String hostname) {
        // One-character names are refused, even a single letter.
        if (hostname == null || hostname.length() < 2) {
            return false;
        }
        int len = hostname.length();
        int i = 0;
        char ch;

        // First character.
        ch = hostname.charAt(i++);
        // The first character must be a letter or digit, so a leading '-' or '_' fails.
        if (!Character.isLetterOrDigit(ch)) {
            return false;
        }

        // Remaining characters.
        while (i < len) {

            // Check for too many characters for a label.
            if (i > 63) {
                return false;
            }

            // Char must be a letter, digit, underscore, or a '-'.
            ch = hostname.charAt(i++);
            if (!(Character.isLetterOrDigit(ch) || ch == '-' || ch == '_')) {
                return false;
            }

            // Must be a letter or digit for the last character.
            if (i == len) {
                if (!Character.isLetterOrDigit(ch)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Is the string a valid FQDN.  At least two labels separated by periods, each label of at
     * least 2 characters.  Total length limited to 255 characters.  Each label must start with a
     * letter or digit, and may contain letters, digits, '-' and '_'.  IP addresses are not FQDNs.
     *
     * @param fqdn String with the representation of an FQDN.
     * @returns True if the string is a valid FQDN, false otherwise.
     */
    public static final boolean isValidFqdn(String fqdn) {

        // Check for at least one period.
        if (fqdn == null || fqdn.isEmpty() || fqdn.indexOf('.') == -1) {
            return false;
        }

        // Not an FQDN if it's actually an address.
        if (isValidIpAddress(fqdn)) {
            return false;
        }

        int len = fqdn.length();
        int i = 0;
        int chCount = 0;
        char ch;
        boolean isStartLabel = true;

        while (i < len) {

            // Too many characters for a label or the total length.
            if (i > 255 || chCount > 63) {
                return false;
            }

            // Get the next character.
            ch = fqdn.charAt(i++);

            // First label character must be a letter or digit.
            if (isStartLabel) {
                // The first character of every label must be a letter or digit; isStartLabel is
                // set again after each '.'.
                if (Character.isLetterOrDigit(ch)) {
                    isStartLabel = false;
                    ++chCount;
                    continue;
                } else
                    return false;
            }

            // Letters, digits, underscores, and '-' legal.
            if (Character.isLetterOrDigit(ch) || ch == '-' || ch == '_') {
                ++chCount;
                continue;
            }

            // '.' is used to separate labels.  Test for a label rule break.
            else if (ch == '.') {

                // Previous label was illegal.
                if (chCount < 2) {
                    return false;  // Too short.
                }

                // Last character is a '.'.
                if (i == len) {
                    return false;
                }

                // Setup for next label.
                chCount = 0;
                isStartLabel = true;
                continue;
            }

            // Illegal character.
            else
                return false;
        }
        // The final label has no '.' after it, so its minimum length of 2 is checked here.
        if (chCount < 2) {
            return false;
        }
        return true;
    }

    /**
     * Helper functions for common code used in the function convertIpV4StringToByteArray.
     */
    private static final boolean isValidDigitGroup(int numDigits, char digit1, char digit2, char digit3) {
        // Callers pass only '0'..'9' digits, and only three-digit groups can exceed 255. For
        // example, 199 and 255 pass, while 256 and 260 fail.
        if (numDigits == 3) {
            if (digit1 < '0' || digit1 > '2') {
                return false;
            }
            else if (digit1 == '2') {
                if (digit2 < '0' || digit2 > '5') {
                    return false;
                }
                else if (digit2 == '5') {
                    if (digit3 < '0' || digit3 > '5') {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * The numeric value here is 0..255, but Java bytes are signed. 192 is stored as -64, which has
     * the bit pattern 0xC0 that address bytes need.
     */
    private static final byte convertDigitGroupToByte(int numDigits, char digit1, char digit2, char digit3) {
        byte result = 0;
        switch (numDigits) {
        case 1:
            result = (byte)Character.digit(digit1, 10);
            break;
        case 2:
            result = (byte)(Character.digit(digit1, 10)*10 + Character.digit(digit2, 10));
            break;
        case 3:
            result = (byte)(Character.digit(digit1, 10)*100 + Character.digit(digit2, 10)*10 + Character.digit(digit3, 10));
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Convert a String IPV4 style address into the equivalent byte array of 4 bytes.  Ex 192.168.1.8.
     *
     * @param ipAddress String with the representation of an IPV4 style address.
     * @returns A byte array of with four ip address bytes in byte[0-3],
     *          null if the ip address was not a valid IPV4 address.
     */
    public static final byte[] convertIpV4StringToByteArray(String ipAddress) {

        int len = ipAddress.length();
        int numDigits = 0;
        int numGroups = 1;
        char digit1 = ' ';
        char digit2 = ' ';
        char digit3 = ' ';
        byte address0 = 0;
        byte address1 = 0;
        byte address2 = 0;

        for (int i=0; i < len; ++i) {
            char ch = ipAddress.charAt(i);
            if (ch == '.') {

                // Too many groups or no digits for a group or not valid digit group.
                if (numGroups == 4 || numDigits == 0 || !isValidDigitGroup(numDigits, digit1, digit2, digit3)) {
                    return null;
                }

                // Convert the digit group into bits.
                switch (numGroups) {
                case 1:
                    address0 = convertDigitGroupToByte(numDigits, digit1, digit2, digit3);
                    break;
                case 2:
                    address1 = convertDigitGroupToByte(numDigits, digit1, digit2, digit3);
                    break;
                case 3:
                    address2 = convertDigitGroupToByte(numDigits, digit1, digit2, digit3);
                    break;
                default:
                    break;
                }

                // Reset the digit count.
                numDigits = 0;
                ++numGroups;
            }
            else {

                // Not a digit.
                if (!Character.isDigit(ch)) {
                    return null;
                }

                // At most 3 digits are allowed.
                if (numDigits == 3) {
                    return null;
                }
                ++numDigits;
                switch (numDigits) {
                case 1:
                    digit1 = ch;
                    break;
                case 2:
                    digit2 = ch;
                    break;
                case 3:
                    digit3 = ch;
                    break;
                default:
                    break;
                }
            }
        }

        // No digits on the last group.
        if (numDigits == 0) {
            return null;
        }

        // Convert the digit group into bits.
        if (!isValidDigitGroup(numDigits, digit1, digit2, digit3)) {
            return null;
        }
        // Only four groups are needed to fill the array; fewer groups leave the middle bytes at 0.
        // For example, "1.2" gives {1, 0, 0, 2} and "12" gives {0, 0, 0, 12}.
        byte address3 = convertDigitGroupToByte(numDigits, digit1, digit2, digit3);
        byte[] result = new byte[] { address0, address1, address2, address3 };
        return result;
    }

    /**
     * Convert a String IPV6 style address into the equivalent byte array of IPV6 style byte array
     * of 16 bytes.  Ex (0:0:0:0:0:0:c0a8:108) = (0 ... 0 c0 a8 01 08).  Groups are stored from the start
     * of the array in the order they appear.  A valid IPV6 address cannot end in a colon.
     *
     * @param ipAddress String with the representation of an IPV6 style address.
     * @returns a byte array with the 8 16 bit address components of a IPV6 address where byte[0],byte[1] is the first address 16 bit component,
     *          byte[2],byte[3] is the second address 16 bit component, and so on..
     *          Return null if string is not a valid IPV6 address.
     */
    public static final byte[] convertIpV6StringToByteArray(String ipAddress) {
        int len = ipAddress.length();
        int numDigits = 0;
        int numGroups = 1;
        int digit0 = 0;
        int digit1 = 0;
        int digit2 = 0;
        int digit3 = 0;
        int index= -1;
        // Bytes for groups that never appear stay 0, because a new Java array is zero filled.
        byte[] result = new byte[16];

        for (int i=0; i < len; ++i) {
            char ch = ipAddress.charAt(i);
            if (ch == ':') {

                // Too many groups or no digits for a group.
                if (numGroups == 8 || numDigits == 0) {
                    return null;
                }

                // Convert the digits into bits using the number of digits.
                index = (numGroups-1)*2;
                switch (numDigits) {
                case 1:
                    result[index] = 0;
                    result[index+1] = (byte)digit0;
                    break;
                case 2:
                    result[index] = 0;
                    // For two digits the value fits in the low byte. For example, "a8" gives
                    // 10*16+8 = 168.
                    result[index+1] = (byte)(digit0*16 + digit1);
                    break;
                case 3:
                    result[index] = (byte)digit0;
                    // For three digits the first digit becomes the high byte. For example, "108"
                    // gives result[index] = 1 and result[index+1] = 0*16+8 = 8.
                    result[index+1] = (byte)(digit1*16 + digit2);
                    break;
                case 4:
                    // For example, "c0a8" gives 0xc0 and 0xa8. Values above 127 wrap to negative
                    // bytes that keep the same bit pattern.
                    result[index] = (byte)(digit0*16 + digit1);
                    result[index+1] = (byte)(digit2*16 + digit3);
                    break;
                default:
                    break;
                }

                // Reset the digit count and digits.
                numDigits = 0;
                ++numGroups;
                // digit0 is not cleared, but it is always overwritten by the next group's first
                // digit before any use, because conversion needs at least one digit.
                digit1 = digit2 = digit3= 0;
            }
            else {

                // Too many digits for group.
                if (numDigits == 4) {
                    // The digit count is checked before the character, so "12345" fails here even
                    // though '5' is a valid hex digit.
                    return null;
                }

                // The next digit.
                int digit = Character.digit(ch, 16);
                if (digit == -1) {
                    return null;
                }

                ++numDigits;
                switch (numDigits) {
                case 1:
                    digit0 = digit;
                    break;
                case 2:
                    digit1 = digit;
                    break;
                case 3:
                    digit2 = digit;
                    break;
                case 4:
                    // Case 4 falls into default, which only breaks, so nothing else runs.
                    digit3 = digit;
                default:
                    break;
                }
            }
        }

        // No digits on the last group.
        if (numDigits == 0) {
            return null;
        }

        // Set the results for the last group converted number.
        index = (numGroups-1)*2;
        switch (numDigits) {
        // numDigits is always 1..4 at this point, so the default branch never runs.
        default:
            break;
        case 1:
            result[index] = 0;
            result[index+1] = (byte)digit0;
            break;
        case 2:
            result[index] = 0;
            result[index+1] = (byte)(digit0*16 + digit1);
            break;
        case 3:
            result[index] = (byte)digit0;
            result[index+1] = (byte)(digit1*16 + digit2);
            break;
        case 4:
            result[index] = (byte)(digit0*16 + digit1);
            result[index+1] = (byte)(digit2*16 + digit3);
            break;
        }
        return result;
    }

    /**
     * Convert a String IPV4 or IPV6 style address into the equivalent byte array.  An IPV4 address
     * gives a 4 byte array, ex 192.168.1.8 is (c0 a8 01 08); otherwise the 16 byte IPV6 form of
     * convertIpV6StringToByteArray is returned.
     *
     * @param ipAddress String with the representation of an IPV4 or IPV6 style address.
     * @returns a byte array with the address bytes.
     *          Return null if string is not a valid IPV4 or IPV6 address.
     */
    public static final byte[] convertIpStringToByteArray(String ipAddress) {

        byte[] result;

        // Check for a IPV4 style address first.
        result = convertIpV4StringToByteArray(ipAddress);
        // IPV4 is tried first, so a plain digit string of up to three digits gives a 4-byte array.
        // A longer digit string of up to four digits fails IPV4 and gives a 16-byte array.
        if (result != null)
            return result;

        // Not IPV4 so test for IPV6 address.
        result = convertIpV6StringToByteArray(ipAddress);
        if (result != null)
            return result;

        return null;
    }

    /**
     * Get the simple form of a hostname and domain name, or an IPV4 style address.
     *
     * If the input contains no '.' it is returned in all lowercase.
     *
     * If the input contains a '.' and is not a valid IPV4 address, the part to the left of the
     * first dot is returned in lowercase.  For instance 255.255.255.xxxx becomes 255.
     *
     * A valid IPV4 address is returned unchanged.
     *
     * @param hostName host name with domain name, or an IPV4 or IPV6 address.
     *
     * @returns The simple form of the string, the hostname, if present, or just the IP address.
     */
    public static final String getSimpleHostOrIp(String hostName) {

        // No '.' in the hostname so return the whole input as the simple host name.
        int dotIndex = hostName.indexOf('.');
        // Without a '.' the whole input is returned lowercased, including an IPV6 string or a
        // single digit group.
        if (dotIndex == -1) {
            return hostName.toLowerCase();
        }

        int len = hostName.length();
        int numDigits = 0;
        int numGroups = 1;
        char digit1 = ' ';
        char digit2 = ' ';
        char digit3 = ' ';

        for (int i=0; i < len; ++i) {
            char ch = hostName.charAt(i);
            if (ch == '.') {

                // Too many groups or no digits for a group.
                if (numGroups == 4 || numDigits == 0) {
                    // Every non-IPV4 outcome returns the text before the first '.', lowercased.
                    // For example, "Host.Example.com" gives "host".
                    return hostName.substring(0, dotIndex).toLowerCase();
                }

                // >=1000 or > 255.
                if (numDigits == 3) {
                    if (digit1 < '0' || digit1 > '2') {
                        return hostName.substring(0, dotIndex).toLowerCase();
                    }
                    else if (digit1 == '2') {
                        if (digit2 < '0' || digit2 > '5') {
                            return hostName.substring(0, dotIndex).toLowerCase();
                        }
                        else if (digit2 == '5') {
                            if (digit3 < '0' || digit3 > '5') {
                                return hostName.substring(0, dotIndex).toLowerCase();
                            }
                        }
                    }
                }

                // Reset the digit count.
                numDigits = 0;
                ++numGroups;
            }
            else {

                // Not a digit ... assume simple name.
                if (!Character.isDigit(ch)) {
                    return hostName.substring(0, dotIndex).toLowerCase();
                }

                // At most 3 digits are allowed.
                if (numDigits == 3) {
                    return hostName.substring(0, dotIndex).toLowerCase();
                }
                ++numDigits;
                switch (numDigits) {
                case 1:
                    digit1 = ch;
                    break;
                case 2:
                    digit2 = ch;
                    break;
                case 3:
                    digit3 = ch;
                    break;
                default:
                    break;
                }
            }
        }

        // No digits on the last group.
        if (numDigits == 0) {
            return hostName.substring(0,dotIndex).toLowerCase();
        }

        // If there are 3 digits then there must not be a 1000 or digits > 255.
        if (numDigits == 3) {
            if (digit1 < '0' || digit1 > '2')
                return hostName.substring(0,dotIndex).toLowerCase();
            else if (digit1 == '2') {
                if (digit2 < '0' || digit2 > '5') {
                    return hostName.substring(0,dotIndex).toLowerCase();
                }
                else if (digit2 == '5') {
                    if (digit3 < '0' || digit3 > '5') {
                        return hostName.substring(0,dotIndex).toLowerCase();
                    }
                }
            }
        }

        // This is probably an IPV4 address.
        return hostName;
    }

}   // end class NetworkAddressUtilities
