package com.zenrator.util.io;

import java.nio.BufferUnderflowException;

/**
 * Error indicating more bytes are required before a method request can be completed.
 */
public class MoreBytesRequiredException extends BufferUnderflowException
{

  /**
   * Total bytes the operation needed, as given by the caller.
   */
  private final int _bytesRequired;

  private final int _bytesFound;

  /**
   * Constructor for MoreBytesRequiredException
   *
   * @param bytesRequired the total number of bytes needed to complete the transaction.
   * @param bytesFound    the total number of bytes available at time of MoreBytesRequiredException instantiation.
   */
  public MoreBytesRequiredException(int bytesRequired, int bytesFound)
  {
    super();
    _bytesRequired = bytesRequired;
    _bytesFound = bytesFound;
  }

  /**
   * Get the total number of bytes needed to complete the transaction. This is <b>_bytesRequired</b>.
   *
   * @return the total number of bytes needed to complete the transaction.
   */
  public int getTotalBytesRequired()
  {
    return _bytesRequired;
  }

  /**
   * Get the total number of bytes available at time of MoreBytesRequiredException instantiation. This is <b>_bytesFound</b>.
   *
   * @return the total number of bytes available at time of MoreBytesRequiredException instantiation
   */
  public int getBytesAvailable()
  {
    return _bytesFound;
  }

  /**
   * Get the number of additional bytes required to fulfill method request. This is a convenience method for{@code
   * getTotalBytesRequired() - getBytesAvailable()}.
   *
   * @return the number of additional bytes required.
   */
  public int getAdditionalBytesRequired()
  {
    // Negative if the caller passed more bytes found than required; nothing here checks the two
    // values.
    return _bytesRequired - _bytesFound;
  }

  /**
   * Description of MoreBytesRequiredException.
   */
  @Override
  public String getMessage()
  {
    // Built on each call from the two counts, since super() is called without a message.
    return "required: " + _bytesRequired + " available: " + _bytesFound;
  }

}
