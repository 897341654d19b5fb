/*
 * Operations the controller needs from one peer relationship: starting a file transfer, reporting
 * progress (file name, size, bytes transferred), taking incoming messages, and suspending into a
 * config map or disposing. TransferController keeps peers keyed by node id, passes peer-range
 * messages to postMessage, and uses the maps from suspend() as input for resuming.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.puma.communications.common.Message;

import java.io.File;
import java.util.Map;

public interface TransferPeer {
	
	public abstract void abort();

	public abstract boolean beginTransfer(File file, String peersBaseDir);

	public abstract boolean beginTransfer(File file, String peersBaseDir, int transferLimit);

	public abstract boolean setLocalDirectory(String localDir);

	public abstract void dispose();

	public abstract Map getConfig();

	public abstract long getCreationDate();

	public abstract String getFilename();

	public abstract long getFileSize();

	public abstract long getLastCommunicationTime();

	public abstract long getThreshold();

	public abstract long getTransferred();

	public abstract boolean hasHandshake();

	public abstract void postMessage(Message msg);

	public abstract void setConfig(Map map);

	public abstract void setDirs(String localDir, String remoteDir);

	public abstract void setHandshake(boolean flag);

	public abstract void setPeer(String s);

	public abstract String getPeer();

	public abstract Map suspend();

	public abstract int getTimescale();
}
