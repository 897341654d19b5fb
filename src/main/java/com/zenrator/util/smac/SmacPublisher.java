package com.zenrator.util.smac;

/**
 * Interface which the publisher of SMAC data implements.
 */
public interface SmacPublisher
{

  /**
   * Fills the supplied data object with the latest information pertaining to the
   * publisher.
   * @param data data appears within the log entry after the thread count and memory information.
   */
  public void getSmacInfo(SmacResponse data);
}
