package com.zenrator.util.file;

/**
 * 
 * IFileListener allows an objects to receive notification of file
 * system events from the <code>FileMonitor</code>.
 */
public interface IFileListener
{
  /**
   * Called when one or more of the watched files changes 
   */
  public void fileChanged(FileChangedEvent event);
}
