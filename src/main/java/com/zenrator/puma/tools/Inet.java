/*
 * Converts between IP protocol numbers and names, and between a fixed set of well-known port
 * numbers and service names. Each number method and its matching name method use the same pairs,
 * so any listed value round-trips. Names come back in the listed capitalisation.
 */
package com.zenrator.puma.tools;

public class Inet {
	/**
	 * Any number outside the six listed, including negatives, yields "Unknown". For example, 6
	 * gives "TCP" and 3 gives "Unknown".
	 */
	public static String getProtByNumber(int protocol) {
		switch (protocol) {
		case 0:
			return "Reserved";
		case 1:
			return "ICMP";
		case 2:
			return "IGMP";
		case 4:
			return "IP";
		case 6:
			return "TCP";
		case 17:
			return "UDP";
			default:
				return "Unknown";
		}
	}
	/**
	 * Inverse of getProtByNumber, matched without regard to case, so "tcp" gives 6. Because the
	 * literal is the receiver, a null name returns -1 instead of throwing. An unmatched name such
	 * as "Unknown" also returns -1.
	 */
	public static int getProtByName(String protocol) {
		if ("Reserved".equalsIgnoreCase(protocol))
			return 0;
		if ("ICMP".equalsIgnoreCase(protocol))
			return 1;
		if ("IGMP".equalsIgnoreCase(protocol))
			return 2;
		if ("IP".equalsIgnoreCase(protocol))
			return 4;
		if ("TCP".equalsIgnoreCase(protocol))
			return 6;
		if ("UDP".equalsIgnoreCase(protocol))
			return 17;

		return -1;
	}
	
	
	/**
	 * Covers only the listed ports; 443, for example, gives "Unknown".
	 */
	public static String getPortByNumber(int port) {
		switch (port) {
		case 0:
			return "Reserved";
		case 7:
			return "echo";
		case 9:
			return "discard";
		case 11:
			return "systat";
		case 13:
			return "daytime";
		case 17:
			return "qotd";
		case 18:
			return "msp";
		case 19:
			return "chargen";
		case 20:
			return "ftp-data";
		case 21:
			return "ftp";
		case 22:
			return "ssh";
		case 23:
			return "telnet";
		case 25:
			return "smtp";
		case 37:
			return "time";
		case 49:
			return "login";
		case 53:
			return "domain";
		case 68:
			return "bootpc";
		case 69:
			return "tftp";
		case 70:
			return "gopher";
		case 79:
			return "finger";
		case 80:
			return "www-http";
		case 88:
			return "kerberos";
		case 110:
			return "pop3";
		case 137:
			return "netbios-ns";
		case 138:
			return "netbios-dgm";
		case 139:
			return "netbios-ssn";
			default:
				return "Unknown";
		}
	}
	/**
	 * Inverse of getPortByNumber, matched without regard to case, returning -1 for an unmatched
	 * name. The argument is the receiver of equalsIgnoreCase, so a null name throws
	 * NullPointerException.
	 */
	public static int getPortByName(String port) {
		if (port.equalsIgnoreCase("Reserved"))
			return 0;
		if (port.equalsIgnoreCase("echo"))
			return 7;
		if (port.equalsIgnoreCase("discard"))
			return 9;
		if (port.equalsIgnoreCase("systat"))
			return 11;
		if (port.equalsIgnoreCase("daytime"))
			return 13;
		if (port.equalsIgnoreCase("qotd"))
			return 17;
		if (port.equalsIgnoreCase("msp"))
			return 18;
		if (port.equalsIgnoreCase("chargen"))
			return 19;
		if (port.equalsIgnoreCase("ftp-data"))
			return 20;
		if (port.equalsIgnoreCase("ftp"))
			return 21;
		if (port.equalsIgnoreCase("ssh"))
			return 22;
		if (port.equalsIgnoreCase("telnet"))
			return 23;
		if (port.equalsIgnoreCase("smtp"))
			return 25;
		if (port.equalsIgnoreCase("time"))
			return 37;
		if (port.equalsIgnoreCase("login"))
			return 49;
		if (port.equalsIgnoreCase("domain"))
			return 53;
		if (port.equalsIgnoreCase("bootpc"))
			return 68;
		if (port.equalsIgnoreCase("tftp"))
			return 69;
		if (port.equalsIgnoreCase("gopher"))
			return 70;
		if (port.equalsIgnoreCase("finger"))
			return 79;
		if (port.equalsIgnoreCase("www-http"))
			return 80;
		if (port.equalsIgnoreCase("kerberos"))
			return 88;
		if (port.equalsIgnoreCase("pop3"))
			return 110;
		if (port.equalsIgnoreCase("netbios-ns"))
			return 137;
		if (port.equalsIgnoreCase("netbios-dgm"))
			return 138;
		if (port.equalsIgnoreCase("netbios-ssn"))
			return 139;

		return -1;
	}
}
