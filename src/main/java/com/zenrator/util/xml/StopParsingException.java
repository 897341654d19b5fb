/*
 * Checked SAX exception with no message, thrown to end a parse once the sought element has been
 * found.
 */
package com.zenrator.util.xml;

import org.xml.sax.SAXException;

/**
 * Signal detection of element sought.
 */
public class StopParsingException extends SAXException {
	private static final long serialVersionUID = 3516378628004558346L;

	public StopParsingException() {
		super();
	}
}
