/*
 * Turns a Udl into a Java object chosen by its type tag, boxing int, long and boolean values,
 * wrapping byte[] in ByteArray, and returning null when the Udl itself is null.
 */
package com.zenrator.core.newpolicy.core;

import com.zenrator.util.udl.Udl;
import com.zenrator.utilities.ByteArray;

public class UdlToObjectFactory {

	public static Object getObjectFromUdl(Udl pUdl) {
		Object returnvalue = null;
		if (null != pUdl) {
			String type = pUdl.getType();
			// A null tag, "String" or any tag not matched below all end in getDataAsString;
			// matching is exact, so "Int" or "Long" also yields a string.
			if (null != type && !type.equals("String")) {
				if (type.equals("int"))
					returnvalue = new Integer(pUdl.getDataAsInt());
				else if (type.equals("long"))
					returnvalue = new Long(pUdl.getDataAsLong());
				else if (type.equals("boolean"))
					returnvalue = new Boolean(pUdl.getDataAsBoolean());
				else if (type.equals("byte[]"))
					returnvalue = new ByteArray(pUdl.getDataAsBytes());
				else if (type.equals("java.sql.Timestamp"))
					returnvalue = pUdl.getDataAsTimestamp();
				else
					returnvalue = pUdl.getDataAsString();
			} else
				returnvalue = pUdl.getDataAsString();
		}
		return returnvalue;
	}

}
