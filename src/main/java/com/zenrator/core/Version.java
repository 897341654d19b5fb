/*
 * Holds version constants and compares dotted version strings by major, then minor, then a third
 * part split into leading digits, text and trailing digits.
 */
package com.zenrator.core;

import java.util.Comparator;

/** Tool Version Information.
  *
  * @brief Version and build information
  *
  */

public class Version
{
	public static final String VERSION = "5.3.1";
	private static final String UPGRADE_VERSION = "Upgrade Version (Release 5.3.1)";
	public static final String BUILD_VERSION = "[release]";

	/**
	 * Each string needs at least three dot parts, with the first two numeric, or an exception is
	 * thrown.
	 */
	public static int compare(String v1, String v2) {
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.split("\\.");
		int a1, a2;
		a1 = Integer.parseInt(p1[0]);
		a2 = Integer.parseInt(p2[0]);
		if (a1 != a2)
			return a1 - a2;
		a1 = Integer.parseInt(p1[1]);
		a2 = Integer.parseInt(p2[1]);
		if (a1 != a2)
			return a1 - a2;
		
		char[] c1 = p1[2].toCharArray();
		char[] c2 = p2[2].toCharArray();
		
		// i1 and i2 mark the end of the leading digit run, so for "2rc3" the number parsed is 2.
		int i1 = 0;
		for (int i = 0; i < c1.length; i++) {
			if (Character.isDigit(c1[i]))
				i1 = i;
			else
				break;
		}
		int i2 = -1;
		for (int i = 0; i < c2.length; i++) {
			if (Character.isDigit(c2[i]))
				i2 = i;
			else
				break;
		}
		
		if (i1 < 0)
			i1 = c1.length;
		if (i2 < 0)
			i2 = c2.length;
		
		a1 = Integer.parseInt(p1[2].substring(0, (i1 + 1)));
		a2 = Integer.parseInt(p2[2].substring(0, (i2 + 1)));
		if (a1 != a2)
			return a1 - a2;
		
		// j1 and j2 mark where the trailing digits begin, which is 3 in "2rc3"; 0 means there are
		// none.
		int j1 = 0;
		for (int i = c1.length - 1; i > i1; i--) {
			if (Character.isDigit(c1[i]))
				j1 = i;
			else
				break;
		}
		
		int j2 = 0;
		for (int i = c2.length - 1; i > i2; i--) {
			if (Character.isDigit(c2[i]))
				j2 = i;
			else
				break;
		}
		
		// A third part with no trailing digits ranks higher, so 1.0.2 compares above 1.0.2rc3.
		if (j1 == 0 && j2 != 0)
			return 1;
		if (j2 == 0 && j1 != 0)
			return -1;
		
		// Middle text such as "rc" is compared lexicographically.
		String s1 = p1[2].substring(i1 + 1, (j1 == 0 ? c1.length : j1));
		String s2 = p2[2].substring(i2 + 1, (j2 == 0 ? c2.length : j2));
		
		int c = s1.compareTo(s2);
		if (c != 0)
			return c;
		
		a1 = Integer.parseInt(p1[2].substring(j1));
		a2 = Integer.parseInt(p2[2].substring(j2));
		return a1 - a2;
	}
	
	/**
	 * Exposes compare as a Comparator for sorting.
	 */
	static public class VersionsComparator implements Comparator<String> {

		public int compare(String v1, String v2) {
			return Version.compare(v1, v2);
		}
		
	}
	
}
