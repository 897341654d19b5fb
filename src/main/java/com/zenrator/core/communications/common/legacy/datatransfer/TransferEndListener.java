/*
 * Callback interface for the party told when a transfer ends; it is also asked whether a peer is
 * online and for a replacement message source id.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import java.util.Map;

public interface TransferEndListener {

	public abstract void endTransfer(String nodeId, String path, int endType,
			String endMessage, Map transferData);

	public abstract boolean isPeerOnline(String peer);

	public abstract String getNewMessageSource();

	/**
	 * endType values: finished is positive, suspended is zero, and canceled and failed are
	 * negative.
	 */
	public static final int TYPE_FINISHED = 1;
	public static final int TYPE_SUSPENDED = 0;
	public static final int TYPE_CANCELED = -1;
	public static final int TYPE_FAILED = -3;
}
