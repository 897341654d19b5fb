/*
 * Integer codes and one-character marker strings, in groups. Numbering restarts in some groups
 * (thresholds, databases, UDL values), so the same value can mean different things in different
 * groups. For example, DATABASE_WAREHOUSE and NOTIFICATION_FORMAT_TEXT are both 1. Compare a value
 * only against constants from the group it came from.
 */
package com.zenrator.core.policy;

public class PolicyConstants
{
	/**
	 * Slots 0 to 4 hold the threshold name and the four notification texts. NOTIFY_INDEX_START is
	 * 5, one past NOTIFICATION_LONG_DESC (4).
	 */
	public static final int THRESHOLD_NAME = 0;
	public static final int NOTIFICATION_FORMAT_TEXT = 1;
	public static final int NOTIFICATION_SHORT_DESC = 2; 
	public static final int NOTIFICATION_SUBJECT = 3; 
	public static final int NOTIFICATION_LONG_DESC = 4;
	public static final int NOTIFY_INDEX_START = 5;

	// DATABASES 
	public static final int DATABASE_LOCAL = 0;
	public static final int DATABASE_WAREHOUSE = 1;
	
	// ACTIONS
	public static final int NOTIFY = 2;
	/**
	 * Action codes run from 2 to 8, carrying on from DATABASE_WAREHOUSE (1), so an action code
	 * never equals a database code.
	 */
	public static final int BLOCK_IP = 3;
	public static final int BLOCK_PORT = 4;
	public static final int SHUTDOWN_MACHINE = 5;
	public static final int DISABLE_ACCOUNT = 6;
	public static final int DISABLE_NETWORK = 7;
	public static final int RESTART_MACHINE = 8;
	
	// ALERT TYPES
	
	public static final int ICMPTRAFFIC_TO_ICMPFLOOD = 9;
	/**
	 * Alert-type codes start at 9, right after RESTART_MACHINE (8), and run without gaps to 31
	 * across all protocol groups.
	 */
	public static final int ICMPTRAFFIC_TO_ICMPQUERY = 10;
	public static final int ICMPTRAFFIC_TO_ICMPREDIRECTACCESS = 11;
	public static final int ICMPTRAFFIC_TO_ICMPSOURCEQUENCHDENIAL = 12;
	public static final int ICMPTRAFFIC_TO_PINGSWEEEP = 13;
	public static final int ICMPTRAFFIC_TO_TRACEROUTEFOOTPRINT = 14;
	
	public static final int IPTRAFFIC_TO_FRAGMENTACCESS = 15;
	public static final int IPTRAFFIC_TO_FFRAGMENTDENIAL = 16;
	public static final int IPTRAFFIC_TO_IPSPOOF = 17;
	public static final int IPTRAFFIC_TO_LANDATTACK = 18;
	public static final int IPTRAFFIC_TO_PINGSWEEP = 19;
	public static final int IPTRAFFIC_TO_SOURCEROUTEACCESS = 20;
	public static final int IPTRAFFIC_TO_TEARDROP = 21;
	public static final int IPTRAFFIC_TO_UNUSUALTRAFFIC = 22;
	
	public static final int PPTPTRAFFIC_TO_PPTPSPOOF = 23;

	public static final int RIPTRAFFIC_TO_MALFORMEDRIPACCESS = 24;
	public static final int RPCTRAFFIC_TO_RPCPORTMAPPERDENIAL = 25;
	
	public static final int TCPTRAFFIC_TO_PORTSCAN = 26;
	public static final int TCPTRAFFIC_TO_UNUSUALTRAFFIC = 27;
	
	public static final int UDPTRAFFIC_TO_PORTSCAN = 28;
	public static final int UDPTRAFFIC_TO_UNUSUALTRAFFIC = 29;
	
	public static final int USERLOGONFAILED_TO_FAILEDAUTHENTICATION = 30;
	public static final int WEBTRAFFIC_TO_HTTPCLIENTACCESS = 31;
	
	// UDL Values
	public static final int TRUE_NOT_SET = 0;
	/**
	 * The four values encode two bits. The low bit means "set" and the high bit means "false": 0
	 * is true/not set, 1 is true/set, 2 is false/not set, 3 is false/set.
	 */
	public static final int TRUE_SET = 1;
	public static final int FALSE_NOT_SET = 2;
	public static final int FALSE_SET = 3;

	
	// NAMES
	public final static String PRIORITY_NAME = "@";
	/**
	 * Each name marker is a distinct one-character string.
	 */
	public final static String PRIORITY_ONLY_NAME = "&";
	public final static String STANDARD_NAME = "#";
	public final static String INVISIBLE_BLOCKED = "$";
	public final static String INVISIBLE = "%";
}
