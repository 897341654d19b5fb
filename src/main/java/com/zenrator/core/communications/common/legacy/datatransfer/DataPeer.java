/*
 * The peer end of a file transfer that DataProtocol handlers drive. The handlers write received
 * bytes at an offset, mark that offset in the zmap, send messages, start an incoming file, reset
 * with a reason, or set a TransferConstants.STATE value and sterilize on shutdown.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.puma.communications.common.Message;

import java.io.File;
import java.io.IOException;

public interface DataPeer {

	public boolean beginTransfer(File file, String baseDir);
	public boolean beginTransfer(File file, String baseDir, int packetLen);
	
	public boolean setState(byte state);

	public boolean setLocalDirectory(String baseDir);
	public void resetSig(String reason);

	public String getFilename();
	public long getFileSize();

	public boolean sendMessage(Message m);

	public void sterilize();
    
    public void receiveNewFile(String fileName, String baseDir, long fileSize);

	public void setZmap(int offset, boolean complete);

    public void requestPacket(int offset);
    
    public boolean verifyZmapCompletion();

    public void wakeUp();
    
    public void write(int offset, byte[] data) throws IOException;
  
}
