package com.zenrator.core.genericpump.wireformat;

/**
 * WireFormat
 *
 * This is the super interface for the wire formatted objects
 */
public interface WireFormat {

  /**
   * getData
   *
   * Removes wire format and returns the object.
   *
   * @return Object - the underlying object
   **/
  Object getData();

  /**
   * getTypedBytes
   *
   * Includes wire format and returns the corresponding byte array.
   *
   * @return byte[] - the serialized bytes corresponding to object
   **/
  byte[] getTypedBytes();
}//end class
