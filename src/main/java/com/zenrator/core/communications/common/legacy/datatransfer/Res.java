/*
 * A fixed resource bundle pairing field-style keys, such as _zmap or _baseDir, with shorter names;
 * getContents returns the same shared array on every call.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import java.util.ListResourceBundle;

/**
 * Constants for the components in this package.
 * 
 */
public class Res extends ListResourceBundle {
	private static final Object[][] contents = new String[][] {
			{ "_myPeer", "peer" }, { "_packetSize", "packetLen" },
			{ "_file", "file" }, { "_length", "fileLen" },
			{ "_zmap", "zmap" }, { "_creationDate", "creationDate" },
			{ "_lastCommunicationDate", "communicationDate" },
			{ "_baseDir", "baseDir" }, { "_peerBaseDir", "peerBaseDir" } };

	public Object[][] getContents() {
		return contents;
	}
}
