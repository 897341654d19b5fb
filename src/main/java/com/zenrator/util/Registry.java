/*
 * Exposes a native registry query keyed by one of the numeric root-key constants, backed by a
 * native library loaded when the class initialises.
 */
package com.zenrator.util;

import java.io.IOException;

public class Registry
{
	public static int HKEY_CLASSES_ROOT = 1;
	public static int HKEY_CURRENT_CONFIG = 2;
	public static int HKEY_CURRENT_USER = 3;
	public static int HKEY_LOCAL_MACHINE = 4;
	public static int HKEY_USERS = 5;
	public static int NT_2000_XP_HKEY_PERFORMANCE_DATA = 6;
	public static int XP_HKEY_PERFORMANCE_TEXT = 7;
	public static int XP_HKEY_PERFORMANCE_NLSTEXT = 8;
	public static int ME_95_98_HKEY_DYN_DATA = 9;

	public static native String query (int keyConstant, String subKeyName,
		String valueName)
	throws IOException;

	static
	{
		// Any load failure is swallowed, so the class still initialises and query then throws
		// UnsatisfiedLinkError when called.
		try { System.loadLibrary("ZenraTorRegistry"); }
		catch (Exception e) { }
		catch (Error e) { }
	}
}
