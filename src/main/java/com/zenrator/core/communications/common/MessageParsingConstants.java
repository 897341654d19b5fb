/*
 * Constants shared by the message formats.
 */
package com.zenrator.core.communications.common;

public interface MessageParsingConstants
{

		/**
		 * The 0x7C byte the install request formats write after each text field.
		 */
		public final static byte DELIM = '|';

		/** default parameters **/
		public final static String DEFAULT_CERTENC_TYPE = "X.509";

	/** version **/
	public final static String VERSION = "1.0";

		public final static boolean DEBUG = true;

		public final static int IP_SIZE = 4;

	/**
	 * Each name's index equals its format's code byte, 0 to 13; code 23 has no entry.
	 */
	public final static String SUPPORTED_MSG_FORMATS[] = {
			"installRequest",
			"installReply",
			"moveChild",
			"addRequest",
			"addReply",
			"deleteNode",
			"changeCertificate",
			"signRequest",
			"signReply",
			"makeCertificateRequest",
			"addChildToPeerGroup",
			"removeChildFromPeerGroup",
			"changeCertificateOfGroupMember",
			"deleteChildPeerGroup"
			};

}
